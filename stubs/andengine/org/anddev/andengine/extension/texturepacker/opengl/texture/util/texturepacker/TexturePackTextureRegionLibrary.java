// Stand-in for the AndEngine TexturePacker extension (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class TexturePackTextureRegionLibrary {
	private final ArrayList<TexturePackerTextureRegion> mTextureRegions = new ArrayList<TexturePackerTextureRegion>();

	public void put(final TexturePackerTextureRegion textureRegion) {
		this.mTextureRegions.add(textureRegion);
	}

	public Collection<TexturePackerTextureRegion> getAllTextureRegions() {
		return Collections.unmodifiableList(this.mTextureRegions);
	}
}
