/*
 * Sends user account requests for password reset and profile lookup through YixinClient, each
 * returning at once and delivering the server reply to the given AsyncHttpResponseHandler. The
 * three reset methods pack their arguments into one JSON object and post it as a single data
 * parameter to an APIPREFIX gateway query.
 */
package com.oblerio.yixin.core.http;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * User 相关 http 接口调用
 */
public class UserHttpInvoker {

    public void resetPasswordCode(AsyncHttpResponseHandler responseHandler, String phoneNum) {
        RequestParams rp = new RequestParams();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNum",phoneNum);
        params.put("smsType","RESET_PSWD");
        // Gson turns the map into one JSON object such as {"phoneNum":...,"smsType":"RESET_PSWD"};
        // key order follows HashMap iteration and is not fixed.
        rp.put("data", new Gson().toJson(params));
        YixinClient.post(UrlConfig.APIPREFIX + UrlConfig.SMSCODE, rp, responseHandler);
    }

    public void resetPassword(AsyncHttpResponseHandler responseHandler, String phoneNum, String password, String randomKey) {
        RequestParams rp = new RequestParams();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNum", phoneNum);
        params.put("password", password);
        params.put("randomKey", randomKey);
        rp.put("data", new Gson().toJson(params));
        YixinClient.post(UrlConfig.APIPREFIX + UrlConfig.RESET_PASSWORD, rp, responseHandler);
    }

    public void resetPasswordByEmail(AsyncHttpResponseHandler responseHandler, String email) {
        RequestParams rp = new RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        rp.put("data", new Gson().toJson(params));
        YixinClient.post(UrlConfig.APIPREFIX + UrlConfig.RESET_PASSWORD_BY_EMAIL, rp, responseHandler);
    }
    
    public void getUserInfoByUuid(AsyncHttpResponseHandler responseHandler, String uuid) {
    	RequestParams rp = new RequestParams();
    	rp.put("id", uuid);
    	// Unlike the gateway methods, the uuid goes as a plain id parameter on a GET to a path
    	// without APIPREFIX.
    	YixinClient.get(UrlConfig.GET_USERINFO_BY_UUID, rp, responseHandler);
    }
}
