/*
 * Checks that a payment result string carries a valid SHA1-with-RSA signature over its order part.
 * checkSign cuts the signed text and the signature out of the content, and verify tests them
 * against PaymentService.ALIPAY_PUBLIC_KEY.
 */
package com.valmetor.game.uc.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验支付结果的签名(RSA, SHA1). 结果不全或没有支付宝公钥时签名无法验证, 视为验签失败.
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		if (mContent == null)
			return RESULT_CHECK_SIGN_FAILED;
		// end is the last } anywhere in the content. Example:
		// result={a="1"&sign_type="RSA"&sign="XYZ"} gives the signed text a="1" and the signature
		// XYZ. The search for sign=" starts at &sign_type=, and "sign_type=" does not match it.
		int start = mContent.indexOf("result={");
		int end = mContent.lastIndexOf("}");
		if (start < 0 || end < start)
			return RESULT_CHECK_SIGN_FAILED;
		String result = mContent.substring(start + "result={".length(), end);
		int signTypeAt = result.indexOf("&sign_type=");
		int signAt = result.indexOf("sign=\"", signTypeAt < 0 ? 0 : signTypeAt);
		if (signTypeAt < 0 || signAt < 0)
			return RESULT_CHECK_SIGN_FAILED;
		String signed = result.substring(0, signTypeAt);
		String sign = result.substring(signAt + "sign=\"".length());
		if (sign.endsWith("\""))
			sign = sign.substring(0, sign.length() - 1);
		return verify(signed, sign) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}

	/**
	 * An empty key returns false before any crypto work. Any exception while decoding the key or
	 * the signature, building the key or verifying also yields false, so callers never see an
	 * error.
	 */
	private static boolean verify(String content, String sign) {
		if (PaymentService.ALIPAY_PUBLIC_KEY.length() == 0)
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PaymentService.ALIPAY_PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
