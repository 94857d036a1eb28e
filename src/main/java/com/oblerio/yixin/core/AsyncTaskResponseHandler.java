/*
 * Routes one HTTP response either to the login-expired event or to background processing, and
 * reports transport failures to the owning YHandler. On success it reads resultCode, and "7"
 * publishes the raw body and stops. Otherwise the body goes into a map with do, onSuccess and
 * onFailure callbacks built from this handler, and a YAsyncTask runs that map. A transport failure
 * posts a message tagged with the YHandler's message id to its system handler.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步回执处理类。登录过期时发布过期事件，否则交由 YAsyncTask 在后台处理响应，结果通过 YHandler 发回。
 */
class AsyncTaskResponseHandler extends AsyncHttpResponseHandler {
    private final YHandler handler;

    AsyncTaskResponseHandler(YHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(final String response) {
        // A body that is not JSON or lacks resultCode is only printed, and the response still goes
        // on to background processing.
        try {
            JSONObject object = new JSONObject(response);
            String result = object.getString("resultCode");
            if ("7".equals(result)) {
                // 发送登录过期通知
                MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final YAsyncTask task = new YAsyncTask();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("param", response);
        paramMap.put("do", new AsyncTaskDoTask(this));
        paramMap.put("onSuccess", new AsyncTaskOnSuccess(this, handler));
        paramMap.put("onFailure", new AsyncTaskOnFailure(this, handler));
        task.execute(paramMap);
    }

    @Override
    public void onFailure(Throwable error) {
        Message msg = handler.getSysHandle().obtainMessage();
        msg.arg1 = handler.getMessageId();
        // arg2 2 marks a transport failure; obj carries the error's text rather than the Throwable
        // itself.
        msg.arg2 = 2;
        msg.obj = error.toString();
        handler.getSysHandle().sendMessage(msg);
    }
}
