package com.oblerio.yixin.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.DoctorArticleInfo;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.core.model.GroupEvent;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.core.model.News;
import com.oblerio.yixin.core.model.PageInfo;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.core.model.WrapGroupInfo;
import com.oblerio.yixin.ui.activities.DoctorDocumentActivity;
import com.oblerio.yixin.ui.activities.DoctorRoomActivity;
import com.oblerio.yixin.ui.activities.GroupActivityDetailsActivity;
import com.oblerio.yixin.ui.activities.GroupDetialsActivity;
import com.oblerio.yixin.ui.activities.LatestFeedActivity;
import com.oblerio.yixin.ui.activities.NewUserInfoActivity;
import com.oblerio.yixin.ui.activities.SpecialPageDetialsActivity;
import com.oblerio.yixin.ui.activities.YugeNewsDetailActivity;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrResolver {
    public static final String TAG = "ScanQrResolver";
    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static ScanQrResolver scanQrResolver;
    /**
     * The array index is the switch case below, so reordering the patterns changes which request
     * is sent. Each pattern is used with find(), so it may match anywhere inside a longer URL.
     * Inside brackets, \w|- allows word characters, '|' and '-', and the unescaped '.' before htm
     * matches any character.
     */
    private static final String[] REQUEST_ARRAYS = { "/fd/[a-z]+/[\\w|-]+.htm", "http://www.scanhost.example/d/[\\w]+.htm",
            "/groupevent/detail/[\\w|-]+/[\\w]+/[\\w|-]+.htm", "/group/list/[\\w|-]+.htm",
            "/page/[\\w]+/[\\w]+/[\\w]+.htm", "/news/getNewsById/[\\w]+.htm", "/p/[\\w|-]+.htm", "/article/d/[\\w]+.htm" };

    private ScanQrResolver() {

    }

    public static ScanQrResolver getInstance() {
        if (scanQrResolver == null) {
            scanQrResolver = new ScanQrResolver();
        }
        return scanQrResolver;
    }

    public void handleScanResult(final Context context, final String result) {
        LogUtil.d(TAG, result);
        int size = REQUEST_ARRAYS.length;
        boolean find = false;
        // Patterns are tried in array order, so an earlier pattern wins over a later one that
        // would also match the same text.
        for (int i = 0; i < size; i++) {
            String mode = REQUEST_ARRAYS[i];
            // Each pattern is compiled again on every scan.
            Pattern p = Pattern.compile(mode);
            Matcher m = p.matcher(result);
            if (m.find()) {
                find = true;
                switch (i) {
                case 0:
                    String url = "/app/code/getFeedById" + result.substring(result.indexOf("/fd") + "/fd".length());
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            // super runs the login-expiry check first; the body is parsed
                            // afterwards whatever that check found, and a missing field ends in
                            // the JSONException log below with no screen opened.
                            super.onSuccess(response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                Type type = new TypeToken<GeneralFeed>() {
                                }.getType();
                                GeneralFeed feed = new Gson().fromJson(obj.getString("feed"), type);
                                Intent intent = new Intent(context, LatestFeedActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("GeneralFeed", feed);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                case 1:
                    url = "/app/code/getDoctorById" + result.substring(result.indexOf("/d") + "/d".length());
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The doctor object is read with fastjson here, while cases 0, 6
                                // and 7 use Gson.
                                DoctorClinicInfo info = JSON.parseObject(obj.getString("doctor"), DoctorClinicInfo.class);
                                Intent intent = new Intent(context, DoctorRoomActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("DoctorClinicInfo", info);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                case 2:
                    url = "/app/code/getGroupEventById"
                            + result.substring(result.indexOf("/" + "detail") + ("/" + "detail").length());
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                GroupEvent event = JSON.parseObject(obj.getString("event"), GroupEvent.class);
                                // actionStart receives the parsed event directly instead of an
                                // Intent built here.
                                GroupActivityDetailsActivity.actionStart(context, event);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                case 3:
                    // Example: ".../group/list/g-1.htm" gives "/app/code/getGroupById/g-1.htm".
                    url = "/app/code/getGroupById"
                            + result.substring(result.indexOf(("/" + "group" + "/list"))
                                    + ("/" + "group" + "/list").length());
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                WrapGroupInfo info = JSON.parseObject(obj.getString("group"), WrapGroupInfo.class);
                                GroupDetialsActivity.actionStart(context, info);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                case 4:
                    // Only the last path segment is kept: "/page/a/b/c.htm" gives
                    // "/app/code/getPageById/c.htm", dropping the two segments before it.
                    url = "/app/code/getPageById" + result.substring(result.lastIndexOf("/"));
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                PageInfo pageInfo = JSON.parseObject(obj.getString("page"), PageInfo.class);
                                SpecialPageDetialsActivity.actionStart(context, pageInfo);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                case 5:
                    // Example: ".../news/getNewsById/42.htm" gives "/app/code/getNewsById/42.htm".
                    url = "/app/code/getNewsById"
                            + result.substring(result.indexOf(("/news" + "/getNewsById"))
                                    + ("/news" + "/getNewsById").length());
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                News news = JSON.parseObject(obj.getString("news"), News.class);
                                Intent intent = new Intent(context, YugeNewsDetailActivity.class);
                                // The screen receives the news as a Gson JSON string,
                                // re-serialized from the fastjson-parsed object, not as a
                                // serializable extra.
                                intent.putExtra("NewsJSON", new Gson().toJson(news));
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                case 6:
                    // Takes the text after the first "/p" in the string. Example: ".../p/u-1.htm"
                    // gives "/app/code/getPersonById/u-1.htm".
                    url = "/app/code/getPersonById" + result.substring(result.indexOf("/" + "p") + ("/" + "p").length());
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                Type type = new TypeToken<UserGeneral>() {
                                }.getType();
                                UserGeneral userGeneral = new Gson().fromJson(
                                        new JSONObject(response).getString("userGeneral"), type);
                                Intent intent = new Intent(context, NewUserInfoActivity.class);
                                MinUserInfo userInfo = new MinUserInfo();
                                // Only the uuid, display name and picture URL are copied into
                                // MinUserInfo, and TYPE is set to that extra's own key name.
                                userInfo.setUuid(userGeneral.getUUID());
                                userInfo.setDisplayName(userGeneral.getDisplayName());
                                userInfo.setPictureURL(userGeneral.getUserImageURL());
                                intent.putExtra("MinUserInfo", userInfo);
                                intent.putExtra("TYPE", "MinUserInfo");
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                case 7:
                    // Takes the text after the first "/d", which for "/article/d/7.htm" is
                    // "/7.htm", giving "/app/code/getArticleById/7.htm".
                    url = "/app/code/getArticleById" + result.substring(result.indexOf("/d") + "/d".length());
                    YixinClient.get(url, new HttpResponseHandler(context) {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                JSONObject json = new JSONObject(response);
                                DoctorArticleInfo article = new Gson().fromJson(json.getString("doctorArticleInfo"),
                                        DoctorArticleInfo.class);
                                Intent intent = new Intent(context, DoctorDocumentActivity.class);
                                intent.putExtra("DoctorArticleInfoJsonStr", new Gson().toJson(article));
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                }
                // Without this break the loop would go on testing later patterns and could start a
                // second request for the same text.
                break;
            }
        }
        if (!find) {
            Log.e(TAG, "not support scan type");
            if (!result.startsWith("http://") && !result.startsWith("https://")) {
                ToastUtil.show2Bottom(context, R.string.not_support_scan_format);
            }
            else {
                // Any other http or https link is handed to whichever app handles a view intent
                // for that URI.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(result));
                context.startActivity(intent);
            }
        }
        // The raw text is logged at error level on every path, matched or not.
        Log.e(TAG, result);
    }
}
