/*
 * Keeps the app's open activities in opening order, using a lazily created shared instance.
 * Callers push an activity when it opens and pop it when it closes. popAllActivityExcepOne
 * finishes activities from the newest down to the nearest one of a given class.
 */
package com.sydabex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的Activity
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public synchronized static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityList.add(activity);
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭cls之上打开的所有Activity，回到cls（没有cls则全部关闭） */
	public void popAllActivityExcepOne(Class<?> cls) {
		// Walks from the newest entry and stops at the first match. For example, with [Login,
		// Main, Query] and cls Login, it finishes Query, then Main, and leaves Login.
		for (int i = activityList.size() - 1; i >= 0 && !activityList.get(i).getClass().equals(cls); i--) {
			activityList.remove(i).finish();
		}
	}
}
