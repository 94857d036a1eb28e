/*
 * Serializable holder for one album image address. It is the only field, read and written through
 * its getter and setter.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 用户相册（UserInfoVo.photos 的元素）。
 */
public class UserInfoAlbum implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片地址 (缩略图) */
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
