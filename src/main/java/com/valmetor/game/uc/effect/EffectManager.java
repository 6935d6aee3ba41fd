/*
 * Runs registered effects once per engine update. An IEffect is registered with addEffect and is
 * then updated on each onUpdate tick until removeEffect resets and drops it. All changes to the
 * set, and each pass over it, lock on the effects map.
 */
package com.valmetor.game.uc.effect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class EffectManager implements IUpdateHandler {
	/**
	 * Set by the constructor, so the most recently built manager is the one getInstance returns.
	 */
	private static EffectManager instance;
	/**
	 * Each effect is both key and value, so adding the same effect twice (by equals/hashCode)
	 * keeps a single entry.
	 */
	private Map<IEffect, IEffect> mEffects = new HashMap<IEffect, IEffect>();
	private Map<IEffect, IEffect> mEffects_backup = new HashMap<IEffect, IEffect>();

	public EffectManager() {
		instance = this;
	}

	/**
	 * Throws until a manager has been constructed.
	 */
	public static final EffectManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("EffectManager is not initiallized!");
		} else {
			return instance;
		}
	}

	public void addEffect(IEffect effect) {
		synchronized (mEffects) {
			mEffects.put(effect, effect);
		}
	}

	public IEffect getEffect(IEffect effect) {
		return mEffects.get(effect);
	}

	/**
	 * The effect is reset before removal, so its visuals go back to their base state.
	 */
	public void removeEffect(IEffect effect) {
		synchronized (mEffects) {
			effect.resetEffect();
			mEffects.remove(effect);
		}
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		// The lock is held for the whole pass. An effect must not add or remove effects from
		// inside onEffectUpdate, since changing a HashMap while iterating makes the iterator throw
		// ConcurrentModificationException.
		synchronized (mEffects) {
			Iterator<Map.Entry<IEffect, IEffect>> iter = mEffects.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<IEffect, IEffect> entry = iter.next();
				IEffect effect = entry.getValue();
				effect.onEffectUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void reset() {
		synchronized (mEffects) {
			Iterator<Map.Entry<IEffect, IEffect>> iter = mEffects.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<IEffect, IEffect> entry = iter.next();
				IEffect effect = entry.getValue();
				effect.resetEffect();
			}
		}
	}
}
