/*
 * Contract for a queued message: it supplies a Runnable to execute and builds its HTTP request,
 * which may throw I/O, algorithm-lookup or key exceptions.
 */
package com.garbevia.android;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.methods.HttpRequestBase;

public interface ISoquMessage {
	public Runnable createMessageRunnable();
	public HttpRequestBase createHttpRequest() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException;
}
