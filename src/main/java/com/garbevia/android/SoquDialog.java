package com.garbevia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

//SoquActivity的对话框形式: 结果经SoquManager.notifySoquRequestCallback交给游戏
public final class SoquDialog extends Dialog {

	/**
	 * Handed to every notifySoquRequestCallback call this dialog makes.
	 */
	private final int requestCode;

	private ProgressBar mProgressBar;

	private SoquAdPageWebView mainView;

	public SoquDialog(Activity activity, Intent intent, int requestCode) {
		super(activity);
		this.requestCode = requestCode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout rootLayout = new FrameLayout(activity);
		setContentView(rootLayout);

		mProgressBar = new ProgressBar(activity);
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		progressLayoutParams.gravity = Gravity.CENTER;
		rootLayout.addView(mProgressBar, progressLayoutParams);
		mProgressBar.setVisibility(View.VISIBLE);

		// Any other type leaves only the spinner, and mainView stays null.
		if ("login".equals(intent.getStringExtra("type"))) {
			mainView = new SoquLPGWebView(activity);
			// Stays hidden until onPageFinished or onReceivedError in SoquLPGClient shows it.
			mainView.setVisibility(View.INVISIBLE);
			mainView.requestFocus();
			// Clears the cache, disk files included, before the first load.
			mainView.clearCache(true);
			mainView.setWebChromeClient(new SoquAdWebChromeClient(activity));
			mainView.setWebViewClient(new SoquLPGClient());
			rootLayout.addView(mainView);
			mainView.loadUrl(intent.getStringExtra("lpg"));
		}

		// Fires on the back key or on an outside touch; close and the plain dismiss in
		// SoquLPGClient do not trigger it, so each path reports at most once.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SoquManager.getInstance().notifySoquRequestCallback(SoquDialog.this.requestCode, Activity.RESULT_CANCELED, null);
			}
		});
	}

	/**
	 * Reports success before dismissing; dismiss does not fire the cancel listener, so no
	 * RESULT_CANCELED follows.
	 */
	private void close(Intent data) {
		SoquManager.getInstance().notifySoquRequestCallback(requestCode, Activity.RESULT_OK, data);
		dismiss();
	}

	private class SoquLPGClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mProgressBar != null && mProgressBar.isShown()) {
				mProgressBar.setVisibility(View.GONE);
			}
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (mProgressBar != null && mProgressBar.isShown()) {
				mProgressBar.setVisibility(View.GONE);
			}
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri tempUri = Uri.parse(url);
				// getScheme is null for a URL without a scheme; the NullPointerException falls to
				// the catch and the default handling.
				if (tempUri.getScheme().equalsIgnoreCase("soqusdk")) {
					String decodedUrl = URLDecoder.decode(url, "utf-8");
					String action = decodedUrl.substring("soqusdk://".length(), decodedUrl.indexOf("?"));
					if (action.equalsIgnoreCase("close")) {
						// The type runs from '?' to the first '='; everything after that '=' is
						// the JSON, so any later '=' stays inside it.
						String type = decodedUrl.substring(decodedUrl.indexOf("?") + 1, decodedUrl.indexOf("="));
						String jsonStr = decodedUrl.substring(decodedUrl.indexOf("=") + 1, decodedUrl.length());
						if (type.equalsIgnoreCase("login")) {
							// 把登录信息写入缓存
							try {
								JSONObject json = new JSONObject(jsonStr);
								// getString throws when a key is missing, so keys saved before it
								// stay and the later ones are skipped; the result is still sent
								// below.
								SoquPreferences.getInstance().saveStringValue("token", json.getString("Token"));
								SoquPreferences.getInstance().saveStringValue("code", json.getString("Code"));
								SoquPreferences.getInstance().saveStringValue("user_id", json.getString("user_id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							close(new Intent().putExtra("Extra_Login", jsonStr));
						} else if (type.equalsIgnoreCase("pay")) {
							close(new Intent().putExtra("Extra_Recharge", jsonStr));
						} else {
							// Any other type closes the dialog without a callback.
							dismiss();
						}
					}
					// Every soqusdk link is consumed here, whatever its action, so the WebView
					// never tries to load it.
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
