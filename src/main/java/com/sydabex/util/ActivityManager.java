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

	/** 关闭除cls以外的所有Activity */
	public void popAllActivityExcepOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.getClass().equals(cls)) {
				activityList.remove(activity);
				activity.finish();
			}
		}
	}
}
