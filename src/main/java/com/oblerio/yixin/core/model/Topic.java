/*
 * Serializable pair of an integer topic id and its name. An unset id reads as 0 because the field
 * is a primitive int.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 我关注的话题。
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	private int topicId;

	private String topicName;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}
