/*
 * ORMLite entity for the "pressure" table, one row per blood-pressure reading. Rows for several
 * users share the table and are told apart by uuid, and dirty marks records changed locally. All
 * readings are kept as text, and the time is kept twice: as text in entity_id and as a Date in
 * creatDate.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 血压记录 (高压/低压/心率)。entity_id 是记录时间的文本。
 */
@DatabaseTable(tableName = "pressure")
public class Pressure {

	/**
	 * It is assigned by the database on insert and written back by ORMLite. It stays 0 on a new
	 * instance until the row is created.
	 */
	@DatabaseField(generatedId = true) int id;

	/** 数据所属用户的 UUID, 自己的数据为 "" */
	@DatabaseField(canBeNull = false) String uuid = "";
	/**
	 * Text, so a lookup must give the time string exactly as it was stored.
	 */
	@DatabaseField String entity_id;
	@DatabaseField String name;
	/** 心情 */
	@DatabaseField String mood;
	/** 状态 */
	@DatabaseField String status;
	/**
	 * The readings are text, so SQL ordering or comparison on them is lexical: "120" sorts before
	 * "90".
	 */
	@DatabaseField String high_pressure;
	@DatabaseField String low_pressure;
	@DatabaseField String heartbeat;
	@DatabaseField String remark;
	/**
	 * A Date stored beside the text time in entity_id. This class does not keep the two in step.
	 */
	@DatabaseField Date creatDate;
	/** 脏 0:初始数据 1:修改过, 待上传 */
	@DatabaseField(defaultValue = "0") int dirty;

	/**
	 * Needed by ORMLite when reading rows. A new instance starts with uuid "" and dirty 0, so a
	 * record built without setters counts as the user's own, unchanged data.
	 */
	public Pressure() {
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
	public String getEntity_id() {
		return entity_id;
	}
	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMood() {
		return mood;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getHigh_pressure() {
		return high_pressure;
	}
	public void setHigh_pressure(String high_pressure) {
		this.high_pressure = high_pressure;
	}
	public String getLow_pressure() {
		return low_pressure;
	}
	public void setLow_pressure(String low_pressure) {
		this.low_pressure = low_pressure;
	}
	public String getHeartbeat() {
		return heartbeat;
	}
	public void setHeartbeat(String heartbeat) {
		this.heartbeat = heartbeat;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Date getCreatDate() {
		return creatDate;
	}
	public void setCreatDate(Date creatDate) {
		this.creatDate = creatDate;
	}
	public int getDirty() {
		return dirty;
	}
	public void setDirty(int dirty) {
		this.dirty = dirty;
	}

}
