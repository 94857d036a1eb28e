/*
 * Thin static wrappers over the app-wide default SharedPreferences. Each call fetches the
 * preferences through the application context, so any caller can read or write without its own
 * Context.
 */
package com.oblerio.yixin.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oblerio.yixin.core.YixinHealthyApplication;

/**
 * 应用默认 SharedPreferences 的读写, 如推送开关 "Push"、意见反馈草稿。
 */
public class MyPreferenceManager {

	private MyPreferenceManager() {
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(YixinHealthyApplication.getAppContext());
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void commitBoolean(String key, boolean value) {
		// commit writes synchronously before returning, so a following read in another process or
		// after a restart sees the value.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void commitString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
