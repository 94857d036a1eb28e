/*
 * Stand-in for the ShareSDK social sharing library: a social platform. No platform can be
 * reached here, so each action reports to the listener, on the main looper, with the outcome
 * that ShareSDK.setOutcome chose (an error by default).
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	/** ShareParams.setShareType: a web page. */
	public static final int SHARE_WEBPAGE = 4;
	/** Action reported for showUser. */
	public static final int ACTION_USER_INFOR = 8;
	/** Action reported for share. */
	public static final int ACTION_SHARE = 9;

	private volatile PlatformActionListener mListener;
	private volatile boolean mSSODisabled;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** disabled: authorize through the web page instead of the platform's app. */
	public void SSOSetting(boolean disabled) {
		mSSODisabled = disabled;
	}

	public boolean isSSODisabled() {
		return mSSODisabled;
	}

	/**
	 * Asks for the user's details (account null: the authorizing user). Reports with
	 * ACTION_USER_INFOR; on completion the map holds "platform" and, when given, "id".
	 */
	public void showUser(String account) {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("platform", getName());
		if (account != null) {
			user.put("id", account);
		}
		report(ACTION_USER_INFOR, user, new Exception("user info not available"));
	}

	/** Shares; the parameters are recorded (ShareSDK.getLastShareParams). Reports with ACTION_SHARE. */
	public void share(ShareParams params) {
		ShareSDK.recordShare(this, params);
		report(ACTION_SHARE, new HashMap<String, Object>(), new Exception("sharing not available"));
	}

	private void report(final int action, final HashMap<String, Object> result, final Throwable error) {
		final PlatformActionListener listener = mListener;
		final int outcome = ShareSDK.getOutcome();
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (outcome == ShareSDK.OUTCOME_COMPLETE) {
					listener.onComplete(Platform.this, action, result);
				} else if (outcome == ShareSDK.OUTCOME_CANCEL) {
					listener.onCancel(Platform.this, action);
				} else {
					listener.onError(Platform.this, action, error);
				}
			}
		});
	}

	@Override
	public String toString() {
		return getName();
	}

	/** What to share. */
	public static class ShareParams {
		private String mTitle;
		private String mText;
		private String mImageUrl;
		private String mUrl;
		private int mShareType;

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			mTitle = title;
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

		public int getShareType() {
			return mShareType;
		}

		public void setShareType(int shareType) {
			mShareType = shareType;
		}
	}
}
