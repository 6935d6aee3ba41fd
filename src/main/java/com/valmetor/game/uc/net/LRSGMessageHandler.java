/*
 * Answers each request and response pair with a fresh, empty PendingRequests, without reading
 * either argument.
 */
package com.valmetor.game.uc.net;

import com.valmetor.socketclient.MessageHandler;
import com.valmetor.socketclient.PendingRequests;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

/**
 * 消息处理
 */
public class LRSGMessageHandler implements MessageHandler {

	/**
	 * 收到某个请求对应的响应的处理
	 * @param req
	 * @param resp
	 * @return 空的待处理请求
	 */
	@Override
	public PendingRequests handleRequest(Request req, Response resp) {
		return new PendingRequests();
	}

}
