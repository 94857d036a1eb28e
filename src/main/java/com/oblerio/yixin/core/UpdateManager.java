/*
 * Checks a server XML file for a newer app version, downloads the package and opens it in the
 * system installer. checkUpdate must run first: it parses the file, keeps the package URL in
 * mApkUrl and reports through the callback. downloadPackage then streams that URL into mApkFile on
 * a worker thread and posts progress and the result to the main looper. update opens mApkFile once
 * the download has completed.
 */
package com.oblerio.yixin.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.http.UrlConfig;
import com.oblerio.yixin.core.http.YixinClient;

/**
 * 应用升级：读取服务器上的版本文件
 * (&lt;update&gt;&lt;versionCode/&gt;&lt;versionName/&gt;&lt;url/&gt;&lt;info/&gt;&lt;/update&gt;)，
 * 比较版本号，下载安装包并启动安装。回调都在主线程。
 */
public class UpdateManager {

	/**
	 * checkUpdate calls checkUpdateCompleted and onError; downloadPackage calls
	 * downloadProgressChanged and downloadCompleted through mHandler.
	 */
	public interface UpdateCallback {
		void checkUpdateCompleted(boolean hasUpdate, CharSequence updateInfo);

		void downloadProgressChanged(int persent);

		void downloadCompleted(boolean isSuccessful, CharSequence errorMessage);

		void downloadCanceled();

		void onError();
	}

	private Context mContext;
	private UpdateCallback mCallback;
	/**
	 * Bound to the main looper, so callbacks raised on the download thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by checkUpdate from the url element and read by downloadPackage. A download started
	 * before any url was parsed ends in downloadCompleted(false, ...) with a NullPointerException
	 * text.
	 */
	private String mApkUrl;
	private File mApkFile;

	public UpdateManager(Context context, UpdateCallback callback) {
		mContext = context;
		mCallback = callback;
		// The installer reads the package by its file link, so it goes to the external cache,
		// which other apps may read; the private cache is only used without external storage.
		File dir = context.getExternalCacheDir();
		mApkFile = new File(dir != null ? dir : context.getCacheDir(), "update.apk");
	}

	/**
	 * 检查更新，结果交给 checkUpdateCompleted，出错时 onError
	 */
	public void checkUpdate() {
		YixinClient.get(UrlConfig.UPDATEVERSIONXMLPATH, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					int versionCode = 0;
					String versionName = "", info = "";
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(content));
					// Visits every start tag at any depth. nextText reads the element's text, so a
					// versionCode of " 12 " becomes 12, while a non-numeric one throws and ends in
					// onError.
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						if (event != XmlPullParser.START_TAG) {
							continue;
						}
						String tag = parser.getName();
						if ("versionCode".equals(tag)) {
							versionCode = Integer.parseInt(parser.nextText().trim());
						} else if ("versionName".equals(tag)) {
							versionName = parser.nextText().trim();
						} else if ("url".equals(tag)) {
							mApkUrl = parser.nextText().trim();
						} else if ("info".equals(tag)) {
							info = parser.nextText().trim();
						}
					}
					int installed = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Example: server 12 and installed 11 give hasUpdate true and the text
					// "2.1\nFixes". A missing versionCode stays 0 and is not newer than an
					// installed code of 0 or more.
					mCallback.checkUpdateCompleted(versionCode > installed && mApkUrl != null,
							versionName + "\n" + info);
				} catch (Exception e) {
					mCallback.onError();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				mCallback.onError();
			}
		});
	}

	/**
	 * 在后台线程下载安装包，进度以0到100报告
	 */
	public void downloadPackage() {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = mApkUrl.startsWith("http") ? mApkUrl : YixinClient.getBase_url() + mApkUrl;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 becomes an exception, so it is reported like a
					// network failure, e.g. "java.lang.Exception: HTTP 404".
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(mApkFile);
					byte[] buf = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						// Computed in long so done*100 cannot overflow: 1,500,000 of 3,000,000
						// bytes gives 50. Without a Content-Length (-1) it stays 0.
						final int percent = length > 0 ? (int) (done * 100 / length) : 0;
						// Posting only on change sends one callback per distinct percent value
						// rather than one per buffer.
						if (percent != lastPercent) {
							lastPercent = percent;
							mHandler.post(new Runnable() {
								public void run() {
									mCallback.downloadProgressChanged(percent);
								}
							});
						}
					}
					out.close();
					in.close();
					postCompleted(true, null);
				} catch (final Exception e) {
					postCompleted(false, e.toString());
				}
			}
		}.start();
	}

	private void postCompleted(final boolean isSuccessful, final CharSequence errorMessage) {
		mHandler.post(new Runnable() {
			public void run() {
				mCallback.downloadCompleted(isSuccessful, errorMessage);
			}
		});
	}

	/**
	 * 启动系统安装程序安装下载好的安装包
	 */
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// mContext may not be an Activity, and such a context cannot start an activity without a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
