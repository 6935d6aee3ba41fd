/*
 * Checks by package name whether the secure pay service is installed. When it is not,
 * detectMobile_sp shows a long toast before returning false.
 */
package com.valmetor.game.uc.alipay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 检测支付宝安全支付服务是否安装; 未安装时提示用户
 */
public class MobileSecurePayHelper {
	static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		boolean installed = isInstalled(mContext);
		if (!installed)
			Toast.makeText(mContext, "未安装支付宝安全支付服务", Toast.LENGTH_LONG).show();
		return installed;
	}

	static boolean isInstalled(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package; flags 0 asks for
			// no extra details.
			context.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
