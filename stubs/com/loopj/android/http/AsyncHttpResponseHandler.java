/*
 * Stand-in for the patched android-async-http (loopj) library: the response callbacks of a
 * request, run on the Looper of the thread that created the handler.
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.client.HttpResponseException;

import java.nio.charset.Charset;

/**
 * Callbacks come in the order onStart, then onSuccess or onFailure, then onFinish. They are
 * posted to the Looper of the thread that constructed the handler; when that thread had no
 * Looper they run on the request thread itself.
 */
public class AsyncHttpResponseHandler {
	private static final String TAG = "AsyncHttpResponseHandler";
	static final String DEFAULT_CHARSET = "UTF-8";

	private final Handler mCallbackHandler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		mCallbackHandler = looper != null ? new Handler(looper) : null;
	}

	/** The request is about to be sent. */
	public void onStart() {
	}

	/** The request is done, after onSuccess or onFailure. */
	public void onFinish() {
	}

	/** A 2xx reply; content is the body decoded with the reply's charset, else UTF-8. */
	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	/**
	 * A failed request: status 300 or more (an HttpResponseException, content = the body), or an
	 * I/O error (content = its message). Calls onFailure(error).
	 */
	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	// ---- dispatch, called by AsyncHttpClient on the request thread ----

	void sendStart() {
		postCallback(new Runnable() {
			public void run() {
				onStart();
			}
		});
	}

	void sendFinish() {
		postCallback(new Runnable() {
			public void run() {
				onFinish();
			}
		});
	}

	/**
	 * A complete reply. Status 300 or more goes to onFailure with an HttpResponseException,
	 * anything else to onSuccess.
	 */
	void sendResponse(final int status, final String reason, String contentType, byte[] body) {
		final String content = body == null ? null : new String(body, charsetOf(contentType));
		if (status >= 300) {
			postCallback(new Runnable() {
				public void run() {
					onFailure(new HttpResponseException(status, reason), content);
				}
			});
		} else {
			postCallback(new Runnable() {
				public void run() {
					onSuccess(content);
				}
			});
		}
	}

	/** The request could not be made or the reply not read. */
	void sendFailure(final Throwable error) {
		final String content = error.getMessage() != null ? error.getMessage() : "can't resolve host";
		postCallback(new Runnable() {
			public void run() {
				onFailure(error, content);
			}
		});
	}

	/**
	 * Runs r on the creating thread's Looper, or at once when there was none. An exception thrown
	 * by an inline callback is logged so that the remaining callbacks still run.
	 */
	void postCallback(Runnable r) {
		if (mCallbackHandler != null) {
			mCallbackHandler.post(r);
		} else {
			try {
				r.run();
			} catch (RuntimeException e) {
				Log.e(TAG, "callback failed", e);
			}
		}
	}

	/** The charset named by a Content-Type value, else UTF-8. */
	static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.regionMatches(true, 0, "charset=", 0, 8)) {
					String name = p.substring(8).trim();
					if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
						name = name.substring(1, name.length() - 1);
					}
					try {
						return Charset.forName(name);
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return Charset.forName(DEFAULT_CHARSET);
	}
}
