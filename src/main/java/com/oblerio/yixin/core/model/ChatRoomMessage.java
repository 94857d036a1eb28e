/*
 * Serializable bean for one chat room message, with plain getters and setters. The field and
 * accessor names keep the server's messsage spelling, so mapping by property name matches the key.
 * doctorId is an Integer so that a missing doctor stays null rather than 0.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 聊天室里的一条消息。注意服务器的键是 messsage（三个 s）。
 * doctorId 对非医生为空，所以用 Integer。
 */
public class ChatRoomMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	private String displayName;

	private String realName;

	/** 头像 */
	private String image;

	/** API 返回字段是 messsage */
	private String messsage;

	/** 毫秒时间戳 */
	private String timestamp;

	private Integer doctorId;

	private String doctorName;

	private boolean doctorRole;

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

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMesssage() {
		return messsage;
	}

	public void setMesssage(String messsage) {
		this.messsage = messsage;
	}

	/**
	 * A string of milliseconds, so it must be parsed before any time arithmetic.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	/**
	 * Primitive, so it reads false when the server omits it.
	 */
	public boolean isDoctorRole() {
		return doctorRole;
	}

	public void setDoctorRole(boolean doctorRole) {
		this.doctorRole = doctorRole;
	}
}
