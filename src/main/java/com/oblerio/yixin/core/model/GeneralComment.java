/*
 * Holds one comment on a feed item: its text, a timestamp string and the commenting user as a
 * UserGeneral.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 动态的评论（新接口）。
 */
public class GeneralComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	/** 毫秒时间戳 */
	private String timestamp;

	/**
	 * Null until set, so code showing the author must check it first.
	 */
	private UserGeneral user;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public UserGeneral getUser() {
		return user;
	}

	public void setUser(UserGeneral user) {
		this.user = user;
	}
}
