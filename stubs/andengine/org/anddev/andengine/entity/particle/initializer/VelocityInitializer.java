// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.particle.initializer;

public class VelocityInitializer implements IParticleInitializer {
	public VelocityInitializer(final float minVelocityX, final float maxVelocityX, final float minVelocityY, final float maxVelocityY) {
	}
}
