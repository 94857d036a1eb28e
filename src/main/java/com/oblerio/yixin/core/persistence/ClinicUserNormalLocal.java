/*
 * ORMLite entity for the "clinic_user_normal_local" table: a generated id plus one long JSON text
 * per cached user, with no other columns to filter on.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地缓存的诊所普通用户, json 为服务器返回的用户信息。
 */
@DatabaseTable(tableName = "clinic_user_normal_local")
public class ClinicUserNormalLocal {

	@DatabaseField(generatedId = true) int id;

	/**
	 * A long text column, so the whole user JSON fits. It is parsed again by whoever reads it.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String json;

	public ClinicUserNormalLocal() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}

}
