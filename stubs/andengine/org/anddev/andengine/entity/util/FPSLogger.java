// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.util;

import android.util.Log;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/** Logs the update rate about once a second. */
public class FPSLogger implements IUpdateHandler {
	private final float mAverageDuration;
	private float mSecondsElapsed;
	private int mFrames;

	public FPSLogger() {
		this(1);
	}

	public FPSLogger(final float averageDuration) {
		this.mAverageDuration = averageDuration;
	}

	@Override
	public void onUpdate(final float secondsElapsed) {
		this.mSecondsElapsed += secondsElapsed;
		this.mFrames++;
		if (this.mSecondsElapsed > this.mAverageDuration) {
			Log.d("AndEngine", String.format("FPS: %.2f", this.mFrames / this.mSecondsElapsed));
			this.reset();
		}
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mFrames = 0;
	}
}
