/*
 * Stand-in for ShareSDK's one-click share dialog. show records what is shared and offers the
 * platforms in a list: a platform shares through ShareSDK's stand-in platform, which reports to
 * this dialog's listener (the outcome is shown as a toast, as ShareSDK's own dialog does); the
 * last entry hands the text to the system's share chooser (Intent.ACTION_SEND).
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class OnekeyShare {
	private static final String TAG = "OnekeyShare";
	/** The platforms of the list, in the order of their entries. */
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QZone.NAME };
	private static final String[] ENTRIES = { "微信好友", "微信朋友圈", "新浪微博", "QQ空间", "更多" };
	private static OnekeyShare sLastShown;

	private boolean mSSODisabled;
	private String mTitle;
	private String mTitleUrl;
	private String mText;
	private String mImageUrl;
	private String mUrl;
	private String mSite;
	private String mSiteUrl;

	public void disableSSOWhenAuthorize() {
		mSSODisabled = true;
	}

	public boolean isSSODisabled() {
		return mSSODisabled;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitleUrl() {
		return mTitleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getSite() {
		return mSite;
	}

	public void setSite(String site) {
		mSite = site;
	}

	public String getSiteUrl() {
		return mSiteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		mSiteUrl = siteUrl;
	}

	/**
	 * Records this share (getLastShown) and offers the platforms; from a non-Activity context,
	 * which can't show a dialog, it goes to the system chooser at once.
	 */
	public void show(final Context context) {
		synchronized (OnekeyShare.class) {
			sLastShown = this;
		}
		if (!(context instanceof Activity)) {
			showChooser(context);
			return;
		}
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(ENTRIES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which < PLATFORMS.length) {
							share(context, ShareSDK.getPlatform(PLATFORMS[which]));
						} else {
							showChooser(context);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Shares a web page on the platform; its outcome comes back to the listener below. */
	private void share(final Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(mTitle);
		params.setText(mText);
		params.setImageUrl(mImageUrl);
		params.setUrl(mUrl);
		params.setShareType(Platform.SHARE_WEBPAGE);
		platform.SSOSetting(mSSODisabled);
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			public void onError(Platform platform, int action, Throwable t) {
				Log.w(TAG, "share on " + platform + " failed", t);
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			public void onCancel(Platform platform, int action) {
				Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
			}
		});
		platform.share(params);
	}

	/**
	 * Starts a chooser for an ACTION_SEND of the text, with the title as subject; from a
	 * non-Activity context the chooser gets FLAG_ACTIVITY_NEW_TASK.
	 */
	private void showChooser(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (mTitle != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		}
		if (mText != null) {
			send.putExtra(Intent.EXTRA_TEXT, mText);
		}
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity to share with", e);
		}
	}

	/** Test hook: the OnekeyShare whose show ran last, or null. */
	public static synchronized OnekeyShare getLastShown() {
		return sLastShown;
	}
}
