/*
 * Reads a push payload and picks the screen it belongs to. parseMessage reads the payload as a
 * JSON object, takes its "custom_content" string and maps that string onto Message with fastjson.
 * getTarget matches a message endpoint against a static table of path fragments filled once in the
 * static block. The first fragment, in insertion order, that occurs in the endpoint wins.
 */
package com.oblerio.healthy.baidu.push;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.utils.log.LogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的解析
 *
 */
public class PushMessageParser implements IMessageParser{

    private static final String TAG = "PushMessageParser";
    public enum ActivityId {
        FRIENDS_NEWS, //亲友关心
        NOTIFICATION, //好友请求
        MEDICAL_SERVICE, //服务计划
        CHAT, //CHAT
        NEW_GROUP_CHAT, //邀请加入群聊会话
        CHAT_CONSULTTRACK //CONSULT
    }

    /**
     * A LinkedHashMap keeps insertion order, which getTarget relies on when more than one key
     * matches.
     */
    private static Map<String, ActivityId> activityMap = new LinkedHashMap<>();

     static {
        activityMap.put("/friend/request/", ActivityId.NOTIFICATION);
        //group accept
        activityMap.put("/group/event", ActivityId.NOTIFICATION);
        //care accept
        activityMap.put("/care/babyNotification/", ActivityId.NOTIFICATION);
        //remind
        activityMap.put("/event/remind/", ActivityId.NOTIFICATION);

        activityMap.put("/clinic/orderList/",ActivityId.MEDICAL_SERVICE);

        activityMap.put("/social/feed/personal/", ActivityId.FRIENDS_NEWS);

        // This key must come before "/chat/". Any endpoint containing "/chat//c/ct/" also contains
        // "/chat/", so in the other order consult endpoints would resolve to CHAT.
        activityMap.put("/chat//c/ct/", ActivityId.CHAT_CONSULTTRACK);

        activityMap.put("/chat/", ActivityId.CHAT);

        activityMap.put("/s/invite_to_groupchat/", ActivityId.NEW_GROUP_CHAT);
    }



    @Override
    public ActivityId getTarget(String api) {
        // Returns the value of the first key, in insertion order, that occurs in api, or
        // null when none does. api must not be null.
        ActivityId target = null;
        Set<String> keys = activityMap.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if(api.contains(key)){
                target = activityMap.get(key);
                break;
            }
        }
        return target;
    }

    @Override
    public Message parseMessage(String description) {
        JSONObject jsonObject;
        Message msg = null;
        try {
            // description must be a JSON object holding "custom_content". A missing key or
            // malformed text throws JSONException.
            jsonObject = new JSONObject(description);

            // Errors thrown by the fastjson parse are of a different type and are not caught by
            // the handler below.
            msg = JSON.parseObject(jsonObject.getString("custom_content"), Message.class);
        } catch (JSONException e) {
            // After org.json errors, the method logs and returns null, which callers treat as
            // "ignore this push".
            LogUtil.e(TAG,e.getMessage(),e);
        }

        return msg;
    }
}
