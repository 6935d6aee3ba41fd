/*
 * Wraps an AndSocket and takes its input and output streams once, at construction; receive, send,
 * close and isClosed all work through that socket.
 */
package com.valmetor.socketclient;

import com.valmetor.andengine.ext.AndLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Connection {
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private AndSocket mSocket;

	public Connection(AndSocket socket) {
		mSocket = socket;
		mInputStream = mSocket.getInputStream();
		mOutputStream = mSocket.getOutputStream();
	}
	
	/**
	 * Returns the count from one read, or -1 on end of stream or after a caught and printed
	 * IOException; Receiver treats any negative count as the end of the session.
	 */
	int receive(byte[] buffer){
		int bufferCount = -1;
		
		try {
			AndLog.d("Connection receiver"," 进入mInputStream ");
			long time_B = System.currentTimeMillis() ;
			bufferCount = mInputStream.read(buffer);
			long time_E = System.currentTimeMillis() ;
			AndLog.d("ConfigTableFacade","读取数据流时间:"+String.valueOf((time_E-time_B)));
			AndLog.d("Connection receiver" ," 读完流 ") ;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bufferCount;
	}

	void send(byte[] b) throws IOException {
			mOutputStream.write(b);
	}

	void close() {
		mSocket.close();
	}
	
	boolean isClosed(){
		return mSocket.isClosed();
	}
}
