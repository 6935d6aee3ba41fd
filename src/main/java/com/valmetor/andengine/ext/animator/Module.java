/*
 * Shows one texture region as a Sprite placed at the origin and sized to that region's width and
 * height.
 */
package com.valmetor.andengine.ext.animator;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Module extends Sprite{

	public Module(TextureRegion pTextureRegion) {
		super(0, 0, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion);
	}
}
