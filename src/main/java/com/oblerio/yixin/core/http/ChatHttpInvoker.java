/*
 * Sends chat, contact and friend requests. Each method packs its arguments into RequestParams and
 * passes them to YixinClient get or post with the caller's response handler, so results arrive
 * through that handler. Some endpoints take plain fields; others take one "data" field holding a
 * Gson-built JSON object.
 */
package com.oblerio.yixin.core.http;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatHttpInvoker {
    /**
     * 获取用户详情
     */
    public void getChatWithUser(AsyncHttpResponseHandler ahrh , String uuid){
        RequestParams rp = new RequestParams();
        rp.put("id", uuid);
        YixinClient.get("/app/user/getChatWithUser.htm",rp,ahrh);
    }

    /**
     * 获取群信息
     */
    public void getChatRoomInfo(AsyncHttpResponseHandler ahrh , String channelId){
        RequestParams rp = new RequestParams();
        rp.put("channelId", channelId);
        YixinClient.get("/ma/api/chat/getChatRoomInfo.do",rp,ahrh);
    }

    /**
     * 上传通讯录，手机号以逗号分隔
     */
    public void handleAddressList(AsyncHttpResponseHandler ahrh , List<String> phoneList) {
        RequestParams rp = new RequestParams();

        StringBuffer buffer = new StringBuffer();
        // Joins the numbers with commas and no trailing comma, e.g. ["138","139"] becomes
        // "138,139"; an empty list sends an empty string.
        for(int i=0; i<phoneList.size(); i++) {
            if(i<phoneList.size() - 1) {
                buffer.append(phoneList.get(i)).append(",");
            } else {
                buffer.append(phoneList.get(i));
            }
        }

        rp.put("addressList", buffer.toString());
        YixinClient.post("/app/user/handleAddressList.htm", rp, ahrh);
    }

    /**
     * 添加为好友
     * @param ahrh
     * @param userId
     */
    public void addFriendRequest(AsyncHttpResponseHandler ahrh , String userId) {
        RequestParams rp = new RequestParams();

        // userId is wrapped as JSON, e.g. {"userId":"42"}, and sent as the "data" parameter, while
        // method and service travel in the path's query.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userId", userId);

        Gson gson = new Gson();
        String strData = gson.toJson(map);
        rp.put("data",strData);
        YixinClient.get("/Gateway/a?method=addFriendRequest&service=user",rp,ahrh);
    }

    /**
     * 创建群
     * @param ahrh
     * @param name :群名称
     * @param type :群类型
     * @param actorList : 用户集合
     */
    public void createChatRooms(AsyncHttpResponseHandler ahrh , String name, String type, Set<String> actorList) {
        RequestParams rp = new RequestParams();

        Map<String,Object> map = new HashMap<String,Object>();

        map.put("name", name);
        map.put("type", type);
        // Gson writes the Set as a JSON array inside the data object.
        map.put("actorList", actorList);

        Gson gson = new Gson();
        String strData = gson.toJson(map);
        rp.put("data", strData);
        YixinClient.get("/ma/api/chat/create.do",rp,ahrh);
    }
}
