// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.particle.initializer;

public class AlphaInitializer implements IParticleInitializer {
	public AlphaInitializer(final float alpha) {
	}
}
