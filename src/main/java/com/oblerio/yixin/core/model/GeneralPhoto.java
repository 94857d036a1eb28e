/*
 * Holds one photo on a public page: an id, an image url, a display name and a date string that is
 * already formatted.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 公共主页的照片。
 */
public class GeneralPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String photoId;

	/**
	 * Stored exactly as received; nothing here resolves or checks the URL.
	 */
	private String url;

	private String displayName;

	/**
	 * Already a display string, so no time arithmetic can be done on it here.
	 */
	private String formatDate;

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}
}
