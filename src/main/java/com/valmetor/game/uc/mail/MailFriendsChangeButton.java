/*
 * Puts two arrow buttons on an 800 by 480 layer, one near each side edge, for paging left and
 * right. Each click plays the page-change sound, logs which side was pressed and passes false for
 * the left button or true for the right one to doClick. The rows of mChangeInfo hold each button's
 * x, y, width and height, indexed the same way as mChangeButtons.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**左右切换的按钮
 */
public class MailFriendsChangeButton extends AndviewContainer {
	public final String TAG = "MailFriendsChangeButton";
	/** 保存控件按钮对象 **/
	private AnimButton[] mChangeButtons = new AnimButton[2];
	/** 每个按钮的 x, y, 宽, 高 **/
	private float[][] mChangeInfo = { { 10, 240, 40, 64 }, { 750, 240, 40, 64 } };
	private LRSGMailScene mLrsgMailScene;
	
	public MailFriendsChangeButton(LRSGMailScene lRSGMailScene){
		super(800, 480);
		mLrsgMailScene = lRSGMailScene;
		createChangeButton();
	}
	
	
	/*创建左右切换按钮*/
	private void createChangeButton() {
		
		//左侧：上一页
		TextureRegion texturergion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
		// The left arrow uses the picture flipped horizontally so it points the opposite way. One
		// region object serves as both its background and its content.
		texturergion.setFlippedHorizontal(true);
		// Size comes from row 0: 40 wide and 64 high, placed at (10, 240).
		mChangeButtons[0] = new AnimButton(mChangeInfo[0][2], mChangeInfo[0][3]) {
			@Override
			protected void onClick(AndButton3 andButton3)
			{
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				AndLog.d(TAG,"左按键");
				doClick(false);
			}
		};
	
		
		mChangeButtons[0].setNormalBg(new Sprite(0, 0, texturergion ) );//背景
		mChangeButtons[0].setContent(new Sprite(0, 0, texturergion));//pic
		mChangeButtons[0].setPosition(mChangeInfo[0][0], mChangeInfo[0][1]);
		//设置控件可触摸
		registerTouchArea(mChangeButtons[0]);
		attachChild(mChangeButtons[0]);
		
		//右侧：下一页
		mChangeButtons[1] = new AnimButton(mChangeInfo[1][2], mChangeInfo[1][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				AndLog.d(TAG,"右按键");
				doClick(true);
			}
		};
		// This button fetches the region again for its background and content and does not flip
		// it.
		mChangeButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));// 背景
		mChangeButtons[1].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));// pic
		mChangeButtons[1].setPosition(mChangeInfo[1][0], mChangeInfo[1][1]);
		// 设置控件可触摸
		registerTouchArea(mChangeButtons[1]);
		attachChild(mChangeButtons[1]);
	}
	
	
	/**
	 * 按钮点击处理  false 为左点击，true 为右点击
	 * @param flags
	 */
	private void doClick(final boolean flags) {
	}
}
