/*
 * Serializable holder for one feed item's text content, exposed through a single getter and setter
 * pair.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 用户动态（UserInfoVo.feeds 的元素）。
 */
public class UserInfoFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
