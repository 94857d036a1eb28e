/*
 * Stand-in for the Baidu push SDK: its settings.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public final class PushSettings {
	private static volatile boolean sDebugMode;

	private PushSettings() {
	}

	/** Turns the SDK's debug logging on or off. */
	public static void enableDebugMode(Context context, boolean debugEnabled) {
		sDebugMode = debugEnabled;
	}

	static boolean isDebugMode() {
		return sDebugMode;
	}
}
