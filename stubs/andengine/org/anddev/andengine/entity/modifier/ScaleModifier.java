// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends DurationEntityModifier {
	private final float mFromScale;
	private final float mToScale;

	public ScaleModifier(final float duration, final float fromScale, final float toScale) {
		this(duration, fromScale, toScale, null, null);
	}

	public ScaleModifier(final float duration, final float fromScale, final float toScale, final IEntityModifierListener listener) {
		this(duration, fromScale, toScale, listener, null);
	}

	public ScaleModifier(final float duration, final float fromScale, final float toScale, final IEaseFunction easeFunction) {
		this(duration, fromScale, toScale, null, easeFunction);
	}

	public ScaleModifier(final float duration, final float fromScale, final float toScale, final IEntityModifierListener listener, final IEaseFunction easeFunction) {
		super(duration, listener, easeFunction);
		this.mFromScale = fromScale;
		this.mToScale = toScale;
	}

	@Override
	public IEntityModifier deepCopy() {
		// The copy gets no listener and no ease function, so an eased original is copied as
		// linear; AndEngine's copy keeps the ease function.
		return new ScaleModifier(this.mDuration, this.mFromScale, this.mToScale);
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
		item.setScale(this.mFromScale + (this.mToScale - this.mFromScale) * percentage);
	}
}
