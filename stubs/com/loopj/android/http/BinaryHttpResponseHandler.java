/*
 * Stand-in for the patched android-async-http (loopj) library: a response handler that hands
 * over the raw body, for the Content-Types it allows.
 */
package com.loopj.android.http;

import org.apache.http.client.HttpResponseException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Delivers the body as bytes. A 2xx reply whose Content-Type does not match one of the allowed
 * entries as a whole (each entry is a regular expression) fails with "Content-Type not
 * allowed!".
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String[] DEFAULT_ALLOWED_CONTENT_TYPES = { "image/jpeg", "image/png" };

	private final String[] mAllowedContentTypes;

	public BinaryHttpResponseHandler() {
		this(DEFAULT_ALLOWED_CONTENT_TYPES);
	}

	public BinaryHttpResponseHandler(String[] allowedContentTypes) {
		super();
		mAllowedContentTypes = allowedContentTypes != null ? allowedContentTypes.clone() : new String[0];
	}

	/** A 2xx reply with an allowed Content-Type. */
	public void onSuccess(byte[] binaryData) {
	}

	/** A failed request; binaryData is the body when there was one. Calls onFailure(error). */
	public void onFailure(Throwable error, byte[] binaryData) {
		onFailure(error);
	}

	@Override
	void sendResponse(final int status, final String reason, String contentType, final byte[] body) {
		if (status >= 300) {
			postCallback(new Runnable() {
				public void run() {
					onFailure(new HttpResponseException(status, reason), body);
				}
			});
		} else if (!isAllowed(contentType)) {
			postCallback(new Runnable() {
				public void run() {
					onFailure(new HttpResponseException(status, "Content-Type not allowed!"), (byte[]) null);
				}
			});
		} else {
			postCallback(new Runnable() {
				public void run() {
					onSuccess(body);
				}
			});
		}
	}

	@Override
	void sendFailure(final Throwable error) {
		postCallback(new Runnable() {
			public void run() {
				onFailure(error, (byte[]) null);
			}
		});
	}

	private boolean isAllowed(String contentType) {
		if (contentType == null) {
			return false;
		}
		for (String allowed : mAllowedContentTypes) {
			if (allowed == null) {
				continue;
			}
			try {
				if (Pattern.matches(allowed, contentType)) {
					return true;
				}
			} catch (PatternSyntaxException e) {
				if (allowed.equals(contentType)) {
					return true;
				}
			}
		}
		return false;
	}
}
