// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), an outside service not available here: each call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Umeng's agent starts or resumes its reported session here; this stub records nothing.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}
}
