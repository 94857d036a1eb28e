/*
 * Serializable bean for a phone-book contact matched against users. uuid, displayName and
 * userImageURL describe the account; contactName, flag, mobile and sortLetters are filled on the
 * device. Each field has a plain getter and setter with no checks.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 手机通讯录里的联系人。contactName、flag、mobile、sortLetters 由客户端填。
 */
public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	private String displayName;

	private String userImageURL;

	private String mobile;

	private String contactName;

	/** 0 未注册，1 已注册未加好友，2 好友 */
	private int flag;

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

	public String getUserImageURL() {
		return userImageURL;
	}

	public void setUserImageURL(String userImageURL) {
		this.userImageURL = userImageURL;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * 0 until set, so an untouched entry reads as unregistered.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
