/*
 * A WebChromeClient that only keeps the Activity it was built with and overrides nothing.
 */
package com.garbevia.android;

import android.app.Activity;
import android.webkit.WebChromeClient;

//网页窗口
class SoquAdWebChromeClient extends WebChromeClient {
	private final Activity activity;

	SoquAdWebChromeClient(Activity activity) {
		this.activity = activity;
	}
}
