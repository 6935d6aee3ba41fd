/*
 * Overlay for a friend's escort map that draws one return button and an army resource readout. The
 * constructor registers it as a game-event listener before building widgets, so resource-update
 * events refresh the readout. A click plays the button sound, switches back to the home scene,
 * resets the visited friend's uid to -1 and has the owning map scene drop its cached map sprites.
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

public class FriendEscortFunctionButton extends AndviewContainer implements GameEventListener {
	private AnimButton mButtons;
	private GameResourceItem mArmyInfo;
	private FriendMapScene mMapScene;

	/**
	 * Rows are x, y, width, height; only row 0 is read, which places an 83 by 70 button at 712,
	 * 403.
	 */
	private float[][] mButtonInfo = {
			{ 712, 403, 83.0f, 70.0f }, // 0
			{ 712, 2, 61.0f, 56.0f }, // 1
			{ 714, 59, 83.0f, 64.0f }, // 2
	};

	public FriendEscortFunctionButton(FriendMapScene mapScene) {
		GameContext.getGameEventDispatcher().registerListener(this);
		mMapScene = mapScene;
		initButtons();
		initGameResources();
	}

	private void initGameResources() {
		mArmyInfo = new GameResourceItem(GameResourceItem.Type.army);
		mArmyInfo.setPosition(1, 5);
		registerTouchArea(mArmyInfo);
	}

	private void initButtons() {
		mButtons = new AnimButton(mButtonInfo[0][2], mButtonInfo[0][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				FriendEscortFunctionButton.this.doClick(0);
			}
		};
		mButtons.setNormalBg(getButtonSprite(0));
		mButtons.setPosition(mButtonInfo[0][0], mButtonInfo[0][1]);
		registerTouchArea(mButtons);
	}

	/**
	 * Returns null for any index other than 0, and 0 is the only index asked for.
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
	 * Index 0 leaves the friend's map: it switches the scene, clears the friend uid, then releases
	 * the map sprites through clearMaps.
	 */
	private void doClick(int index) {
		switch (index) {
		case 0:
			GameContext.setCurrentScene(GameContext.mHomeScene);
			GameContext.mCurrentFriendHomeUid = -1;
			mMapScene.clearMaps();
			break;
		default:
			break;
		}
	}

	/**
	 * The button and the readout are drawn here by hand, before the container's own drawing.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		mButtons.onDraw(pGL, pCamera);
		mArmyInfo.onDraw(pGL, pCamera);
		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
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
	 * Asks the army readout to refresh its shown value; this runs on each game_resource_update
	 * event.
	 */
	public void update() {
		mArmyInfo.updateResource();
	}
}
