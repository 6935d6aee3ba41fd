/*
 * Draws a fan of white, 70 %-opaque triangles, each 800 long and radiating from the entity origin,
 * and spins the whole fan a little on every update.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.shape.AlterTriangle;

import java.util.Random;

import org.anddev.andengine.entity.Entity;

/**
 * 旋转的光芒效果
 * 
 */
public class LightEffect extends Entity {

	private AlterTriangle mTriangles[];
	private Random mRandom = new Random();

	private float mMaxAngle = 15;
	private float[] mDeleAngle;
	private final float ANGLE_CHANGE_TIME = 0.01f;
	private final float POSITION_CHANGE_TIME = 1f;

	public LightEffect(int number) {
		mTriangles = new AlterTriangle[number];
		mDeleAngle = new float[number];
		for (int i = 0; i < number; i++) {
			mTriangles[i] = new AlterTriangle(0, 0);
			mTriangles[i].setRotationCenter(0, 0);
			// The spacing uses integer division, so 8 triangles sit at 0°, 45°, 90° and so on.
			mTriangles[i].setRotation(360 / number * i);
			mTriangles[i].setLength(800);
			mTriangles[i].setAlpha(0.7f);
			mTriangles[i].setColor(1, 1, 1);
			resetTriangle(i);
			attachChild(mTriangles[i]);
		}
	}

	// 重置每个三角形
	private void resetTriangle(int num) {
		// Math.abs of nextInt() % 3 gives 0 to 2, so the step is 1° to 3° in radians, while the
		// opening angle resets to 15°.
		mDeleAngle[num] = (float) Math.toRadians(Math.abs(mRandom.nextInt() % 3) + 1);
		mTriangles[num].setAngle((float) Math.toRadians(Math.abs(mMaxAngle)));
	}

	/** 更新每条光角的大小 */
	private void updateAngle(int num) {
		float angle = mTriangles[num].getAngle() - mDeleAngle[num];
		// 已经结束
		if (angle < 0) {
			resetTriangle(num);
		} else {
			mTriangles[num].setAngle(angle);
		}
	}

	/** 位置 ,角度变化*/
	private void updatePosition(int number) {
		mTriangles[number].setRotation(mTriangles[number].getRotation() + 2);
	}

	private float angleCount, positionCount;

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		angleCount += pSecondsElapsed;
		positionCount += pSecondsElapsed;

		// The counter resets to 0 on each step, so at most one 2° turn happens per frame. At 60
		// frames per second (about 0.0167 s each), every frame turns each triangle by 2°.
		if (angleCount >= ANGLE_CHANGE_TIME) {
			angleCount = 0;
			for (int i = 0; i < mTriangles.length; i++) {
				updatePosition(i);
			}
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

}
