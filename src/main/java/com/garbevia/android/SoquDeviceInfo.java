/*
 * Fills two static strings once from a Context: deviceID from the Wi-Fi MAC address and androidID
 * from Settings.Secure. Each stays empty when its value is unavailable.
 */
package com.garbevia.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

//设备信息
public final class SoquDeviceInfo {
	public static String deviceID = "";
	public static String androidID = "";

	public static void initSoquDeviceInfo(Context context) {
		// A missing Wi-Fi permission throws SecurityException, which is swallowed so that the
		// Android ID is still read.
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null)
				deviceID = info.getMacAddress();
		} catch (SecurityException e) {
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null)
			androidID = id;
	}
}
