/*
 * pay picks one of two log lines by whether the secure pay service is installed, then returns
 * false in both cases.
 */
package com.valmetor.game.uc.alipay;

import android.content.Context;
import android.os.Handler;

/**
 * 调用支付宝安全支付服务. 服务的接口不在本项目中: pay 不发起交易, 返回 false, 不发结果消息.
 */
public class MobileSecurePayer {
	public boolean pay(String orderInfo, Handler callback, int what, Context context) {
		// The installed check reuses MobileSecurePayHelper.isInstalled, so no toast is shown here.
		if (MobileSecurePayHelper.isInstalled(context))
			BaseHelper.log("MobileSecurePayer", "secure pay service interface unavailable, payment not made");
		else
			BaseHelper.log("MobileSecurePayer", "secure pay service not installed, payment not made");
		return false;
	}
}
