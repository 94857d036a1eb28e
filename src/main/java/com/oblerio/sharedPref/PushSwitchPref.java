/*
 * Stores per-key push on/off flags in a private preferences file that is opened once when the
 * class loads, and exposes them through a lazily created singleton.
 */
package com.oblerio.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblerio.yixin.core.YixinHealthyApplication;

import java.util.Map;

public class PushSwitchPref {
	private static PushSwitchPref mInstance = null;
	private static SharedPreferences mSharedPreferences = null;
	private static final String CACHE_DATA_PREF = "_PUSH_SWITCH_PREF";
	private static boolean DEFAULT_VALUE = true;

	private PushSwitchPref() {
	}

	static {
		// This runs when the class loads, so the application context must already be set before
		// any member of this class is first touched.
		mSharedPreferences = YixinHealthyApplication
				.getAppContext().getSharedPreferences(CACHE_DATA_PREF,
						Context.MODE_PRIVATE);
	}

	public static PushSwitchPref getInstance() {
		if (mInstance == null) {
			mInstance = new PushSwitchPref();
		}
		return mInstance;
	}

	public void setBooleanValue(final String key, final boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean optBooleanValue(final String key) {
		// A key that was never written reads as true, so a switch stays on until it is explicitly
		// turned off.
		return mSharedPreferences.getBoolean(key, DEFAULT_VALUE);
	}

	public boolean contains(final String key) {
		return mSharedPreferences.contains(key);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Boolean> getAll() {
		return (Map<String, Boolean>) mSharedPreferences.getAll();
	}
}
