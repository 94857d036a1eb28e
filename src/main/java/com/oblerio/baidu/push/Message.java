/*
 * Serializable bean with two string fields and plain getters and setters; both fields are null
 * until set, and setters store whatever they receive without checks.
 */
package com.oblerio.baidu.push;

import java.io.Serializable;

/**
 * 推送消息，由 fastjson 从推送内容的 custom_content 解析而来。
 * endpoint 用来决定打开哪个页面，description 是通知文字。
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String endpoint;

	private String description;

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
