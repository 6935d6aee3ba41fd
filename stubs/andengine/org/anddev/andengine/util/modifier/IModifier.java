// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	/** Starts over: not started, nothing elapsed, not finished. */
	public void reset();

	public boolean isFinished();

	public float getDuration();

	/** Advances by up to secondsElapsed and returns the seconds actually used. */
	public float onUpdate(float secondsElapsed, T item);

	public void addModifierListener(IModifierListener<T> modifierListener);

	public static interface IModifierListener<T> {
		public void onModifierStarted(IModifier<T> modifier, T item);

		public void onModifierFinished(IModifier<T> modifier, T item);
	}
}
