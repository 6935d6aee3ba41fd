/*
 * Builds a scene holding one CreatePlayerView, passing it the game, the initial nickname, the
 * account, the password and the login scene to return to.
 */
package com.valmetor.game.uc.login;

import com.valmetor.game.GameScene;
import com.valmetor.game.uc.LRSGGame;

public class CreatePlayerScene extends GameScene{

	public CreatePlayerScene(LRSGGame gameContext,String initNickName,String account,String password,LoginScene backScene) {
		super();

		CreatePlayerView view = new CreatePlayerView(gameContext,initNickName,account,password,backScene);
		this.registerTouchArea(view);
		this.attachChild(view);
		
	}

}
