/*
 * Serializable bean for a chat room: ids, name, member count and type, the members as maps, the
 * latest message and a new-message flag. Each field has a plain getter and setter. memberNumber is
 * set apart from memberList, so nothing here keeps it equal to the list size.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 聊天室。memberList 每项是一个成员的 map（uuid、displayName、image …）。
 */
public class ChatRoomInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String channelId;

	private String name;

	private int memberNumber;

	private String creatorId;

	private int chatType;

	private List<Map<String, Object>> memberList;

	/** 最新一条消息，可为空 */
	private ChatRoomMessage chatRoomMessage;

	private boolean hasNewMessage;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(int memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * Returns the stored list itself; each map is keyed by strings such as uuid and displayName.
	 */
	public List<Map<String, Object>> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Map<String, Object>> memberList) {
		this.memberList = memberList;
	}

	public ChatRoomMessage getChatRoomMessage() {
		return chatRoomMessage;
	}

	/**
	 * May be null for a room with no message yet, so callers check before reading it.
	 */
	public void setChatRoomMessage(ChatRoomMessage chatRoomMessage) {
		this.chatRoomMessage = chatRoomMessage;
	}

	/**
	 * The bean-style name of the boolean hasNewMessage; it is false until set.
	 */
	public boolean isHasNewMessage() {
		return hasNewMessage;
	}

	public void setHasNewMessage(boolean hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}
}
