/*
 * Handles the HTTP reply that carries one public feed. After a login-expiry check, a YAsyncTask
 * reads the reply's feed field, parses it with Gson, stores it with saveFeedLocal under the type
 * public and its feed id, and returns a map of success and result. Each outcome is posted to the
 * YHandler's system handler with the handler's id in arg1 and a code in arg2.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.asynctask.ITaskOnFailure;
import com.oblerio.yixin.core.asynctask.ITaskOnSuccess;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.Feed;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PublicFeedResponseHandler extends AsyncHttpResponseHandler {
	private final YHandler handler;

	PublicFeedResponseHandler(YHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String response) {
		// 检查跳出错误(需要重新登录的异常必须在这处理)
		try {
			String resultCode = new JSONObject(response)
					.getString("resultCode");
			// Codes 7 and -1 publish EVENT_LOGIN_EXPIRED and return, so no task runs and no
			// message is sent. A reply that cannot be parsed for resultCode is printed, and
			// processing goes on.
			if ("7".equals(resultCode)
					|| "-1"
							.equals(resultCode)) {
				MsgMan.getInstance().publish(
						"EVENT_LOGIN_EXPIRED", response);
				return;
			}
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		YAsyncTask task = new YAsyncTask();
		Map<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("param", response);
		paramMap.put("do", new ITaskDo() {
			@Override
			public Map<String, Object> exec(Object param) {
				Map<String, Object> retMap = new HashMap<String, Object>();
				String rsp = (String) param;
				try {
					String str = new JSONObject(rsp)
							.getString("feed");
					Feed temp = new Gson().fromJson(str,
							new TypeToken<Feed>() {
							}.getType());
					// A rejected save leaves success unset, while a JSON or SQL error sets it to
					// 0.
					if (BusinessLogic.saveFeedLocal(str,
							"public",
							temp.getFeedId())) {
						retMap.put(
								"success", 1);
					}
					// On success result is the parsed Feed, but the catch blocks put the raw reply
					// string there, so the type of result depends on the outcome.
					retMap.put("result", temp);
				} catch (JSONException e) {
					retMap.put("success",
							0);
					retMap.put("result", param);
				} catch (SQLException e) {
					retMap.put("success",
							0);
					retMap.put("result", param);
				}
				return retMap;
			}

		});
		paramMap.put("onSuccess", new ITaskOnSuccess() {
			public void exec(Object param) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId(); // 消息ID
				// arg2 = 1 marks the task's success callback and 0 its failure callback.
				msg.arg2 = 1;
				msg.obj = param;
				handler.getSysHandle().sendMessage(msg);
			}
		});
		paramMap.put("onFailure", new ITaskOnFailure() {
			public void exec(Object param) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId(); // 消息ID
				msg.arg2 = 0;
				msg.obj = param;
				handler.getSysHandle().sendMessage(msg);
			}
		});

		task.execute(new Map[] { paramMap });
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onFailure(Throwable e) {
		Message msg = handler.getSysHandle().obtainMessage();
		msg.arg1 = handler.getMessageId(); // 消息ID
		// An HTTP failure posts arg2 = 2 with the exception text rather than a result map.
		msg.arg2 = 2;
		msg.obj = e.toString();
		handler.getSysHandle().sendMessage(msg);
	}

}
