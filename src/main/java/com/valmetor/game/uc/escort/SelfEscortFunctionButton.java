/*
 * Overlay for the player's own escort map that draws a single return button and an army resource
 * readout. Building it registers it for game events and records whether the client is connected,
 * and a game_resource_update event refreshes the readout. A click plays the button sound, switches
 * to the home scene and has the owning SelfMapScene clear its maps. Unlike the friend variant, it
 * resets no friend uid.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.ui.main.GameResourceItem;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;

public class SelfEscortFunctionButton extends AndviewContainer implements GameEventListener {
	private AnimButton mButtons;
	private GameResourceItem mArmyInfo;
	private SelfMapScene mMapScene;

	/**
	 * Taken once at construction from the client's connection state; it is not refreshed later in
	 * this class.
	 */
	private boolean mIsOnline;

	/**
	 * A single row of x, y, width, height: an 83 by 70 button at 712, 403.
	 */
	private float[][] mButtonInfo = {
			{ 712, 403, 83.0f, 70.0f }, // 0
	};

	public SelfEscortFunctionButton(SelfMapScene mapScene) {
		GameContext.getGameEventDispatcher().registerListener(this);
		mMapScene = mapScene;
		if (GameContext.getClient().isConnected()) {
			mIsOnline = true;
		} else {
			mIsOnline = false;
		}
		initButtons();
		initGameResources();
	}

	private void initGameResources() {
		mArmyInfo = new GameResourceItem(GameResourceItem.Type.army);
		// Sits at x 559 here, while the friend overlay places it at x 1.
		mArmyInfo.setPosition(559, 5);
		registerTouchArea(mArmyInfo);
	}

	private void initButtons() {
		mButtons = new AnimButton(mButtonInfo[0][2], mButtonInfo[0][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				SelfEscortFunctionButton.this.doClick(0);
			}
		};
		mButtons.setNormalBg(getButtonSprite(0));
		mButtons.setPosition(mButtonInfo[0][0], mButtonInfo[0][1]);
		registerTouchArea(mButtons);
	}

	/**
	 * Returns null for any index but 0.
	 */
	private Sprite getButtonSprite(int index) {
		Sprite sprite = null;
		switch (index) {
		case 0:
			sprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb033.png"));
			break;
		default:
			break;
		}
		return sprite;
	}

	/**
	 * The button's click handler only ever passes index 0.
	 */
	private void doClick(int index) {
		switch (index) {
		case 0:
			GameContext.setCurrentScene(GameContext.mHomeScene);
			mMapScene.clearMaps();
			break;
		case 1:
			GameContext.debugToast("功能模块未完成");
			break;
		default:
			break;
		}
	}

	/**
	 * The button and readout are drawn by hand before the container's own draw pass.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		mButtons.onDraw(pGL, pCamera);
		mArmyInfo.onDraw(pGL, pCamera);
		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate( float pSecondsElapsed) {
		mButtons.onUpdate(pSecondsElapsed);
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public void onEvent(GameEvent e, Object... param) {
		if (e == GameEvent.game_resource_update) { // 更新游戏资源
			update();
		}
	}

	/**
	 * Refreshes the army readout; this runs for each game_resource_update event.
	 */
	public void update() {
		mArmyInfo.updateResource();
	}
}
