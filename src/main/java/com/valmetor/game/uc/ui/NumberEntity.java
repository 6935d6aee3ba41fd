/*
 * Draws an integer as a row of per-character sprites, optionally led by a sign sprite. One
 * setNumber path takes a colour and picks tiles from an 11-tile strip; the other takes a numeric
 * size and loads one image per character. Both rebuild the view array and a parallel digit array,
 * which doDraw reads to lay the views out left to right.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class NumberEntity extends AndviewContainer {
	public static enum Color {
		pink, orange, blue, green,white
	}

	private boolean mShowSign;

	/**
	 * Holds one view per character, with the sign slot first when shown; mNumbers has the same
	 * length and the same indexing.
	 */
	private AndView[] mNumberViews;
	private TiledTextureRegion mNumberRegion;

	private int mNumber;

	private int mSize;

	private int[] mNumbers;

	public NumberEntity(Color sze, int num, boolean sign) {
		mShowSign = sign;
		mNumber = num;
		this.setNumber(sze, num);
	}
	
	public NumberEntity(int sze, int num, boolean sign) {
		mShowSign = sign;
		mNumber = num;
		this.setNumber(sze, num);
	}

	public int getNumber() {
		return mNumber;
	}
	
	public void setNumber(Color sze, int num) {
		mNumber = num;

		// A value of -1 shows as a single 0. Tile 0 fills the sign slot, and each digit maps to
		// tile digit + 1, so 407 gives tiles 5, 1 and 8. mNumbers stays all zero in this path, so
		// doDraw adds no extra shift.
		String str = num == -1 ? "0" : "" + num;

		mSize = str.length();

		int j = 0;

		if (mShowSign) {
			mNumberViews = new AndView[mSize + 1];

			mNumberViews[j++] = this.createSingleSprite(sze, 0);
		} else {
			mNumberViews = new AndView[mSize];
		}
		
		mNumbers = new int[mNumberViews.length];
		for (int i = 0; i < mNumbers.length; i++) {
			mNumbers[i] = 0;
		}

		for (int i = 0; i < mSize; i++) {
			mNumberViews[j++] = this.createSingleSprite(sze, Integer.parseInt(str.substring(i,
					i + 1)) + 1);
		}
	}

	public void setNumber(int sze, int num) {
		mNumber = num;

		// The sign comes from num and the digits from its absolute value, so -37 shown with a sign
		// gives "-", "3" and "7".
		int abs = Math.abs(num);

		String str = abs + "";

		mSize = str.length();

		int j = 0;

		if (mShowSign) {
			mNumberViews = new AndView[mSize + 1];

			mNumberViews[j++] = this.createSingleSprite(1, (num >= 0 ? "+" : "-"));
		} else {
			mNumberViews = new AndView[mSize];
		}
		
		mNumbers = new int[mNumberViews.length];

		for (int i = 0; i < mSize; i++) {
			mNumberViews[j++] = this.createSingleSprite(sze, str.substring(i, i + 1));
			
			// j has already been advanced, so j - 1 is the slot just filled; the sign slot keeps
			// 0.
			mNumbers[j-1] = Integer.parseInt(str.substring(i, i + 1));
		}
	}

	private TiledSprite createSingleSprite(Color sze, int subEntityIndex) {
		if (sze == Color.pink) {
			mNumberRegion = GameContext.getResourceFacade().getTileTextureRegion(
					"sz001.png", 11, 1);
		} else if (sze == Color.orange) {
			mNumberRegion = GameContext.getResourceFacade().getTileTextureRegion(
					"sz002.png", 11, 1);
		} else if (sze == Color.blue) {
			mNumberRegion = GameContext.getResourceFacade().getTileTextureRegion(
					"sz003.png", 11, 1);
		} else if (sze == Color.green) {
			mNumberRegion = GameContext.getResourceFacade().getTileTextureRegion(
					"sz004.png", 11, 1);
		}  
		
		// The tile is set on the region before the sprite is built from it.
		mNumberRegion.setCurrentTileIndex(subEntityIndex);

		TiledSprite d1 = new TiledSprite(0, 0, mNumberRegion);

		return d1;
	}
	
	/**
	 * Builds the image name from the size and the character, so size 2 and "7" give "sz002_7.png".
	 */
	private Sprite createSingleSprite(int sze, String subEntityStr) {
		String fileName = subEntityStr;
		String prefix = "sz00";
		String postfix = ".png";
		
		String value = String.valueOf(sze);
		
		fileName = prefix + value + "_" + fileName + postfix;

		TextureRegion textureRegion = GameContext.getResourceFacade().getTextureRegion(fileName);
		Sprite sp = new Sprite(0, 0, textureRegion);

		return sp;
	}

	@Override
	public float getWidth() {
		// With a tile strip, the width is the tile width times the view count; otherwise every
		// view is taken to be as wide as the first.
		if (mNumberRegion != null)
			return mShowSign ? mNumberRegion.getTileWidth() * (mSize + 1)
					: mNumberRegion.getTileWidth() * mSize;
		else
			return mNumberViews[0].getWidth() * mNumberViews.length;
	}

	@Override
	public float getHeight() {
		if (mNumberRegion != null)
			return mNumberRegion.getTileHeight();
		else
			return mNumberViews[0].getHeight();
	}

	@Override
	public void setAlpha(float pAlpha) {
		for (AndView view : mNumberViews) {
			view.setAlpha(pAlpha);
		}

		super.setAlpha(pAlpha);
	}

	/**
	 * Each view is drawn under its own pushed matrix, translated by the running x, which then
	 * grows by that view's width. A digit 1 is shifted 4 pixels further right, and drawing stops
	 * at the first null slot.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		int x = 0;

		int i = 0;
		while (true) {
			if (i < mNumberViews.length) {
				AndView view = mNumberViews[i];

				if (view != null) {
					pGL.glPushMatrix();
					{
						// 数字1额外右移4像素
						if (mNumbers[i] == 1)
							x += 4;
						
						pGL.glTranslatef(x, 0, 0);
						
						view.onDraw(pGL, pCamera);
						
						x += view.getWidth();
					}
					pGL.glPopMatrix();
				} else {
					break;
				}
			} else {
				break;
			}

			i++;
		}
	}
}
