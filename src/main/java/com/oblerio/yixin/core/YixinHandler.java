package com.oblerio.yixin.core;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblerio.yixin.core.http.HttpStatus;

/**
 * Turns a YHandler reply into callbacks: a reply whose resultCode is 0 (or that has none) goes to
 * onSuccess, a reply with another resultCode to onFailure with its resultMessage, a failed
 * request to onNetwordInvalid, which by default reports onFailure.
 */
public abstract class YixinHandler extends Handler {

	public YixinHandler() {
		super();
	}

	public YixinHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg2 == HttpStatus.EVENT_REQ_INVALID_NETWORK) {
			onNetwordInvalid();
			return;
		}
		String result = msg.obj == null ? null : String.valueOf(msg.obj);
		if (msg.arg2 != HttpStatus.EVENT_REQ_SUCCESS) {
			onFailure(result);
			return;
		}
		try {
			JSONObject json = new JSONObject(result == null ? "" : result);
			if (json.has("resultCode") && json.optInt("resultCode", -1) != 0) {
				onFailure(json.optString("resultMessage"));
				return;
			}
		} catch (JSONException e) {
			// not a JSON reply: handed on as it is
		}
		onSuccess(result);
	}

	protected abstract void onSuccess(String result);

	protected abstract void onFailure(String errorMsg);

	protected void onNetwordInvalid() {
		onFailure(null);
	}
}
