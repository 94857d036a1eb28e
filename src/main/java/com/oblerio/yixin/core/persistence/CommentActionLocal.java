/*
 * Maps one row of the comment_action_local table through OrmLite, pairing a comment id and a feed
 * id with a JSON string. The id column is generated on insert, and the other three columns reject
 * null.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "comment_action_local")
public class CommentActionLocal {

	@DatabaseField(generatedId = true)int id;
	
	@DatabaseField(canBeNull = false) String inner_comment_id;
	@DatabaseField(canBeNull = false) String inner_feed_id;
	@DatabaseField(canBeNull = false) String json;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getInner_comment_id() {
		return inner_comment_id;
	}
	public void setInner_comment_id(String inner_comment_id) {
		this.inner_comment_id = inner_comment_id;
	}
	public String getInner_feed_id() {
		return inner_feed_id;
	}
	/**
	 * The value passed in as inner_comment_type is stored as the feed id.
	 */
	public void setInner_feed_id(String inner_comment_type) {
		this.inner_feed_id = inner_comment_type;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	
}
