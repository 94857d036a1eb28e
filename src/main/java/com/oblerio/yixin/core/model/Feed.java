/*
 * Models one feed item in the older format: an author held in the nested User, the text, a
 * timestamp string, three counters, a deleted flag and a comment list. The nested User is static,
 * so it can be created and filled without a Feed instance.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 诊所动态（旧接口），本地也以 JSON 形式存在 FeedLocal 里。
 */
public class Feed implements Serializable {

	/**
	 * Fixed UID; changing it breaks deserialization of Feed objects serialized before the change.
	 */
	private static final long serialVersionUID = 1L;

	private String feedId;

	private User user;

	private String content;

	/** 毫秒时间戳 */
	private String timestamp;

	/**
	 * The like, share and comment counters are ints that start at 0, and nothing here keeps
	 * commentCount in step with the size of commentList.
	 */
	private int likeCount;

	private int shareCount;

	private int commentCount;

	/**
	 * A plain flag; nothing in this class hides or filters an item marked deleted.
	 */
	private boolean deleted;

	/**
	 * Null until set, so readers must check before iterating; the getter returns the stored list
	 * itself.
	 */
	private List<CommentAction> commentList;

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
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

	public List<CommentAction> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentAction> commentList) {
		this.commentList = commentList;
	}

	/**
	 * 旧接口里的发布者
	 */
	public static class User implements Serializable {

		/**
		 * The static nested class carries its own UID because it is serialized on its own as part
		 * of Feed.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Because the first two letters are uppercase, bean introspection keeps the property name
		 * as UUID rather than lowercasing it.
		 */
		private String UUID;

		private String userName;

		/**
		 * userName, displayName and realName are stored side by side, and no code here chooses
		 * which one to display.
		 */
		private String displayName;

		private String realName;

		/** 头像 */
		private String picURL;

		public String getUUID() {
			return UUID;
		}

		public void setUUID(String UUID) {
			this.UUID = UUID;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getPicURL() {
			return picURL;
		}

		public void setPicURL(String picURL) {
			this.picURL = picURL;
		}
	}
}
