/*
 * Puts a left and a right arrow button on a full-screen 800x480 layer over the find-friends scene,
 * and each one scrolls the scene's list by one column. Both buttons play the page-change sound and
 * then call doClick. doClick reads the gap from the list's adapter, so the scene's list view and
 * its adapter must exist before either button is pressed.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FindFriendsChangButton extends AndviewContainer {

	public final String TAG="ChangeButton";
	private float[][] mChangeInfo;//存放左右两个按钮的信息
	private AnimButton[] mChangeButtons;//存放左右两个按钮
	private FindFriendsScene mFindFriendsScene;
	
	public FindFriendsChangButton(FindFriendsScene findFriendsScene) {
		super(800, 480);
		mChangeButtons=new AnimButton[2];
		// Each row holds x, y, width and height. Row 0 is the left button at (10, 233) and row 1
		// is the right button at (750, 233), both 42 by 58.
		mChangeInfo=new float[][]{{10,233,42,58},{750,233,42,58}};
		this.mFindFriendsScene=findFriendsScene;
		createChangeButtons();
	}
	
	private void createChangeButtons(){
		TextureRegion texturergion=GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
		// Mirrors the region that the left button's background and content sprites are built from.
		texturergion.setFlippedHorizontal(true);
		
		mChangeButtons[0]=new AnimButton(mChangeInfo[0][2],mChangeInfo[0][3]){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				AndLog.d(TAG, "左按键");
				// false selects the positive scroll in doClick.
				doClick(false);
			}
		};
		mChangeButtons[0].setNormalBg(new Sprite(0, 0, texturergion));
		mChangeButtons[0].setContent(new Sprite(0, 0, texturergion));
		mChangeButtons[0].setPosition(mChangeInfo[0][0], mChangeInfo[0][1]);
		registerTouchArea(mChangeButtons[0]);
		attachChild(mChangeButtons[0]);
		
		mChangeButtons[1]=new AnimButton(mChangeInfo[1][2],mChangeInfo[1][3]){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				AndLog.d(TAG, "右按键");
				doClick(true);
			}
		};
		mChangeButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mChangeButtons[1].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mChangeButtons[1].setPosition(mChangeInfo[1][0], mChangeInfo[1][1]);
		registerTouchArea(mChangeButtons[1]);
		attachChild(mChangeButtons[1]);
	}
	
	private void doClick(boolean direction){
		// One step is a column's width plus the adapter's gap. With the default gap that is 132 +
		// 54 = 186, so the right button scrolls by -186 and the left button by +186.
		float offset = mFindFriendsScene.getFindFriendsListView().getAdapter().getGap() + 132;
		if (direction){
			mFindFriendsScene.getFindFriendsListView().scrollBy(-1 * offset);
		} else {
			mFindFriendsScene.getFindFriendsListView().scrollBy(offset);
		}
	}

}
