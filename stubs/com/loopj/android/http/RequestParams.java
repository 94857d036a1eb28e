/*
 * Stand-in for the patched android-async-http (loopj) library: the parameters of a request,
 * string fields and files, plus an optional upload progress listener.
 */
package com.loopj.android.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String parameters and files, kept in insertion order.
 */
public class RequestParams {
	private final Map<String, String> mUrlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();
	private ProgressListener mProgressListener;

	public RequestParams() {
	}

	public RequestParams(String key, String value) {
		put(key, value);
	}

	/**
	 * Adds or replaces a string parameter. A null key or value is ignored.
	 */
	public synchronized void put(String key, String value) {
		if (key != null && value != null) {
			mUrlParams.put(key, value);
		}
	}

	/**
	 * Adds or replaces a file parameter. The file is opened at once, so a missing or unreadable
	 * file throws here. A null key is ignored.
	 */
	public synchronized void put(String key, File file) throws FileNotFoundException {
		if (file == null) {
			throw new FileNotFoundException("null file");
		}
		FileInputStream in = new FileInputStream(file);
		try {
			in.close();
		} catch (IOException e) {
			// only opened to check that it exists
		}
		if (key != null) {
			mFileParams.put(key, file);
		}
	}

	public synchronized void setProgressListener(ProgressListener progressListener) {
		mProgressListener = progressListener;
	}

	/**
	 * The string parameters as "k=v&k2=v2", not URL-encoded.
	 */
	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * The string parameters form-encoded in UTF-8 (space as '+'), for a query or a form body.
	 */
	synchronized String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	synchronized Map<String, String> getUrlParams() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, String>(mUrlParams));
	}

	synchronized Map<String, File> getFileParams() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, File>(mFileParams));
	}

	synchronized ProgressListener getProgressListener() {
		return mProgressListener;
	}
}
