// Stand-in for the AndEngine TexturePacker extension (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/** A region of a packed texture, with the name of the image it was packed from. */
public class TexturePackerTextureRegion extends TextureRegion {
	private final String mSource;

	public TexturePackerTextureRegion(final Texture texture, final int x, final int y, final int width, final int height, final String source) {
		super(texture, x, y, width, height);
		this.mSource = source;
	}

	public String getSource() {
		return this.mSource;
	}
}
