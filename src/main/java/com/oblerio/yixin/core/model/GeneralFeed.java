/*
 * Models one feed item in the newer format, including its owning entity, plain and rich text,
 * author, counters and an optional reshared item. The sharedFeed field has this same type, so a
 * reshare nests a complete GeneralFeed, which can itself hold another one.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 动态（新版 feed 接口）。sharedFeed 是被转发的动态，可为空。
 */
public class GeneralFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String feedId;

	/** personal / group / clinic / page，决定评论用哪个接口 */
	private String entityName;

	/**
	 * entityId only makes sense together with entityName; both are free strings and nothing here
	 * checks that they match.
	 */
	private String entityId;

	private String content;

	/** 可能含 [pic:…:pic] */
	private String richContent;

	/** 毫秒时间戳 */
	private String timestamp;

	private UserGeneral user;

	/** 转发的原动态 */
	private GeneralFeed sharedFeed;

	/**
	 * Counters default to 0 when the source omits them.
	 */
	private int likeCount;

	private int shareCount;

	private int commentCount;

	/**
	 * Only a flag; the item is still returned and rendered unless a caller checks it.
	 */
	private boolean deleted;

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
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

	/**
	 * Kept apart from content, and nothing here strips or expands embedded markers, so callers
	 * that show it must handle them.
	 */
	public String getRichContent() {
		return richContent;
	}

	public void setRichContent(String richContent) {
		this.richContent = richContent;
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

	/**
	 * Returns null for an original post. Code that follows the reshare chain must stop at the
	 * first null.
	 */
	public GeneralFeed getSharedFeed() {
		return sharedFeed;
	}

	public void setSharedFeed(GeneralFeed sharedFeed) {
		this.sharedFeed = sharedFeed;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
