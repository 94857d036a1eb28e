/*
 * Stand-in for Baidu's Frontia SDK: the base receiver of push results and messages. It turns the
 * broadcasts of the PushManager stand-in (actions in PushConstants) into the callbacks below.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushConstants.ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
			int error = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID);
			if (PushConstants.METHOD_BIND.equals(method)) {
				onBind(context, error, intent.getStringExtra(PushConstants.EXTRA_APP_ID),
						intent.getStringExtra(PushConstants.EXTRA_USER_ID),
						intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), requestId);
			} else if (PushConstants.METHOD_UNBIND.equals(method)) {
				onUnbind(context, error, requestId);
			} else if (PushConstants.METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, error, list(intent, PushConstants.EXTRA_SUCCESS_TAGS),
						list(intent, PushConstants.EXTRA_FAIL_TAGS), requestId);
			} else if (PushConstants.METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, error, list(intent, PushConstants.EXTRA_SUCCESS_TAGS),
						list(intent, PushConstants.EXTRA_FAIL_TAGS), requestId);
			} else if (PushConstants.METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, error, list(intent, PushConstants.EXTRA_TAGS), requestId);
			}
		} else if (PushConstants.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
					intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
		} else if (PushConstants.ACTION_NOTIFICATION_ARRIVED.equals(action)) {
			onNotificationArrived(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
					intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
		} else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
					intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
		}
	}

	private static List<String> list(Intent intent, String name) {
		ArrayList<String> l = intent.getStringArrayListExtra(name);
		return l != null ? l : new ArrayList<String>();
	}

	/** Result of PushManager.startWork. */
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
	}

	/** Result of PushManager.stopWork. */
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	/** Result of PushManager.setTags. */
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId) {
	}

	/** Result of PushManager.delTags. */
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId) {
	}

	/** Result of PushManager.listTags. */
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	/** A pass-through message; customContentString is empty or JSON. */
	public void onMessage(Context context, String message, String customContentString) {
	}

	/** A notification was clicked. */
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
	}

	/** A notification was shown. */
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {
	}
}
