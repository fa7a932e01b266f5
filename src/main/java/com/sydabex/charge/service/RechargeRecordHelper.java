/*
 * Holds the charge record query filters for the whole process and builds on PageBaseHelper for
 * paging; ChargeRecordActivity writes the filters here before each query and takes the page number
 * from it.
 */
package com.sydabex.charge.service;

import com.sydabex.tel.base.PageBaseHelper;

/**
 * 充值记录业务类
 */
public class RechargeRecordHelper extends PageBaseHelper {
     
	/** singleton */
    private static RechargeRecordHelper instance = null;

	/** 充值手机号 */
	private String phoneNumber;
	/** 充值手机号类型 */
	private long chargeNumberType;
	/** 充值金额 */
	private String money;
	/** 1:当天;2:三月内;3:三月前 */
	private int periodFlag;
	
	private String key;

	/** 私有构造器 */
	private RechargeRecordHelper() {
	};
	
	/**
	 * 获取该类的单例对象
	 * 
	 * @return
	 */
	public static synchronized RechargeRecordHelper getInstance() {
		// The check runs under the class lock from synchronized, so concurrent first calls still
		// create one instance, which all callers then share.
		if (instance == null) {
			instance = new RechargeRecordHelper();
		}
		return instance;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getChargeNumberType() {
		return chargeNumberType;
	}

	public void setChargeNumberType(long chargeNumberType) {
		this.chargeNumberType = chargeNumberType;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
	public int getPeriodFlag() {
		return periodFlag;
	}
	
	public void setPeriodFlag(int periodFlag) {
		this.periodFlag = periodFlag;
	}

	@Override
	public String toString() {
		// Reports only the inherited currentPage.
		return "ChargeRecordCommon [" +
				"currentPage=" + currentPage + "]";
	}
}
