/*
 * Holds the string result codes returned by the web service and the local network-failure code,
 * and turns any such code into a Chinese message for the user.
 */
package com.sydabex.common;

public class CConstants {
	
	public static String NETWORK_ERROR = "100";

	public static String WS_RESPONSE_OK = "200";

	public static String WS_RESPONSE_ERROR_PARAM = "400";

	public static String WS_RESPONSE_ERROR_SIGN = "401";
	
	public static String WS_RESPONSE_ERROR_TIMEOUT = "402";
	
	public static String WS_RESPONSE_ERROR_NOAGENT = "403";  //登录超时
	
	public static String WS_RESPONSE_ERROR_DEC = "404";  //解密错误

	public static String WS_RESPONSE_ERROR_SERVER = "500";
	
	/**
	 * Checks the code against each constant in turn; a null or unmatched code, such as "999", gets
	 * the unknown-error message, while "402" gives the timeout text.
	 */
	public static String tranResCode(String code) {
		if (NETWORK_ERROR.equals(code)) {
			return "网络连接失败,请检查！";
		} else if (WS_RESPONSE_ERROR_PARAM.equals(code)) {
			return "操作失败,参数不完整,请稍候再试";
		} else if (WS_RESPONSE_ERROR_SIGN.equals(code)) {
			return "验证错误，请联系系统管理员";
		} else if (WS_RESPONSE_ERROR_TIMEOUT.equals(code)) {
			return "请求超时,不要重复提交或请校准时间后再试";
		} else if (WS_RESPONSE_ERROR_NOAGENT.equals(code)) {
			return "没有当前用户,可能登录超时,请重新登录";
		}else if (WS_RESPONSE_ERROR_DEC.equals(code)) {
			return "解密错误，请联系管理员";
		}  else if (WS_RESPONSE_ERROR_SERVER.equals(code)) {
			return "服务器错误，请联系系统管理员";
		}else{
			return "未知错误，请联系系统管理员";
		}
	}
}
