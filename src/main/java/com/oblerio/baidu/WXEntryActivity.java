/*
 * Hands WeChat share callbacks to the Frontia share activity, which does all of the intent
 * handling.
 */
package com.oblerio.baidu;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

/**
 * 微信Entry Activity, 实现分享功能所需要的类
 */
public class WXEntryActivity extends FrontiaWeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}
}
