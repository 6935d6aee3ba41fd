/*
 * Shows a dimmed, untitled activity that loads the page named by the intent's "lpg" extra and
 * hands results back to its caller. onCreate builds a frame with a centred spinner and, for type
 * "login", a hidden web view that is revealed when the page finishes or fails. Links with the
 * soqusdk scheme are intercepted: a close link stores login data in preferences and returns it, or
 * returns payment data, then ends the activity. Downloads go to the system download manager when
 * external storage is mounted, otherwise to a browser. Menu items drive back, forward and close.
 */
package com.garbevia.android;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class SoquActivity extends Activity {

	/**
	 * Created in onCreate for the login page and installed on mainView; the field shares its
	 * type's name.
	 */
	SoquAdWebChromeClient SoquAdWebChromeClient;

	/**
	 * Centred spinner shown until the page first finishes or fails loading, when the client hides
	 * it.
	 */
	private ProgressBar mProgressBar;

	/**
	 * Assigned only when the intent type is "login"; for any other type it stays null.
	 */
	private SoquAdPageWebView mainView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		// Dims whatever lies behind this window to 60 percent; dimAmount only takes effect
		// together with FLAG_DIM_BEHIND.
		params.dimAmount = 0.6f;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		Intent intent = getIntent();

		FrameLayout rootLayout = new FrameLayout(this);
		// The frame stacks its children, and the web view is added after the spinner, so it draws
		// above it once visible.
		setContentView(rootLayout);

		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		progressLayoutParams.gravity = Gravity.CENTER;
		rootLayout.addView(mProgressBar, progressLayoutParams);
		mProgressBar.setVisibility(View.VISIBLE);

		// Requires a "type" string extra; only "login" builds the web view, any other value leaves
		// just the spinner showing.
		if (intent.getStringExtra("type").equals("login")) {
			mainView = new SoquAdPage(this, intent);
			// Kept invisible until onPageFinished or onReceivedError shows it, so only the spinner
			// is seen while loading.
			mainView.setVisibility(View.INVISIBLE);
			mainView.requestFocus();
			SoquAdWebChromeClient = new SoquAdWebChromeClient(this);
			// Clears the WebView cache including disk files, so the page is fetched afresh.
			mainView.clearCache(true);
			mainView.setWebChromeClient(SoquAdWebChromeClient);
			mainView.setDownloadListener(new SoquDownloadListenr());
			rootLayout.addView(mainView);
		}

	}

	/**
	 * Hides the on-screen zoom buttons while pinch zoom stays enabled. From Honeycomb it calls
	 * WebSettings.setDisplayZoomControls(false) by reflection; on older releases it puts a
	 * ZoomButtonsController with hidden controls into WebView's private mZoomButtonsController
	 * field. Every failure is swallowed, so the buttons simply remain visible.
	 */
	public void setZoomControlGone(WebView view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Class classType;
			try {
				classType = WebSettings.class;
				Method method = classType.getMethod("setDisplayZoomControls",
						new Class[] { boolean.class });
				method.invoke(view.getSettings(), new Object[] { false });
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				Field mZoomButtonsController = WebView.class
						.getDeclaredField("mZoomButtonsController");
				mZoomButtonsController.setAccessible(true);
				ZoomButtonsController mzbc = new ZoomButtonsController(view);
				mzbc.getZoomControls().setVisibility(View.GONE);
				try {
					mZoomButtonsController.set(view, mzbc);
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Adds items with ids 0, 1 and 2, matched by onOptionsItemSelected, with icons from the Soqu
	 * asset folder. An item is added before its icon is read, so if back.png is missing the back
	 * item stays without icon and forward and close are never added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuItem back = menu.add(0, 0, 0, "后退");
			back.setIcon(Drawable.createFromStream(getAssets().open(
					"Soqu/back.png"), null));
			MenuItem forward = menu.add(0, 1, 0, "前进");
			forward.setIcon(Drawable.createFromStream(getAssets().open(
					"Soqu/foward.png"), null));
			MenuItem close = menu.add(0, 2, 0, "关闭");
			close.setIcon(Drawable.createFromStream(getAssets().open(
					"Soqu/close.png"), null));
		} catch (IOException e) {
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Id 0 goes back, 1 forward and 2 closes the activity; handled ids return true, anything else
	 * goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			mainView.goBack();
			break;
		case 1:
			mainView.goForward();
			break;
		case 2:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Login page view: zoom allowed with buttons hidden, no scrollbars, geolocation, app cache,
	 * database and DOM storage on, and it starts loading the intent's "lpg" URL as soon as it is
	 * constructed.
	 */
	class SoquAdPage extends SoquLPGWebView {

		@SuppressWarnings("deprecation")
		SoquAdPage(Context context, Intent intent) {
			super(context);
			getSettings().setSupportZoom(true);
			getSettings().setBuiltInZoomControls(true);
			setZoomControlGone(this);
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(false);
			WebSettings ws = getSettings();
			ws.setRenderPriority(WebSettings.RenderPriority.NORMAL);
			ws.setLoadsImagesAutomatically(true);
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(false);
			ws.setSaveFormData(true);
			ws.setSavePassword(false);
			// The cookie setting is process-wide, not limited to this view.
			CookieManager.getInstance().setAcceptCookie(true);
			// HTML5定位
			ws.setGeolocationEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			// 开启应用程序缓存
			ws.setAppCacheEnabled(true);
			// HTML5database support
			ws.setDatabaseEnabled(true);
			// getDir creates the private "database" directory if it does not exist yet.
			String databasePath = context.getDir("database",
					Context.MODE_PRIVATE).getPath();
			ws.setDatabasePath(databasePath);
			// HTML5 DOM Storage support
			getSettings().setDomStorageEnabled(true);
			// The client is set before loadUrl so the first load already reaches onPageFinished
			// and the spinner gets hidden.
			setWebViewClient(new SoquLPGClient());
			loadUrl(intent.getStringExtra("lpg"));
		}

		private class SoquLPGClient extends WebViewClient {

			/**
			 * Hides the spinner and reveals the page; onReceivedError below does the same, so a
			 * failed load still shows the view.
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (mProgressBar != null) {
					if (mProgressBar.isShown()) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				if (mProgressBar != null) {
					if (mProgressBar.isShown()) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Uri tempUri = Uri.parse(url);
					if (tempUri.getScheme().equalsIgnoreCase("soqusdk")) {
						String decodedUrl = URLDecoder.decode(url, "utf-8");
						String action = decodedUrl.substring("soqusdk://".length(),
								decodedUrl.indexOf("?"));
						if (action.equalsIgnoreCase("close")) {
							// Type is the text between the first "?" and the first "=", here
							// "login"; the JSON is everything after that "=", so "=" inside the
							// JSON is kept.
							String type = decodedUrl.substring(decodedUrl.indexOf("?") + 1,
									decodedUrl.indexOf("="));
							if (type.equalsIgnoreCase("login")) {
								String jsonStr = decodedUrl.substring(
										decodedUrl.indexOf("=") + 1, decodedUrl.length());
								// 把登录信息写入缓存
								try {
									// All three keys are read before any save, so if Token, Code
									// or user_id is missing none are stored, yet the raw JSON is
									// still returned below.
									JSONObject json = new JSONObject(jsonStr);
									String token = json.getString("Token");
									String code = json.getString("Code");
									String user_id = json.getString("user_id");
									SoquPreferences.getInstance().saveStringValue("token", token);	
									SoquPreferences.getInstance().saveStringValue("code", code);	
									SoquPreferences.getInstance().saveStringValue("user_id", user_id);	
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Returns the raw JSON under Extra_Login whether or not it parsed.
								setResult(RESULT_OK,
										new Intent().putExtra(
												"Extra_Login",
												jsonStr));
								finish();
							} else if (type.equalsIgnoreCase("pay")) {
								String jsonStr = decodedUrl.substring(
										decodedUrl.indexOf("=") + 1, decodedUrl.length());
								// Payment data is passed back unparsed under Extra_Recharge.
								setResult(RESULT_OK, new Intent().putExtra(
										"Extra_Recharge", jsonStr));
								finish();
							} else {finish();}
						}
						// Every soqusdk link is consumed here, even non-close actions, so the view
						// never navigates to it.
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	/**
	 * Handles downloads started by the page: through DownloadManager when available, otherwise by
	 * handing the URL to a browser.
	 */
	final class SoquDownloadListenr implements DownloadListener {

		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			// DownloadManager needs Gingerbread or later and a mounted external storage for the
			// public Downloads folder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					&& Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
				// The query is dropped only to build the file name; the request itself still uses
				// the full URL in uri.
				if (url.indexOf("?") > 0) {
					url = url.substring(0, url.indexOf("?"));
				}
				File file = new File(url);
				// download using Download Manager service
				// xcurrently, only Gingerbread(2.3) above support it
				@SuppressWarnings("static-access")
				DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

				DownloadManager.Request request = new DownloadManager.Request(
						uri);
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, file.getName());
				// download over wifi or mobile network
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				request.setAllowedOverRoaming(true);
				// Every download is labelled as an APK, whatever mimetype the page reported.
				request.setMimeType("application/vnd.android.package-archive");
				long id = downloadManager.enqueue(request);
				// The id is recorded with SoquManager, and the toast shown, only for a positive
				// enqueue id.
				if (id > 0) {
					SoquManager.getInstance().addDownlaodId(id);
					Toast.makeText(SoquActivity.this, "开始下载...",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Tries the stock browser activity by class name first; if it does not resolve,
				// any ACTION_VIEW handler is used, and having none is ignored.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");

				PackageManager pm = getPackageManager();
				ResolveInfo info = pm.resolveActivity(intent, 0);
				if (info != null) {
					startActivity(intent);
				} else {
					// 取出默认浏览器
					intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
					}
				}
			}
		}

	}

}
