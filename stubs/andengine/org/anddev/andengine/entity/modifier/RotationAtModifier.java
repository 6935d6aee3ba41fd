// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Rotates about the given centre, which it sets on the entity when it starts. */
public class RotationAtModifier extends RotationModifier {
	private final float mRotationCenterX;
	private final float mRotationCenterY;

	public RotationAtModifier(final float duration, final float fromRotation, final float toRotation, final float rotationCenterX, final float rotationCenterY) {
		super(duration, fromRotation, toRotation);
		this.mRotationCenterX = rotationCenterX;
		this.mRotationCenterY = rotationCenterY;
	}

	@Override
	protected void onStart(final IEntity item) {
		item.setRotationCenter(this.mRotationCenterX, this.mRotationCenterY);
	}
}
