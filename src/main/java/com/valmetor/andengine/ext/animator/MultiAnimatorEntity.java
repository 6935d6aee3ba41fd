/*
 * Base for entities built from several Animations drawn at one shared offset. Subclasses report a
 * count and return each Animation by index, with null entries skipped. doDraw calls
 * setPartProperties on each part just before drawing it, in index order, and onManagedUpdate ticks
 * every part after the container's own update.
 */
package com.valmetor.andengine.ext.animator;

import com.valmetor.andengine.ext.AndviewContainer;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;

public abstract class MultiAnimatorEntity extends AndviewContainer {
	
	/**
	 * 整体偏移量
	 */
	private int mDrawOffsetX=0;
	private int mDrawOffsetY=0;
	
	public MultiAnimatorEntity(float width, float height) {
		super(width, height);
	}
	
	/**
	 * Read on every draw and update, so the number of parts may change between frames.
	 */
	protected abstract int getAnimationCount(); 
	
	protected abstract Animation getAnimations(int index);
	/**
	 * 设置Animation的绘制属性
	 * @param anim
	 */
	protected abstract void setPartProperties(Animation anim);

	
	/**
	 * Both offsets go to every part, so the whole group moves together.
	 */
	protected void doDraw(GL10 pGL, Camera pCamera) {
         for (int i = 0; i < this.getAnimationCount(); i++) {
                 final Animation anim = this.getAnimations(i);
                 if(anim==null)continue;
                 this.setPartProperties(anim);
                 anim.doDraw(pGL,mDrawOffsetX,mDrawOffsetY);
         }
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
        for (int i = 0; i < this.getAnimationCount(); i++) {
                final Animation animation = this.getAnimations(i);
                if(animation==null)continue;
                animation.onManagedUpdate(pSecondsElapsed);
        }
	}
    
    
    @Override
    public float getWidth() {
            return this.mWidth;
    }

    @Override
    public float getHeight() {
            return this.mHeight;
    }

	public int getmDrawOffsetX() {
		return mDrawOffsetX;
	}

	public void setmDrawOffsetX(int mDrawOffsetX) {
		this.mDrawOffsetX = mDrawOffsetX;
	}

	public int getmDrawOffsetY() {
		return mDrawOffsetY;
	}

	public void setmDrawOffsetY(int mDrawOffsetY) {
		this.mDrawOffsetY = mDrawOffsetY;
	}


	
}
