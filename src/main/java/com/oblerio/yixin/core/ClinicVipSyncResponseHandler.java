/*
 * Rebuilds the local clinic VIP user table from a server response and reports the outcome to a
 * YHandler. onSuccess treats resultCode "7" or "-1" as login expiry, publishes the raw body and
 * stops. Otherwise a YAsyncTask runs the background step, which clears clinic_user_vip_local,
 * saves each entry of the body's "list" array through BusinessLogic.saveClinicVipUser and returns
 * a map with "success" and "result". The onSuccess and onFailure callbacks post that outcome to
 * the YHandler's system handler with arg2 1 or 0, and transport failures arrive with arg2 2.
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
import com.oblerio.yixin.core.model.ClinicUserExtendVo;
import com.oblerio.yixin.core.persistence.ClinicUserVipLocal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClinicVipSyncResponseHandler extends AsyncHttpResponseHandler {
	private final YHandler handle;
	
	ClinicVipSyncResponseHandler(YHandler handle) {
		this.handle = handle;
	}
	
	@Override
	public void onSuccess(final String response) {
		// If the body is not JSON or lacks resultCode, the error is only printed and the sync
		// still runs.
		try {
			JSONObject object = new JSONObject(response);
			String result = object.getString("resultCode");
			if ("7".equals(result) || "-1".equals(result)) {
				// 发送登录过期通知
				MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
				return;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		final YAsyncTask task = new YAsyncTask();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("param", response);
		paramMap.put("do", new ITaskDo() {//异步处理每次收到消息时需要的后台逻辑
			@Override
			public Map<String, Object> exec(Object param) {
				Map<String, Object> retMap = new HashMap<String, Object>();
				String rsp = (String) param;
				// Holds only entries whose save succeeded, and is put into the result map on every
				// path, so a partial run returns the rows saved before it stopped.
				List<ClinicUserExtendVo> resultList = new ArrayList<ClinicUserExtendVo>();
				try {
					Dao<ClinicUserVipLocal, Integer> ClinicUserVipLocalDao = BusinessLogic.databaseHelper
							.getClinicUserVipLocalDao();
					// The body is parsed before the table is cleared, so a malformed body leaves it
					// in place; a save failure still leaves it partly filled.
					JSONObject json = new JSONObject(rsp);
					JSONArray list = json.getJSONArray("list");
					if (ClinicUserVipLocalDao.isTableExists()) {
						// 先清空本地列表
						ClinicUserVipLocalDao.executeRawNoArgs("delete from clinic_user_vip_local");
					}
					// Starts true, so an empty list still reports success 1 with an empty result.
					boolean saveResult = true;
					for (int i = 0; i < list.length(); i++) {
						String item = list.getString(i);
						ClinicUserExtendVo temp =
								new Gson().fromJson(item, new TypeToken<ClinicUserExtendVo>() {
								}.getType());
						saveResult = BusinessLogic.saveClinicVipUser(item);
						// On the first failed save the loop stops and "success" is never set, so
						// the map then has no success key at all rather than 0.
						if (saveResult == false) break;
						resultList.add(temp);
					}
					if (saveResult == true) retMap.put("success", 1);
				}
				catch (JSONException e) {
					retMap.put("success", 0);
				}
				catch (SQLException e) {
					// Covers SQL errors such as those from the table check or the delete; the map
					// still carries whatever was saved before the error.
					retMap.put("success", 0);
				}
				retMap.put("result", resultList);
				return retMap;
			}
		});
		paramMap.put("onSuccess", new ITaskOnSuccess() {//处理结果发送到UI线程
			@Override
			public void exec(Object param) {
				Message msg = handle.getSysHandle().obtainMessage();
				// 设置属性：消息ID
				msg.arg1 = handle.getMessageId();
				// arg2 1 marks the task's success callback, set apart from 0 for its failure
				// callback and 2 for a transport failure.
				msg.arg2 = 1;
				// 设置属性：消息内容
				msg.obj = param;
				// 发送消息给系统处理
				handle.getSysHandle().sendMessage(msg);
			}
		});
		paramMap.put("onFailure", new ITaskOnFailure() {
			@Override
			public void exec(Object param) {
				Message msg = handle.getSysHandle().obtainMessage();
				// 设置属性：消息ID
				msg.arg1 = handle.getMessageId();
				msg.arg2 = 0;
				// 设置属性：消息内容
				msg.obj = param;
				// 发送消息给系统处理
				handle.getSysHandle().sendMessage(msg);
			}
		});
		task.execute(paramMap);
	}
	
	@Override
	public void onFailure(Throwable error) {
        // 发送消息给界面进行处理
		Message msg = handle.getSysHandle().obtainMessage();
        // 设置属性：消息ID
		msg.arg1 = handle.getMessageId();
        msg.arg2 = 2;
        // 设置属性：消息内容
        msg.obj = error.toString();
        // 发送消息给系统处理
		handle.getSysHandle().sendMessage(msg);
	}
	
	@Override
	public void onFinish() {
	}
	
}
