// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	/** A fresh copy, not started, for another entity; modifiers that can't be copied throw. */
	public default IEntityModifier deepCopy() {
		// This stub throws unless a class overrides it; in AndEngine most entity modifiers
		// implement deepCopy.
		throw new UnsupportedOperationException("deepCopy: " + getClass().getSimpleName());
	}

	public static interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
	}
}
