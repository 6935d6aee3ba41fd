/*
 * Socket abstraction that gives Connection its input and output streams, plus close and closed
 * state.
 */
package com.valmetor.socketclient;

import java.io.InputStream;
import java.io.OutputStream;

public interface AndSocket {
	
	public InputStream getInputStream() ;
	
	public OutputStream getOutputStream();
	
	void close();
	
	public boolean isClosed();

}
