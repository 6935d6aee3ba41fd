/*
 * Builds a small badge: a background scaled to 0.4, a digit tile taken from a 6-by-1 sheet, and a
 * text image placed right of the digit. setNumber rebuilds all three children and makes the digit
 * shrink into place. The reported width and height come from the scaled background alone.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class FightingRecord extends Entity {
	//背景缩放比例
	private final float BG_SCALE  = 0.4f;
	/**
	 * ScaleModifier arguments: 0.5s, from 4x down to 1x.
	 */
	private final float NUM_SCALE[] = {0.5f, 4f, 1f};
	
	private TextureRegion backgroundRegion;

	public FightingRecord(int number) {
		backgroundRegion = this.getBackRegion();
		addSprites(number, false);
		
	}

	/**
	 * Detaches the old children first, so each call leaves exactly three. The digit is centred
	 * vertically on the text: text 40 high and a digit 30 high give y 5.
	 */
	private void addSprites(int number, boolean isScale) {
		this.detachChildren();
		Sprite backSprite = getBack();
		TiledSprite numberSprite = getNumber(number);
		Sprite textSprite = getText();

		backSprite.setScaleCenter(0, 0);
		backSprite.setScale(BG_SCALE);
		backSprite.setPosition(0, 0);
		numberSprite.setPosition(0, (textSprite.getHeight() - numberSprite.getHeight()) / 2);
		textSprite.setPosition(numberSprite.getWidth(), 0);
		
		if(isScale){
			numberSprite.registerEntityModifier(new ScaleModifier(NUM_SCALE[0], NUM_SCALE[1], NUM_SCALE[2]));
		}
		
		attachChild(backSprite);
		attachChild(numberSprite);
		attachChild(textSprite);
		
	}
	
	public void setNumber(int number){
		addSprites(number, true);
	}

	private Sprite getBack() {
		return new Sprite(0, 0, backgroundRegion);
	}

	/**
	 * number picks a tile on the 6-by-1 sheet, so valid values run from 0 to 5.
	 */
	private TiledSprite getNumber(int number) {
		TiledTextureRegion numberRegion = getNumberRegion();
		numberRegion.setCurrentTileIndex(number);
		return new TiledSprite(0, 0, numberRegion);
	}

	private Sprite getText() {
		return new Sprite(0, 0, getTextRegion());
	}

	private TiledTextureRegion getNumberRegion() {
		return GameContext.getResourceFacade().getTileTextureRegion(
				"zd001009.png", 6, 1);
	}

	private TextureRegion getTextRegion() {
		return GameContext.getResourceFacade().getTextureRegion("zd001015.png");
	}

	private TextureRegion getBackRegion() {
		return GameContext.getResourceFacade().getTextureRegion("zd001027.png");
	}
	
	/**
	 * Scaled background size only; the digit and text sprites are not counted.
	 */
	public float getWidth(){
		return backgroundRegion.getWidth() * BG_SCALE;
	}
	
	public float getHeight(){
		return backgroundRegion.getHeight() * BG_SCALE;
	}
}
