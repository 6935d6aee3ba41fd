/*
 * Scene that shows a visited friend's escort map: a nickname label, one full-screen 800 by 480
 * container holding the map sprite, and the function-button overlay. The map sprite is built from
 * the FriendEscortDatas passed in and cached per map index through a soft reference, so the
 * garbage collector may reclaim it and it is rebuilt on demand. setMapIndex swaps the sprite into
 * the container and re-attaches the overlay last so it draws on top. clearMaps, called by the
 * overlay's return button, empties the cache and detaches the current sprite.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class FriendMapScene extends GameScene {
	private final String TAG = "FriendMapScene";

	private FriendEscortDatas mRobMapDatas;
	private FriendPlayer mFriendPlayer;

	private Text mMapNameText;
	private Sprite mMapName;
	/**
	 * Key into mMapSprites; it starts at 1 and is not changed in this class.
	 */
	private int mCurrentMapIndex = 1;
	private FriendEscortPlayerSprite mCurrentMap;
	private Map<Integer, SoftReference<FriendEscortPlayerSprite>> mMapSprites = new HashMap<Integer, SoftReference<FriendEscortPlayerSprite>>();
	private FriendEscortFunctionButton mFunctionButton;
	private AndviewContainer container;

	public FriendMapScene(FriendEscortDatas robMapDatas) {
		mRobMapDatas = robMapDatas;
		mFriendPlayer = robMapDatas.getFriendPlayer();
		container = getBgContainer();
		attachChild(container);
		initBg();
		mFunctionButton = new FriendEscortFunctionButton(this);
		registerTouchArea(mFunctionButton);
		setMapIndex();// 设置地图
	}

	private void initBg() {
		// Needs the friend player and its user to be set on the data; otherwise this line
		// dereferences null.
		mMapNameText = new Text(0, 0, ResourceFacade.font_white_22, mFriendPlayer.getUser().getNickName());
		mMapName = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("labelbg.png"));
		// Centers the text inside the label background: half the background size minus half the
		// text size on each axis.
		mMapNameText.setPosition(mMapName.getWidth() / 2 - mMapNameText.getWidth() / 2, mMapName.getHeight() / 2 - mMapNameText.getHeight() / 2);
		mMapName.attachChild(mMapNameText);
		// Centers the label on the 800-pixel-wide screen, 10 pixels from the top; for example, a
		// 200-wide label gets x = 400 - 100 = 300.
		mMapName.setPosition(400 - mMapName.getWidth() / 2, 10);
	}

	public FriendEscortPlayerSprite getCurrentMap() {
		return mCurrentMap;
	}

	public void setMapIndex() {

		// Takes the previous sprite off screen and out of the container's touch handling before
		// the new one is chosen.
		if (mCurrentMap != null) {
			mCurrentMap.detachSelf();
			container.unRegisterTouchArea(mCurrentMap);
		}

		// A cache hit can still hold a cleared soft reference; in that case a fresh sprite is
		// built and replaces the cache entry.
		if (mMapSprites.get(mCurrentMapIndex) != null) {
			mCurrentMap = mMapSprites.get(mCurrentMapIndex).get();
			unregisterTouchArea(mCurrentMap);

			if (mCurrentMap == null) {
				mCurrentMap = new FriendEscortPlayerSprite(mRobMapDatas);
				mMapSprites.put(mCurrentMapIndex, new SoftReference<FriendEscortPlayerSprite>(mCurrentMap));

			} else {
				mCurrentMap.detachSelf();
			}
		} else {
			mCurrentMap = new FriendEscortPlayerSprite(mRobMapDatas);
			mMapSprites.put(mCurrentMapIndex, new SoftReference<FriendEscortPlayerSprite>(mCurrentMap));
		}

		// The sprite and the container are both pinned to the origin, so the map fills the scene.
		mCurrentMap.setPosition(0, 0);
		container.registerTouchArea(mCurrentMap);
		container.attachChild(mCurrentMap);
		container.setPosition(0, 0);
		registerTouchArea(container);

		// 功能按钮
		unregisterTouchArea(mFunctionButton);
		// Detaching and re-attaching the overlay moves it to the end of the child list, so it
		// draws after the map container.
		mFunctionButton.detachSelf();
		attachChild(mFunctionButton);
		registerTouchArea(mFunctionButton);
	}

	/**
	 * Empties the cache, so the next setMapIndex builds a new sprite, and takes the current sprite
	 * off screen and out of touch handling. mCurrentMap still keeps its reference.
	 */
	public void clearMaps() {
		if (mMapSprites != null) {
			mMapSprites.clear();
		}
		if (mCurrentMap != null) {
			mCurrentMap.detachSelf();
			container.unRegisterTouchArea(mCurrentMap);
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// The overlay is advanced by hand here, then the scene's own update runs.
		if (mFunctionButton != null) {
			mFunctionButton.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		super.doDraw(pGL, pCamera);
	}

	private AndviewContainer getBgContainer() {
		AndviewContainer bg = new AndviewContainer(800, 480);
		return bg;
	}
}
