/*
 * Serializable description of one photo: its id, image address, name and last update time, all
 * kept as strings.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 照片。
 */
public class WrapPhotoDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageId;

	private String imageUrl;

	private String imageName;

	/**
	 * The update time is stored as unparsed text, so any formatting or ordering is done by the
	 * code that reads it.
	 */
	private String imageUpdateTime;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageUpdateTime() {
		return imageUpdateTime;
	}

	public void setImageUpdateTime(String imageUpdateTime) {
		this.imageUpdateTime = imageUpdateTime;
	}
}
