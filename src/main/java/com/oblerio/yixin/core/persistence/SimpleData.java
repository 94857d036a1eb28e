/*
 * ORMLite entity for the "simple_data" table, with a text column and a date column.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 简单的示例数据表, 只由 DatabaseHelper 建表和删表。
 */
@DatabaseTable(tableName = "simple_data")
public class SimpleData {

	@DatabaseField(generatedId = true) int id;

	/**
	 * Only id has accessors, so these two fields are reached by ORMLite's reflection or by code in
	 * the same package.
	 */
	@DatabaseField String string;
	@DatabaseField Date date;

	public SimpleData() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

}
