/*
 * Keeps one lazily created AccountHelper; getInstance is synchronized, so concurrent first calls
 * all get the same instance.
 */
package com.sydabex.gateway.system;

import com.sydabex.tel.base.PageBaseHelper;

public class AccountHelper extends PageBaseHelper{

	private static AccountHelper instance;

	private AccountHelper() {

	}

	public static synchronized AccountHelper getInstance() {
		if (instance == null) {
			instance = new AccountHelper();
		}
		return instance;
	}
}
