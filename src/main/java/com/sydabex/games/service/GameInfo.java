/*
 * Serializable record of one game: id, name, description and url, all strings. They are stored and
 * returned unchanged with no checks, so any field may be null until it is set.
 */
package com.sydabex.games.service;

import java.io.Serializable;

public class GameInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String des;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
