/*
 * An animated sprite that moves itself. An update handler registered in the constructor adds
 * per-frame accelerations to the speeds, then adds the speeds to the position, rotation and scale.
 * Steps are applied once per update and are not scaled by pSecondsElapsed, so the motion depends
 * on the update rate. With every value left at zero, the sprite stays still.
 */
package com.valmetor.andengine.ext;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PhysicsTieldSprite extends AnimatedSprite {

	// ===========================================================
	// Fields
	// ===========================================================
	private float mRotateSpeed;
	private float mXSpeed;
	private float mYSpeed;
	private float mXAcceleration;
	private float mYAcceleration;
	private float mScaleAcceleration;

	// 每帧按速度和加速度更新位置、旋转和缩放
	private IUpdateHandler mPhysicsUpdateHandler = new IUpdateHandler() {

		@Override
		public void reset() {
		}

		@Override
		public void onUpdate(float pSecondsElapsed) {

			// Speed is updated before position. For example, with an X speed of 2 and an X
			// acceleration of 1, the first update gives a speed of 3 and moves x by 3.
			mXSpeed += mXAcceleration;
			mYSpeed += mYAcceleration;
			// The position fields are written directly rather than through setPosition.
			mX += mXSpeed;
			mY += mYSpeed;
			mRotation += mRotateSpeed;
			// Scale grows linearly by the acceleration: a scale of 1 with 0.01 becomes 1.01, then
			// 1.02. Because X scale is read and written to both axes, any separate Y scale is
			// replaced.
			float scale = getScaleX();
			scale += mScaleAcceleration;
			setScale(scale);

		}
	};

	// ===========================================================
	// Constructors
	// ===========================================================
	public PhysicsTieldSprite(float pX, float pY, float pTileWidth, float pTileHeight,
			TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion);
		// The handler is registered at construction, so motion starts on the first update after
		// the setters are called.
		registerUpdateHandler(mPhysicsUpdateHandler);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public void setRotateSpeed(float rotateSpeed) {
		mRotateSpeed = rotateSpeed;
	}

	public void setXSpeed(float mXSpeed) {
		this.mXSpeed = mXSpeed;
	}

	public void setYSpeed(float mYSpeed) {
		this.mYSpeed = mYSpeed;
	}

	public void setXAcceleration(float mXAcceleration) {
		this.mXAcceleration = mXAcceleration;
	}

	public void setYAcceleration(float mYAcceleration) {
		this.mYAcceleration = mYAcceleration;
	}

	public void setScaleAcceleration(float mScaleAcceleration) {
		this.mScaleAcceleration = mScaleAcceleration;
	}

}
