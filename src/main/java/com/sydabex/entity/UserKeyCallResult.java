/*
 * Plain holder for a call's result code and message. Both are strings, set by the caller and not
 * checked here.
 */
package com.sydabex.entity;

/**
 * result为"1"表示成功；获取授权时msg为用户密钥
 */
public class UserKeyCallResult {
	private String result;
	private String msg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
