// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.particle.modifier;

public class AlphaModifier implements IParticleModifier {
	public AlphaModifier(final float fromAlpha, final float toAlpha, final float fromTime, final float toTime) {
	}
}
