/*
 * Describes a health-record file as a Serializable bean: a boxed numeric id, a UUID, name,
 * description, type name, creation date and two generic expand fields.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 健康档案文件的信息（FileInfo 的一部分）。
 */
public class FileInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Integer, so it is null when absent; unboxing it into an int then throws
	 * NullPointerException.
	 */
	private Integer ID;

	private String UUID;

	private String fileInfoName;

	private String fileInfoDescription;

	/** 类型名 */
	private String fileInfoType;

	/**
	 * Kept as a string and never parsed here.
	 */
	private String createDate;

	/** 类型代码 "1".."5" */
	private String expand1;

	/** 日期 */
	private String expand2;

	/**
	 * With uppercase letters first, the bean property stays ID.
	 */
	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getFileInfoName() {
		return fileInfoName;
	}

	public void setFileInfoName(String fileInfoName) {
		this.fileInfoName = fileInfoName;
	}

	public String getFileInfoDescription() {
		return fileInfoDescription;
	}

	public void setFileInfoDescription(String fileInfoDescription) {
		this.fileInfoDescription = fileInfoDescription;
	}

	public String getFileInfoType() {
		return fileInfoType;
	}

	public void setFileInfoType(String fileInfoType) {
		this.fileInfoType = fileInfoType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * The type code is a String, so a code such as "3" must be compared with equals and not ==.
	 */
	public String getExpand1() {
		return expand1;
	}

	public void setExpand1(String expand1) {
		this.expand1 = expand1;
	}

	/**
	 * Returned as the stored string with no date parsing.
	 */
	public String getExpand2() {
		return expand2;
	}

	public void setExpand2(String expand2) {
		this.expand2 = expand2;
	}
}
