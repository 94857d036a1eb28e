/*
 * Handles the feed range response. It first screens for an expired login, then parses the body on
 * a YAsyncTask and reports through the YHandler's system handler. A resultCode of "7" or "-1"
 * publishes EVENT_LOGIN_EXPIRED with the raw body and stops. Otherwise a parameter map holds the
 * body under "param" and three callbacks under "do", "onSuccess" and "onFailure", and the task is
 * executed. The do step extracts "feedResult" into a FeedRangeVO with Gson, and every Message
 * carries the message id in arg1 and a status in arg2.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.asynctask.ITaskOnFailure;
import com.oblerio.yixin.core.asynctask.ITaskOnSuccess;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.FeedRangeVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FeedRangeResponseHandler extends AsyncHttpResponseHandler {
    private final YHandler handler;

    FeedRangeResponseHandler(final YHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onSuccess(final String response) {
        // A null body skips the login check and goes straight to the task, whose do step then
        // returns a null result.
        if (response != null) {
            try {
                final String resultCode = new JSONObject(response).getString("resultCode");
                if ("7".equals(resultCode) || "-1".equals(resultCode)) {
                    MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
                    return;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        final YAsyncTask task = new YAsyncTask();
        final HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("param", response);
        paramMap.put("do", new ITaskDo() {
            @Override
            public Map<String, Object> exec(final Object param) {
                final HashMap<String, Object> retMap = new HashMap<String, Object>();
                FeedRangeVO feedRangeVO = null;
                // The body is parsed a second time here, so this step does not rely on the check
                // above having succeeded.
                if (param != null) {
                    try {
                        final JSONObject jsonObject = new JSONObject((String) param);
                        if (jsonObject.has("feedResult")) {
                            feedRangeVO = new Gson().fromJson(jsonObject.getString("feedResult"), FeedRangeVO.class);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // success is set to 1 on every path, including a missing, unparsable or
                // feedResult-less body; in those cases result is null.
                retMap.put("success", 1);
                retMap.put("result", feedRangeVO);
                return retMap;
            }
        });
        paramMap.put("onSuccess", new ITaskOnSuccess() {
            @Override
            public void exec(final Object param) {
                final Message msg = handler.getSysHandle().obtainMessage();
                msg.arg1 = handler.getMessageId();
                msg.arg2 = 1;
                msg.obj = param;
                handler.getSysHandle().sendMessage(msg);
            }
        });
        paramMap.put("onFailure", new ITaskOnFailure() {
            @Override
            public void exec(final Object param) {
                final Message msg = handler.getSysHandle().obtainMessage();
                msg.arg1 = handler.getMessageId();
                // arg2 0 marks a failure reported by the task, distinct from the 2 that onFailure
                // uses for the HTTP layer.
                msg.arg2 = 0;
                msg.obj = param;
                handler.getSysHandle().sendMessage(msg);
            }
        });
        task.execute(paramMap);
    }

    @Override
    public void onFailure(final Throwable t) {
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
