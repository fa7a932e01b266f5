/*
 * Holds one charge record parsed from the record query reply; it is Serializable so that
 * ChargeRecordActivity can pass a list of records to the next screen as an Intent extra.
 */
package com.sydabex.charge.service;

import java.io.Serializable;

/**
 * 充值记录
 */
public class RechargeRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	// 充值号码
	private String telephone;

	// 充值金额
	private String money;

	// 充值提交时间
	private String intime;

	// 充值完成时间
	private String oktime;

	// 充值状态
	private String state;

	public String getTelephone() {
		return telephone;
	}

	public String getMoney() {
		return money;
	}

	public String getIntime() {
		return intime;
	}

	public String getOktime() {
		return oktime;
	}

	public String getState() {
		return state;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setIntime(String intime) {
		this.intime = intime;
	}
	public void setOktime(String oktime) {
		this.oktime = oktime;
	}
	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Gives one block per record, with an indented line for each field and a blank line after
		// it, so several records join into one readable text.
		return "充值号码:"+telephone+
				"\n    充值金额:"+money+
				"\n    提交时间:"+intime+
				"\n    完成时间:"+oktime+
				"\n    状	态:"+state+
				"\n\n";
	}

}
