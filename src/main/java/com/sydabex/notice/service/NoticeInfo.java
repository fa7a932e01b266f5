package com.sydabex.notice.service;

import java.io.Serializable;

/**   
* @Description: 通知信息实体类
*/

public class NoticeInfo implements Serializable{

	/**
	 * Serializable so a List of these can travel as an Intent extra. Fields are filled by fastjson
	 * through the setters from keys title, intime, id and content.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * title  标题
	 */
	private String title;
	/**
	 * intime 发布时间
	 */
	private String intime;
	/**
	 * id  通知id
	 */
	private String id;
	
	/**
	 * content 内容
	 */
	private String content;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the intime
	 */
	public String getIntime() {
		return intime;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param intime the intime to set
	 */
	public void setIntime(String intime) {
		this.intime = intime;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	@Override
	public String toString() {
	
		// Title, time and content each take one line, followed by blank lines. A null field prints
		// as "null".
		return this.title + "\n"
				+ "时间：" + this.intime + "\n"
				+ "内     容：" + this.content + "\n"
				+ "\n\n";
	}
}
