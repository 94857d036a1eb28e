/*
 * Handles a comment-action list reply in the HTTP callback itself, with no background task.
 * Login-expired codes go to MsgMan; any other reply becomes a CommentAction list sent to the
 * YHandler's system handler with arg1 = its message id.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.CommentAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CommentActionListResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Supplies both the Android Handler that receives results and the message id written into
     * arg1.
     */
    private final YHandler handler;

    CommentActionListResponseHandler(final YHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onSuccess(final String response) {
        try {
            // A body that is not JSON or has no resultCode throws here; the exception is printed
            // and the code still goes on to parsing.
            final String resultCode = new JSONObject(response).getString("resultCode");
            // Codes "7" and "-1" publish EVENT_LOGIN_EXPIRED and end here; no message reaches the
            // handler.
            if ("7".equals(resultCode) || "-1".equals(resultCode)) {
                MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
                return;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The response is parsed a second time. A missing "queryResult" or a JSON error leaves the
        // list empty, and it is still sent with arg2 = 1.
        List<CommentAction> list = new ArrayList<CommentAction>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("queryResult")) {
                final Type type = new TypeToken<List<CommentAction>>() {
                }.getType();
                final Gson gson = new Gson();
                final String queryResult = jsonObject.getString("queryResult");
                // Gson builds CommentAction objects from the queryResult text. The anonymous
                // TypeToken subclass keeps the generic element type at runtime, which is how Gson
                // knows what to build.
                list = (List<CommentAction>) gson.fromJson(queryResult, type);
            }
        } catch (JSONException ex2) {
            ex2.printStackTrace();
        }
        // obtainMessage reuses a pooled Message and sendMessage only queues it, so the receiver
        // runs later on the handler's own thread.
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
