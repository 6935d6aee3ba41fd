// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Moves the entity by (x, y) from wherever it is, spread over the duration. */
public class MoveByModifier extends DurationEntityModifier {
	private final float mX;
	private final float mY;
	private float mLastPercentage;

	public MoveByModifier(final float duration, final float x, final float y) {
		this(duration, x, y, null);
	}

	public MoveByModifier(final float duration, final float x, final float y, final IEntityModifierListener listener) {
		super(duration, listener, null);
		this.mX = x;
		this.mY = y;
	}

	@Override
	protected void onStart(final IEntity item) {
		this.mLastPercentage = 0;
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		final float delta = percentage - this.mLastPercentage;
		this.mLastPercentage = percentage;
		if (delta != 0) {
			item.setPosition(item.getX() + this.mX * delta, item.getY() + this.mY * delta);
		}
	}
}
