/*
 * Byte result codes for server responses: 0 means success and 1 means failure.
 */
package com.valmetor.game.uc.net;

public class ProtocalConstants {

	/**
	 * 响应正常
	 */
	public final static byte RESPONSE_CODE_OK = 0;

	/**
	 * 响应失败
	 */
	public final static byte RESPONSE_CODE_FAILED = 1;
}
