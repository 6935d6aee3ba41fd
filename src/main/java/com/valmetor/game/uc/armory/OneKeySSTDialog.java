/*
 * Builds a fixed 516x331 one-key training dialog. The constructor lays out the background, labels
 * and buttons once. refreshInfo must run before show and before the confirm button is pressed,
 * because it fills the labels and stores the results array that the confirm handler reads.
 * refreshInfo shows the current values and the projected level, bonus and cost from results[0..2],
 * and confirm forwards results[0..3], so the array needs at least four entries. show centres the
 * dialog on the parent scene and registers it for touch; close and confirm both remove it on the
 * engine update thread.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.TeachSoftSisterInfoTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * 一键修炼设置界面
 */
public class OneKeySSTDialog extends AndviewContainer{

	/** 当前修炼等级 */
	private int mCurrentTeachLevel;
	/**
	 * Passed together with mCurrentTeachLevel and mTeachType to getAttribAddition to compute the
	 * current bonus label.
	 */
	private int mCurrentLevel;
	private ChangeableText mCurrentTeachLevelText;
	private int mCurrentCorn;
	private ChangeableText mCurrentCornText;
	
	private ChangeableText mNextTeachLevel;

	/** 当前修炼类型 */
	private Player.Attrib mTeachType;
	/**
	 * Refilled on every refreshInfo with the same attribute texture: slots 0 and 1 sit beside the
	 * two level rows, and slot 2 sits inside the confirm button content. The next refresh uses
	 * these references to detach them.
	 */
	private Sprite[] mTeachTypeSprites = new Sprite[3];

	/** 标题 */
	private ChangeableText mDialogTitleText;
	private ChangeableText mCurrentLevelAttrib;
	private ChangeableText mNextLevelAttrib;
	private ChangeableText mNeedCornText;
	/**来自主场景*/
	private Scene mParentScene;
	

	/** 确认修炼按钮 */
	private AnimButton mBeginTeachButton;
	private AndviewContainer mTeachButtonContent;
	
	/**
	 * Set by refreshInfo. Indices 0, 1 and 2 fill the next-level, next-bonus and cost labels; the
	 * confirm button sends all four entries with the event.
	 */
	private int[] results;

	public OneKeySSTDialog(Scene parentScene) {
		// The init order matters: initButton creates mTeachButtonContent, which refreshInfo later
		// needs for the third type sprite.
		super(516, 331);

		mParentScene = parentScene;
		initBg();
		initText();
		initButton();
	}	
	
	/**
	 * 刷新界面
	 */
	public void refreshInfo(Player.Attrib teachType, int currentLevel,
			int currentTeachLevel,int currentCorn, int[] results) {
		mCurrentLevel=currentLevel;
		mTeachType = teachType;
		mCurrentTeachLevel = currentTeachLevel;
		mCurrentCorn=currentCorn;
		this.results=results;
		mCurrentTeachLevelText.setText("LV"+mCurrentTeachLevel);
		mNextTeachLevel.setText("LV"+results[0]);
		int heroNum = GameContext.getUser().getHerosInWarNum();
		TeachSoftSisterInfoTable mTable = GameContext.getConfigTableFacade().teachSoftSisterInfoTable;
		// The current bonus is the per-hero table value times the number of heroes in war. For
		// example, an addition of 12 with 3 heroes shows "+36". results[1] on the next line is
		// shown as given, with no multiplication.
		mCurrentLevelAttrib.setText("+"+mTable.getAttribAddition(mCurrentLevel,mCurrentTeachLevel,mTeachType)*heroNum);
		mNextLevelAttrib.setText("+"+results[1]);
		mCurrentCornText.setText(mCurrentCorn+"");
		mNeedCornText.setText(results[2]+"");
		String teachTypeSpriteName = "";
		switch (mTeachType) {
		case atk:
			teachTypeSpriteName = "atkWhiteLine.png";
			break;
		case def:
			teachTypeSpriteName = "defWhiteLine.png";
			break;
		case life:
			teachTypeSpriteName = "lifeWhiteLine.png";
			break;
		case army:
			teachTypeSpriteName = "armyWhiteLine.png";
			break;
		default:
			break;
		}

		// The title always uses the generic one-key string, whatever the attribute type is.
		String teachTypeName = International.getString(R.string.onekey);
		
		//注意避免重叠贴图
		for (int i = 0; i < 3; i++) {
			if (mTeachTypeSprites[i] != null) {
				mTeachTypeSprites[i].detachSelf();
			}

			mTeachTypeSprites[i] = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion(teachTypeSpriteName));
		}

		mTeachTypeSprites[0].setPosition(294, 76);
		mTeachTypeSprites[1].setPosition(294, 140);
		attachChild(mTeachTypeSprites[0]);
		attachChild(mTeachTypeSprites[1]);

		// Centres the sprite vertically in the 50-high button content: y = 25 - spriteHeight/2.
		mTeachTypeSprites[2].setPosition(5, mTeachButtonContent.getHeight() / 2 - mTeachTypeSprites[2].getHeight() / 2);
		mTeachButtonContent.attachChild(mTeachTypeSprites[2]);

		//修炼类型名字修改
		mDialogTitleText.setText(teachTypeName+International.getString(R.string.teach));
		// The title width changes with the text, so it is re-centred on x=258, half of the
		// 516-wide dialog.
		mDialogTitleText.setPosition(258 - mDialogTitleText.getWidth()/ 2, 10);

	}

	/**
	 * 初始化对话框背景
	 */
	private void initBg() {
		AndviewContainer mDialogBackgroundSprite = UiTools.getWhiteGray4RectWhitCloudmark(516, 331);
		attachChild(mDialogBackgroundSprite);

		/** 属性框背景 */
		Sprite attribBgSprite = new Sprite(71, 55, GameContext.getResourceFacade().getTextureRegion("teachDialogBg.jpg"));
		attachChild(attribBgSprite);

		/** 红色向上箭头 */
		Sprite upRedArrowSprite = new Sprite(395, 141, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
		attachChild(upRedArrowSprite);
	}

	/**
	 * 初始化文字
	 */
	private void initText() {
		// AndEngine's ChangeableText takes its maximum character count from the initial string, so
		// each label can later hold at most eight characters.
		mCurrentTeachLevelText = new ChangeableText(0, 0,ResourceFacade.font_white_18, "LV000000");
		mNextTeachLevel=new ChangeableText(0, 0,ResourceFacade.font_white_18, "LV000000");
		mCurrentCornText=new ChangeableText(0, 0,ResourceFacade.font_white_18, "LV000000");
		mNeedCornText=new ChangeableText(0, 0,ResourceFacade.font_white_18, "LV000000");
		mCurrentLevelAttrib=new ChangeableText(0, 0,ResourceFacade.font_white_18, "LV000000");
		mNextLevelAttrib=new ChangeableText(0, 0,ResourceFacade.font_white_18, "LV000000");
		
		mCurrentTeachLevelText.setPosition(230, 87);
		mNextTeachLevel.setPosition(230, 151);
		mCurrentCornText.setPosition(168, 206);
		mNeedCornText.setPosition(362, 206);
		mCurrentLevelAttrib.setPosition(332, 87);
		mNextLevelAttrib.setPosition(332, 151);
		
		// RGB (1,1,0) turns all the value labels yellow.
		mCurrentTeachLevelText.setColor(1, 1, 0);
		mNextTeachLevel.setColor(1, 1, 0);
		mCurrentCornText.setColor(1, 1, 0);
		mNeedCornText.setColor(1, 1, 0);
		mCurrentLevelAttrib.setColor(1, 1, 0);
		mNextLevelAttrib.setColor(1, 1, 0);
		
		attachChild(mCurrentTeachLevelText);
		attachChild(mNextTeachLevel);
		attachChild(mCurrentCornText);
		attachChild(mNeedCornText);
		attachChild(mCurrentLevelAttrib);
		attachChild(mNextLevelAttrib);
		
		
		/**总属性加成*/
		Text heroAttribTotalAddition = new Text(82, 63,ResourceFacade.font_white_18, International.getString(R.string.heros_attrib_total_addition));
		attachChild(heroAttribTotalAddition);
		/**下次修炼等级*/
		Text nextLevelAddition = new Text(82, 130, ResourceFacade.font_white_18,International.getString(R.string.onekey_level_addition));
		attachChild(nextLevelAddition);
		
		/**当前属性*/
		Text currentText01=new Text(187,87, ResourceFacade.font_white_18,International.getString(R.string.current));
		attachChild(currentText01);
		Text currentText02=new Text(83,206, ResourceFacade.font_white_18,International.getString(R.string.current));
		attachChild(currentText02);
		Text levelUpNeedText = new Text(241, 206, ResourceFacade.font_white_18,International.getString(R.string.total_need));
		attachChild(levelUpNeedText);
		
		/**居中标题*/
		mDialogTitleText = new ChangeableText(81, 67, ResourceFacade.font_brown_36,International.getString(R.string.heros_attrib_addition));
		// Centred here for the initial text; refreshInfo re-centres it after changing the text.
		mDialogTitleText.setPosition(258 - mDialogTitleText.getWidth() / 2, 10);

		attachChild(mDialogTitleText);
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		/** 关闭按钮 */
		AnimButton mClose = new AnimButton(55, 54) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance()
						.play(MyMusicManager.CLOSE_BUILDING);
				// Plays the close sound, then removes the dialog without sending any event.
				dismiss();
			}
		};
		mClose.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mClose.setPosition(453, 7);
		attachChild(mClose);
		registerTouchArea(mClose);

		/** 确认修炼按钮 */
		mTeachButtonContent = new AndviewContainer(127, 50);
		Text beginTeachText = new ChangeableText(0, 0, ResourceFacade.font_white_18, "确认"+International.getString(R.string.teach));
		beginTeachText.setPosition(42, mTeachButtonContent.getHeight() / 2- beginTeachText.getHeight() / 2);
		mTeachButtonContent.attachChild(beginTeachText);

		mBeginTeachButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
						// dismiss only queues the removal, so the event is dispatched while the
						// dialog is still attached. The values come from the results array stored
						// by the last refreshInfo.
						dismiss();
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.start_one_key_teach,results[0],results[1],results[2],results[3]);
			}
		};

		mBeginTeachButton.setNormalBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mBeginTeachButton.setContent(mTeachButtonContent);
		mBeginTeachButton.setPosition(186, 260);
		attachChild(mBeginTeachButton);
		registerTouchArea(mBeginTeachButton);
	}
	
	/**
	 * 移除对话框
	 */
	private void dismiss() {
		// Detaching is posted to the update thread so that the parent's child list is not changed
		// while the engine is iterating it.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mParentScene.detachChild(OneKeySSTDialog.this);
				mParentScene.unregisterTouchArea(OneKeySSTDialog.this);
			}
		});

	}
	
	
	/**
	 * 显示对话框
	 */
	public void show() {
		// Centres the dialog on screen using the constructor's 516x331 size.
		setPosition((LRSGApplication.SCREEN_WIDTH - getWidth()) / 2,
				(LRSGApplication.SCREEN_HEIGHT - getHeight()) / 2);		
		mParentScene.attachChild(this);
		mParentScene.registerTouchArea(this);
	}
}
