/*
 * Puts two arrow buttons on an 800x480 overlay so the player can page the MapScene sideways. Both
 * buttons use one arrow texture, and the second is turned half a turn. A tap plays a page-change
 * sound and passes the button index to doClick, which asks the scene to change map. The buttons
 * are registered only as touch areas and are never attached, so this container draws and updates
 * them itself.
 */
package com.valmetor.game.uc.map;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;

public class DirectionButton extends AndviewContainer {
	private AnimButton mDirectionButtons[] = new AnimButton[2]; // 左右按钮
	private MapScene mMapScene;
	/**
	 * One row per button index, holding x, y, width and height; for example, index 1 is 64x55 and
	 * sits at (726, 204).
	 */
	private float[][] mDirectionButtonInfos = { { 6, 204, 64, 55 },
			{ 726, 204, 64, 55 }, };

	/**
	 * 构造函数
	 * 
	 */
	public DirectionButton(MapScene scene) {
		super(800f, 480f);
		mMapScene = scene;
		initDirectionButtons();
	}

	/**
	 * 初始化左右按钮
	 */
	private void initDirectionButtons() {
		for (int i = 0; i < mDirectionButtons.length; i++) {
			Sprite s = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("ls105_goleft.png"));
			// Only index 1 is rotated 180 degrees, which flips the shared arrow sprite to face the
			// other way.
			switch (i) {
			case 1:// right
				s.setRotation(180);
				break;
			default:
				break;
			}
			// The anonymous click handler can only capture a final copy of the loop counter.
			final int index = i;
			mDirectionButtons[i] = new AnimButton(mDirectionButtonInfos[i][2],
					mDirectionButtonInfos[i][3]) {
				@Override
				protected void onClick(AndButton3 button) {
					MyMusicManager.getInstance().play(
							MyMusicManager.CHANGE_PAGE);
					doClick(index);
				}
			};
			// The same sprite instance is used as both background and content.
			mDirectionButtons[i].setNormalBg(s);
			mDirectionButtons[i].setContent(s);
			mDirectionButtons[i].setPosition(mDirectionButtonInfos[i][0],
					mDirectionButtonInfos[i][1]);
			registerTouchArea(mDirectionButtons[i]);
		}
	}

	/**
	 * 处理点击事件
	 * 
	 * @param index
	 */
	private void doClick(int index) {
		// Index 0 requests MapDirection.RIGHT and index 1 requests MapDirection.LEFT; any other
		// index does nothing.
		switch (index) {
		case 0:// right
			mMapScene.changeMap(MapDirection.RIGHT);
			break;
		case 1:// left
			mMapScene.changeMap(MapDirection.LEFT);
			break;
		default:
			break;
		}

	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		// The buttons are drawn before super.doDraw, so any attached children paint over them.
		for (int i = 0; i < mDirectionButtons.length; i++) {
			mDirectionButtons[i].onDraw(pGL, pCamera);
		}
		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		for (AnimButton button : mDirectionButtons) {
			button.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}
