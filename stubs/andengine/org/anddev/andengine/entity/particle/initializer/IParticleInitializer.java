// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.particle.initializer;

/** A setting a particle gets when it appears. */
public interface IParticleInitializer {
}
