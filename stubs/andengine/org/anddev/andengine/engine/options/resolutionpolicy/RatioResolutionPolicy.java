// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine.options.resolutionpolicy;

/** Would keep the surface at this width:height ratio; the surface is not laid out here. */
public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float widthRatio, final float heightRatio) {
	}
}
