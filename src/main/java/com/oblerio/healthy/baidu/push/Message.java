/*
 * Serializable bean with three string fields and plain getters and setters; every field is null
 * until set, and setters store values as given with no checks.
 */
package com.oblerio.healthy.baidu.push;

import java.io.Serializable;

/**
 * 推送消息，由 fastjson 从推送内容的 custom_content 解析而来。
 * endpoint 用来决定打开哪个页面，description 是通知文字，channelId 是聊天频道（也注册为推送 tag）。
 */
public class Message implements Serializable {

	/**
	 * Fixed at 1; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String endpoint;

	private String description;

	private String channelId;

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

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
