/*
 * Serializable holder for a like count, a follow count and two flags, hasLike and hasFollow, each
 * a plain field with a getter and setter and no checks.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class ActionInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances be read back after class changes as long
	 * as this value stays the same.
	 */
	private static final long serialVersionUID = -2185879389535101947L;
	private int likeCount;
	private boolean hasFollow;
	private boolean hasLike;

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isHasFollow() {
		return hasFollow;
	}

	public void setHasFollow(boolean hasFollow) {
		this.hasFollow = hasFollow;
	}

	public boolean isHasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
	}

	private int followCount;

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

}
