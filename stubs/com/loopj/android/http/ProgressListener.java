/*
 * Stand-in for the patched android-async-http (loopj) library: the upload progress callback.
 */
package com.loopj.android.http;

/**
 * Told how much of the files of a multipart upload has been sent.
 */
public interface ProgressListener {

	/**
	 * Called on the upload thread with the cumulative number of file-content bytes sent so far
	 * (multipart headers and boundaries are not counted). The last call equals the total length
	 * of the files.
	 */
	void transferred(long num);
}
