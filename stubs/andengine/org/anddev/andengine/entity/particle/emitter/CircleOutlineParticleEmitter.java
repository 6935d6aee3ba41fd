// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.particle.emitter;

/** Where particles would appear: on a circle's outline (no particles are simulated). */
public class CircleOutlineParticleEmitter {
	public CircleOutlineParticleEmitter(final float centerX, final float centerY, final float radius) {
	}
}
