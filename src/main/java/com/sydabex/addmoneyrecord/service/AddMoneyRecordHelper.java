/*
 * Holds one lazily created shared instance, so both record screens read and update the same query
 * range and page counter.
 */
package com.sydabex.addmoneyrecord.service;

import com.sydabex.tel.base.PageBaseHelper;

public class AddMoneyRecordHelper extends PageBaseHelper{
	
	private static AddMoneyRecordHelper instance = null;
	
	private AddMoneyRecordHelper(){
		
	}
	
	public static synchronized AddMoneyRecordHelper getInstance(){
		if(null == instance){
			instance = new AddMoneyRecordHelper();
		}
		return instance;
	}

}
