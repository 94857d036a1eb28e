/*
 * Handles a comment-list reply in the HTTP callback. ResultCode "7" publishes EVENT_LOGIN_EXPIRED
 * through MsgMan and sends nothing. Any other reply is parsed into GeneralComment objects and sent
 * to the YHandler's system handler with arg1 = its message id and arg2 = 1.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.GeneralComment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GeneralCommentListResponseHandler extends AsyncHttpResponseHandler {
    private final YHandler handler;

    GeneralCommentListResponseHandler(final YHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onSuccess(final String response) {
        // The body is parsed twice, first for resultCode and then for the list; bad JSON or a
        // missing resultCode is printed here and parsing still runs.
        try {
            // Only "7" counts as expired here; a "-1" response goes on to parsing like any other.
            if ("7".equals(new JSONObject(response).getString("resultCode"))) {
                MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
                return;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // A missing "commentList" or bad JSON sends an empty list, still with arg2 = 1.
        List<GeneralComment> list = new ArrayList<GeneralComment>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("commentList")) {
                final Type type = new TypeToken<List<GeneralComment>>() {
                }.getType();
                final Gson gson = new Gson();
                final String commentList = jsonObject.getString("commentList");
                // The TypeToken subclass keeps List<GeneralComment> as the runtime type, so Gson
                // builds GeneralComment objects rather than generic maps.
                list = (List<GeneralComment>) gson.fromJson(commentList, type);
            }
        } catch (JSONException ex2) {
            ex2.printStackTrace();
        }
        // obtainMessage reuses a pooled Message and sendMessage only queues it, so the receiver
        // handles the list later on the handler's thread.
        final Message msg = handler.getSysHandle().obtainMessage();
        msg.arg1 = handler.getMessageId();
        msg.arg2 = 1;
        msg.obj = list;
        handler.getSysHandle().sendMessage(msg);
    }

    @Override
    public void onFailure(final Throwable t) {
        // Network failure: arg2 = 2 with the throwable's text as obj.
        final Message msg = handler.getSysHandle().obtainMessage();
        msg.arg1 = handler.getMessageId();
        msg.arg2 = 2;
        msg.obj = t.toString();
        handler.getSysHandle().sendMessage(msg);
    }

    @Override
    public void onFinish() {
    }
}
