/*
 * Changeable icon with an extra flash sprite, attached after the icon so it draws above it and
 * centered over the background. The flash stays hidden until startFlash makes it visible and
 * attaches a looping fade-in/fade-out. stopFlash hides it and removes that loop.
 */
package com.valmetor.andengine.ext.component;

import com.valmetor.andengine.ext.layout.LayoutUtil;

import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FlashIcon extends ChangeableIcon {

	/**
	 * One full cycle lasts one second, 0.5 s fading in and 0.5 s fading out, and a loop count of
	 * -1 repeats it without end. The same modifier instance is registered by startFlash and
	 * removed by stopFlash.
	 */
	private IEntityModifier mModifier = new LoopEntityModifier(
			new SequenceEntityModifier(new FadeInModifier(0.5f),
					new FadeOutModifier(0.5f)), -1);

	private Sprite mFlash;

	public FlashIcon(TextureRegion bg, TextureRegion flash) {
		super(bg);

		mFlash = new Sprite(0, 0, flash);
		attachChild(mFlash);
		LayoutUtil.alignCenter(mFlash, getWidth(), getHeight());
		// Hidden at start, so only the background and the icon show until startFlash is called.
		mFlash.setVisible(false);

	}

	public void startFlash() {
		mFlash.setVisible(true);
		mFlash.registerEntityModifier(mModifier);
	}

	public void stopFlash() {
		mFlash.setVisible(false);
		mFlash.unregisterEntityModifier(mModifier);

	}

}
