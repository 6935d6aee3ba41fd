// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends DurationEntityModifier {
	private final float mFromX;
	private final float mToX;

	public MoveXModifier(final float duration, final float fromX, final float toX) {
		this(duration, fromX, toX, null, null);
	}

	public MoveXModifier(final float duration, final float fromX, final float toX, final IEntityModifierListener listener) {
		this(duration, fromX, toX, listener, null);
	}

	public MoveXModifier(final float duration, final float fromX, final float toX, final IEntityModifierListener listener, final IEaseFunction easeFunction) {
		super(duration, listener, easeFunction);
		this.mFromX = fromX;
		this.mToX = toX;
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		item.setPosition(this.mFromX + (this.mToX - this.mFromX) * percentage, item.getY());
	}
}
