/*
 * Builds a triangle from an angle and a side length, recomputing all three vertices and passing
 * them to TriangleShape each time either value is set.
 */
package com.valmetor.andengine.ext.shape;

/**
 * 可以重新计算三角形形状的控件
 */
public class AlterTriangle extends TriangleShape {

	// 角度
	private float mAngle;
	// 长度
	private float mLength;

	public AlterTriangle(float pX, float pY) {
		super(pX, pY);
	}

	public void setAngle(float angle) {
		mAngle = angle;
		updateTriangle();
	}

	public void setLength(float length) {
		mLength = length;
		updateTriangle();
	}

	private void updateTriangle() {
		float x1 = 0;
		float y1 = 0;
		float x2 = mLength;
		float y2 = 0;

		// The angle is in radians, as Math.cos expects: an angle of π/2 with length 10 gives
		// (0,0), (10,0), (0,10).
		float x3 = (float) Math.cos(mAngle) * mLength;
		float y3 = (float) Math.sin(mAngle) * mLength;

		setTriangleVertext(x1, y1, x2, y2, x3, y3);
	}

	public float getAngle() {
		return mAngle;
	}

	public float getLength() {
		return mLength;
	}
}
