/*
 * Replaces one user's stored temperature rows with the records in a reply's historyRecordList.
 * Each record gives a recordId, a createTime and four name-value pairs. The pairs are read by
 * position as date, time, temperature and remark and then passed to
 * BusinessLogic.saveTemperatureLocal. The returned map holds success 1 only when every save
 * reports true. Its result is an exception's message, and nothing is put there when no exception
 * is thrown.
 */
package com.oblerio.yixin.core;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.persistence.Temperature;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TemperatureSaveTask implements ITaskDo {
	private final String targetUserUUID;
	final TemperatureResponseHandler owner;

	TemperatureSaveTask(TemperatureResponseHandler o,String s) {
		owner = o;
		targetUserUUID = s;
	}

	@Override
	public Map<String, Object> exec(Object param) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		String retMessage = "";
		String rsp = (String) param;
		try {
			Dao<Temperature, Integer> temperatureDao = BusinessLogic.databaseHelper
					.getTemperatureDao();
			// The response is parsed before the user's rows are deleted, so a malformed response
			// leaves them in place. A null user matches rows whose uuid is "".
			JSONObject jsonObj = new JSONObject(rsp);
			JSONArray historyRecordList= jsonObj.getJSONArray("historyRecordList");
			// Only the presence of historyRecordList is checked before deletion. A record missing
			// a field throws inside the loop after the user's rows are deleted, which gives
			// success 0.
			if (temperatureDao.isTableExists()) {
				QueryBuilder<Temperature, Integer> qb = temperatureDao
						.queryBuilder();
				if (targetUserUUID == null) {
					qb.where().eq("uuid", "");
				} else {
					qb.where().eq("uuid", targetUserUUID);
				}
				List<Temperature> locallist = qb.query();
				temperatureDao.delete(locallist);
			}

			// A save that returns false sets success 0, but the later records are still saved.
			boolean allSuccess = true;
			for (int i = 0; i < historyRecordList.length(); i++) {
				JSONObject item = (JSONObject) historyRecordList.get(i);
				String recordId = item.getString("recordId");
				// createTime is taken as milliseconds since the epoch.
				Date createTime = new Date(item.getLong("createTime"));
				JSONArray nameValuePairList = item.getJSONArray("nameValuePairList");
				String date = ((JSONObject) nameValuePairList.get(0)).getString("value");
				String time = ((JSONObject) nameValuePairList.get(1)).getString("value");
				String temperature = ((JSONObject) nameValuePairList.get(2)).getString("value");
				String remark = ((JSONObject) nameValuePairList.get(3)).getString("value");
				boolean oneSuccess = BusinessLogic.saveTemperatureLocal(targetUserUUID,recordId, createTime, date, time, temperature, remark, 0);
				if (!oneSuccess) {
					allSuccess = false;
				}
			}
			if (allSuccess) {
				retMap.put("success", 1);
			} else {
				retMap.put("success", 0);
			}
		} catch (JSONException e) {
			retMap.put("success", 0);
			retMessage = e.getMessage();
			Log.e(null, e.getMessage());
		} catch (SQLException e) {
			retMap.put("success", 0);
			retMessage = e.getMessage();
			Log.e(null, e.getMessage());
		}
		retMap.put("result", retMessage);
		return retMap;
	}
}
