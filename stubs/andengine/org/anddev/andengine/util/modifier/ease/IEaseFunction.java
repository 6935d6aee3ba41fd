// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Progress in 0..1 (may overshoot) after secondsElapsed of duration. */
	public float getPercentage(float secondsElapsed, float duration);
}
