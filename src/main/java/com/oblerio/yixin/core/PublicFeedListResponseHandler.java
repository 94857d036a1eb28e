/*
 * Handles the HTTP reply for a list of public feeds. onSuccess checks for an expired login; if the
 * login has expired, it publishes EVENT_LOGIN_EXPIRED and stops. Otherwise a YAsyncTask clears the
 * local feed table and saves each listed feed under the type public, collecting the saved Feed
 * objects. The task's success and failure callbacks and the HTTP onFailure each post a message to
 * the YHandler's system handler, with its message id in arg1 and an outcome code in arg2.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.asynctask.ITaskOnFailure;
import com.oblerio.yixin.core.asynctask.ITaskOnSuccess;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixin.core.persistence.FeedLocal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PublicFeedListResponseHandler extends AsyncHttpResponseHandler {
	private final YHandler handler;

	PublicFeedListResponseHandler(YHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String response) {
		// 检查跳出错误(需要重新登录的异常必须在这处理)
		if (response != null) {
			try {
				String resultCode = new JSONObject(response)
						.getString("resultCode");
				// Codes 7 and -1 publish the reply and return before any task starts, so the
				// handler gets no message. A parse error here is only printed.
				if ("7"
						.equals(resultCode)
						|| "-1"
								.equals(resultCode)) {
					MsgMan.getInstance().publish(
							"EVENT_LOGIN_EXPIRED", response);
					return;
				}
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
		}
		YAsyncTask task = new YAsyncTask();
		Map<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("param", response);
		paramMap.put("do", new ITaskDo() {
			@Override
			public Map<String, Object> exec(Object param) {
				Map<String, Object> retMap = new HashMap<String, Object>();
				String rsp = (String) param;
				List<Feed> resultList = new ArrayList<Feed>();
				try {
					Dao<FeedLocal, Integer> feedLocalDao = BusinessLogic.databaseHelper
							.getFeedLocalDao();
					// The list is parsed before feed_local (private feeds too) is cleared, so an
					// error reply leaves it in place; a later save error leaves only the items
					// saved before it.
					JSONArray list = new JSONObject(rsp)
							.getJSONArray("feedList");
					// The existence check keeps a missing feed_local table from making the delete
					// throw SQLException.
					if (feedLocalDao.isTableExists()) {
						feedLocalDao.executeRawNoArgs("delete from feed_local");
					}
					boolean saveResult = true;
					// The loop stops at the first rejected save. For example, with items [a, b, c]
					// and b rejected, result holds only a and success is left unset.
					for (int i = 0; i < list.length(); i++) {
						String item = list.getString(i);
						Feed temp = new Gson().fromJson(item,
								new TypeToken<Feed>() {
								}.getType());
						saveResult = BusinessLogic.saveFeedLocal(item,
								"public",
								temp.getFeedId());
						if (saveResult) {
							resultList.add(temp);
						} else {
							break;
						}
					}
					// An empty feedList still leaves saveResult true, so success is 1 and result
					// is an empty list.
					if (saveResult) {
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
				retMap.put("result", resultList);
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
		// An HTTP failure posts arg2 = 2 with the exception text as obj.
		msg.arg2 = 2;
		msg.obj = e.toString();
		handler.getSysHandle().sendMessage(msg);
	}

}
