/*
 * Wraps one socket-client session for the game. The constructor sends the library's Tracer output
 * to AndLog. connect opens a session to the server IP and TCP port held in GameContext.
 * sendRequest passes requests on only while that session is open. Responses go to
 * LRSGMessageHandler, callbacks are posted to the engine's runnable dispatcher, and outgoing work
 * runs on a SendingThread. Call connect before sendRequest, or NotConnectedException is thrown.
 */
package com.valmetor.game.uc.net;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.socketclient.ITracer;
import com.valmetor.socketclient.RunnableDispatcher;
import com.valmetor.socketclient.Session;
import com.valmetor.socketclient.Tracer;
import com.valmetor.socketclient.andclient.AndClient;
import com.valmetor.socketclient.andclient.InternetConnector;
import com.valmetor.socketclient.message.Request;

public class LRSGClient {

	public static final class NotConnectedException extends Exception {
	}

	private static final String IP = "gameserver.example";
	private static final int PORT = Integer.parseInt("10415");

	private AndClient mClient = new AndClient();
	private Session mSession;

	public LRSGClient() {
		// Runs on every construction; any trace level other than the four checked below is dropped
		// without logging.
		Tracer.initilize(new ITracer() {
			@Override
			public void trace(String className, Tracer.Level info, String message, Throwable ex) {
				if (info == Tracer.Level.info) {
					AndLog.i(className, message, ex);
				} else if (info == Tracer.Level.debug) {
					AndLog.d(className, message, ex);
				} else if (info == Tracer.Level.warn) {
					AndLog.w(className, message, ex);
				} else if (info == Tracer.Level.error) {
					AndLog.e(className, message, ex);
				}
			}
		});
	}

	public boolean connect() {
		// Each call builds a new SendingThread, and its constructor starts another thread.
		mSession = mClient.conncet(new InternetConnector(GameContext.mGamePlatformInfo.serverinfo.serverip,
				 GameContext.mGamePlatformInfo.serverinfo.tcp_port), new LRSGMessageHandler(),new RunnableDispatcher() {
			@Override
			public void post(Runnable runnable) {
				GameContext.getEngineRunnableDispatcher().post(runnable);
			}
		},new SendingThread());
		// A null session from conncet means no connection was made, so isConnected stays false.
		return mSession != null;
	}

	public void sendRequest(Request request) throws NotConnectedException {
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		mSession.sendRequest(request);
	}

	public boolean isConnected() {
		return mSession != null && !mSession.isClosed();
	}

	/**
	 * Closes the session but keeps the reference, so isConnected turns false through isClosed and
	 * not through a null check; does nothing if connect never ran.
	 */
	public void disConnect() {
		if (mSession != null) {
			mSession.close();
		}
	}

}
