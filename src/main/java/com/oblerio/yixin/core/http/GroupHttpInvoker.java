/*
 * Sends group join and leave requests to the gateway path, where the service and method query
 * values choose the operation. Each method serializes its fields with Gson into a single "data"
 * parameter and posts it through YixinClient with the caller's response handler.
 */
package com.oblerio.yixin.core.http;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupHttpInvoker {
    /**
     * 申请加入公开群
     * @param ahrh
     * @param groupId
     * @param groupUserId
     */
    public void joinPublicGroup(AsyncHttpResponseHandler ahrh , String groupId, String groupUserId) {
        RequestParams rp = new RequestParams();

        HashMap<String,Object> smap = new HashMap<String,Object>();
        smap.put("groupId", groupId);
        smap.put("groupUserId", groupUserId);

        // The single member goes inside a list under "userList", giving
        // {"userList":[{"groupId":…,"groupUserId":…}]}, unlike the flat objects the other two
        // methods send. Key order inside each object follows HashMap and is not fixed.
        ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String,Object>>();
        mapList.add(smap);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userList", mapList);

        Gson gson = new Gson();
        String userList = gson.toJson(map);

        rp.put("data",userList);
        YixinClient.post("/Gateway/a?service=group&method=addgroupuser",rp,ahrh);
    }

    /**
     * 申请加入群
     * @param ahrh
     * @param groupId 群ID
     * @param reqContent 申请内容
     */
    public void joinApplyGroup(AsyncHttpResponseHandler ahrh , String groupId, String reqContent) {
        RequestParams rp = new RequestParams();

        HashMap<String,Object> smap = new HashMap<String,Object>();
        smap.put("groupId", groupId);
        smap.put("reqContent", reqContent);

        Gson gson = new Gson();
        // Produces a flat object such as {"groupId":"g1","reqContent":"hi"}.
        String dataStr = gson.toJson(smap);

        rp.put("data",dataStr);

        YixinClient.post("/Gateway/a?service=group&method=join", rp, ahrh);
    }

    /**
     * 退出群
     * @param ahrh
     * @param groupId
     * @param groupRoleType
     */
    public void quitGroup(AsyncHttpResponseHandler ahrh , String groupId, String groupRoleType) {
        RequestParams rp = new RequestParams();

        HashMap<String,Object> smap = new HashMap<String,Object>();
        smap.put("groupId", groupId);
        smap.put("groupRoleType", groupRoleType);

        Gson gson = new Gson();
        // Same flat shape, with groupRoleType beside groupId.
        String dataStr = gson.toJson(smap);

        rp.put("data",dataStr);
        YixinClient.post("/Gateway/a?service=group&method=leavegroup",rp,ahrh);
    }
}
