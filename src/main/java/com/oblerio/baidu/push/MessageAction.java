/*
 * Broadcast actions that PushMessageReceiver sends while the app is in the foreground, one for
 * each push target category it routes.
 */
package com.oblerio.baidu.push;

public interface MessageAction {

	public final static String MEDICAL_SERVICE_NOTIFICATION = "com.oblerio.yixin.action.ClinicCaseNotification";

	public final static String ACTION_NEW_NOTIFICATION = "com.oblerio.yixin.action.new_notification";

	public final static String FRIENDS_NEWS_NOTIFICATION = "com.oblerio.yixin.action.FriendsNews";

	public final static String CHAT_MESSAGE_RECEIVE = "com.oblerio.yixin.action.ChatMessageReceive";
}
