/*
 * Serializable holder for one message's sender, content and time, bound from JSON by
 * MessageService through its getter and setter pairs; toString renders it as three labelled lines
 * followed by a blank line.
 */
package com.sydabex.message.service;

import java.io.Serializable;

public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String person;
	private String content;
	private String intime;

	public String getPerson() {
		return person;
	}

	public String getContent() {
		return content;
	}

	public String getIntime() {
		return intime;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	@Override
	public String toString() {
		return "内容："+content+"\n发布人："+person+"\n发布时间："+intime+"\n\n";
	}
}
