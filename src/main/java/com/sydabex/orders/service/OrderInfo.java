/*
 * Serializable record of one order. Account, time, status and product name are strings.
 * deal_money, money and number are ints, which read 0 until they are set. Values are stored
 * unchanged, with no units or ranges enforced here.
 */
package com.sydabex.orders.service;

import java.io.Serializable;

public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String account;
	private int deal_money;
	private int money;
	private String intime;
	private int number;
	private String status;
	private String productName;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getDeal_money() {
		return deal_money;
	}

	public void setDeal_money(int deal_money) {
		this.deal_money = deal_money;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
