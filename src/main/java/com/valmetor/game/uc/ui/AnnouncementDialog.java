/*
 * Builds a modal announcement dialog. The constructor lays out a background panel holding a dark
 * inner rectangle, a close button and a title. It splits the content on '^' into one list row per
 * message and gives those rows to a vertical scrolling list through the adapter. show() puts the
 * dialog in a new scene with a black mask and a listener that swallows touches, and dismiss()
 * undoes this. show() must run before dismiss(), which uses the scene show() stored.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class AnnouncementDialog extends AndviewContainer implements IBasicDialog{

	private final String TAG =  "AnnouncementDialog";
	private Scene mScene;
	AndviewContainer mDialogBackgroundSprite;
	int TitleX = 192,TitleY = 30;
	int textContentX = 60,textContentY = 90;
	private AnimButton mClose;
	private float mWidth = 431;
	private float mHeight = 289;
	private Text mTitleText;
	
	private AndListView mMsgListView;
	private ArrayList<MsgListViewItem> mViews = new ArrayList<AnnouncementDialog.MsgListViewItem>();
	public AnnouncementDialog(String textTitle,String content) {
		initDialog(textTitle,content);		
		// Must follow initDialog, because getWidth() and getHeight() read the background panel,
		// which stays null until initDialog assigns it; this puts the scale center at the panel's
		// middle.
		setScaleCenter(getWidth()/2, getHeight()/2);
	}
	
	private void initDialog(String textTitle,String mContentText){
		
		mDialogBackgroundSprite = UiTools.getWhiteGray4RectWhitCloudmark(mWidth, mHeight);
		// Centers the panel on the point (400, 240); a panel 431 wide and 289 tall lands at
		// (184.5, 95.5).
		mDialogBackgroundSprite.setPosition(400 - mDialogBackgroundSprite.getWidth()/2, 240 - mDialogBackgroundSprite.getHeight()/2);
		attachChild(mDialogBackgroundSprite);
		registerTouchArea(mDialogBackgroundSprite);
		
		AndviewContainer mBlackGray = UiTools.getBlackGrayRect(392, 207);
		mBlackGray.setPosition(mDialogBackgroundSprite.getWidth()/2 - mBlackGray.getWidth()/2, 61);
		mDialogBackgroundSprite.attachChild(mBlackGray);
		
		mClose = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);
				AnnouncementDialog.this.dismiss();
			}
		};
		// getWidth() already returns the panel width here, so the button sits 8 pixels inside the
		// panel's top-right corner, in the panel's own coordinates.
		mClose.setPosition(getWidth() - mClose.getWidth() - 8, 8);
		mClose.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_close.png")));
		mClose.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_close.png")));
		mDialogBackgroundSprite.attachChild(mClose);
		mDialogBackgroundSprite.registerTouchArea(mClose);
		
		mTitleText  = new Text(0, 0, ResourceFacade.font_brown_36, textTitle);
		// Centers the title horizontally within the panel, 20 pixels below its top edge.
		mTitleText.setPosition((getWidth() - mTitleText.getWidth())/2,20);
		mDialogBackgroundSprite.attachChild(mTitleText);
		
		// messages in the content are separated by '^'
		String[] results = mContentText.split("\\^");
		// Each piece becomes one row, in order. Text without '^' gives a single row, and
		// String.split drops trailing empty pieces, so "a^b^" yields two rows.
		for (String string : results) {
			MsgListViewItem mView = new MsgListViewItem(string);
			mViews.add(mView);
		}
		
		mMsgListView = new AndListView(380,190,true,ScrollViewport.Direction.vertical, new MsgListViewAdapter(mViews));
		mMsgListView.setScrollBarEnable(true);
		mMsgListView.setPosition(30, 70);
		mDialogBackgroundSprite.attachChild(mMsgListView);
		mDialogBackgroundSprite.registerTouchArea(mMsgListView);
	}
	
	@Override
	public float getWidth() {
		return mDialogBackgroundSprite.getWidth();
	}

	@Override
	public float getHeight() {
		return mDialogBackgroundSprite
				.getHeight();
	}

	@Override
	public void show() {
		UiTools.showBlackMaskOnScene(true);
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		// consume all scene touches so nothing behind the dialog reacts
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				
				return true;
			}
		});
		mScene.attachChild(this);
		mScene.registerTouchArea(this);
	}

	public void dismiss() {
		UiTools.showBlackMaskOnScene(false);
		mScene.detachChild(this);
		mScene.unregisterTouchArea(this);
		mScene.back();
		// When the free-equipment load state is 0, closing the dialog also shows a loading view
		// and sets GameContext.isWaitAllFreeEquipsLoading.
		if (GameConfigs.getLoadFreeEquipsFromServerState() == 0) {
			UiTools.showLoadingView(true);
			GameContext.isWaitAllFreeEquipsLoading = true;
		}
	}
	
	public static class MsgListViewItem extends AndviewContainer{
		private Text mSignText;	
		public MsgListViewItem(String text) {
			super();
			mSignText = new Text(0, 0, ResourceFacade.font_white_18, text);
			attachChild(mSignText);
		}
		
		public MsgListViewItem() {
			super();
		}
		
	}
	
	/**
	 * Holds the dialog's list by reference, so getCount and getView reflect rows added to or
	 * removed from it later; positions index straight into that list.
	 */
	public static class MsgListViewAdapter implements AndListView.AndListAdapter{

        private ArrayList<MsgListViewItem> msgViews = null;
        public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews) {
        	super();
        	this.msgViews = msgViews;
        }
		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			return msgViews.get(position);
		}
		
	/**
	 * Fixed spacing value that the list view reads through getGap; nothing changes it after
	 * construction.
	 */
	private int mGap = 20;
	
	@Override
	public int getGap() {
		return mGap;
	}
		
	}

}
