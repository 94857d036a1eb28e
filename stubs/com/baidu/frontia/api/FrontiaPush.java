/*
 * Stand-in for Baidu's Frontia SDK: its push API, which works through the PushManager stand-in.
 */
package com.baidu.frontia.api;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

import java.util.List;

public class FrontiaPush {
	private final Context mContext;

	/** context: where results are broadcast (may be null: then they are not reported). */
	public FrontiaPush(Context context) {
		mContext = context;
	}

	/** Starts the push service (PushManager.startWork). */
	public void start() {
		PushManager.startWork(mContext, PushConstants.LOGIN_TYPE_API_KEY, null);
	}

	/** Adds tags (PushManager.setTags). */
	public void setTags(List<String> tags) {
		PushManager.setTags(mContext, tags);
	}

	/** Stops the push service (PushManager.stopWork). */
	public void stop() {
		PushManager.stopWork(mContext);
	}
}
