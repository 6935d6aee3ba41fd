// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/** Scales about the given centre, which it sets on the entity when it starts. */
public class ScaleAtModifier extends DurationEntityModifier {
	private final float mFromScaleX;
	private final float mToScaleX;
	private final float mFromScaleY;
	private final float mToScaleY;
	private final float mScaleCenterX;
	private final float mScaleCenterY;

	public ScaleAtModifier(final float duration, final float fromScale, final float toScale, final float scaleCenterX, final float scaleCenterY) {
		this(duration, fromScale, toScale, fromScale, toScale, scaleCenterX, scaleCenterY, null, null);
	}

	public ScaleAtModifier(final float duration, final float fromScale, final float toScale, final float scaleCenterX, final float scaleCenterY, final IEaseFunction easeFunction) {
		this(duration, fromScale, toScale, fromScale, toScale, scaleCenterX, scaleCenterY, null, easeFunction);
	}

	public ScaleAtModifier(final float duration, final float fromScale, final float toScale, final float scaleCenterX, final float scaleCenterY, final IEntityModifierListener listener) {
		this(duration, fromScale, toScale, fromScale, toScale, scaleCenterX, scaleCenterY, listener, null);
	}

	public ScaleAtModifier(final float duration, final float fromScaleX, final float toScaleX, final float fromScaleY, final float toScaleY, final float scaleCenterX, final float scaleCenterY) {
		this(duration, fromScaleX, toScaleX, fromScaleY, toScaleY, scaleCenterX, scaleCenterY, null, null);
	}

	public ScaleAtModifier(final float duration, final float fromScaleX, final float toScaleX, final float fromScaleY, final float toScaleY, final float scaleCenterX, final float scaleCenterY, final IEntityModifierListener listener, final IEaseFunction easeFunction) {
		super(duration, listener, easeFunction);
		this.mFromScaleX = fromScaleX;
		this.mToScaleX = toScaleX;
		this.mFromScaleY = fromScaleY;
		this.mToScaleY = toScaleY;
		this.mScaleCenterX = scaleCenterX;
		this.mScaleCenterY = scaleCenterY;
	}

	@Override
	protected void onStart(final IEntity item) {
		item.setScaleCenter(this.mScaleCenterX, this.mScaleCenterY);
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		item.setScale(this.mFromScaleX + (this.mToScaleX - this.mFromScaleX) * percentage, this.mFromScaleY + (this.mToScaleY - this.mFromScaleY) * percentage);
	}
}
