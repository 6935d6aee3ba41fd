// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseModifier;

/** Repeats its modifier loopCount times, or forever (LOOP_CONTINUOUS). */
public class LoopEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	public static final int LOOP_CONTINUOUS = -1;

	private final IEntityModifier mModifier;
	private final int mLoopCount;
	private int mLoop;

	public LoopEntityModifier(final IEntityModifier entityModifier) {
		this(entityModifier, LOOP_CONTINUOUS);
	}

	public LoopEntityModifier(final IEntityModifier entityModifier, final int loopCount) {
		this(entityModifier, loopCount, null);
	}

	public LoopEntityModifier(final IEntityModifier entityModifier, final int loopCount, final IEntityModifierListener listener) {
		super(listener);
		this.mModifier = entityModifier;
		this.mLoopCount = loopCount;
	}

	@Override
	public float getDuration() {
		return this.mLoopCount == LOOP_CONTINUOUS ? Float.POSITIVE_INFINITY : this.mModifier.getDuration() * this.mLoopCount;
	}

	@Override
	public void reset() {
		super.reset();
		this.mLoop = 0;
		this.mModifier.reset();
	}

	@Override
	public float onUpdate(final float secondsElapsed, final IEntity item) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.onModifierStarted(item);
			if (this.mLoopCount == 0) {
				this.onModifierFinished(item);
				return 0;
			}
		}
		float used = 0;
		while (true) {
			final float step = this.mModifier.onUpdate(secondsElapsed - used, item);
			used += step;
			if (!this.mModifier.isFinished()) {
				break;
			}
			this.mLoop++;
			if (this.mLoopCount != LOOP_CONTINUOUS && this.mLoop >= this.mLoopCount) {
				this.onModifierFinished(item);
				break;
			}
			this.mModifier.reset();
			if (step <= 0 || used >= secondsElapsed) {
				break;
			}
		}
		return used;
	}
}
