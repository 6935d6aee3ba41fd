/*
 * A rectangular touch area whose contains test includes the edges, and whose onAreaTouched never
 * consumes a touch.
 */
package com.valmetor.andengine.ext.simpletouch;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * 矩形的触摸区域
 */
public class RectangleTouchArea implements ISimpleTouchArea {

	private int mX;
	private int mY;
	private int mWidth;
	private int mHeight;
	
	public RectangleTouchArea(int x, int y, int w, int h) {
		this.mX = x;
		this.mY = y;
		this.mWidth = w;
		this.mHeight = h;
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		// The bounds are inclusive: with x=10 and w=20, both 10 and 30 hit and 30.1 misses. A
		// negative width or height matches no point.
		if (pX < mX) {
			return false;
		} else if (pX > mX + mWidth) {
			return false;
		} else if (pY < mY) {
			return false;
		} else if (pY > mY + mHeight) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent) {
		return false;
	}

}
