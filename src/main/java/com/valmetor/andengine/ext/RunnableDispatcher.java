/*
 * Abstracts where a Runnable executes; DEFAULT runs it immediately on the caller's thread.
 */
package com.valmetor.andengine.ext;

public interface RunnableDispatcher {
	/**
	 * 执行该Runnable。
	 * 
	 * @param pRunnable
	 *            需要执行的Runnable.
	 */
	public void post(Runnable pRunnable);

	public static RunnableDispatcher DEFAULT = new RunnableDispatcher() {
		public void post(Runnable pRunnable) {
			pRunnable.run();
		}
	};

}
