/*
 * Wraps each UserKeyDao call in its own open/close pair, so every lookup, insert or delete opens
 * the helper first and closes it in finally, even when the call throws.
 */
package com.sydabex.db;

import android.content.Context;

public class UserKeyManager {
	private UserKeyDao dao;

	public UserKeyManager(Context context) {
		dao = new UserKeyDao(context);
	}

	public String getUserKey(String userName) {
		String res ;
		try {
			dao.open();
			res = dao.get(userName);
		} finally {
			dao.close();
		}

		return res;
	}

	public long addUserKey(String userName, String userKey) {
		long res ;
		try {
			dao.open();
			res = dao.add(userName, userKey);
		} finally {
			dao.close();
		}

		return res;
	}

	public boolean deleteUser(String userName) {
		boolean res ;
		try {
			dao.open();
			res = dao.delete(userName);
		} finally {
			dao.close();
		}

		return res;
	}

}
