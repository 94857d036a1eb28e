/*
 * ORMLite entity for the "chat_message" table. It pairs a channel id with the raw JSON text of
 * that channel's latest message page.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 每个聊天频道缓存一行: 最近一页消息的整个 JSON 应答。
 */
@DatabaseTable(tableName = "chat_message")
public class ChatMessage {

	@DatabaseField(generatedId = true) int id;

	@DatabaseField String channelId;
	/**
	 * Stored as a long text column rather than the default width-limited string column, so a whole
	 * JSON response fits. Readers must parse it again.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String chatMessage;

	/**
	 * Needed by ORMLite to build instances when reading rows.
	 */
	public ChatMessage() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChatMessage() {
		return chatMessage;
	}
	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}

}
