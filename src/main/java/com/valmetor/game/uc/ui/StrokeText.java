/*
 * Draws an outlined text: four copies in the stroke font, shifted one unit left, right, up and
 * down, then the main font copy at the original position on top.
 */
package com.valmetor.game.uc.ui;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

/**也可以针对ChangeableText使用的描边效果*/
public class StrokeText extends Entity{
	private ChangeableText[] mText = new ChangeableText[5];
	
	public StrokeText(float pX, final float pY, final Font StrokeFont, final Font pFont, final String pText, HorizontalAlign
			pHorizontalAlign, final int pCharactersMaximum) {
		mText[0] = new ChangeableText(pX-1, pY, StrokeFont, pText, pHorizontalAlign, pCharactersMaximum);
		mText[1] = new ChangeableText(pX+1, pY, StrokeFont, pText, pHorizontalAlign, pCharactersMaximum);
		mText[2] = new ChangeableText(pX, pY-1, StrokeFont, pText, pHorizontalAlign, pCharactersMaximum);
		mText[3] = new ChangeableText(pX, pY+1, StrokeFont, pText, pHorizontalAlign, pCharactersMaximum);
		mText[4] = new ChangeableText(pX, pY, pFont, pText, pHorizontalAlign, pCharactersMaximum);
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera)
	{
		// Index 4 is drawn last, so the main text covers the centre of the outline copies.
		for (int j = 0; j < mText.length; j++)
		{
			mText[j].onDraw(pGL, pCamera);
		}
	}
	/**
	 * The width comes from the main-font copy only, ignoring the one-unit outline offsets.
	 */
	public float getwidth(){
		return mText[4].getWidth();
	}
}
