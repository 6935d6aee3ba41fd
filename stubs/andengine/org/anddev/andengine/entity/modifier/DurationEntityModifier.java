// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseModifier;
import org.anddev.andengine.util.modifier.ease.EaseLinear;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * A modifier that runs for a fixed duration: on its first update it calls its start listeners and
 * sets the start value; each update sets the value for the eased progress; at the end it sets the
 * end value and calls its finish listeners.
 */
public abstract class DurationEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	protected final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;

	protected DurationEntityModifier(final float duration, final IEntityModifierListener listener, final IEaseFunction easeFunction) {
		super(listener);
		this.mDuration = duration;
		this.mEaseFunction = easeFunction != null ? easeFunction : EaseLinear.getInstance();
	}

	@Override
	public float getDuration() {
		return this.mDuration;
	}

	@Override
	public void reset() {
		super.reset();
		this.mSecondsElapsed = 0;
	}

	@Override
	public float onUpdate(final float secondsElapsed, final IEntity item) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.onStart(item);
			this.onSetValues(item, 0);
			this.onModifierStarted(item);
		}
		final float used = Math.max(0, Math.min(secondsElapsed, this.mDuration - this.mSecondsElapsed));
		this.mSecondsElapsed += used;
		if (this.mSecondsElapsed >= this.mDuration) {
			this.mSecondsElapsed = this.mDuration;
			this.onSetValues(item, this.mDuration <= 0 ? 1 : this.mEaseFunction.getPercentage(this.mDuration, this.mDuration));
			this.onModifierFinished(item);
		} else {
			this.onSetValues(item, this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration));
		}
		return used;
	}

	/** Called once before the first value is set (e.g. to set a centre). */
	protected void onStart(final IEntity item) {
	}

	/** Sets the entity to the state at the given progress (0 = start, 1 = end). */
	protected abstract void onSetValues(IEntity item, float percentage);
}
