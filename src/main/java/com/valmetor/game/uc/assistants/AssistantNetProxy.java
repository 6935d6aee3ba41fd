/*
 * Sends assistant requests to the game server. Each static method builds a request for its
 * command, sets field 10 to 12 for gold payment or 13 otherwise, attaches the caller's callback
 * and sends it, leaving NotConnectedException to the caller.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.PaymentType;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.Request;

public class AssistantNetProxy {
	static void upgradeAssistant(long assiID, PaymentType pay, Request.Callback callback) throws LRSGClient.NotConnectedException {
		Request request = RequestFactory.createRequest(CommandID.upgrade_assistant);
		request.addField(new Field((byte) 10, pay == PaymentType.gold ? (byte) 12 : (byte) 13));
		request.Callback = callback;
		GameContext.getClient().sendRequest(request);
	}
	
	/**
	 * Random extraction takes no assistant id; the payment type alone selects the field value.
	 */
	static void extractAssistant(PaymentType pay, Request.Callback callback) throws LRSGClient.NotConnectedException {
		Request request = RequestFactory.createRequest(CommandID.assistants_random_extract);
		request.addField(new Field((byte) 10, pay == PaymentType.gold ? (byte) 12 : (byte) 13));
		request.Callback = callback;
		GameContext.getClient().sendRequest(request);
	}
}
