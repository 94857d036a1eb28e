/*
 * Background task body that takes a server reply string, pulls out its comment field, parses it
 * into a CommentAction with Gson and stores it locally, returning a map with success and result
 * keys.
 */
package com.oblerio.yixin.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.model.CommentAction;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CommentSaveTask implements ITaskDo {
		
		@Override
		public Map<String, Object> exec(Object param) {
			Map<String, Object> retMap = new HashMap<String, Object>();
			String rsp = (String) param;
			CommentAction temp = null;
			try {
				String str = new JSONObject(rsp)
						.getString("comment");
				temp = new Gson().fromJson(str,
						new TypeToken<CommentAction>() {
						}.getType());
				// A rejected save sets no success key at all. JSON or SQL errors set it to 0, and
				// result stays null if parsing failed.
				if (BusinessLogic.saveCommentLocal(str, temp)) {
					retMap.put(
							"success", 1);
				}
			} catch (JSONException e) {
				retMap.put("success", 0);
			} catch (SQLException e) {
				retMap.put("success", 0);
			}
			retMap.put("result", temp);
			return retMap;
		}
		
	}
