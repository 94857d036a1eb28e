/*
 * Base response handler that only checks for login expiry on success and shows a network-error
 * toast on failure; subclasses add their own success handling and call super first.
 */
package com.oblerio.yixin.core;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandler extends AsyncHttpResponseHandler {

    private Context context;
    /**
     * Nothing in this class changes it, so the expiry check always runs.
     */
    private boolean checkLoginExpired = true;

    public HttpResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String response) {
        // A body that is not JSON or lacks resultCode throws inside the check and is swallowed, so
        // no event is published.
        try {
            if (checkLoginExpired && isLoginExpired(response)) {
                // 发送登录过期通知
                MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ToastUtil.show2Bottom(context, R.string.network_error);
    }

    private boolean isLoginExpired(String response) throws JSONException {
        // Starts true, so a null response counts as expired and the event is published with a null
        // payload; otherwise only resultCode "7" counts.
        boolean isExpired = true;

        if (response != null) {
            JSONObject object = new JSONObject(response);
            String result = object.getString("resultCode");
            isExpired = "7".equals(result);
        }

        return isExpired;
    }

}
