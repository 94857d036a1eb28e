/*
 * Serializable bean for one comment: its id, the id of the entity it belongs to, its text, its
 * time and the author as a UserGeneral. Each field has a plain getter and setter. timestamp is a
 * string of milliseconds, so it is parsed before any time arithmetic.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 评论（旧接口）。
 */
public class CommentAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentId;

	private String entityId;

	private String content;

	/** 毫秒时间戳 */
	private String timestamp;

	private UserGeneral user;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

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
