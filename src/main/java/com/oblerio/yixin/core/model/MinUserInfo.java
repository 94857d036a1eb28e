/*
 * Carries the minimum user data for a contact list: uuid, display name, an alternative name,
 * picture URL, a doctor flag and sort letters.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 联系人列表里的最简用户信息。
 */
public class MinUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The uuid is a free string identifier, and nothing here checks its format.
	 */
	private String uuid;

	private String displayName;

	/** 医生显示这个名字 */
	private String name;

	/**
	 * Stored as given; an empty or null value is passed on unchanged.
	 */
	private String pictureURL;

	/** 是否医生 */
	private boolean doctor;

	/** 排序首字母 */
	private String sortLetters;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Nothing here switches between name and displayName based on isDoctor; the caller decides.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	/**
	 * The bean property is named doctor, and it defaults to false.
	 */
	public boolean isDoctor() {
		return doctor;
	}

	public void setDoctor(boolean doctor) {
		this.doctor = doctor;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
