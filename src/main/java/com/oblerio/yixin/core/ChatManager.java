/*
 * Forwards chat requests to one ChatHttpInvoker, created in the constructor and reused for every
 * call. Each method passes the YHandler's getAhrHandler() as the response handler along with its
 * own arguments, so results come back through that handler and nothing is returned.
 */
package com.oblerio.yixin.core;

import com.oblerio.yixin.core.http.ChatHttpInvoker;

import java.util.List;
import java.util.Set;

public class ChatManager {

    private ChatHttpInvoker chatHttpInvoker;

    public ChatManager() {
        chatHttpInvoker = new ChatHttpInvoker();
    }

    public void getChatWithUser(YHandler handler, String uuid) {
        chatHttpInvoker.getChatWithUser(handler.getAhrHandler(), uuid);
    }

    public void getChatRoomInfo(YHandler handler, String channelId) {
        chatHttpInvoker.getChatRoomInfo(handler.getAhrHandler(), channelId);
    }


    public void handleAddressList(YHandler handler, List<String> phoneList) {
        chatHttpInvoker.handleAddressList(handler.getAhrHandler(), phoneList);
    }

    public void addFriendRequest(YHandler handler, String userId) {
        chatHttpInvoker.addFriendRequest(handler.getAhrHandler(), userId);
    }

    public void createChatRooms(YHandler handler, String name, String type, Set<String> actorList) {
        chatHttpInvoker.createChatRooms(handler.getAhrHandler(), name, type, actorList);
    }
}
