/*
 * Handles the HTTP reply that carries one private feed. After a login-expiry check, a YAsyncTask
 * parses the reply's feed field with Gson, stores it with saveFeedLocal under the type private and
 * its feed id, and returns a map of success and result. Outcomes reach the YHandler's system
 * handler as messages, with the handler's id in arg1 and a code in arg2.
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

class PrivateFeedResponseHandler extends AsyncHttpResponseHandler {
	private final YHandler handler;

	PrivateFeedResponseHandler(YHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String response) {
		// 检查跳出错误(需要重新登录的异常必须在这处理)
		try {
			String resultCode = new JSONObject(response)
					.getString("resultCode");
			// Codes 7 and -1 publish EVENT_LOGIN_EXPIRED with the reply and skip the task, so the
			// handler receives no message.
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
				Feed temp = null;
				try {
					String str = new JSONObject(rsp)
							.getString("feed");
					temp = new Gson().fromJson(str,
							new TypeToken<Feed>() {
							}.getType());
					// Unlike the list handlers, this handler deletes no rows first; only this one
					// feed is passed to saveFeedLocal.
					if (BusinessLogic.saveFeedLocal(str,
							"private",
							temp.getFeedId())) {
						// A rejected save leaves success unset, while JSON or SQL errors set it to
						// 0.
						retMap.put(
								"success", 1);
					}
				} catch (JSONException e) {
					retMap.put("success",
							0);
				} catch (SQLException e) {
					retMap.put("success",
							0);
				}
				// result is null when the reply has no feed field, because temp is assigned only
				// after that field is read.
				retMap.put("result", temp);
				return retMap;
			}

		});
		paramMap.put("onSuccess", new ITaskOnSuccess() {
			public void exec(Object param) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId(); // 消息ID
				// arg2 = 1 comes from the task's success callback and 0 from its failure callback.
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
		// HTTP failures use arg2 = 2 and send the exception's text, not a map.
		Message msg = handler.getSysHandle().obtainMessage();
		msg.arg1 = handler.getMessageId(); // 消息ID
		msg.arg2 = 2;
		msg.obj = e.toString();
		handler.getSysHandle().sendMessage(msg);
	}

}
