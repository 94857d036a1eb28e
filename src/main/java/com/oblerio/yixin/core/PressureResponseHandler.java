/*
 * Receives the server's reply for one user's pressure data. A reply whose resultCode marks an
 * expired login is published as EVENT_LOGIN_EXPIRED and goes no further, and a reply that cannot
 * be parsed is reported straight to the YHandler, as is a failed request. Any other reply,
 * whatever its resultCode, goes to a YAsyncTask together with a PressureSaveTask and two callbacks
 * that report to the same YHandler.
 */
package com.oblerio.yixin.core;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PressureResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * Passed unchanged to the save task, even when null.
	 */
	private final String targetUserUUID;
	private final YHandler handler;

	PressureResponseHandler(YHandler handler,String s) {
		super();
		this.handler = handler;
		targetUserUUID = s;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			String resultCode = jsonObj.getString("resultCode");
			// result codes 7 and -1 mean the login has expired
			if ("7".equals(resultCode)||"-1".equals(resultCode)) {
				MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
				return;
			}
		} catch (JSONException e) {
			Log.e(null, e.getMessage());
			Message msg = handler.getSysHandle().obtainMessage();
			msg.arg1 = handler.getMessageId();
			// 0 here means the reply was not JSON or had no resultCode, the same value the failure
			// callback sends.
			msg.arg2 = 0;
			msg.obj = e.getMessage();
			handler.getSysHandle().sendMessage(msg);
			return;
		}

		YAsyncTask task = new YAsyncTask();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("param", response);
		paramMap.put("do", new PressureSaveTask(this,targetUserUUID));
		paramMap.put("onSuccess", new PressureSuccessCallback(this,handler));
		paramMap.put("onFailure", new PressureFailureCallback(this,handler));
		task.execute(paramMap);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onFailure(Throwable e) {
		Message msg = handler.getSysHandle().obtainMessage();
		msg.arg1 = handler.getMessageId();
		// 2 marks a failed request, which keeps it apart from the 0 sent for parse or save
		// failures.
		msg.arg2 = 2;
		msg.obj = e.toString();
		handler.getSysHandle().sendMessage(msg);
	}
}
