package com.sydabex.bill.ui;

import com.sydabex.tel.base.PageBaseHelper;

/**
 * Lazily created single shared instance, so both bill activities read and write the same paging
 * state.
 */
public class BillHelper extends PageBaseHelper{

	private static BillHelper instance = null;
	private BillHelper() {}
	public static synchronized BillHelper getInstance() {
		if (instance == null) {
			instance = new BillHelper();
		}
		return instance;
	}
	
}
