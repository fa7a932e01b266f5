/*
 * Lazily created, process-wide holder for number-selection query conditions. getInstance is
 * synchronized, so concurrent first calls still create one object, and every caller reads and
 * writes the same telephone and brand.
 */
package com.sydabex.business.service;

/**
 * 选号查询条件
 */
public class NumberSelHelper {

	private static NumberSelHelper instance = null;
	private String telephone;
	private String brand;

	private NumberSelHelper() {
	}

	public static synchronized NumberSelHelper getInstance() {
		if (instance == null) {
			instance = new NumberSelHelper();
		}
		return instance;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}
