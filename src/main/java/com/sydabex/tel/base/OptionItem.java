/*
 * Immutable pair of display text and an int message code. Both are fixed by the constructor and
 * only read back afterwards.
 */
package com.sydabex.tel.base;

/**
 * 列表选项：显示文字和选中时的消息码
 */
public class OptionItem {
	private String text;
	private int message;

	public OptionItem(String text, int message) {
		this.text = text;
		this.message = message;
	}

	public String getText() {
		return text;
	}

	public int getMessage() {
		return message;
	}
}
