/*
 * Entity showing one Animation over a given Animator: draw and update pass straight to it with the
 * entity's offset, and animate, animateLoop and the getters expose it.
 */
package com.valmetor.andengine.ext.animator;

import com.valmetor.andengine.ext.AndviewContainer;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;

public class SingleAnimatorEntity extends AndviewContainer{
	/**
	 * 整体偏移量
	 */
	private int mDrawOffsetX=0;
	private int mDrawOffsetY=0;

	private final Animation mAnimation;
	private Animator animator;
	
	public Animator getAnimator() {
		return animator;
	}

	public Animation getAnimation() {
		return mAnimation;
	}

	public SingleAnimatorEntity(Animator animator,float width, float height) {
		this(animator, width, height, 0);
		this.animator=animator;
	}
	
	public SingleAnimatorEntity(Animator animator,float width, float height,int initFrame) {
		super(width, height);
		this.animator=animator;
		mAnimation=new Animation(animator,initFrame);
	}
	
	/**
	 * repeatCount becomes the Animation's loop count, so 0 plays once and 1 plays twice before the
	 * listener fires.
	 */
	public void animate(int animID,int repeatCount){
		mAnimation.animate(animID, repeatCount);
	}
	
	public void animateLoop(int animID){
		mAnimation.animateLoop(animID);
	}
	
	protected void doDraw(GL10 pGL, Camera pCamera) {
		mAnimation.doDraw(pGL,mDrawOffsetX,mDrawOffsetY);
	}

	/**
	 * The container's own update runs first, then the animation advances by the same elapsed
	 * seconds.
	 */
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		mAnimation.onManagedUpdate(pSecondsElapsed);
	}

	public void setDrawOffsetX(int mDrawOffsetX) {
		this.mDrawOffsetX = mDrawOffsetX;
	}

	public void setDrawOffsetY(int mDrawOffsetY) {
		this.mDrawOffsetY = mDrawOffsetY;
	}

}
