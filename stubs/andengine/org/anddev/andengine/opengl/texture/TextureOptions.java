// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions NEAREST = new TextureOptions(false, false);
	public static final TextureOptions BILINEAR = new TextureOptions(true, false);
	public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions(false, true);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true);

	public final boolean mBilinear;
	public final boolean mPreMultipyAlpha;

	/**
	 * AndEngine holds GL filter and wrap modes; this stub keeps only two flags.
	 */
	public TextureOptions(final boolean bilinear, final boolean preMultiplyAlpha) {
		this.mBilinear = bilinear;
		this.mPreMultipyAlpha = preMultiplyAlpha;
	}
}
