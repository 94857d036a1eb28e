/*
 * Stand-in for the Baidu push SDK: its constants, and the broadcast actions and extras through
 * which this stand-in reports to the app's FrontiaPushMessageReceiver.
 */
package com.baidu.android.pushservice;

public final class PushConstants {
	/** startWork: the third argument is the API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;

	/** Result of a PushManager call; extras EXTRA_METHOD, EXTRA_ERROR_CODE, ... */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** A pass-through message; extras EXTRA_PUSH_MESSAGE_STRING, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** A notification was shown; extras EXTRA_NOTIFICATION_TITLE, _CONTENT, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
	/** A notification was clicked; extras as ACTION_NOTIFICATION_ARRIVED. */
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LIST_TAGS = "method_listtags";

	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	/** ArrayList of String. */
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	/** ArrayList of String. */
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	/** ArrayList of String. */
	public static final String EXTRA_TAGS = "tags";
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

	/** Error code: success. */
	public static final int ERROR_SUCCESS = 0;
	/** Error code: the push service was not started (startWork). */
	public static final int ERROR_SERVICE_NOT_STARTED = 10001;

	private PushConstants() {
	}
}
