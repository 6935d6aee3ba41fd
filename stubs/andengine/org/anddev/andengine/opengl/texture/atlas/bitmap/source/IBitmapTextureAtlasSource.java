// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
	public int getWidth();

	public int getHeight();

	/** The asset path or file path the image comes from. */
	public String getSourcePath();
}
