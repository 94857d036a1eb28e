/*
 * ORMLite entity for the "feed_local" table. Each row caches one feed item's JSON, keyed by the
 * feed id in inner_id and split by the type text.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地缓存的动态。type 为 "public" 或 "private", inner_id 是动态 id。
 */
@DatabaseTable(tableName = "feed_local")
public class FeedLocal {

	@DatabaseField(generatedId = true) int id;

	/**
	 * Text, so lookups compare strings, and the id must be passed exactly as stored.
	 */
	@DatabaseField String inner_id;
	@DatabaseField String type;
	/**
	 * A long text column holding the feed item's whole JSON. It is parsed again on read.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String json;

	public FeedLocal() {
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}

}
