/*
 * Integer codes that tell actions and events apart, grouped by range: 0 for SDK init, the 1000s
 * for ad and landing-page requests, the 2000s for tracking, the 3000s for configuration and 4000
 * for token checks. SoquCheckTokenSlot uses Check_Token_Action as its message code.
 */
package com.garbevia.android;

public class SoquCode {

	/**
	 * Template request code sits in the ad range, after the resource codes 1013 and 1014.
	 */
	public static final int Request_Template_Action = 1015;//模板请求
	//sdk初始化
	public static final int Soqu_SDK_Init = 0;
	//请求config的code
	public static final int Configure_Get_Action = 3000;
	public static final int Configure_Domain_Get_Action = 3001;
	
	//请求广告的code
	public static final int ADView_AD_Request_Finish = 1000;
	public static final int ADView_AD_Request_Error = 1001;
	public static final int ADView_LPG_Request_Finish = 1002;
	public static final int ADView_LPG_Request_Error = 1003;
	public static final int ADView_Refresh_Task = 1004;
	
	public static final int Request_AD_Action = 1005;
	public static final int Request_LPG_Cache_Action = 1006;
	public static final int Cancel_AD_Action = 1007;
	
	public static final int Request_AD_Res_Action = 1013;

	public static final int Reeuest_LPG_Res_Action = 1014;
	
	
	//track通用code
	public static final int Track_Init_Action = 2000;
	public static final int Track_System_Action = 2001;
	public static final int Track_Activation_Action = 2002;
	public static final int Track_CreateCharacter_Action = 2003;
	public static final int Track_LoginServer_Action = 2004;
	
	//检查token
	public static final int Check_Token_Action = 4000;
}
