/*
 * Replaces one user's stored pressure rows with the entries in a server reply. Each entry of
 * attrTableVM.attrValueEntityList is an array of at least seven objects, and their value fields go
 * to BusinessLogic.savePressureLocal, with the fifth mapped through moodMap and the sixth through
 * statusMap. The returned map holds success 1 only when every save reports true. Its result holds
 * the reply or an exception's message.
 */
package com.oblerio.yixin.core;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.model.AttributeConstants;
import com.oblerio.yixin.core.persistence.Pressure;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PressureSaveTask implements ITaskDo {
	private final String targetUserUUID;
	final PressureResponseHandler owner;

	 PressureSaveTask(PressureResponseHandler o,String s) {
		owner = o;
		targetUserUUID = s;
	}

	@Override
	public Map<String, Object> exec(Object param) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		String rsp = (String) param;
		String retMessage = "";
		try {

			Dao<Pressure, Integer> pressureDao = BusinessLogic.databaseHelper
					.getPressureDao();
			// The response is parsed and every entry's seven values are read before the user's
			// existing rows are deleted, so a JSON error leaves them in place. A null user matches
			// rows whose uuid is "".
			JSONObject jsonObj = new JSONObject(rsp);
			JSONArray attrValueEntityListArray = jsonObj.getJSONObject(
					"attrTableVM").getJSONArray("attrValueEntityList");
			for (int i = 0; i < attrValueEntityListArray.length(); i++) {
				JSONArray item = (JSONArray) attrValueEntityListArray.get(i);
				for (int j = 0; j < 7; j++) {
					((JSONObject) item.get(j)).getString("value");
				}
			}
			if (pressureDao.isTableExists()) {
				QueryBuilder<Pressure, Integer> qb = pressureDao
						.queryBuilder();
				if (targetUserUUID == null) {
					qb.where().eq("uuid", "");
				} else {
					qb.where().eq("uuid", targetUserUUID);
				}
				List<Pressure> locallist = qb.query();
				// Deletion comes before the inserts, so from here on the old rows are gone even if
				// a later save returns false.
				pressureDao.delete(locallist);
			}
			// A single false from a save makes the overall result 0, but the loop still saves the
			// remaining entries.
			boolean allSuccess = true;
			for (int i = 0; i < attrValueEntityListArray.length(); i++) {
				JSONArray item = (JSONArray) attrValueEntityListArray.get(i);
				JSONObject tb0 = (JSONObject) item.get(0);
				JSONObject tb1 = (JSONObject) item.get(1);
				JSONObject tb2 = (JSONObject) item.get(2);
				JSONObject tb3 = (JSONObject) item.get(3);
				JSONObject tb4 = (JSONObject) item.get(4);
				JSONObject tb5 = (JSONObject) item.get(5);
				JSONObject tb6 = (JSONObject) item.get(6);
				// Arguments follow a different order from the entry: value 0 comes first, then
				// mood from 4, status from 5, and then values 1, 2, 3 and 6.
				boolean oneSuccess = BusinessLogic.savePressureLocal(
						targetUserUUID,
						tb0.getString("value"),
						AttributeConstants.moodMap.get(tb4.getString("value")),
						AttributeConstants.statusMap.get(tb5.getString("value")),
						tb1.getString("value"), tb2.getString("value"),
						tb3.getString("value"), tb6.getString("value"), 0);
				if (!oneSuccess) {
					allSuccess = false;
				}
			}
			if (allSuccess) {
				retMap.put("success", 1);
			} else {
				retMap.put("success", 0);
			}
			// After the loop, result carries the full reply whether every save succeeded or not.
			// After an exception it carries the error message.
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
