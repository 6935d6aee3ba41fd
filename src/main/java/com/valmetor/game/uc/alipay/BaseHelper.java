/*
 * log sends a tagged debug line through AndLog.d.
 */
package com.valmetor.game.uc.alipay;

import com.valmetor.andengine.ext.AndLog;

/**
 * 支付宝安全支付的公用方法
 */
public class BaseHelper {
	public static void log(String tag, String msg) {
		AndLog.d(tag, msg);
	}
}
