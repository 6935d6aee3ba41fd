// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

/** A rectangle showing a texture region; flipping flips the (shared) region. */
public abstract class BaseSprite extends BaseRectangle {
	protected final BaseTextureRegion mTextureRegion;

	public BaseSprite(final float x, final float y, final float width, final float height, final BaseTextureRegion textureRegion) {
		super(x, y, width, height);
		if (textureRegion == null) {
			throw new IllegalArgumentException("textureRegion must not be null");
		}
		this.mTextureRegion = textureRegion;
	}

	public BaseTextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}

	public boolean isFlippedHorizontal() {
		return this.mTextureRegion.isFlippedHorizontal();
	}

	public void setFlippedHorizontal(final boolean flippedHorizontal) {
		this.mTextureRegion.setFlippedHorizontal(flippedHorizontal);
	}

	public boolean isFlippedVertical() {
		return this.mTextureRegion.isFlippedVertical();
	}

	public void setFlippedVertical(final boolean flippedVertical) {
		this.mTextureRegion.setFlippedVertical(flippedVertical);
	}
}
