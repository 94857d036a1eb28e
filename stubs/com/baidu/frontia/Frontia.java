/*
 * Stand-in for Baidu's Frontia SDK: the entry point that hands out its push API.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;

public final class Frontia {
	private static Context sContext;
	private static FrontiaPush sPush;

	private Frontia() {
	}

	static synchronized void setApplicationContext(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sPush = null;
	}

	/**
	 * The push API for the application context that FrontiaApplication registered; never null.
	 */
	public static synchronized FrontiaPush getPush() {
		if (sPush == null) {
			sPush = new FrontiaPush(sContext);
		}
		return sPush;
	}
}
