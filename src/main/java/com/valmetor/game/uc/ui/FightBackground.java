/*
 * Draws a full-screen layer of animated leaves that drift right and down. The constructor creates
 * a fixed number of leaves, each with a random scale, a start point off the left or top edge, and
 * a random speed. An update handler checks about once a second and re-randomizes any leaf that has
 * passed the right or bottom edge.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.PhysicsTieldSprite;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;

import java.util.Random;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class FightBackground extends AndviewContainer{
	
	private Random mRandom=new Random();
	private class Leaf extends PhysicsTieldSprite{

		public Leaf() {
			super(0, 0, 16.071428f, 10.714286f, GameContext.getResourceFacade().getTileTextureRegion("leaf.png",19,1));
		}
	}
	private Leaf[] mSprite;
	public FightBackground(int maxsize) {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		mSprite = new Leaf[maxsize];
		for(int i=0;i<mSprite.length;i++){
			mSprite[i]=new Leaf();
			attachChild(mSprite[i]);
			
			// Set only here and not in resetSprite, so a recycled leaf keeps this scale
			// acceleration.
			mSprite[i].setScaleAcceleration(-0.01f);
			resetSprite(mSprite[i]);
		}
		registerUpdateHandler(mUpdateHandler);
	}
	private void resetSprite(Leaf sprite){
		float scale=randomScale();
		sprite.setScale(scale);
		int[] point=randomStartXY();
		sprite.setPosition(point[0], point[1]);
		float[] speed=randomXYSpeed(scale);
		sprite.setXSpeed(speed[0]);
		sprite.setYSpeed(speed[1]);
		
		sprite.animate(128);
	}
	
	private int[] randomStartXY(){
		if(mRandom.nextBoolean()){
			// With equal chance a leaf starts left of the screen or above it. For a height of 480,
			// y is nextInt(480) minus 192, giving -192..287.
			return new int[]{-60,mRandom.nextInt(LRSGApplication.SCREEN_HEIGHT)-LRSGApplication.SCREEN_HEIGHT*2/5};
		}else{
			return new int[]{mRandom.nextInt(LRSGApplication.SCREEN_WIDTH)-LRSGApplication.SCREEN_WIDTH*2/5,-40};
		}
	}
	private float[] randomXYSpeed(float scale){
		// X speed falls in 4..20 and Y speed in 4..12, so every leaf moves right and down.
		float[] speed=new float[]{16*mRandom.nextFloat()+4,8*mRandom.nextFloat()+4};
		return speed;
	}
	
	private float randomScale(){
		// Yields 4 up to just under 6; a nextFloat of 0.5 gives 1 + 1 + 3 = 5.
		return 1f+2f*mRandom.nextFloat()+3f;
	}
	private IUpdateHandler mUpdateHandler=new IUpdateHandler() {
		private float sum=0;
			@Override
			public void reset() {
				
			}
			@Override
			public void onUpdate(float pSecondsElapsed) {
				sum+=pSecondsElapsed;
				if(sum>1){
					// Resetting the sum to zero discards any time past one second, so checks
					// happen at most once per elapsed second.
					sum=0;
					
					for(Leaf sprite:mSprite){
						// Only the right and bottom edges are tested, so leaves that start left of
						// or above the screen are not recycled early.
						if(sprite.getX()>LRSGApplication.SCREEN_WIDTH||sprite.getY()>LRSGApplication.SCREEN_HEIGHT){
							resetSprite(sprite);
						}
					}
				}
			}
			
		};
	int offsetx=0;
	int offsety=0;

}
