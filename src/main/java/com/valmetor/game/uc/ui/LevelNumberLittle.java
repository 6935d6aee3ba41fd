/*
 * Draws an integer as a row of small digit sprites, one for each decimal digit, using the same
 * layout as LevelNumber. setNumber builds the sprites and computes the size, and doDraw offsets
 * each digit so that neighbours overlap by the padding. Levels of 150 or more shrink the entity to
 * 0.6 from its top-left corner.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.game.uc.GameContext;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class LevelNumberLittle extends Entity {

	private TiledTextureRegion mNumberRegion;

	private AndView[] mNumberViews;

	private float mWidth;
	private float mHeight;

	private int mLevel;

	private int mLength;

	private final float scale = 1F;

	private final float padding = 5F;

	private boolean mIsScale = true;

	public LevelNumberLittle(int level) {
		super();
		setNumber(level);
	}

	public LevelNumberLittle(int level, boolean mIsScale) {
		super();
		this.mIsScale = mIsScale;
		setNumber(level);
	}

	/**
	 * A negative level throws from Integer.parseInt, since the "-" character is not a digit.
	 */
	public void setNumber(int level) {

		mLevel = level;
		// Width and height are measured from the jm_avatarlvno.png tiles, while the digits drawn
		// come from jm_avatarlvnoS.png in getNumberSprite.
		mNumberRegion = GameContext.getResourceFacade()
				.getTileTextureRegion("jm_avatarlvno.png", 10, 1);

		String lev = String.valueOf(level);

		mLength = lev.length();

		mNumberViews = new AndView[mLength];

		for (int i = 0; i < mLength; i++) {
			mNumberViews[i] = getNumberSprite(Integer.parseInt(lev.substring(i,
					i + 1)));
			if (i >= 0 && mIsScale) {
				mNumberViews[i].setScaleCenter(0, mNumberViews[i].getHeight());

				mNumberViews[i].setScale(scale);
			}
		}

		if (mIsScale) {
			// With 20-pixel tiles and three digits, the width is 20 + 40 - 10 = 50: one padding is
			// removed for each gap between digits.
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

			// Scaling the stored size keeps getWidth equal to the drawn width, so 50 becomes 30.
			setWidth(mWidth * scale);
			setHeight(mHeight * scale);
		}
	}

	private TiledSprite getNumberSprite(int id) {
		TiledTextureRegion region = GameContext.getResourceFacade()
				.getTileTextureRegion("jm_avatarlvnoS.png", 10, 1);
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

		// Each digit is translated from the entity origin inside its own push/pop; at a width of
		// 20 with scaling on, the offsets are 0, 15 and 35.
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
