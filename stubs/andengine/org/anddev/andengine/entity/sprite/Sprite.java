// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class Sprite extends BaseSprite {
	public Sprite(final float x, final float y, final TextureRegion textureRegion) {
		this(x, y, checked(textureRegion).getWidth(), textureRegion.getHeight(), textureRegion);
	}

	public Sprite(final float x, final float y, final float width, final float height, final TextureRegion textureRegion) {
		super(x, y, width, height, textureRegion);
	}

	/**
	 * In this overload and the one below, the stub ignores the vertex buffer argument, whereas
	 * AndEngine builds the sprite's vertices in it.
	 */
	public Sprite(final float x, final float y, final TextureRegion textureRegion, final RectangleVertexBuffer rectangleVertexBuffer) {
		this(x, y, textureRegion);
	}

	public Sprite(final float x, final float y, final float width, final float height, final TextureRegion textureRegion, final RectangleVertexBuffer rectangleVertexBuffer) {
		this(x, y, width, height, textureRegion);
	}

	private static TextureRegion checked(final TextureRegion textureRegion) {
		if (textureRegion == null) {
			throw new IllegalArgumentException("textureRegion must not be null");
		}
		return textureRegion;
	}

	@Override
	public TextureRegion getTextureRegion() {
		return (TextureRegion) this.mTextureRegion;
	}
}
