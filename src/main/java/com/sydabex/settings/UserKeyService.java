/*
 * Ties the settings screen to key storage: a UserKeyManager database wrapper, the gateway request
 * in GetUserKey, and the in-memory AppInfo and MyApplication holders. Callers check for an
 * existing key, delete it, add the new one and then call updateUserInfo, since addUserKey does not
 * replace an existing row itself.
 */
package com.sydabex.settings;

import android.content.Context;

import com.sydabex.db.UserKeyManager;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.util.AppInfo;
import com.sydabex.util.MyApplication;
import com.sydabex.util.StringHelper;

public class UserKeyService {

	private UserKeyManager uk = null;
	private AppInfo app = null;
	private Context context;

	public UserKeyService(Context context) {
		uk = new UserKeyManager(context);
		this.context = context;
		app = AppInfo.getInstance();
	}

	/** 需要外部保证先删除此用户 **/
	public boolean addUserKey(String userName, String userKey) {
		long row = uk.addUserKey(userName, userKey);
		// Only a positive row id counts as success.
		return row > 0 ? true : false;
	}

	// 向网关请求用户的密钥
	public GateWayCallResult getUserKeyCallResult(String userName,
			String password, String imei) throws Exception {
		return new GetUserKey(context).getUserKey(userName, password, imei);
	}

	// 在用户密钥获取成功后将其保存到内存和数据库
	public void updateUserInfo(String userName, String password, String md5key,
			String imei, String des3key) {
		// 同步到数据库和内存
		MyApplication.getInstance(context).saveUserInfo(userName, "",
				md5key);
		app.saveAppInfo(userName, password, md5key, imei,
				des3key);
	}

	public boolean deleteUserKey(String userName) {
		boolean result = uk.deleteUser(userName);
		return result;
	}

	/** 数据库**/
	public String getUserKeyFromDB(String userName){
		return uk.getUserKey(userName);
	}
	
	public boolean checkUserKey(String userName) {
		String key = uk.getUserKey(userName); 
		// True only when a non-blank key is stored for the user, so a blank stored value is
		// treated as absent.
		boolean exist = StringHelper.isBlank(key)? false : true;
		if (exist) {
			return exist;
		}
		return exist;
	}

}
