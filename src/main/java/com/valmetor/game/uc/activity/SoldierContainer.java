/*
 * Holds fixed placement data for a soldier sprite and its shadow: position, shadow position,
 * scale, image name and flip flag, all set once in the constructor. The two sprites are stored
 * separately through their setters.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndviewContainer;

import org.anddev.andengine.entity.sprite.Sprite;

class SoldierContainer extends AndviewContainer{
	private Sprite shadowSprite;
	private Sprite soldierSprite;
	private int x,y,shadow_x,shadow_y;
	private float scale;
	private String png_name;
	private boolean isFlippedHorizontal;
	public Sprite getShadowSprite() {
		return shadowSprite;
	}
	public void setShadowSprite(Sprite shadowSprite) {
		this.shadowSprite = shadowSprite;
	}
	public Sprite getSoldierSprite() {
		return soldierSprite;
	}
	public void setSoldierSprite(Sprite soldierSprite) {
		this.soldierSprite = soldierSprite;
	}
	public SoldierContainer(int x,int y,int shadow_x,int shadow_y,float scale,String png_name,boolean isFlippedHorizontal){
		this.x = x;
		this.y = y;
		this.shadow_x = shadow_x;
		this.shadow_y = shadow_y;
		this.scale = scale;
		this.png_name = png_name;
		this.isFlippedHorizontal = isFlippedHorizontal;
	}
	public int getShadow_x() {
		return shadow_x;
	}
	public int getShadow_y() {
		return shadow_y;
	}
	/**
	 * Overrides return the constructor x and y, not the entity's position, so later setPosition
	 * calls leave them unchanged.
	 */
	@Override
	public float getX() {
		return x;
	}
	@Override
	public float getY() {
		return y;
	}
	public float getScale() {
		return scale;
	}
	public String getPng_name() {
		return png_name;
	}

	public boolean isFlippedHorizontal() {
		return isFlippedHorizontal;
	}
	
}
