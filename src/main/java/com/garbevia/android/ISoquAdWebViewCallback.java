/*
 * Package-private callback invoked with a WebView once that view's page load has finished.
 */
package com.garbevia.android;

import android.webkit.WebView;

interface ISoquAdWebViewCallback {
	void onWebViewLoadFinish(WebView webView);
}
