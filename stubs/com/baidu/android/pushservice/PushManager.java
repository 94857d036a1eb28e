/*
 * Stand-in for the Baidu push SDK's PushManager. No push service can be reached here: this keeps
 * the client state (started, bound ids, tags) in memory and reports each call's result to the
 * app's FrontiaPushMessageReceiver by a broadcast (PushConstants.ACTION_RECEIVE) within the
 * app's package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PushManager {
	private static final String TAG = "PushManager";
	private static final int MAX_TAG_LENGTH = 128;

	private static boolean sStarted;
	private static String sAppId;
	private static String sUserId;
	private static String sChannelId;
	private static final Set<String> sTags = new LinkedHashSet<String>();
	private static int sRequestCount;

	private PushManager() {
	}

	/**
	 * Starts the service and binds; the receiver gets onBind with the app id (from the API key),
	 * and a user id and channel id fixed for the app's package.
	 */
	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		sStarted = true;
		String owner = context != null ? context.getPackageName() : "app";
		sAppId = Long.toString(idOf("app:" + (apiKey != null ? apiKey : owner)));
		sUserId = Long.toString(idOf("user:" + owner));
		sChannelId = Long.toString(idOf("channel:" + owner));
		Intent intent = result(PushConstants.METHOD_BIND, PushConstants.ERROR_SUCCESS);
		intent.putExtra(PushConstants.EXTRA_APP_ID, sAppId);
		intent.putExtra(PushConstants.EXTRA_USER_ID, sUserId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, sChannelId);
		send(context, intent);
	}

	/** Whether startWork ran and stopWork has not since. */
	public static synchronized boolean isConnected(Context context) {
		return sStarted;
	}

	/**
	 * Adds the tags to the bound client's tag set; the receiver gets onSetTags. Empty tags and
	 * tags longer than 128 characters fail, and all tags fail when the service is not started.
	 */
	public static synchronized void setTags(Context context, List<String> tags) {
		editTags(context, tags, true);
	}

	/** Removes the tags from the tag set; the receiver gets onDelTags. */
	public static synchronized void delTags(Context context, List<String> tags) {
		editTags(context, tags, false);
	}

	/** Reports the current tag set to the receiver's onListTags. */
	public static synchronized void listTags(Context context) {
		int error = sStarted ? PushConstants.ERROR_SUCCESS : PushConstants.ERROR_SERVICE_NOT_STARTED;
		Intent intent = result(PushConstants.METHOD_LIST_TAGS, error);
		intent.putStringArrayListExtra(PushConstants.EXTRA_TAGS, new ArrayList<String>(sTags));
		send(context, intent);
	}

	/** Stops the service: unbinds and forgets the tags; the receiver gets onUnbind. */
	public static synchronized void stopWork(Context context) {
		int error = sStarted ? PushConstants.ERROR_SUCCESS : PushConstants.ERROR_SERVICE_NOT_STARTED;
		sStarted = false;
		sTags.clear();
		send(context, result(PushConstants.METHOD_UNBIND, error));
	}

	private static void editTags(Context context, List<String> tags, boolean add) {
		ArrayList<String> success = new ArrayList<String>();
		ArrayList<String> fail = new ArrayList<String>();
		if (tags != null) {
			for (String tag : tags) {
				if (!sStarted || tag == null || tag.length() == 0 || tag.length() > MAX_TAG_LENGTH) {
					fail.add(tag);
				} else {
					if (add) {
						sTags.add(tag);
					} else {
						sTags.remove(tag);
					}
					success.add(tag);
				}
			}
		}
		int error = !sStarted ? PushConstants.ERROR_SERVICE_NOT_STARTED : PushConstants.ERROR_SUCCESS;
		Intent intent = result(add ? PushConstants.METHOD_SET_TAGS : PushConstants.METHOD_DEL_TAGS, error);
		intent.putStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS, success);
		intent.putStringArrayListExtra(PushConstants.EXTRA_FAIL_TAGS, fail);
		send(context, intent);
	}

	private static Intent result(String method, int errorCode) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.putExtra(PushConstants.EXTRA_METHOD, method);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, errorCode);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, Integer.toString(++sRequestCount));
		return intent;
	}

	/** Broadcasts within the app's own package; without a Context the result is only logged. */
	private static void send(Context context, Intent intent) {
		if (PushSettings.isDebugMode()) {
			Log.d(TAG, intent.getStringExtra(PushConstants.EXTRA_METHOD) + " error="
					+ intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, -1));
		}
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	private static long idOf(String s) {
		return UUID.nameUUIDFromBytes(s.getBytes(Charset.forName("UTF-8"))).getMostSignificantBits() >>> 1;
	}
}
