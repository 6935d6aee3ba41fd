/*
 * Background container with a second sprite centered over the background, whose texture can be
 * swapped with setIcon.
 */
package com.valmetor.andengine.ext.component;

import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.layout.LayoutUtil;

import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public class ChangeableIcon extends BackgroundContainer {

	private ChangeableTextureSprite mContent;

	public ChangeableIcon(BaseTextureRegion bg) {
		super(bg);
		mContent = new ChangeableTextureSprite();
		attachChild(mContent);
		layout();
	}

	public void setIcon(BaseTextureRegion tr) {
		mContent.setTextureRegion(tr);
		// Re-centering after every texture change keeps the icon centered when the new region has
		// a different size, since the offset is computed from the sprite's current size.
		layout();
	}

	private void layout() {
		LayoutUtil.alignCenter(mContent, getWidth(), getHeight());
	}
}
