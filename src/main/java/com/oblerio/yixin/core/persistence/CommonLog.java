/*
 * Maps one row of the CommonLogs table through OrmLite: a log entry's content, type and keys, a
 * numeric timestamp with two preformatted display strings, a dirty flag and a uuid. Only uuid is
 * declared non-null, and the database generates id on insert.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CommonLogs")
public class CommonLog {

	@DatabaseField private String content;
	/**
	 * Boxed Long, so the column can hold null and getDatetime can return null; unboxing it without
	 * a check would throw.
	 */
	@DatabaseField private Long datetime;

	@DatabaseField private String type;	
	@DatabaseField private String rowKey;
	@DatabaseField private String refId;// to record the row id of the record this log refers to
	
	@DatabaseField private String displayDate; //2012.12.31	
	@DatabaseField private String displayFullDate;//20:30 2012.12.31 星期六
	
	/** 脏 0:初始数据 1:修改过 比较好判定*/
	@DatabaseField(defaultValue = "0") int dirty;
	
	/** UUID is used for tell whether given local data already exists on local database or not*/
	@DatabaseField(canBeNull = false) String uuid;
	/**
	 * The database sets this when the row is inserted; a fresh object holds 0 until then.
	 */
	@DatabaseField(generatedId = true) int id;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getRefId() {
		return refId;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public String getDisplayFullDate() {
		return displayFullDate;
	}
	public void setDisplayFullDate(String displayFullDate) {
		this.displayFullDate = displayFullDate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRowKey() {
		return rowKey;
	}
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}
	
	public Long getDatetime() {
		return datetime;
	}
	public void setDatetime(Long datetime) {
		this.datetime = datetime;
	}
	public String getDisplayDate() {
		return displayDate;
	}
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
	public int getDirty() {
		return dirty;
	}
	public void setDirty(int dirty) {
		this.dirty = dirty;
	}
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
