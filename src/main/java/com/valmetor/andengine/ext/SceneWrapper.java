/*
 * A background-less Scene that draws one entity at a given position and can register one touch
 * area, which is unregistered when the scene is detached. The entity is not attached as a child;
 * doDraw draws it directly.
 */
package com.valmetor.andengine.ext;

import com.valmetor.game.GameScene;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;

/**
 * 利用Entity来建造一个Scene.
 */
public class SceneWrapper extends GameScene {
	private static final String TAG = "SceneWrapper";

	private Entity mEntity;
	private Scene.ITouchArea mTouchArea;

	public SceneWrapper(Entity entity, Scene.ITouchArea touchArea) {
		this(entity, touchArea, 0.0f, 0.0f);
	}

	public SceneWrapper(Entity entity, Scene.ITouchArea touchArea, float x, float y) {
		mEntity = entity;
		this.mTouchArea = touchArea;
		setBackgroundEnabled(false);
		if (touchArea != null) {
			registerTouchArea(mTouchArea);
		}
		// The position is set on the entity itself, in the wrapper scene's coordinate space.
		mEntity.setPosition(x, y);
	}

	@Override
	public void onDetached() {
		// Detaching the scene removes its touch area so it does not stay registered.
		clear();
	}

	private void clear() {
		unregisterTouchArea(mTouchArea);
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		// Pushing and popping the matrix keeps the entity's transforms from leaking into later
		// drawing.
		pGL.glPushMatrix();
		mEntity.onDraw(pGL, pCamera);
		pGL.glPopMatrix();
	}
}
