/*
 * Holds the fixed values used to build carrier billing text messages: the portal endpoints and IP,
 * the content-provider identifiers, and the fixed fields that SMSMain joins into the message body.
 */
package com.valmetor.game.uc.cmcc.sms;

import com.valmetor.game.uc.GameConfigs;

public class SMSConst {
	public static final String SMS_USERID_URL = "http://203.0.113.10:9566/gamePortal/receiveUserinfoTS.jsp";
	public static final String SMS_INFO_URL = "http://203.0.113.10:9566/gamePortal/receiverSMSTS.jsp";
	
	public static final String SMS_IP = "203.0.113.10";
	
	public static final String MORE_GAME_URL = "http://game.10086.cn/";

	public static final String CPID = "YOUR_CPID";
	public static final String CPSERVICEID = "YOUR_CPSERVICEID";
	public static final String CHANNEL_ID = "01";
	/**
	 * Not final, unlike the fields around it, so it can be changed at run time; CPPARAM below has
	 * already read it by then.
	 */
	public static String SERVER_ID = "00";
	public static final String FID = "1000";
	
	public static final String FREETYPE = "12";
	public static final String CONSUMECODE = "000060405019";
	public static final String PACKAGEID = "000000000000";
	public static final String CPSIGN = "000000";
	/**
	 * Built once, when the class is first loaded. Example: user id "42" gives "42" + "01" + "00" +
	 * "1000" = "4201001000".
	 */
	public static final String CPPARAM = GameConfigs.getUserId() + CHANNEL_ID + SERVER_ID
			+ FID;
}
