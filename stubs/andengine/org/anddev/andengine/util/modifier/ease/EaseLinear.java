// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.util.modifier.ease;

public class EaseLinear implements IEaseFunction {
	private static EaseLinear INSTANCE;

	private EaseLinear() {
	}

	public static EaseLinear getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseLinear();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float secondsElapsed, final float duration) {
		// Zero duration gives 1; AndEngine divides unchecked.
		return duration <= 0 ? 1 : secondsElapsed / duration;
	}
}
