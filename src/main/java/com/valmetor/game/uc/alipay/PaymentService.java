/*
 * Holds the merchant settings for an Alipay payment and builds its order string. ResultChecker
 * reads ALIPAY_PUBLIC_KEY from here to check a result's signature.
 */
package com.valmetor.game.uc.alipay;

/**
 * 订单信息. 合作者身份(partner)、收款账号(seller)和支付宝公钥属于项目缺失的 PartnerConfig, 这里为空:
 * checkInfo 因此返回 false.
 */
public class PaymentService {
	static final String PARTNER = "";
	static final String SELLER = "";
	static final String ALIPAY_PUBLIC_KEY = "";

	public static boolean checkInfo() {
		return PARTNER.length() > 0 && SELLER.length() > 0 && ALIPAY_PUBLIC_KEY.length() > 0;
	}

	/**
	 * Each value is put between double quotes without escaping, and the pairs are joined by &.
	 * productName fills both subject and body, and total_fee takes amountRMB exactly as the caller
	 * wrote it.
	 */
	public static String getOrderInfo(String productName, String amountRMB, String orderId) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderId).append("\"");
		sb.append("&subject=\"").append(productName).append("\"");
		sb.append("&body=\"").append(productName).append("\"");
		sb.append("&total_fee=\"").append(amountRMB).append("\"");
		return sb.toString();
	}
}
