// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture;

/** A texture's size; nothing is uploaded. */
public abstract class Texture {
	protected final int mWidth;
	protected final int mHeight;

	/**
	 * The options are dropped here; AndEngine keeps them for the upload.
	 */
	public Texture(final int width, final int height, final TextureOptions textureOptions) {
		this.mWidth = width;
		this.mHeight = height;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	/** The asset or file path of the image placed over (x, y) in this texture, or null. */
	public String getSourcePathAt(final int x, final int y) {
		return null;
	}
}
