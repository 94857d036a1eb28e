/*
 * Replaces one user's stored weight rows with the entries in a reply's
 * attrTableVM.attrValueEntityList. Each entry is an array, and the value fields of its first two
 * objects go to BusinessLogic.saveWeightLocal. The returned map holds success 1 only when every
 * save reports true. Its result holds the reply or an exception's message.
 */
package com.oblerio.yixin.core;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.persistence.Weight;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WeightSaveTask implements ITaskDo {
	private final String targetUserUUID;
	final WeightResponseHandler owner;

	 WeightSaveTask(WeightResponseHandler o,String s) {
		owner = o;
		targetUserUUID = s;
	}

	@Override
	public Map<String, Object> exec(Object param) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		String rsp = (String) param;
		String retMessage = "";
		try {

			Dao<Weight, Integer> weightDao = BusinessLogic.databaseHelper
					.getWeightDao();
			// The response is parsed before the user's rows are deleted, so a malformed response
			// leaves them in place. A null user matches rows whose uuid is "".
			JSONObject jsonObj = new JSONObject(rsp);
			JSONObject attrTableVM = jsonObj.getJSONObject("attrTableVM");
			JSONArray attrValueEntityListArray = attrTableVM.getJSONArray("attrValueEntityList");
			// Only the presence of the list is checked before deletion. An entry lacking two value
			// objects throws inside the loop after the user's rows are gone, which gives success
			// 0. If the table does not exist, nothing is deleted.
			if (weightDao.isTableExists()) {
				QueryBuilder<Weight, Integer> qb = weightDao
						.queryBuilder();
				if (targetUserUUID == null) {
					qb.where().eq("uuid", "");
				} else {
					qb.where().eq("uuid", targetUserUUID);
				}
				List<Weight> locallist = qb.query();
				weightDao.delete(locallist);
			}
			boolean allSuccess = true;
			// An empty list deletes the user's rows, saves nothing and still reports success 1.
			for (int i = 0; i < attrValueEntityListArray.length(); i++) {
				JSONArray item = (JSONArray) attrValueEntityListArray.get(i);
				JSONObject tb0 = (JSONObject) item.get(0);
				JSONObject tb1 = (JSONObject) item.get(1);
				boolean oneSuccess = BusinessLogic.saveWeightLocal(targetUserUUID,
						tb0.getString("value"),
						tb1.getString("value"), 0);
				// A single false save makes success 0 without stopping the remaining entries.
				if (!oneSuccess) {
					allSuccess = false;
				}
			}
			if (allSuccess) {
				retMap.put("success", 1);
			} else {
				retMap.put("success", 0);
			}
			retMessage = rsp;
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
