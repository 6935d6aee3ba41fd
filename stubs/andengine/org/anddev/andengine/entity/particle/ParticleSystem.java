// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.particle;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.IParticleInitializer;
import org.anddev.andengine.entity.particle.modifier.IParticleModifier;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/** A particle effect as a plain entity in the tree: with no rendering, no particles are made. */
public class ParticleSystem extends Entity {
	public ParticleSystem(final CircleOutlineParticleEmitter particleEmitter, final float rateMinimum, final float rateMaximum, final int particlesMaximum, final TextureRegion textureRegion) {
	}

	/**
	 * Blend settings, initializers and modifiers are all dropped here, while AndEngine stores them
	 * and applies them to each particle.
	 */
	public void setBlendFunction(final int sourceBlendFunction, final int destinationBlendFunction) {
	}

	public void addParticleInitializer(final IParticleInitializer particleInitializer) {
	}

	public void addParticleModifier(final IParticleModifier particleModifier) {
	}
}
