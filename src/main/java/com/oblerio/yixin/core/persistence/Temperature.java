/*
 * ORMLite entity for the "temperature" table, one row per temperature reading. Date and time are
 * separate text columns, so ordering by date and then by time gives time order when both are
 * zero-padded, for example "08:30" before "14:00" on the same day.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 体温记录。按 (date, time) 唯一, recordId 是服务器的记录 id。
 */
@DatabaseTable(tableName = "temperature")
public class Temperature {

	@DatabaseField(generatedId = true) int id;

	/** 数据所属用户的 UUID, 自己的数据为 "" */
	@DatabaseField(canBeNull = false) String uuid = "";
	/**
	 * This is the server's id, separate from the generated local id.
	 */
	@DatabaseField String recordId;
	/** 日期, 如 2014-05-06 */
	@DatabaseField String date;
	/** 时间, 如 08:30 */
	@DatabaseField String time;
	/**
	 * The reading is text, so numeric comparison needs parsing first.
	 */
	@DatabaseField String temperature;
	@DatabaseField String remark;
	/**
	 * A Date kept beside the text date and time, and not derived from them here.
	 */
	@DatabaseField Date createTime;
	/** 脏 0:初始数据 1:修改过, 待上传 */
	@DatabaseField(defaultValue = "0") int dirty;

	public Temperature() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getDirty() {
		return dirty;
	}
	public void setDirty(int dirty) {
		this.dirty = dirty;
	}

}
