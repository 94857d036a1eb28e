/*
 * Stand-in for ShareSDK's one-click share dialog. No sharing platform can be reached here: show
 * records what is shared and offers it to the system's share chooser (Intent.ACTION_SEND).
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnekeyShare {
	private static final String TAG = "OnekeyShare";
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
	 * Records this share (getLastShown) and starts a chooser for an ACTION_SEND of the text,
	 * with the title as subject; from a non-Activity context the chooser gets
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public void show(Context context) {
		synchronized (OnekeyShare.class) {
			sLastShown = this;
		}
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
