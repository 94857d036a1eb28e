/*
 * Serializable bean holding a user's basic profile: identity, names, contact emails, birthday,
 * sex, age, two avatar addresses and an optional doctor id. It has no logic of its own. Each field
 * is read and written only through its getter and setter, so filling it from server JSON and
 * reading it in the UI both go through these accessors. The fixed serialVersionUID keeps instances
 * passed in Intents readable after compatible changes to the class.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 用户基本信息（登录用户及各处嵌入的用户）。
 * 字段名即服务器 JSON 键；头像在不同接口里分别是 userImageURL 和 picURL，两个都保留。
 * sex 可能缺省，所以用 Integer。UserInfoVo 继承本类。
 */
public class UserGeneral implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both the field and its accessors keep the all-caps name, so getUUID and setUUID are the
	 * property pair.
	 */
	private String UUID;

	private String userName;

	/** 昵称 */
	private String nickName;

	/** 真实姓名 */
	private String realName;

	/** 显示名 */
	private String displayName;

	/**
	 * email and primaryEmail are stored independently, and neither is filled from the other.
	 */
	private String email;

	private String primaryEmail;

	/** yyyy-MM-dd */
	private String birthday;

	/** 0 男，其他 女；可能为空 */
	private Integer sex;

	/**
	 * A primitive, so a missing age reads as 0 and cannot be told apart from a real 0. It is also
	 * stored independently of birthday and never computed from it here.
	 */
	private int age;

	/** 头像 */
	private String userImageURL;

	/** 头像（我的页面读这个） */
	private String picURL;

	/** 医生 id，非医生为空 */
	private String doctorId;

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public void setPrimaryEmail(String primaryEmail) {
		this.primaryEmail = primaryEmail;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * This returns the boxed value, so code that unboxes it, for example getSex() == 0, throws
	 * NullPointerException when the server left sex out.
	 */
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getUserImageURL() {
		return userImageURL;
	}

	public void setUserImageURL(String userImageURL) {
		this.userImageURL = userImageURL;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
}
