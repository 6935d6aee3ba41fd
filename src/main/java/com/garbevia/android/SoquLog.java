/*
 * Logs at debug level, tagged with the class's simple name; a null message logs as "null".
 */
package com.garbevia.android;

import android.util.Log;

//日志
public final class SoquLog {
	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}
}
