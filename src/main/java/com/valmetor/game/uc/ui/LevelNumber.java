/*
 * Draws an integer as a row of digit sprites cut from a ten-tile strip, with one sprite for each
 * decimal digit. setNumber rebuilds the sprites and recomputes the stored width and height. doDraw
 * places each digit at a horizontal offset so that neighbours overlap by the padding. Levels of
 * 150 or more shrink the whole entity to 0.6 of its size from its top-left corner.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.game.uc.GameContext;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class LevelNumber extends Entity {

	private TiledTextureRegion mNumberRegion;

	private AndView[] mNumberViews;

	private float mWidth;
	private float mHeight;

	private int mLevel;

	private int mLength;

	private final float scale = 1F;

	private final float padding = 5F;

	private boolean mIsScale = true;

	public LevelNumber(int level) {
		super();
		setNumber(level);
	}

	public LevelNumber(int level, boolean mIsScale) {
		super();
		this.mIsScale = mIsScale;
		setNumber(level);
	}

	/**
	 * The level must not be negative, because a leading minus sign would make Integer.parseInt
	 * throw on the "-" character.
	 */
	public void setNumber(int level) {

		mLevel = level;
		mNumberRegion = GameContext.getResourceFacade()
				.getTileTextureRegion("jm_avatarlvno.png", 10, 1);

		String lev = String.valueOf(level);

		mLength = lev.length();

		mNumberViews = new AndView[mLength];

		// Each character of the decimal string becomes one sprite showing tile 0 to 9, so 205
		// gives three sprites showing tiles 2, 0 and 5.
		for (int i = 0; i < mLength; i++) {
			mNumberViews[i] = getNumberSprite(Integer.parseInt(lev.substring(i,
					i + 1)));
			if (i >= 0 && mIsScale) {
				mNumberViews[i].setScaleCenter(0, mNumberViews[i].getHeight());

				mNumberViews[i].setScale(scale);
			}
		}

		// Width is the digit tiles laid side by side minus one padding for each gap: a 20-pixel
		// tile and three digits give 20 + 40 - 10 = 50.
		if (mIsScale) {
			mWidth = mNumberRegion.getTileWidth() + mNumberRegion.getTileWidth() * scale * (mLength - 1) - padding * (mLength - 1);
		} else {
			mWidth = mNumberRegion.getTileWidth() * mLength - padding
					* (mLength - 1);
		}
		mHeight = mNumberRegion.getTileHeight();

		// large levels have more digits, so the whole number is shrunk
		if (level >= 150) {
			float scale = 0.6F;
			setScaleCenter(0, 0);
			setScale(scale);

			// The stored size is scaled as well, so getWidth reports the drawn size: a width of 50
			// becomes 30.
			setWidth(mWidth * scale);
			setHeight(mHeight * scale);
		}
	}

	private TiledSprite getNumberSprite(int id) {
		TiledTextureRegion region = GameContext.getResourceFacade()
				.getTileTextureRegion("jm_avatarlvno.png", 10, 1);
		region.setCurrentTileIndex(id);
		TiledSprite sprite = new TiledSprite(0, 0, region);

		return sprite;
	}

	public int getNumber() {
		return mLevel;
	}

	public void setWidth(float width) {
		this.mWidth = width;
	}

	public void setHeight(float height) {
		this.mHeight = height;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeigth() {
		return mHeight;
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {

		int i = 0;

		// Push and pop keep each translation local, so offsets are measured from the entity origin
		// rather than added up; with 20-pixel digits and scaling on, three digits land at 0, 15
		// and 35.
		for (AndView view : mNumberViews) {

			pGL.glPushMatrix();
			if (i > 0) {
				if (mIsScale) {
					if (i == 1) {
						pGL.glTranslatef(view.getWidth() - padding, 0, 0);
					} else {
						pGL.glTranslatef(view.getWidth() * scale * i - (i - 1)
								* padding, 0, 0);
					}

				} else {
					pGL.glTranslatef(view.getWidth() * i - (i - 1) * padding,
							0, 0);
				}
			}
			view.onDraw(pGL, pCamera);
			pGL.glPopMatrix();
			i++;
		}

		super.doDraw(pGL, pCamera);
	}
}
