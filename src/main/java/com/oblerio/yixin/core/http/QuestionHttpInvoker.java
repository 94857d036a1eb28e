/*
 * Issues topic and question requests: each method passes a path, and optionally RequestParams, to
 * YixinClient.get with the caller's response handler.
 */
package com.oblerio.yixin.core.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class QuestionHttpInvoker {
    public void followTopic(AsyncHttpResponseHandler ahrh , int topicId){
        RequestParams rp = new RequestParams();
        rp.put("topicId", String.valueOf(topicId));
        YixinClient.get("/q/api/followTopic.htm", rp, ahrh);
    }

    public void cancelFollowTopic(AsyncHttpResponseHandler ahrh , int topicId){
        RequestParams rp = new RequestParams();
        rp.put("topicId", String.valueOf(topicId));
        YixinClient.get("/q/api/cancelFollowTopic.htm", rp, ahrh);
    }

    /**
     * Sends no parameters, only the path.
     */
    public void getMyTopic(AsyncHttpResponseHandler ahrh){
        YixinClient.get("/app/question/mytopic.htm",ahrh);
    }
    /**
     * The topic id goes into the path and lastCount into the query, e.g. topicId 12 and lastCount
     * 20 give "/app/question/topic/12.htm" with lastCount=20.
     */
    public void getQuestionByTopicId(AsyncHttpResponseHandler ahrh , int topicId, int lastCount){
        RequestParams rp = new RequestParams();
        rp.put("lastCount", String.valueOf(lastCount));
        StringBuilder sb = new StringBuilder("/app/question/topic/");
        sb.append(topicId).append(".htm");
        YixinClient.get(sb.toString(), rp, ahrh);
    }
}
