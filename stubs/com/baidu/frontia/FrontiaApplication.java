/*
 * Stand-in for Baidu's Frontia SDK: the base Application class, which makes the application
 * context known to Frontia.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Frontia.setApplicationContext(this);
	}
}
