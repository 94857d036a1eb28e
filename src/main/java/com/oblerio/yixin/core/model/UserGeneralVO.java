/*
 * Serializable row for one friend-search hit. It holds the found user's UUID, display name and
 * avatar address, plus ownerId and friendId, which the caller inspects to decide whether a friend
 * relation already exists.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 搜索好友的结果。ownerId 和 friendId 都为空表示还不是好友。
 */
public class UserGeneralVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String UUID;

	private String displayName;

	private String userImageURL;

	/**
	 * ownerId and friendId are plain strings with no checks here, so the friend test is entirely
	 * up to the code reading them.
	 */
	private String ownerId;

	private String friendId;

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserImageURL() {
		return userImageURL;
	}

	public void setUserImageURL(String userImageURL) {
		this.userImageURL = userImageURL;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
}
