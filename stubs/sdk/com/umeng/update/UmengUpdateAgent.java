// Stand-in for Umeng's update check (com.umeng.update.UmengUpdateAgent), an outside service not available here.
// The settings do nothing; update reports "no update" (status 1, no response) to the listener on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * Empty here, whereas Umeng's agent shows its update dialog for the response.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(NO_UPDATE, null);
			}
		});
	}
}
