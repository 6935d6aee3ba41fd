/*
 * Returned by MessageHandler.handleRequest; Receiver sends each request in getRequests after the
 * response and skips a null list.
 */
package com.valmetor.socketclient;

import com.valmetor.socketclient.message.Request;

import java.util.List;

public class PendingRequests {
	public void addRequest(Request request) {

	}

	public List<Request> getRequests() {
		return null;
	}
}
