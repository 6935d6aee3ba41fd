/*
 * Opens HTTPS connections for an Apache HttpClient connection in two steps. connectSocket first
 * connects a plain TCP socket using the connection timeout from the HttpParams. It then layers an
 * SSLSocket from the platform default factory over that socket, turns on HTTPS host-name checking
 * and runs the handshake before returning it. isSecure is true only for SSLSockets, so a socket
 * from createSocket counts as insecure until connectSocket has wrapped it.
 */
package com.garbevia.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//https连接: 先连普通socket, 再在其上建立SSL(系统证书, 校验主机名)
class SNSSSLSocketFactory implements SocketFactory {
	private final SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	@Override
	public Socket createSocket() throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException, ConnectTimeoutException {
		if (sock == null)
			sock = createSocket();
		// Binds only when a local address or a positive port is given; a negative port becomes 0,
		// which lets the system pick one.
		if (localAddress != null || localPort > 0)
			sock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		try {
			sock.connect(new InetSocketAddress(host, port), connTimeout);
		} catch (SocketTimeoutException e) {
			// A connect timeout is reported as HttpClient's ConnectTimeoutException.
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		sock.setSoTimeout(soTimeout);
		// The true flag means closing the SSL socket also closes the plain socket beneath it.
		SSLSocket sslSock = (SSLSocket) sslFactory.createSocket(sock, host, port, true);
		SSLParameters sslParams = sslSock.getSSLParameters();
		// Makes the handshake check that the server certificate matches host.
		sslParams.setEndpointIdentificationAlgorithm("HTTPS");
		sslSock.setSSLParameters(sslParams);
		// Handshaking here makes certificate or host-name failures throw from connectSocket rather
		// than on the first read.
		sslSock.startHandshake();
		return sslSock;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		if (sock == null)
			throw new IllegalArgumentException("Socket may not be null");
		return sock instanceof SSLSocket;
	}
}
