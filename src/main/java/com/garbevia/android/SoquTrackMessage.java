/*
 * A network message of type 3 that sends a saved track URL as an HTTP GET. The URL is read from
 * the file at trackPath each time a request is built, so a retry resends the same saved text.
 */
package com.garbevia.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

//追踪消息
public class SoquTrackMessage extends SoquMessage {
    public String trackPath;

    public SoquTrackMessage() {
        this.messageType = 3;
    }

    @Override
    public HttpRequestBase createHttpRequest() {
        File trackFile = new File(this.trackPath);
        // The whole file content is used as the request URL.
        String trackText = SoquFileUtility.readStringFromFile(trackFile);

        HttpGet httpGet = new HttpGet(trackText);
        httpGet.setHeader("Connection", "close");
        return httpGet;
    }

    @Override
    public Runnable createMessageRunnable() {
        // SoquTrackRunnable executes the request and reports back through callback.
        return new SoquTrackRunnable(this);
    }
}
