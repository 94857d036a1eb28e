/*
 * ORMLite entity for the "clinic_info_local" table. It links clinic and doctor ids to a cached
 * JSON text.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地缓存的诊所/医生信息。inner_clinic_id 和 inner_doctor_id 是 id 的十进制文本。
 */
@DatabaseTable(tableName = "clinic_info_local")
public class ClinicInfoLocal {

	@DatabaseField(generatedId = true) int id;

	/**
	 * The ids are text, so lookups must pass the decimal string, for example 42 becomes "42". A
	 * padded "042" would not match.
	 */
	@DatabaseField String inner_clinic_id;
	@DatabaseField String inner_doctor_id;
	/**
	 * A long text column holding the cached JSON, parsed again by whoever reads it.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String json;

	public ClinicInfoLocal() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getInner_clinic_id() {
		return inner_clinic_id;
	}
	public void setInner_clinic_id(String inner_clinic_id) {
		this.inner_clinic_id = inner_clinic_id;
	}
	public String getInner_doctor_id() {
		return inner_doctor_id;
	}
	public void setInner_doctor_id(String inner_doctor_id) {
		this.inner_doctor_id = inner_doctor_id;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}

}
