// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine.handler.timer;

public interface ITimerCallback {
	public void onTimePassed(TimerHandler timerHandler);
}
