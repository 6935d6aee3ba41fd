/*
 * Runs or queues tasks; DEFAULT runs each task at once on the calling thread.
 */
package com.valmetor.socketclient;

public interface RunnableDispatcher {
	public void post(Runnable r);
    public static final RunnableDispatcher DEFAULT = new RunnableDispatcher() {
    	public void post(Runnable r) {
    		r.run();
    	}
    };
}
