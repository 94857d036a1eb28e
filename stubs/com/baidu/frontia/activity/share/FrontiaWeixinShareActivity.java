/*
 * Stand-in for Baidu's Frontia SDK: the activity that receives WeChat's replies to a share.
 * With no WeChat here there is nothing to handle, so it closes at once.
 */
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!handleIntent()) {
			finish();
		}
	}

	/**
	 * Handles the Intent from WeChat; returns whether the activity should stay. Nothing comes
	 * from WeChat here, so this returns false.
	 */
	protected boolean handleIntent() {
		return false;
	}
}
