/*
 * Collects integer codes for request kinds and handler messages, numbered 0 to 5, paging and row
 * limits, plus a version query fragment and the service host string.
 */
package com.sydabex.common;

/**
 * @Description: 定数处理
 */
public class SysDefs {
	public static final int SUBMIT = 0;
	public static final int QUERY = 1;
	public static final int GET_BANK = 2;
	public static final int UPDATE = 3;

	public static final int PAGE_MAXCOUNT = 6; //最大页数

	public static final int MAX_ROW = 1000;   //查询数据所有行数
	
	public static final int DOWN_OVER = 4;   //APP下载完成
	public static final int PAGE_NOTIFYDATACHANGED = 5; //更新页面

	//做更新时需要改VERSION
	public static final String VERSION = "&ver=v1_1_3";
	
	
	
	public static final String Host = "http://service.example/tel";
	
}
