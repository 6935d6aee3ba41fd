/*
 * Called for each incoming request with an OK response made ready; the requests it returns are
 * sent after that response.
 */
package com.valmetor.socketclient;

import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

public interface MessageHandler {
	public PendingRequests handleRequest(Request request, Response response);
}
