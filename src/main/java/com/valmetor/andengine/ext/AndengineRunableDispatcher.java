/*
 * Adapts RunnableDispatcher to an Engine, so each posted Runnable is queued to run on the engine's
 * update thread instead of on the caller's thread.
 */
package com.valmetor.andengine.ext;

import org.anddev.andengine.engine.Engine;

public class AndengineRunableDispatcher implements RunnableDispatcher {

	private Engine mEngine = null;

	public AndengineRunableDispatcher(Engine e) {
		mEngine = e;
	}

	@Override
	public void post(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
