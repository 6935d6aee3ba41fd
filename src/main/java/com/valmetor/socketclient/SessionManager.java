/*
 * A single instance, built when the class loads, hands out sessions. createSession passes its four
 * arguments straight to the Session constructor and keeps no reference to what it returns.
 */
package com.valmetor.socketclient;

/**
 * Builds sessions, which start their receiver threads at once.
 */
public class SessionManager {
	private static final SessionManager sInstance = new SessionManager();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return sInstance;
	}

	public Session createSession(Connection connection, MessageHandler messageHandler, RunnableDispatcher workThread, RunnableDispatcher sendThread) {
		return new Session(connection, messageHandler, workThread, sendThread);
	}
}
