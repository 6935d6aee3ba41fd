/*
 * Opens a client session. A pluggable Connector supplies a connected socket, and conncet wraps it
 * in a Connection and registers it with the shared SessionManager, together with the handler and
 * the two dispatchers.
 */
package com.valmetor.socketclient.andclient;

import com.valmetor.socketclient.AndSocket;
import com.valmetor.socketclient.Connection;
import com.valmetor.socketclient.MessageHandler;
import com.valmetor.socketclient.RunnableDispatcher;
import com.valmetor.socketclient.Session;
import com.valmetor.socketclient.SessionManager;
import com.valmetor.socketclient.Tracer;

public class AndClient {
	private static final Tracer mTrace = new Tracer("AndClient");

	public interface Connector {
		public AndSocket connect();
	}

	/**
	 * Returns null, after logging, when the connector yields no socket; otherwise returns the
	 * session that SessionManager creates.
	 */
	public Session conncet(Connector connector, MessageHandler sessionHandler, RunnableDispatcher mWorkThread, RunnableDispatcher mSendThread) {
		Session session = null;
		AndSocket socket = connector.connect();
		if (socket != null) {
			Connection conn = new Connection(socket);
			session = SessionManager.getInstance().createSession(conn, sessionHandler, mWorkThread, mSendThread);
		} else {
			mTrace.debug("connection failed!");
		}
		return session;
	}

}
