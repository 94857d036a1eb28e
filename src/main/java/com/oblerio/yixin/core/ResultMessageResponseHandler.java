/*
 * Reports a generic server result through the YHandler's system handler after screening for an
 * expired login. A resultCode of "7" or "-1" publishes EVENT_LOGIN_EXPIRED with the raw body and
 * stops. Otherwise a YAsyncTask receives the body as "param" together with a do step and two
 * reporting callbacks. The do step passes the whole body on when resultCode is 1 and the server's
 * "msg" text otherwise. onFailure sends the throwable's text, and arg1 of every Message carries
 * the YHandler's message id.
 */
package com.oblerio.yixin.core;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.asynctask.ITaskOnFailure;
import com.oblerio.yixin.core.asynctask.ITaskOnSuccess;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.message.MsgMan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ResultMessageResponseHandler extends AsyncHttpResponseHandler {
    private final YHandler handler;

    ResultMessageResponseHandler(final YHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onSuccess(final String response) {
        try {
            final String resultCode = new JSONObject(response).getString("resultCode");
            if ("7".equals(resultCode) || "-1".equals(resultCode)) {
                MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
                return;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        final YAsyncTask task = new YAsyncTask();
        final HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("param", response);
        paramMap.put("do", new ITaskDo() {
            @Override
            public Map<String, Object> exec(final Object param) {
                final HashMap<String, Object> retMap = new HashMap<String, Object>();
                Object result;
                if (param == null) {
                    result = null;
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject((String) param);
                        // getInt accepts both the number 1 and the string "1"; any other code, for
                        // example 0 with msg "x", yields result "x" with success 1.
                        if (jsonObject.getInt("resultCode") == 1) {
                            result = param;
                        } else {
                            result = jsonObject.getString("msg");
                        }
                    } catch (JSONException ex) {
                        // Only a parse failure, including a non-1 code without a "msg" field, sets
                        // success to 0; the check below keeps that 0 and otherwise writes 1.
                        retMap.put("success", 0);
                        result = ex.getMessage();
                        Log.e((String) null, ex.getMessage());
                    }
                }
                if (!retMap.containsKey("success")) {
                    retMap.put("success", 1);
                }
                retMap.put("result", result);
                return retMap;
            }
        });
        paramMap.put("onSuccess", new ITaskOnSuccess() {
            @Override
            public void exec(final Object param) {
                final Message msg = handler.getSysHandle().obtainMessage();
                msg.arg1 = handler.getMessageId();
                // arg2 1 here, 0 for a task failure and 2 for a transport error in onFailure.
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
