/*
 * Thin static wrappers over android.util.Log for the debug, error, info, verbose and warning
 * levels. Each passes the message through String.valueOf, so a null message logs as "null" instead
 * of failing. The one-argument d uses the fixed tag AndLog.
 */
package com.valmetor.andengine.ext;

import android.util.Log;

/**
 * The game's static log calls, passed to android.util.Log.
 */
public class AndLog {
	private static final String TAG = "AndLog";

	/**
	 * For callers without a tag of their own.
	 */
	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}
}
