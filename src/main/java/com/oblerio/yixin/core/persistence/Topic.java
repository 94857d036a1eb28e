/*
 * ORMLite entity for the "topic" table. It holds a generated id and one long JSON text of question
 * tags and topics.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 缓存的问答标签和话题 (/app/question/topic.htm 的整个应答)。
 * 与 core.model.Topic 无关。
 */
@DatabaseTable(tableName = "topic")
public class Topic {

	@DatabaseField(generatedId = true) int id;

	/**
	 * A long text column, so the whole response fits. It is parsed again when read.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String tagsJson;

	public Topic() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTagsJson() {
		return tagsJson;
	}
	public void setTagsJson(String tagsJson) {
		this.tagsJson = tagsJson;
	}

}
