/*
 * Calls synchrodataToServer(false, false) once accumulated frame time exceeds 600 seconds. It then
 * restarts from zero and drops any overshoot.
 */
package com.valmetor.game.uc.updateHandler;

import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * 定时向服务器同步数据
 */
public class SynchrodataUpdateHandler implements IUpdateHandler {

	private float mTime;

	@Override
	public void onUpdate(float pSecondsElapsed) {
		mTime += pSecondsElapsed;
		if (mTime > 600) {
			GameContext.mLrsgProcedure.synchrodataToServer(false, false);
			mTime = 0;
		}
	}

	@Override
	public void reset() {
		
	}
	
}
