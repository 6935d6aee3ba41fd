// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class AlphaModifier extends DurationEntityModifier {
	private final float mFromAlpha;
	private final float mToAlpha;

	public AlphaModifier(final float duration, final float fromAlpha, final float toAlpha) {
		this(duration, fromAlpha, toAlpha, null, null);
	}

	public AlphaModifier(final float duration, final float fromAlpha, final float toAlpha, final IEntityModifierListener listener) {
		this(duration, fromAlpha, toAlpha, listener, null);
	}

	public AlphaModifier(final float duration, final float fromAlpha, final float toAlpha, final IEntityModifierListener listener, final IEaseFunction easeFunction) {
		super(duration, listener, easeFunction);
		this.mFromAlpha = fromAlpha;
		this.mToAlpha = toAlpha;
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		item.setAlpha(this.mFromAlpha + (this.mToAlpha - this.mFromAlpha) * percentage);
	}
}
