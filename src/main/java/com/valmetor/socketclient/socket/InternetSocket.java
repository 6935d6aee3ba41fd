/*
 * Adapts a java.net.Socket to the AndSocket interface. The stream getters log an IOException and
 * return null instead of throwing, so callers must check for null. close shuts down input, then
 * output, then closes, stopping at the first IOException after logging it.
 */
package com.valmetor.socketclient.socket;

import com.valmetor.socketclient.AndSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Internet network socket
 */
public class InternetSocket implements AndSocket {

    private final Socket mSocket;

    public InternetSocket(Socket socket) {
        mSocket = socket;
    }

    @Override
    public InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            inputStream = mSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        OutputStream outputStream = null;
        try {
            outputStream = mSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    @Override
    public void close() {
        try {
            mSocket.shutdownInput();
            mSocket.shutdownOutput();
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isClosed() {
        // Reflects only a local close; it stays false when the peer has disconnected.
        return mSocket.isClosed();
    }

}
