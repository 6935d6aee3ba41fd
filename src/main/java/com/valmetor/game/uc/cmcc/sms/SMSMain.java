/*
 * Sends one billing text message for a purchase code. Each call builds the body from SMSConst
 * fields and the current user id, and hands it to the platform SmsManager unless GameContext
 * already marks a send as successful.
 */
package com.valmetor.game.uc.cmcc.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;

public class SMSMain {
	static String address="106588992";
	static String content="";
	public static void sendSMS(String consumeCode){
		// Built again on every call, not taken from SMSConst.CPPARAM, so the current user id and
		// any new SERVER_ID are used.
		String CPPARAM = GameConfigs.getUserId() + SMSConst.CHANNEL_ID + SMSConst.SERVER_ID
				+ SMSConst.FID;
		// The field order is fixed: free type, CP id, service id, consume code, FID, package id,
		// sign, then the user parameter.
		content = SMSConst.FREETYPE+SMSConst.CPID+SMSConst.CPSERVICEID+consumeCode+SMSConst.FID
				+SMSConst.PACKAGEID+SMSConst.CPSIGN+CPPARAM;
		try{
			// Nothing is sent while the flag is already set.
			if(!GameContext.isSendSMSSuccess){
				SmsManager smsManager = SmsManager.getDefault();
				Intent itSend = new Intent(Intent.ACTION_SENDTO);
				Intent itDeliver = new Intent("SMS_DELIVERED_ACTION");
				// The send-result broadcast goes through this PendingIntent; no delivery intent is
				// passed to sendTextMessage.
				PendingIntent mSendPI = PendingIntent.getBroadcast(GameContext.mContext, 0, itSend, 0);
				smsManager.sendTextMessage(address, null, content, mSendPI, null);
				AndLog.d("SMS", "content+"+content);
			}
		}catch(Exception e){
			
		}
		
	}
}
