/*
 * Connector that opens a TCP socket to a fixed host and port with a 6-second connect timeout,
 * turns off Nagle and sets 64 KiB buffers, then hands the socket to AndClient wrapped as an
 * InternetSocket.
 */
package com.valmetor.socketclient.andclient;

import com.valmetor.socketclient.AndSocket;
import com.valmetor.socketclient.Tracer;
import com.valmetor.socketclient.socket.InternetSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class InternetConnector implements AndClient.Connector {
	private final static Tracer mTracer = new Tracer("InternetConnector");
	private String mHost;
	private int mPort;
	private Socket mSocket;

	public InternetConnector(String host, int port) {
		mHost = host;
		mPort = port;
	}

	@Override
	public AndSocket connect() {
		// Stays null on any IOException, including a connect timeout or an unresolved host, so
		// callers see failure only as a null return.
		AndSocket aSocket = null;
		mSocket = new Socket();
		SocketAddress remoteAddr;
		try {
			mTracer.debug("Connect to " + mHost + ":" + mPort);
			remoteAddr = new InetSocketAddress(mHost, mPort);
			mSocket.connect(remoteAddr, 6000);
			mSocket.setTcpNoDelay(true);
			mSocket.setSendBufferSize(65536);
			mSocket.setReceiveBufferSize(65536);

			aSocket = new InternetSocket(mSocket);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return aSocket;
	}

}
