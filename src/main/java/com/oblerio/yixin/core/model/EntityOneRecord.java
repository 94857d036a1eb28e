/*
 * Groups one record's id, its creation time and its list of named values into a Serializable bean
 * whose getters return the stored references unchanged.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一条体温记录（/appattr/addRecords.do、queryRecords.do）。
 */
public class EntityOneRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String recordId;

	/** 毫秒时间戳的十进制字符串 */
	private String createTime;

	/**
	 * This is the package's own NameValuePair type. The list is null until set, and callers
	 * receive the very list that was stored.
	 */
	private List<NameValuePair> nameValuePairList;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<NameValuePair> getNameValuePairList() {
		return nameValuePairList;
	}

	public void setNameValuePairList(List<NameValuePair> nameValuePairList) {
		this.nameValuePairList = nameValuePairList;
	}
}
