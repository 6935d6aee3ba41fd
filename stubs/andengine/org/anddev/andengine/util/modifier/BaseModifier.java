// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.util.modifier;

import java.util.ArrayList;

/** Listener bookkeeping and the started/finished state shared by all modifiers. */
public abstract class BaseModifier<T> implements IModifier<T> {
	private final ArrayList<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>(2);
	protected boolean mStarted;
	protected boolean mFinished;

	public BaseModifier() {
	}

	public BaseModifier(final IModifierListener<T> modifierListener) {
		this.addModifierListener(modifierListener);
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mStarted = false;
		this.mFinished = false;
	}

	@Override
	public void addModifierListener(final IModifierListener<T> modifierListener) {
		if (modifierListener != null) {
			this.mModifierListeners.add(modifierListener);
		}
	}

	protected void onModifierStarted(final T item) {
		this.mStarted = true;
		// Listeners are called in the order they were added, from a copy of the list; AndEngine
		// calls them from the last added to the first.
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(this.mModifierListeners)) {
			listener.onModifierStarted(this, item);
		}
	}

	protected void onModifierFinished(final T item) {
		this.mFinished = true;
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(this.mModifierListeners)) {
			listener.onModifierFinished(this, item);
		}
	}
}
