/*
 * Holds the details of a number lookup, filled from the reply data by fastjson through its setters
 * in getPhoneInfo and getPhoneInfoScan; every field is kept as text.
 */
package com.sydabex.charge.service;

/***
 * 电话归属地信息
 */
public class PhoneInfo {
	private String id;
	private String phoneBrand;
	private String phoneAddress;
	private String status;
	private String phoneType;
	private String phoneBalance;
	private String phoneStatus;
	private String phoneName;

	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPhoneBrand() {
		return phoneBrand;
	}
	public void setPhoneBrand(String phoneBrand) {
		this.phoneBrand = phoneBrand;
	}
	public String getPhoneAddress() {
		return phoneAddress;
	}
	public void setPhoneAddress(String phoneAddress) {
		this.phoneAddress = phoneAddress;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPhoneType() {
		return phoneType;
	}
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	public String getPhoneBalance() {
		return phoneBalance;
	}
	public void setPhoneBalance(String phoneBalance) {
		this.phoneBalance = phoneBalance;
	}
	public String getPhoneStatus() {
		return phoneStatus;
	}
	public void setPhoneStatus(String phoneStatus) {
		this.phoneStatus = phoneStatus;
	}
	public String getPhoneName() {
		return phoneName;
	}
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
	@Override
	public String toString() {
		// Builds five labelled lines for display: name, balance, location, brand and phone status.
		// The id, status and phoneType fields are not shown, and a null field prints as null.
		return "姓    名："+phoneName+"\n" +
				"余    额："+phoneBalance+"\n" +
				"所属地："+phoneAddress+"\n" +
				"品    牌："+phoneBrand+"\n" +
				"状    态："+phoneStatus+"\n";
	}

}
