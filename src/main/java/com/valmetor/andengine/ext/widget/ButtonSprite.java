/*
 * Abstract sprite that routes down, up and move touch actions to three hooks that subclasses
 * implement; any other action calls no hook.
 */
package com.valmetor.andengine.ext.widget;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Sprite that dispatches touch actions to actionDown/actionUp/actionMove.
 */
public abstract class ButtonSprite extends Sprite {

	public ButtonSprite(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}

	/* (non-Javadoc)
	 * @see org.anddev.andengine.entity.sprite.Sprite#onAreaTouched(org.anddev.andengine.input.touch.TouchEvent, float, float)
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		switch(pSceneTouchEvent.getAction()){
		case TouchEvent.ACTION_DOWN:
			actionDown();
			break;
		case TouchEvent.ACTION_UP:
			actionUp();
			break;
		case TouchEvent.ACTION_MOVE:
			actionMove();
			break;
		}
        // Returns true for every action, including ones with no hook, so the touch is reported as
        // handled by this sprite.
        return true;
	}

	public abstract void actionMove();

	public abstract void actionUp();

	public abstract void actionDown();

}
