// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class RotationModifier extends DurationEntityModifier {
	private final float mFromRotation;
	private final float mToRotation;

	public RotationModifier(final float duration, final float fromRotation, final float toRotation) {
		this(duration, fromRotation, toRotation, null);
	}

	public RotationModifier(final float duration, final float fromRotation, final float toRotation, final IEntityModifierListener listener) {
		super(duration, listener, null);
		this.mFromRotation = fromRotation;
		this.mToRotation = toRotation;
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		item.setRotation(this.mFromRotation + (this.mToRotation - this.mFromRotation) * percentage);
	}
}
