/*
 * Serializable bean for one doctor-list entry: clinic and doctor ids, name, title, hospital,
 * photo, role code and skill. Every field has a plain getter and setter with no checks.
 * ClinicHomePageInfoWithCase extends it without adding fields.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 医生列表里的一项。
 */
public class ClinicHomePageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * clinicId and doctorId default to 0 when the reply omits them.
	 */
	private int clinicId;

	private int doctorId;

	private String doctorName;

	/** 职称 */
	private String description;

	private String hospital;

	private String image;

	/** 1 医生，2 营养师，3 护士 */
	private int roleType;

	/** 擅长 */
	private String skill;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Reads 0 when unset, which is not one of the role codes 1, 2 or 3.
	 */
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
}
