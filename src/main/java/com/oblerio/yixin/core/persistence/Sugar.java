/*
 * ORMLite entity for the "sugar" table, one row per blood-glucose reading. Rows for several users
 * share the table and are told apart by uuid, and dirty marks local changes. The value and unit
 * are text, so any arithmetic needs parsing first.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 血糖记录。entity_id 是记录时间的文本 (按文本比较和排序), type_id 区分测量时段。
 */
@DatabaseTable(tableName = "sugar")
public class Sugar {

	@DatabaseField(generatedId = true) int id;

	/** 数据所属用户的 UUID, 自己的数据为 "" */
	@DatabaseField(canBeNull = false) String uuid = "";
	/** 记录时间, 如 2014-05-06 08:30 */
	@DatabaseField String entity_id;
	/**
	 * Text, so a filter on the measuring period must pass the exact stored string.
	 */
	@DatabaseField String type_id;
	@DatabaseField String name;
	@DatabaseField String unit;
	/**
	 * The value is text, so SQL comparison is lexical: "10.2" sorts before "5.6".
	 */
	@DatabaseField String value;
	@DatabaseField String remark;
	/**
	 * A Date stored beside the text time in entity_id. This class does not keep the two in step.
	 */
	@DatabaseField Date creatDate;
	/** 脏 0:初始数据 1:修改过, 待上传 */
	@DatabaseField(defaultValue = "0") int dirty;

	public Sugar() {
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
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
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
