/*
 * ORMLite entity for the "notification_local" table. It stores each notification's id and its raw
 * JSON.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地保存的通知。json 可解析为 core.model.Notification。
 */
@DatabaseTable(tableName = "notification_local")
public class NotificationLocal {

	@DatabaseField(generatedId = true) int id;

	/** 通知 id */
	@DatabaseField String inner_id;
	/**
	 * A long text column, so the whole notification JSON fits. It is parsed again when read.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String json;

	public NotificationLocal() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getInner_id() {
		return inner_id;
	}
	public void setInner_id(String inner_id) {
		this.inner_id = inner_id;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}

}
