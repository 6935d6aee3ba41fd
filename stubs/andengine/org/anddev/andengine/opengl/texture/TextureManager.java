// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;

/** Keeps the set of textures the game has loaded. */
public class TextureManager {
	private final ArrayList<Texture> mTexturesManaged = new ArrayList<Texture>();

	/** True if the texture was not managed yet. */
	public synchronized boolean loadTexture(final Texture texture) {
		if (this.mTexturesManaged.contains(texture)) {
			return false;
		}
		this.mTexturesManaged.add(texture);
		return true;
	}

	public void loadTextures(final Texture... textures) {
		for (final Texture texture : textures) {
			this.loadTexture(texture);
		}
	}

	/** True if the texture was managed. */
	public synchronized boolean unloadTexture(final Texture texture) {
		// Removal is immediate here; AndEngine queues a loaded texture to be unloaded on the GL
		// thread.
		if (!this.mTexturesManaged.remove(texture)) {
			return false;
		}
		return true;
	}
}
