/*
 * Container whose reported size is always the size of one background sprite, which it creates and
 * attaches as its first child. Subclasses attach content after it, so the content draws on top,
 * and use getWidth and getHeight to place that content over the background.
 */
package com.valmetor.andengine.ext.component;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;

import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BackgroundContainer extends AndviewContainer {

	protected ChangeableTextureSprite mBackground = new ChangeableTextureSprite();

	public BackgroundContainer(BaseTextureRegion bg) {
		mBackground.setTextureRegion(bg);
		attachChild(mBackground);
	}

	public void setBackground(TextureRegion bg) {
		mBackground.setTextureRegion(bg);
	}

	/**
	 * Width and height are read from the background sprite on every call rather than stored, so
	 * they follow whatever size that sprite reports after setBackground.
	 */
	@Override
	public float getWidth() {
		return mBackground.getWidth();
	}

	@Override
	public float getHeight() {
		return mBackground.getHeight();
	}

	protected AndView getBackground() {
		return mBackground;
	}

}
