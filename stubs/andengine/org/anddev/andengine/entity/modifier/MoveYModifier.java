// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class MoveYModifier extends DurationEntityModifier {
	private final float mFromY;
	private final float mToY;

	public MoveYModifier(final float duration, final float fromY, final float toY) {
		this(duration, fromY, toY, null, null);
	}

	public MoveYModifier(final float duration, final float fromY, final float toY, final IEntityModifierListener listener) {
		this(duration, fromY, toY, listener, null);
	}

	public MoveYModifier(final float duration, final float fromY, final float toY, final IEaseFunction easeFunction) {
		this(duration, fromY, toY, null, easeFunction);
	}

	public MoveYModifier(final float duration, final float fromY, final float toY, final IEntityModifierListener listener, final IEaseFunction easeFunction) {
		super(duration, listener, easeFunction);
		this.mFromY = fromY;
		this.mToY = toY;
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		item.setPosition(item.getX(), this.mFromY + (this.mToY - this.mFromY) * percentage);
	}
}
