/*
 * Shared, lazily created query conditions for messages. It adds a content field to the time range
 * and paging inherited from PageBaseHelper, and every caller gets the same instance.
 */
package com.sydabex.message.service;

import com.sydabex.tel.base.PageBaseHelper;

public class MessageHelper extends PageBaseHelper {

	private static MessageHelper instance = null;
	private String content;

	private MessageHelper() {
	}

	public static synchronized MessageHelper getInstance() {
		if (instance == null) {
			instance = new MessageHelper();
		}
		return instance;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
