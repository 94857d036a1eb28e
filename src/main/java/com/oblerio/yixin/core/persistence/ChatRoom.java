/*
 * ORMLite entity for the "chat_room" table. It holds one generated id and the raw JSON of a
 * chat-room list response.
 */
package com.oblerio.yixin.core.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 缓存的聊天室列表 (整个 JSON 应答), 只保留一行, 无网络时使用。
 */
@DatabaseTable(tableName = "chat_room")
public class ChatRoom {

	@DatabaseField(generatedId = true) int id;

	/**
	 * Uses a long text column so that the whole response fits. It is parsed again by whoever reads
	 * it.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING) String chatRoom;

	public ChatRoom() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getChatRoom() {
		return chatRoom;
	}
	public void setChatRoom(String chatRoom) {
		this.chatRoom = chatRoom;
	}

}
