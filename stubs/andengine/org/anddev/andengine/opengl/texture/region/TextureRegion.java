// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;

public class TextureRegion extends BaseTextureRegion {
	public TextureRegion(final Texture texture, final int texturePositionX, final int texturePositionY, final int width, final int height) {
		super(texture, texturePositionX, texturePositionY, width, height);
	}
}
