/*
 * Serializable description of one photo album: id, name, cover image address, number of images,
 * access type and like count. It has no logic, so whether an album is public is decided by callers
 * comparing accessType with "PUBLIC".
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 相册。accessType 为 PUBLIC 表示公开。
 */
public class WrapAlbumDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String albumId;

	private String albumName;

	private String coverImageUrl;

	/**
	 * Both counts are primitives, so a value missing from the data reads as 0 rather than null.
	 */
	private int imagesCount;

	private String accessType;

	private int likeCount;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public int getImagesCount() {
		return imagesCount;
	}

	public void setImagesCount(int imagesCount) {
		this.imagesCount = imagesCount;
	}

	/**
	 * accessType is kept as raw text with no check, so a null or lower-case value goes straight to
	 * the caller's comparison.
	 */
	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
}
