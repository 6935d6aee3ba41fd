/*
 * A SoquAdPageWebView that adds nothing; SoquDialog uses it for login pages.
 */
package com.garbevia.android;

import android.content.Context;

//落地页WebView
class SoquLPGWebView extends SoquAdPageWebView {

	SoquLPGWebView(Context context) {
		super(context);
	}
}
