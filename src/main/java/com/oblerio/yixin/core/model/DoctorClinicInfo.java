/*
 * Carries one doctor-and-clinic entry as a Serializable bean with private fields and plain
 * getter/setter pairs and no logic, so every value is whatever the code filling it supplied. Int
 * and boolean fields read as 0 or false until set, and String fields read as null.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 医生及其诊所。名字在 name 和 doctorName 两个属性里都可能出现。
 * sortLetters 只在客户端用于按拼音排序。
 */
public class DoctorClinicInfo implements Serializable {

	/**
	 * An explicit serialVersionUID stops Java serialization from computing one from the class
	 * shape; changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ids are primitive ints, so an id that was never set reads as 0 rather than null.
	 */
	private int clinicId;

	private int doctorId;

	/**
	 * Neither name field has a default, so readers must null-check both before choosing which one
	 * to show.
	 */
	private String doctorName;

	private String name;

	/** 头像，可能带 _30_30 */
	private String image;

	/** 1 医生，2 营养师，3 护士 */
	private int roleType;

	/** 擅长 */
	private String skill;

	/** 职称 */
	private String description;

	private String hospital;

	/** 当前用户是否已关注 */
	private boolean currentUserHasLike;

	/** 排序首字母 */
	private String sortLetters;

	public int getClinicId() {
		return clinicId;
	}

	public void setClinicId(int clinicId) {
		this.clinicId = clinicId;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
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

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	/**
	 * The is- prefix makes bean-style tools see the property as currentUserHasLike. It stays false
	 * until a setter runs.
	 */
	public boolean isCurrentUserHasLike() {
		return currentUserHasLike;
	}

	public void setCurrentUserHasLike(boolean currentUserHasLike) {
		this.currentUserHasLike = currentUserHasLike;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
