/*
 * Base for work started by SoquNetModule. Subclasses do their request and must finish with
 * super.run, since that is the only place the message's slot is released for the next scheduling
 * round.
 */
package com.garbevia.android;

import org.apache.http.client.HttpClient;

/**
 * @hide 处理runnable的ABC
 */
public abstract class SoquRunnable implements Runnable {

    protected SoquMessage msg;

    protected HttpClient client;

    /**
     * 默认构造
     */
    protected  SoquRunnable(SoquMessage msg) {
        this.msg = msg;
    }

    /**
     * @hide SoquNetModule调用 仅当主动取消消息时调用
     */
    public void destoryRunnable() {
        // client stays null unless a subclass sets it. Shutting down its connection manager stops
        // requests still in flight on it.
        if (null != this.client) {
            this.client.getConnectionManager().shutdown();
        }
    }


    /**
     * Runnable死掉之前调用通知NetModule调度
     */
    @Override
    public void run() {
        SoquNetModule.getInstance().onSoquRunnableFinish(this.msg);
    }

    /**
     * 置msg为空
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.msg = null;
    }
}
