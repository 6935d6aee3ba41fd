// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.particle.modifier;

/** A change a particle goes through over its life. */
public interface IParticleModifier {
}
