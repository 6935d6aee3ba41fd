/*
 * Builds a modal treasure-hunt ranking dialog that switches one scrolling list between a player
 * ranking made from TreasureHuntRankInfo entries and a reward list for ranks 1 to 10 taken from
 * the award config table. The constructor builds the frame, header sprites and buttons first, then
 * the list. The toggle button, the constructor and refreshListView keep isShowAward, the list's
 * adapter, the button label and the header sprites in step. show() puts the dialog in a new scene
 * over the engine's scene, and the close button undoes that through dismiss().
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

/**
 * 排行榜对话框
 */
public class RankingListDialog extends AndviewContainer {
	
	/**
	 * 玩家排行列表适配器
	 */
	class RankPlayerAdapter implements AndListView.AndListAdapter {
		/**
		 * The same list object the dialog owns, not a copy, so refreshListView's clear and refill
		 * of mRankPlayerItems shows up here too.
		 */
		private ArrayList<RankPlayerItem> mItems;
		/**
		 * Returned by getGap as the spacing between rows.
		 */
		private int mGap = 20; // 行间距
		
		public RankPlayerAdapter(ArrayList<RankPlayerItem> items) {
			mItems = items;
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public AndView getView(int position) {
			return mItems.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
		
	}
	
	/**
	 * 奖励排行列表适配器
	 */
	class RankAwardAdapter implements AndListView.AndListAdapter {
		private ArrayList<RankAwardItem> mItems;
		private int mGap = 20; // 行间距
		
		public RankAwardAdapter(ArrayList<RankAwardItem> items) {
			mItems = items;
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}
		
		@Override
		public AndView getView(int position) {
			return mItems.get(position);
		}
		
		@Override
		public int getGap() {
			return mGap;
		}
		
	}
	
	/**
	 * 奖励排行列表条目
	 */
	class RankAwardItem extends AndviewContainer {
		private Text mRankText; // 排名
		private EquippedThumbnails mEquippedThumbnails;
		
		/**
		 * @param rank 排名
		 */
		public RankAwardItem(int rank) {
			// Each reward row is 550 by 152, larger than the 140-high list viewport, so a row can
			// need scrolling to see fully.
			super(550, 152);
			
			mRankText = new Text(100, 0,
				ResourceFacade.font_white_36,
				String.valueOf(rank)
			);
			
			// The thumbnails show the Equip the award table gives for this rank.
			mEquippedThumbnails = new EquippedThumbnails(GameContext.getConfigTableFacade().treasureHuntAwardTable.getRankAward(rank));
			mEquippedThumbnails.setPosition(300, 0);
			
			attachChild(mRankText);
			attachChild(mEquippedThumbnails);
		}
	}
	
	/**
	 * 玩家排行列表条目
	 */
	class RankPlayerItem extends AndviewContainer {
		private Text mRankText; // 排名
		private Text mNickText; // 玩家昵称
		private Text mIntegralText; // 积分
		private Text mAwardText; // 奖励

		/**
		 * Leaves every text null and attaches nothing.
		 */
		public RankPlayerItem() {
			
		}
		
		/**
		 * @param rank 排名
		 * @param nick 玩家昵称
		 * @param integral 积分
		 */
		public RankPlayerItem(int rank, String nick, int integral) {
			mRankText = new Text(10, 0,
				ResourceFacade.font_white_18,
				String.valueOf(rank)
			);
			
			mNickText = new Text(100, 0,
				ResourceFacade.font_white_18,
				nick
			);
			
			mIntegralText = new Text(300, 0,
				ResourceFacade.font_white_18,
				String.valueOf(integral)
			);

			// The reward column comes from the award table for this player's rank, shown as "LV"
			// plus level, a space and the name, e.g. "LV5 " followed by the name.
			Equip equip = GameContext.getConfigTableFacade().treasureHuntAwardTable.getRankAward(rank);
			mAwardText = new Text(430, 0,
				ResourceFacade.font_white_18,
				"LV" + equip.getLevel() + " " + equip.getName()
			);
			
			attachChild(mRankText);
			attachChild(mNickText);
			attachChild(mIntegralText);
			attachChild(mAwardText);
		}

	}
	
	private Scene mScene;
	private Sprite rankSprite;
	private Sprite integralSprite;
	private Sprite awardSprite;
	private Sprite awardShowSprite;
	/**
	 * True while the list shows the reward adapter; the toggle button reads it to pick the other
	 * mode.
	 */
	private boolean isShowAward = false;
	
	private AndListView mListView;	
	private ArrayList<RankPlayerItem> mRankPlayerItems = new ArrayList<RankPlayerItem>();
	private ArrayList<RankAwardItem> mRankAwardItems = new ArrayList<RankAwardItem>();

	private ArrayList<TreasureHuntRankInfo> mInfos;
	private RankPlayerAdapter mRankPlayerAdapter;
	private RankAwardAdapter mRankAwardAdapter;
	private ChangeableText mIntegralText;
	private AnimButton mAnimButton;
	
	/**
	 * 初始化排行榜数据
	 * @param isShowAnim 是否显示奖励列表
	 * @param infos 玩家排行榜数据列表
	 */
	public RankingListDialog(boolean isShowAnim, ArrayList<TreasureHuntRankInfo> infos) {
		// Keeps the caller's list itself; refreshListView later clears and refills it in place.
		mInfos = infos;
		
		// Must run before initListView, which calls setContent on mAnimButton and relies on the
		// header sprites created here.
		initBackground(isShowAnim);
		initListView(isShowAnim);
	}
	
	/**
	 * 上下按钮点击事件
	 */
	private void directionButtonClicked(int direction) {
		// Each step is 140, the list viewport height: 0 scrolls by +140, 1 by -140, and any other
		// value does nothing.
		switch(direction) {
		case 0: //上
			mListView.scrollBy(140);
			break;
		case 1: //下
			mListView.scrollBy(-140);
			break;
		}
	}
	
	/**
	 * 初始化列表背景
	 */
	private void initBackground(boolean isShowAnim) {		
		// Centred on the point (400, 240): a 629 by 417 frame lands at x = 400 - 314.5 = 85.5, y =
		// 240 - 208.5 = 31.5.
		AndviewContainer bg = UiTools.getWhiteGray4RectWhitCloudmark(629, 417);
		
		bg.setPosition(
			400 - bg.getWidth() / 2,
			240 - bg.getHeight() / 2
		);
		attachChild(bg);
		
		/*-关闭按钮-*/

		Sprite close = new Sprite(0, 0,
			GameContext.getResourceFacade().getTextureRegion("jm_close.png")
		);
		
		AnimButton closeButton = new AnimButton(close.getWidth(), close.getHeight()) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				dismiss();
			}
			
		};
		// Top-right corner of the frame; attached to the dialog rather than to bg, so it takes
		// bg's offset explicitly.
		closeButton.setPosition(bg.getX() + bg.getWidth() - closeButton.getWidth(), bg.getY());
		closeButton.setNormalBg(close);
		attachChild(closeButton);
		registerTouchArea(closeButton);
		
		/*-标题-*/
		
		Sprite title = new Sprite(222, 12,
			GameContext.getResourceFacade().getTextureRegion("phbjl01.png")
		);
		bg.attachChild(title);
		
		Sprite integral = new Sprite(38, 371,
			GameContext.getResourceFacade().getTextureRegion("jf01.png")
		);
		bg.attachChild(integral);
		
		Text text = new ChangeableText(60, 53, ResourceFacade.font_brown_22, International.getString(R.string.treasure_hunt_ranklist_dialog_content));
		bg.attachChild(text);
		
		Sprite listBgSprite = new Sprite(23, 159, GameContext.getResourceFacade().getTextureRegion("kang03.png"));
		listBgSprite.setScaleY(0.9f);
		
		bg.attachChild(listBgSprite);
		
		// Up to 20 characters; refreshListView rewrites it from GameContext.mTotalHuntTimes.
		mIntegralText = new ChangeableText(143, 372, ResourceFacade.font_white_18, String.valueOf(GameContext.mTotalHuntTimes), 20);
		bg.attachChild(mIntegralText);
		
		mAnimButton = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 button) {
				// Switching to rewards hides the integral and award column headers and shows the
				// reward header; the label then offers the way back.
				if (!isShowAward) {
					isShowAward = true;
					mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_rank)));
					mListView.setAdapter(mRankAwardAdapter);
					integralSprite.setVisible(false);
					awardSprite.setVisible(false);
					
					awardShowSprite.setVisible(true);
				} else {
					isShowAward = false;
					mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_award)));
					mListView.setAdapter(mRankPlayerAdapter);
					// +1800 is the up button's direction, about 13 of its 140 steps, applied when
					// returning to the player list.
					mListView.scrollBy(1800);
					integralSprite.setVisible(true);
					awardSprite.setVisible(true);
					
					awardShowSprite.setVisible(false);
				}
				
				// The re-layout after an adapter swap is posted to the engine dispatcher instead
				// of being run inside the click handler.
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mListView.reLayout();
					}
				});
				
			}
			
		};
		
		mAnimButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		awardShowSprite = new Sprite(340, 177, GameContext.getResourceFacade().getTextureRegion("jpzs01.png"));
		rankSprite = new Sprite(130, 177, GameContext.getResourceFacade().getTextureRegion("pm01.png"));
		integralSprite = new Sprite(320, 177, GameContext.getResourceFacade().getTextureRegion("jf02.png"));
		awardSprite = new Sprite(490, 177, GameContext.getResourceFacade().getTextureRegion("jl01.png"));
		
		bg.attachChild(rankSprite);
		bg.attachChild(integralSprite);
		bg.attachChild(awardSprite);

		bg.attachChild(awardShowSprite);

		// Sets the first header state; initListView sets the same label again and the matching
		// adapter and flag.
		if (isShowAnim) {
			mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_rank)));
			integralSprite.setVisible(false);
			awardSprite.setVisible(false);
		} else {
			awardShowSprite.setVisible(false);
			mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_award)));
		}
		
		mAnimButton.setPosition(256, 357);
		bg.attachChild(mAnimButton);
		registerTouchArea(mAnimButton);
		
		/*-翻页-*/
		
		Sprite arrow1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
		arrow1.setFlippedHorizontal(true);
		arrow1.setRotation(90);
		
		Sprite arrow2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
		arrow2.setRotation(90);
		// Only arrow2 gets a centred scale origin; both buttons are scaled to 0.7 below.
		arrow2.setScaleCenter(arrow2.getWidth() / 2, arrow2.getHeight() / 2);
		AnimButton upButton = new AnimButton(arrow1.getWidth(), arrow1.getHeight()) {
			@Override
			protected void onClick(AndButton3 button) {
				directionButtonClicked(0);
			}
			
		};
		upButton.setNormalBg(arrow1);
		upButton.setPosition(573, 177);
		bg.attachChild(upButton);
		registerTouchArea(upButton);
		upButton.setScale(0.7f);
		AnimButton downButton = new AnimButton(arrow2.getWidth(), arrow2.getHeight()) {
			@Override
			protected void onClick(AndButton3 button) {
				directionButtonClicked(1);
			}
			
		};
		downButton.setNormalBg(arrow2);
		downButton.setPosition(573, 307);
		downButton.setScale(0.7f);
		bg.attachChild(downButton);
		registerTouchArea(downButton);
		
	}
	
	/**
	 * 初始化列表组件
	 */
	private void initListView(boolean isShowAnim) {
		// Reward rows for ranks 1 to 10 are built once here; refreshListView keeps them and
		// rebuilds only player rows.
		for (int i = 1; i <= 10; i++) {
			mRankAwardItems.add(new RankAwardItem(i));
		}
		mRankAwardAdapter = new RankAwardAdapter(mRankAwardItems);
		
		for(TreasureHuntRankInfo info : mInfos) {
			mRankPlayerItems.add(new RankPlayerItem(info.getRank(), info.getNick(), info.getIntegral()));
		}
		mRankPlayerAdapter = new RankPlayerAdapter(mRankPlayerItems);

		if(isShowAnim) {
			isShowAward = true;
			// A vertical list with a 560 by 140 viewport; the starting adapter follows isShowAnim.
			mListView = new AndListView(560, 140, true, ScrollViewport.Direction.vertical, mRankAwardAdapter);
			mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_rank)));
		}else {
			isShowAward = false;
			mListView = new AndListView(560, 140, true, ScrollViewport.Direction.vertical, mRankPlayerAdapter);
			mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_award)));
		}

		// Attached to the dialog, not to bg, so these coordinates are in dialog space.
		mListView.setPosition(120, 240);
		mListView.setScrollEnable(true);
		attachChild(mListView);
		registerTouchArea(mListView);
	}
	
	/**
	 * 刷新列表
	 */
	public void refreshListView(boolean isShowAnim, ArrayList<TreasureHuntRankInfo> infos) {
		// Updates the total and rebuilds player rows from infos; the mode and headers follow
		// isShowAnim, as in the constructor.
		mIntegralText.setText(String.valueOf(GameContext.mTotalHuntTimes));
		
		// mInfos is the list given to the constructor, so the caller's original list is emptied
		// and refilled with infos' entries.
		mInfos.clear();
		for (TreasureHuntRankInfo treasureHuntRankInfo : infos) {
			mInfos.add(treasureHuntRankInfo);
		}
		mRankPlayerItems.clear();
		for(TreasureHuntRankInfo info : mInfos) {
			mRankPlayerItems.add(new RankPlayerItem(info.getRank(), info.getNick(), info.getIntegral()));
		}
		// Wraps the same mRankPlayerItems list, which already holds the new rows.
		mRankPlayerAdapter = new RankPlayerAdapter(mRankPlayerItems); 
		
		if (isShowAnim) {
			isShowAward = true;
			// The reward adapter is reused unchanged, since reward rows never change.
			mListView.setAdapter(mRankAwardAdapter);
			mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_rank)));
			integralSprite.setVisible(false);
			awardSprite.setVisible(false);
			awardShowSprite.setVisible(true);
		}else {
			integralSprite.setVisible(true);
			awardSprite.setVisible(true);
			awardShowSprite.setVisible(false);
			isShowAward = false;
			mListView.setAdapter(mRankPlayerAdapter);
			mAnimButton.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_look_award)));
			// Same +1800 scroll as the toggle uses when showing the player list.
			mListView.scrollBy(1800);
		}
		
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {

			@Override
			public void run() {
				mListView.reLayout();
			}
		});
	}
	
	/**
	 * 显示列表
	 */
	public void show() {
		// Keeps the returned scene so dismiss() can call back() on it; dismiss before show would
		// find mScene null.
		mScene = SceneUtil.showInNewScene(
			this,
			this,
			GameContext.getEngine().getScene(),
			0,
			0
		);
		
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}
	
	/**
	 * 消失列表
	 */
	private void dismiss() {
		// Undoes show() in turn: leaves the shown scene, then detaches the dialog and its touch
		// area from the engine's current scene.
		mScene.back();
		
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
	}
	
}
