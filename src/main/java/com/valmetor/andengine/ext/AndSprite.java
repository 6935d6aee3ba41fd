/*
 * Wraps a Sprite in an AndviewContainer, with the sprite at the container's local origin, and
 * sizes the container to the sprite.
 */
package com.valmetor.andengine.ext;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 这个东西存在的目的是吧Sprite进行一次抽象。 这个目的在于让sprite显示在容器的左上角，充满容器。
 */
public class AndSprite extends AndviewContainer {
	private Sprite mSprite;

	public AndSprite(TextureRegion textureRegion) {
		super();
		mSprite = new Sprite(0, 0, textureRegion);
		attachChild(mSprite);
		// The container's size is copied once here, so its touch bounds match the image; later
		// changes to the sprite's size are not reflected.
		setWidth(mSprite.getWidth());
		setHeight(mSprite.getHeight());
	}

	public Sprite getWrappedSprite() {
		return mSprite;
	}

}
