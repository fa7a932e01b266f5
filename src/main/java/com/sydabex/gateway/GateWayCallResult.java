/*
 * Holds one gateway reply: a result code, content text and an untyped data slot. Network failures
 * are built through createNetworkErrorInstance, so callers handle them through the same type and
 * the same isSuccess test.
 */
package com.sydabex.gateway;

import com.sydabex.common.CConstants;

/**
 * 网关返回结果：{"rescode":"200","content":"…"}
 */
public class GateWayCallResult {
	private String rescode;
	private String content;
	private Object data;

	/**
	 * The NETWORK_ERROR code marks the failure, and the message goes into content, where a real
	 * reply's text would be.
	 */
	public static GateWayCallResult createNetworkErrorInstance(String msg) {
		GateWayCallResult gwcr = new GateWayCallResult();
		gwcr.setRescode(CConstants.NETWORK_ERROR);
		gwcr.setContent(msg);
		return gwcr;
	}

	public boolean isSuccess() {
		// equals is called on the constant, so a null rescode gives false instead of throwing.
		return CConstants.WS_RESPONSE_OK.equals(rescode);
	}

	public String getRescode() {
		return rescode;
	}

	public void setRescode(String rescode) {
		this.rescode = rescode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
