/*
 * Base type for messages run by SoquNetModule. Each instance gets a random UUID, which becomes its
 * key in the map of running work, and an empty result Bundle. messageType picks the queue the
 * message joins. Subclasses override the two factory methods, which return null here.
 */
package com.garbevia.android;

import android.os.Bundle;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 处理各种种类的message
 *
 * @hide
 */
public abstract class SoquMessage implements ISoquMessage {

    /**
     * Queue keys in SoquNetModule. REQ messages are scheduled first with the larger limit, then
     * TRACK. SUSPEND messages are queued but never started.
     */
    static final int HTTP_SUSPEND_MESSAGE = 0;
    static final int HTTP_REQ_MESSAGE = 1;
    static final int HTTP_TRACK_MESSAGE = 3;

    /**
     * Package-private and defaults to 0, the suspend type, unless a subclass sets it.
     */
    int messageType;
    public UUID messageUUID;
    public Bundle result;
    public ISoquMessageCallback callback;

    /**
     * 默认构造
     */
    protected SoquMessage() {
        messageUUID = UUID.randomUUID();
        result = new Bundle();
    }

    /**
     * 主要析构result
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.result.clear();
    }

    @Override
    public HttpRequestBase createHttpRequest() throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        return null;
    }

    @Override
    public Runnable createMessageRunnable() {
        return null;
    }
}
