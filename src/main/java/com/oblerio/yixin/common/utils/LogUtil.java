/*
 * Sends log messages to Android logcat and can also append them to trace.txt on external storage.
 * A level method writes only when DEBUG and that level's flag are both true, and then passes the
 * text on to f. f appends to the file only if DBG_F is also set. Every flag is false as declared,
 * so every call returns without output. Each file line carries a timestamp and the one-letter
 * level taken from sDBGLevels.
 */
package com.oblerio.yixin.common.utils;

import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {

	/**
	 * Maps Android log priority constants to the one-letter prefix written in the file; f(String,
	 * String) uses ASSERT, which maps to A.
	 */
	private static SparseArray<String> sDBGLevels = new SparseArray<String>();

	static {
		sDBGLevels.put(Log.VERBOSE, "V");
		sDBGLevels.put(Log.DEBUG, "D");
		sDBGLevels.put(Log.INFO, "I");
		sDBGLevels.put(Log.WARN, "W");
		sDBGLevels.put(Log.ERROR, "E");
		sDBGLevels.put(Log.ASSERT, "A");
	}
	
	/**
	 * Each level needs both its own flag and DEBUG; file output also needs DBG_F.
	 */
	public final static boolean DBG_V = false;
	public final static boolean DBG_D = false;
	public final static boolean DBG_I = false;
	public final static boolean DBG_W = false;
	public final static boolean DBG_E = false;
	public final static boolean DBG_F = false;
	public final static boolean DEBUG = false;

	private LogUtil() {
		// do nothing
	}

	public static void v(final String tag, final String msg) {
		if (DEBUG && DBG_V) {
			Log.v(tag, msg);
			f(Log.VERBOSE, tag, msg);
		}
	}

	public static void v(final String tag, final String msg, final Throwable tr) {
		if (DEBUG && DBG_V) {
			Log.v(tag, msg, tr);
			// The stack trace is appended after a newline, so the file line carries the same
			// detail that logcat prints.
			f(Log.VERBOSE, tag, msg + '\n' + Log.getStackTraceString(tr));
		}
	}
	
	public static void d(final String tag, final String msg) {
		if (DEBUG && DBG_D) {
			Log.d(tag, msg);
			f(Log.DEBUG, tag, msg);
		}
	}

	public static void d(final String tag, final String msg, final Throwable tr) {
		if (DEBUG && DBG_D) {
			Log.d(tag, msg, tr);
			f(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(tr));
		}
	}

	public static void i(final String tag, final String msg) {
		if (DEBUG && DBG_I) {
			Log.i(tag, msg);
			f(Log.INFO, tag, msg);
		}
	}

	public static void i(final String tag, final String msg, final Throwable tr) {
		if (DEBUG && DBG_I) {
			Log.i(tag, msg, tr);
			f(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(tr));
		}
	}

	public static void w(final String tag, final String msg) {
		if (DEBUG && DBG_W) {
			Log.w(tag, msg);
			f(Log.WARN, tag, msg);
		}
	}
	
	public static void w(final String tag, final String msg, final Throwable tr) {
		if (DEBUG && DBG_W) {
			Log.w(tag, msg, tr);
			f(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
		}
	}

	public static void w(final String tag, final Throwable tr) {
		if (DEBUG && DBG_W) {
			Log.w(tag, tr);
			f(Log.WARN, tag, Log.getStackTraceString(tr));
		}
	}

	public static void e(final String tag, final String msg) {
		if (DEBUG && DBG_E) {
			Log.e(tag, msg);
			f(Log.ERROR, tag, msg);
		}
	}

	public static void e(final String tag, final String msg, final Throwable tr) {
		if (DEBUG && DBG_E) {
			Log.e(tag, msg, tr);
			f(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
		}
	}

	/**
	 * Both f overloads and toFile are synchronized on the class, so lines from different threads
	 * are appended whole, one at a time.
	 */
	public synchronized static void f(final String tag, final String msg) {
		if (DEBUG && DBG_F) {
			f(Log.ASSERT, tag, msg);
		}
	}
	
	public synchronized static void f(final int level, final String tag, final String msg) {
		if (DEBUG && DBG_F) {
			toFile(level, tag, msg);
		}
	}

	private synchronized static void toFile(final int level,  final String tag, final String msg) {
		// A fresh stream is opened for each message and closed in finally, so no file handle is
		// held between calls. Null means storage is not mounted or the file could not be opened,
		// and the message is dropped.
		FileOutputStream os = getDBGOutputStream();
		if (os != null) {
			try {
				Time time = new Time();
				time.setToNow();
				StringBuilder sb = new StringBuilder();
				// Line layout: compact RFC 2445 timestamp, space, level letter, slash, tag, space,
				// message and CRLF, encoded as UTF-8.
				sb.append(time.format2445()).append(" ")
				  .append(sDBGLevels.get(level))
				  .append("/")
				  .append(tag)
				  .append(" ")
				  .append(msg)
				  .append("\r\n");
				os.write(sb.toString().getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static FileOutputStream getDBGOutputStream() {
		FileOutputStream os = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// trace.txt sits at the root of external storage and is opened in append mode, so it
			// grows across runs.
			File file = new File(Environment.getExternalStorageDirectory(), "trace.txt");
			try {
				os = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return os;
	}
}
