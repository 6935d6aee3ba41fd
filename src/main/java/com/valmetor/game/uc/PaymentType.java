package com.valmetor.game.uc;

/**
 * <pre>
 * 类用途:Representing payment type
 * </pre>
 */

public enum  PaymentType{
	/**
	 * Constant names are lower case, so name() returns "gold" or "money".
	 */
	gold,//for gold
	money//for money
}
