// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Changes nothing; only takes its time (and calls its listeners). */
public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float duration) {
		this(duration, null);
	}

	public DelayModifier(final float duration, final IEntityModifierListener listener) {
		super(duration, listener, null);
	}

	@Override
	protected void onSetValues(final IEntity item, final float percentage) {
	}
}
