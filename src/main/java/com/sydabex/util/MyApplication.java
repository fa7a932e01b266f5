/*
 * Keeps the current user's name and key in static fields. When they are blank, it falls back to
 * the account file, read through a single shared AccountHelper. getInstance returns one shared
 * object and updates its context on every non-null call; that context is used to load and save the
 * account file.
 */
package com.sydabex.util;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

public class MyApplication extends Application {
	
	private static MyApplication instance;
	private static AccountHelper accountHelper;//记录用户名密码
	private static String currUserName = "";
	private static String currUserKey = "";
	private Context context;
	private static DisplayMetrics display;

	public static synchronized MyApplication getInstance(Context context) {
		if (instance == null) {
			instance = new MyApplication();
			instance.setApplicationContext(context);
		}
		if ( context != null )
			instance.setApplicationContext(context);
		return instance;
	}

	private void setApplicationContext(Context context) {
		this.context = context;
	}

	public String getUserName() {
		// E.g. after a restart currUserName is "", so the name last saved by saveUserInfo is
		// returned and cached.
		if ( StringHelper.isBlank(currUserName) ) {//为空表示没有登陆，读取配置文件中上次登陆的帐号
			currUserName = getAccountHelper(context).getName();
		}
		return currUserName;
	}
	public String getUserKey() {
		if ( StringHelper.isBlank(currUserKey) ) {//为空表示没有登陆，读取配置文件中上次登陆的帐号
			currUserKey = getAccountHelper(context).getUserkey();
		}	
		return currUserKey;
	}
	public void saveUserInfo(String userName, String password, String userKey) {
		// A blank name skips both the cache and the file, so the key is not saved either.
		if ( !StringHelper.isBlank(userName) ) {
			currUserName = userName;
			accountHelper = getAccountHelper(context);
			accountHelper.removeName();
			accountHelper.setName(userName);//保存帐号

			accountHelper.removeUserkey();
			accountHelper.setUserkey(userKey);
			accountHelper.save(context);
		}
	}

	public static AccountHelper getAccountHelper(Context context) {//加载记录用户名密码属性文件
		// Loaded once per process. If the file cannot be read, a new one is written with the
		// default collected and lasttime values. Later calls ignore their context argument.
		if ( accountHelper == null ) {
			accountHelper = new AccountHelper();
			boolean res = accountHelper.load(context);
			if ( !res ) {
				accountHelper.create(context);
			}
		}
		return accountHelper;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static String getCurrUserName() {
		return currUserName;
	}

	public static void setCurrUserName(String currUserName) {
		MyApplication.currUserName = currUserName;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return display;
	}

	public static void setDisplay(DisplayMetrics display) {
		MyApplication.display = display;
	}
	
}
