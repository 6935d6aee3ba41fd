/*
 * Lets a subclass handle only the end of an AndEngine entity modifier. The start callback does
 * nothing, and the finish callback calls modifierFinished without passing on the modifier or the
 * entity.
 */
package com.valmetor.game.uc.map.fight;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * An entity-modifier listener that only needs to know when the modifier is done.
 */
public abstract class ModifierListener implements IEntityModifier.IEntityModifierListener {

	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
	}

	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		modifierFinished();
	}

	public abstract void modifierFinished();
}
