/*
 * Holds one private message: the sender, the text and a timestamp string.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 私信。
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 发信人 uuid */
	private String sender;

	/**
	 * Plain text with no parsing here.
	 */
	private String content;

	/** 毫秒时间戳 */
	private String timestamp;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returned as a string, so callers must parse it before comparing or ordering messages.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
