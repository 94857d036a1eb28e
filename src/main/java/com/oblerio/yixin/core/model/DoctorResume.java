/*
 * Holds one education and experience entry of a doctor's resume as a Serializable bean with seven
 * String fields, plain accessors and no validation.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 医生履历。注意服务器的键是 experence。
 */
public class DoctorResume implements Serializable {

	private static final long serialVersionUID = 1L;

	private String universityName;

	private String major;

	private String degree;

	/**
	 * fromDate and endDate are raw strings that nothing here parses or orders, so any comparison
	 * or formatting is left to the caller.
	 */
	private String fromDate;

	private String endDate;

	private String experence;

	private String awards;

	public String getUniversityName() {
		return universityName;
	}

	public void setUniversityName(String universityName) {
		this.universityName = universityName;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * The accessor keeps the field's spelling, so the bean property is experence; renaming either
	 * one stops mappers that bind by name from filling it.
	 */
	public String getExperence() {
		return experence;
	}

	public void setExperence(String experence) {
		this.experence = experence;
	}

	public String getAwards() {
		return awards;
	}

	public void setAwards(String awards) {
		this.awards = awards;
	}
}
