// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/** Calls its callback once the given time has passed; with autoReset, every time it passes again. */
public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private float mSecondsPassed;
	private boolean mCallbackTriggered;
	private final boolean mAutoReset;
	private final ITimerCallback mTimerCallback;

	public TimerHandler(final float timerSeconds, final boolean autoReset, final ITimerCallback timerCallback) {
		this.mTimerSeconds = timerSeconds;
		this.mAutoReset = autoReset;
		this.mTimerCallback = timerCallback;
	}

	@Override
	public void onUpdate(final float secondsElapsed) {
		if (this.mAutoReset) {
			this.mSecondsPassed += secondsElapsed;
			while (this.mSecondsPassed >= this.mTimerSeconds) {
				this.mSecondsPassed -= this.mTimerSeconds;
				this.mTimerCallback.onTimePassed(this);
				if (this.mTimerSeconds <= 0) {
					this.mSecondsPassed = 0;
					break;
				}
			}
		} else if (!this.mCallbackTriggered) {
			this.mSecondsPassed += secondsElapsed;
			if (this.mSecondsPassed >= this.mTimerSeconds) {
				this.mCallbackTriggered = true;
				this.mTimerCallback.onTimePassed(this);
			}
		}
	}

	@Override
	public void reset() {
		this.mCallbackTriggered = false;
		this.mSecondsPassed = 0;
	}
}
