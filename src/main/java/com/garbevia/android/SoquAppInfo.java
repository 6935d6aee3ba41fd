/*
 * Caches app identity and directory paths in static fields for the rest of the code. initSoquInfo
 * must run before anything reads them; it fills them once, and later calls return true at once
 * even with a different context.
 */
package com.garbevia.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SoquAppInfo {
	public static String publisherID = "";
	public static String packageName = "";	
	public static String appName = "";
	public static int appVersion = 0;
	public static String appVersionName = "";
	public static String packageCacheDir = null;
	public static String packageDataDir = null;
	public static long activeTime = 0;
	
	private static boolean isInited = false;	
	public static Context appContext = null;
	
	/**
	 * Package lookup failures are swallowed, leaving the defaults empty string and 0, yet the
	 * cache and files dirs are still read and the flag still set, so a failed lookup is never
	 * retried.
	 */
	public static final boolean initSoquInfo(Context context) {
		if(isInited) {
			return isInited;
		}
		// Keeps the application context rather than the caller's, so a passed activity is not held
		// here.
		SoquAppInfo.appContext = context.getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		try {
			packageName = context.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			appVersion = packageInfo.versionCode;
			appVersionName = packageInfo.versionName;
			appName = context.getApplicationInfo().loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		packageCacheDir = context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();
		isInited = true;
		return isInited;
	}
}
