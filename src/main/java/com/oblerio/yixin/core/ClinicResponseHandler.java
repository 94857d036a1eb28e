package com.oblerio.yixin.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;

/**
 * Handles a clinic reply: an expired login publishes the event, otherwise ClinicSaveTask stores
 * the reply in the background. arg2 is 1 when saved, 0 when saving failed and 2 when the request
 * itself failed (reported as AsyncTaskResponseHandler reports it).
 */
class ClinicResponseHandler extends AsyncTaskResponseHandler {
	private final YHandler handler;

	ClinicResponseHandler(YHandler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onSuccess(String response) {
		try {
			String resultCode = new JSONObject(response).getString("resultCode");
			// result codes 7 and -1 mean the login has expired
			if ("7".equals(resultCode) || "-1".equals(resultCode)) {
				MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
				return;
			}
		} catch (JSONException e) {
			// the save task reports a body it cannot parse
		}

		YAsyncTask task = new YAsyncTask();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("param", response);
		paramMap.put("do", new ClinicSaveTask(this));
		paramMap.put("onSuccess", new ClinicSuccessCallback(this, handler));
		paramMap.put("onFailure", new ClinicFailureCallback(this, handler));
		task.execute(paramMap);
	}
}
