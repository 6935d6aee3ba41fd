// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.region.buffer;

import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

/** The region's texture coordinates would live here; nothing is uploaded, so it is never managed. */
public class TextureRegionBuffer {
	private final BaseTextureRegion mTextureRegion;

	public TextureRegionBuffer(final BaseTextureRegion textureRegion) {
		this.mTextureRegion = textureRegion;
	}

	public BaseTextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}

	public boolean isManaged() {
		return false;
	}

	/**
	 * Empty here; AndEngine drops the buffer from the active manager.
	 */
	public void unloadFromActiveBufferObjectManager() {
	}
}
