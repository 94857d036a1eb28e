/*
 * Describes one album on a public page with an id, display name, photo count, cover image path and
 * like count, as a Serializable bean without logic.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 公共主页的相册。
 */
public class GeneralAlbum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String albumId;

	private String displayName;

	/**
	 * photoCount and likeCount are ints that default to 0, and nothing here checks them against
	 * the actual photos.
	 */
	private int photoCount;

	/** 相对路径 */
	private String coverImage;

	private int likeCount;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	/**
	 * No base URL is applied; the stored relative path comes back unchanged.
	 */
	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
}
