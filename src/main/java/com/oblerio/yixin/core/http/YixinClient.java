/*
 * Static entry point for HTTP calls through one shared AsyncHttpClient. A path not starting with
 * "http" is prefixed with the server address, which is read from the yixin.server property on each
 * request. PersistentCookieStore must be called before session cookies persist or getSessionId can
 * find one.
 */
package com.oblerio.yixin.core.http;

import java.net.HttpCookie;

import org.apache.http.HttpEntity;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求入口。所有请求的路径都以"/"开头，前面拼上服务器地址；会话保存在Cookie中。
 * 服务器地址取系统属性 yixin.server（每次请求时读取），缺省为 UrlConfig.RELEASE。
 */
public final class YixinClient {
	public static String base_url = UrlConfig.RELEASE;

	/**
	 * A single client for every request, so the cookie store set once applies to all of them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static PersistentCookieStore cookieStore;
	private static Context context;

	private YixinClient() {
	}

	/**
	 * 设置持久化的Cookie存储（在BusinessLogic.init中调用一次）
	 */
	public static void PersistentCookieStore(Context ctx) {
		// Kept for the entity overload of post, which passes it to the client.
		context = ctx;
		cookieStore = new PersistentCookieStore(ctx);
		client.setCookieStore(cookieStore);
	}

	public static String getBase_url() {
		// Read on every call, so a changed property takes effect at the next request.
		base_url = System.getProperty("yixin.server", UrlConfig.RELEASE);
		return base_url;
	}

	/**
	 * 当前会话的JSESSIONID，没有时为空串
	 */
	public static String getSessionId() {
		// Returns "" before a store is set or when no cookie is named JSESSIONID; the name is
		// matched ignoring case.
		if (cookieStore != null) {
			for (HttpCookie cookie : cookieStore.getCookies()) {
				if ("JSESSIONID".equalsIgnoreCase(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return "";
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(getAbsoluteUrl(url), params, handler);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(getAbsoluteUrl(url), handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getAbsoluteUrl(url), params, handler);
	}

	public static void post(String url, AsyncHttpResponseHandler handler) {
		client.post(getAbsoluteUrl(url), null, handler);
	}

	public static void post(String url, HttpEntity entity, AsyncHttpResponseHandler handler) {
		client.post(context, getAbsoluteUrl(url), entity, null, handler);
	}

	public static void getBinary(String url, BinaryHttpResponseHandler handler) {
		client.get(getAbsoluteUrl(url), handler);
	}

	private static String getAbsoluteUrl(String url) {
		return url.startsWith("http") ? url : getBase_url() + url;
	}
}
