package com.sydabex.common;

/**
 * @Description:接口定义
 */
public class InterfaceDefs {
	/**
	 * android Client下载
	 */
	public static final String UPDATE = "/updateAndroidclient.html";

}
