/*
 * Serializable holder for one phone number entry: the number, a description and an open state. All
 * are plain strings, stored and returned unchanged with no validation.
 */
package com.sydabex.business.service;

import java.io.Serializable;

public class NumberInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String telephone;
	private String desc;
	private String openState;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOpenState() {
		return openState;
	}

	public void setOpenState(String openState) {
		this.openState = openState;
	}
}
