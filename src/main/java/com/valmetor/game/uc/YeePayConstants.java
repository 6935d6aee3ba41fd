/*
 * Holds the string keys used to pass payment request and result fields between screens, together
 * with the merchant number and key, an interface path and a request code, all as static members
 * shared across the app. PRODUCT_ORDER and ORDER_TIME are the only non-final fields, so any code
 * can overwrite them and every reader sees the latest write.
 */
package com.valmetor.game.uc;

public class YeePayConstants {
	// 易宝支付接口的请求ID
	public static final String INTENT_REQUEST_ID = "requestId";
	
	// 易宝支付返回码
	public static final String INTENT_RETURN_CODE = "returnCode";
	
	// 易宝支付金额
	public static final String INTENT_AMOUNT = "amount";
	
	// 易宝支付返回错误消息
	public static final String INTENT_ERR_MSG = "errMsg";
	
	// 易宝支付客户号
	public static final String INTENT_CUSTOMER_NUMBER = "customerNumber";
	
	// 应用ID
	public static final String INTENT_APP_ID = "appId";
	
	// 支付方式
	public static final String INTENT_CHANNEL = "channel";
	
	// 商品名称
	public static final String INTENT_PRODUCT_NAME = "productName";
	
	// 商品描述 
	public static final String INTENT_PRODUCT_DESC = "productDesc";
	
	// 请求时间
	public static final String INTENT_TIME = "time";
	
	// hmac
	public static final String INTENT_HMAC = "hmac";
	
	// 商户密钥
	public static final String CUSTOMERKEY = "YOUR_CUSTOMER_KEY";
	
	//接口路径
	public static final String YeePayPath  ="lrsgtradenoquery";

	public static final int PAY_REQUEST_CODE = 200;
	
	//商户订单号
	public static String PRODUCT_ORDER = "";
	
	/**
	 * Mutable like PRODUCT_ORDER; it stays empty until some caller assigns it.
	 */
	public static String ORDER_TIME = "";
	
	//商户编号
	public static final String CUSTOMERNUMBER = "YOUR_CUSTOMER_NUMBER";
}
