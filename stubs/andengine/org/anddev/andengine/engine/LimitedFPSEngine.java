// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine;

import org.anddev.andengine.engine.options.EngineOptions;

/** An engine whose update thread steps at most framesPerSecond times a second. */
public class LimitedFPSEngine extends Engine {
	private final int mFramesPerSecond;

	public LimitedFPSEngine(final EngineOptions engineOptions, final int framesPerSecond) {
		super(engineOptions);
		// Only stored; AndEngine sleeps to hold this rate.
		this.mFramesPerSecond = framesPerSecond;
	}

	@Override
	public int getFramesPerSecond() {
		return this.mFramesPerSecond;
	}
}
