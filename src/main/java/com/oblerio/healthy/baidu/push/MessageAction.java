package com.oblerio.healthy.baidu.push;

/**
 * 消息action
 *
 */

public interface MessageAction {
    /** 聊天消息来临 */
    public final static String CHAT_MESSAGE_RECEIVE = "com.oblerio.yixin.action.ChatMessageReceive";
    /** 康复关心来临 */
    public final static String FRIENDS_NEWS_NOTIFICATION = "com.oblerio.yixin.action.FriendsNews";
    /** 医疗服务通知 */
    public final static String MEDICAL_SERVICE_NOTIFICATION = "com.oblerio.yixin.action.ClinicCaseNotification";
    /** 通知栏的新消息 */
    public final static String ACTION_NEW_NOTIFICATION = "com.oblerio.yixin.action.new_notification";
    /** 点击消息通知消息来临 */
    public static final String CHAT_MESSAGE_RECEIVE_WHEN_CLICK_NOTIFICATION = "com.oblerio.yixin.action.ChatMessageReceiveWhenClickNotification";

}
