/*
 * Base scene that hit-tests touch areas front to back with touch-area binding on; subclasses may
 * override onShow.
 */
package com.valmetor.game;

import org.anddev.andengine.entity.scene.Scene;

/**
 * 游戏场景
 */
public abstract class GameScene extends Scene {
	private final static String TAG = "GameScene" ;

	public GameScene() {
		setOnAreaTouchTraversalFrontToBack();
		setTouchAreaBindingEnabled(true);
	}

	public void onShow() {
	}
}
