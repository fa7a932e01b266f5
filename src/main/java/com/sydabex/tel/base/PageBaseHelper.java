/*
 * Holds a paging query's begin and end times and its current page. getNextPage returns currentPage
 * + 1, so with the default of 0 the first page requested is 1.
 */
package com.sydabex.tel.base;

/**
 * 分页查询的公共条件：起止时间和当前页码
 */
public class PageBaseHelper {
	protected String beginTime;
	protected String endTime;
	protected int currentPage;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getNextPage() {
		return currentPage + 1;
	}
}
