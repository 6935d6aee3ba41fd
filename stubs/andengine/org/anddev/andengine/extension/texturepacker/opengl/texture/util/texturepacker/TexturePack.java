// Stand-in for the AndEngine TexturePacker extension (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.anddev.andengine.opengl.texture.Texture;

public class TexturePack {
	private final Texture mTexture;
	private final TexturePackTextureRegionLibrary mTexturePackTextureRegionLibrary;

	public TexturePack(final Texture texture, final TexturePackTextureRegionLibrary texturePackTextureRegionLibrary) {
		this.mTexture = texture;
		this.mTexturePackTextureRegionLibrary = texturePackTextureRegionLibrary;
	}

	public Texture getTexture() {
		return this.mTexture;
	}

	public TexturePackTextureRegionLibrary getTexturePackTextureRegionLibrary() {
		return this.mTexturePackTextureRegionLibrary;
	}
}
