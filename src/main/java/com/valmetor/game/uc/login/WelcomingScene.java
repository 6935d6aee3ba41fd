/*
 * Wraps a WelcomingAnim in a scene. The constructor stores the game and the scene that follows,
 * hands both to the animation, then attaches the animation and makes it touchable.
 */
package com.valmetor.game.uc.login;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.LRSGGame;

public class WelcomingScene extends GameScene {
	private static final String TAG = WelcomingScene.class.getName();

	private LRSGGame gameContext;
	private GameScene nextScene;

	private WelcomingAnim anim;

	public WelcomingScene(LRSGGame gameContext, GameScene nextScene) {
		AndLog.d(TAG, "constructor of Wel Scene");
		this.gameContext = gameContext;
		this.nextScene = nextScene;
		this.anim = new WelcomingAnim(this.gameContext, this.nextScene);
		this.attachChild(this.anim);
		this.registerTouchArea(this.anim);
	}

}
