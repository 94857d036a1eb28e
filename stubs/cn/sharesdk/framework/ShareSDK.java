/*
 * Stand-in for the ShareSDK social sharing library: hands out the platforms, and holds the test
 * hooks (the outcome that actions report, the last share).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {
	/** Test hook outcome: actions report onError (the default). */
	public static final int OUTCOME_ERROR = 0;
	/** Test hook outcome: actions report onComplete. */
	public static final int OUTCOME_COMPLETE = 1;
	/** Test hook outcome: actions report onCancel. */
	public static final int OUTCOME_CANCEL = 2;

	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();
	private static volatile int sOutcome = OUTCOME_ERROR;
	private static Platform.ShareParams sLastShareParams;
	private static String sLastSharePlatform;

	private ShareSDK() {
	}

	/** Nothing to set up: no sharing service is reached. */
	public static void initSDK(Context context) {
	}

	/**
	 * The platform of that name (SinaWeibo, Wechat, WechatMoments or QZone), one instance per
	 * name; null for other names.
	 */
	public static synchronized Platform getPlatform(String name) {
		Platform p = sPlatforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo();
			} else if (Wechat.NAME.equals(name)) {
				p = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				p = new WechatMoments();
			} else if (QZone.NAME.equals(name)) {
				p = new QZone();
			} else {
				return null;
			}
			sPlatforms.put(name, p);
		}
		return p;
	}

	/** Test hook: the outcome that share and showUser report from now on (OUTCOME_*). */
	public static void setOutcome(int outcome) {
		sOutcome = outcome;
	}

	public static int getOutcome() {
		return sOutcome;
	}

	/** Test hook: the parameters of the last share, or null. */
	public static synchronized Platform.ShareParams getLastShareParams() {
		return sLastShareParams;
	}

	/** Test hook: the name of the platform of the last share, or null. */
	public static synchronized String getLastSharePlatform() {
		return sLastSharePlatform;
	}

	static synchronized void recordShare(Platform platform, Platform.ShareParams params) {
		sLastShareParams = params;
		sLastSharePlatform = platform.getName();
	}
}
