/*
 * Process-wide holder for the logged-in user's name, password and key, the device IMEI, the 3DES
 * key and the software version, reached through a lazily created singleton.
 */
package com.sydabex.util;

public class AppInfo {
	
	private static AppInfo instance = null;
	private String userName;// 用户名
	private String password;// 密码
	private String userKey;// 用户数字标识
	private String imei;// 售点imei
	private String des3Key;// 3des密钥
	private String softVer;// 软件版本号

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static AppInfo getInstance() {
		if ( instance == null ) {
			instance = new AppInfo();
		}
		return instance;
	}
	
	private AppInfo() {
		
	}
	
	/**
	 * Only non-null, non-empty arguments overwrite a field, so passing null or "" keeps the
	 * earlier value. softVer is set only through setSoftVer.
	 */
	public void saveAppInfo(String userName, String password, String userKey, String imei,	String des3key ) {
		if ( userName != null && !"".equals(userName) )
			this.userName = userName;
		if ( password != null && !"".equals(password) )
			this.password = password;
		if ( userKey != null && !"".equals(userKey) )
			this.userKey = userKey;
		if ( imei != null && !"".equals(imei) )
			this.imei = imei;
		if ( des3key != null && !"".equals(des3key) )
			this.des3Key = des3key;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getDes3Key() {
		return des3Key;
	}
	public void setDes3Key(String des3Key) {
		this.des3Key = des3Key;
	}
	public String getSoftVer() {
		return softVer;
	}
	public void setSoftVer(String softVer) {
		this.softVer = softVer;
	}
	
}
