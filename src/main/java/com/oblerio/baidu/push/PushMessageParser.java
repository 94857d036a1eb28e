/*
 * Turns a push payload into a Message by reading its custom_content field and parsing that with
 * fastjson. It also routes a message endpoint to an ActivityId by matching substrings against a
 * fixed path table.
 */
package com.oblerio.baidu.push;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser implements IMessageParser {

	private static final String TAG = "PushMessageParser";

	/**
	 * Maps path fragments to target screens; it is filled once in the static block and only read
	 * afterwards.
	 */
	private static Map<String, ActivityId> activityMap = new HashMap<String, ActivityId>();

	static {
		activityMap.put("/friend/request/", ActivityId.NOTIFICATION);
		activityMap.put("/group/event", ActivityId.NOTIFICATION);
		activityMap.put("/care/babyNotification/", ActivityId.NOTIFICATION);
		activityMap.put("/event/remind/", ActivityId.NOTIFICATION);
		activityMap.put("/clinic/orderList/", ActivityId.MEDICAL_SERVICE);
		activityMap.put("/social/feed/personal/", ActivityId.FRIENDS_NEWS);
		activityMap.put("/chat/", ActivityId.CHAT);
	}

	@Override
	public ActivityId getTarget(String endpoint) {

		ActivityId activityId = null;

		Set<String> keys = activityMap.keySet();

		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();

			// The check uses contains, not equals, so any endpoint holding a key matches; when
			// several keys match, HashMap iteration order picks the winner.
			if (endpoint.contains(key)) {
				activityId = activityMap.get(key);
				break;
			}
		}
		// Null when no key occurs in the endpoint; the receiver then drops the message.
		return activityId;
	}

	@Override
	public Message parseMessage(String messageJsonString) {

		Message m = null;
		try {
			JSONObject jo = new JSONObject(messageJsonString);
			m = JSON.parseObject(jo.getString("custom_content"), Message.class);
		} catch (JSONException e) {
			// A missing custom_content field or malformed JSON is logged and yields null.
			LogUtil.e(TAG, e.getMessage(), e);
		}

		return m;
	}

	public enum ActivityId {
		FRIENDS_NEWS, NOTIFICATION, MEDICAL_SERVICE, CHAT
	}

}
