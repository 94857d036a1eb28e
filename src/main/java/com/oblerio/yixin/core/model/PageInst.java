/*
 * Holds a public page's settings: a long id, name, image, description and creation time in
 * milliseconds.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 公共主页配置（PageInfo 的一部分）。
 */
public class PageInst implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, so an unset id reads as 0.
	 */
	private long pageInstId;

	private String name;

	/**
	 * Stored as given, with no base path applied.
	 */
	private String image;

	private String description;

	/** 毫秒时间戳 */
	private long createDate;

	public long getPageInstId() {
		return pageInstId;
	}

	public void setPageInstId(long pageInstId) {
		this.pageInstId = pageInstId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Reads 0 when unset, which a date formatter would show as the epoch.
	 */
	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
