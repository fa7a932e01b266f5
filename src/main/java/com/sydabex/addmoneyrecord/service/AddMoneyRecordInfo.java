/*
 * Serializable holder for one add-money record: time, content, money and state, all kept as
 * strings exactly as set. No parsing, formatting or checks happen here, so any field may be null
 * until it is set.
 */
package com.sydabex.addmoneyrecord.service;

import java.io.Serializable;

public class AddMoneyRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String intime;
	private String content;
	private String money;
	private String state;

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
