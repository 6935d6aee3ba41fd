// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends DurationEntityModifier {
	private final float mFromX;
	private final float mToX;
	private final float mFromY;
	private final float mToY;

	public MoveModifier(final float duration, final float fromX, final float toX, final float fromY, final float toY) {
		this(duration, fromX, toX, fromY, toY, null, null);
	}

	public MoveModifier(final float duration, final float fromX, final float toX, final float fromY, final float toY, final IEntityModifierListener listener) {
		this(duration, fromX, toX, fromY, toY, listener, null);
	}

	public MoveModifier(final float duration, final float fromX, final float toX, final float fromY, final float toY, final IEntityModifierListener listener, final IEaseFunction easeFunction) {
		super(duration, listener, easeFunction);
		this.mFromX = fromX;
		this.mToX = toX;
		this.mFromY = fromY;
		this.mToY = toY;
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		item.setPosition(this.mFromX + (this.mToX - this.mFromX) * percentage, this.mFromY + (this.mToY - this.mFromY) * percentage);
	}
}
