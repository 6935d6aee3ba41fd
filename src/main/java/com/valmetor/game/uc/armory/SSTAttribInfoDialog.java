/*
 * Shows a read-only 516x331 dialog of per-hero bonuses for four attributes at their training
 * levels. The constructor builds the layout and refreshInfo fills the four rows. show dims the
 * current scene, plays a scale-in animation and opens the dialog through SceneUtil.showInNewScene.
 * dismiss reverses those steps and relies on the scene stored by show, so show must come before
 * close.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.TeachSoftSisterInfoTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * 属性加成信息提示框
 */
public class SSTAttribInfoDialog extends AndviewContainer {

	/** 等级 */
	private ChangeableText[] mTeachLevelTexts = new ChangeableText[4];

	/** 属性 */
	private ChangeableText[] mAttribTexts = new ChangeableText[4];
	/**
	 * Assigned by show from SceneUtil.showInNewScene; dismiss uses it to detach the dialog and go
	 * back.
	 */
	private Scene mScene;

	public SSTAttribInfoDialog() {
		super(516, 331);
		initBg();
		initText();
		initButton();
	}
	
	/**
	 * 刷新界面
	 */
	public void refreshInfo(int currentLevel, int[] teachLevels) {
		// teachLevels is read as atk=0, def=1, army=2, life=3, matching the attributes used below.
		// The rows are shown top to bottom as army, def, atk, life.
		mTeachLevelTexts[0].setText("LV"+teachLevels[2]);
		mTeachLevelTexts[1].setText("LV"+teachLevels[1]);
		mTeachLevelTexts[2].setText("LV"+teachLevels[0]);
		mTeachLevelTexts[3].setText("LV"+teachLevels[3]);
		
		int heroNum = GameContext.getUser().getHerosInWarNum();
		
		TeachSoftSisterInfoTable mTable = GameContext.getConfigTableFacade().teachSoftSisterInfoTable;
		// Shows the per-hero value and the hero count separately, for example "+12 X 3", instead
		// of multiplying them.
		mAttribTexts[0].setText("+"+mTable.getAttribAddition(currentLevel,teachLevels[2],
				Player.Attrib.army)+" X "+heroNum);
		mAttribTexts[1].setText("+"+mTable.getAttribAddition(currentLevel,teachLevels[1],
				Player.Attrib.def)+" X "+heroNum);
		mAttribTexts[2].setText("+"+mTable.getAttribAddition(currentLevel,teachLevels[0],
				Player.Attrib.atk)+" X "+heroNum);
		mAttribTexts[3].setText("+"+mTable.getAttribAddition(currentLevel,teachLevels[3],
				Player.Attrib.life)+" X "+heroNum);
	}

	/**
	 * 初始化对话框背景
	 */
	private void initBg() {
		AndviewContainer mDialogBackgroundSprite = UiTools.getWhiteGray4RectWhitCloudmark(516,331);
		attachChild(mDialogBackgroundSprite);

		/** 属性框背景 */
		Sprite attribBgSprite = new Sprite(74, 62,GameContext.getResourceFacade().getTextureRegion("attribBg.jpg"));
		attachChild(attribBgSprite);
	}

	/**
	 * 初始化文字
	 */
	private void initText() {
		for (int i = 0; i < 4; i++) {
			mTeachLevelTexts[i] = new ChangeableText(0, 0,ResourceFacade.font_yellow_15, "LV000000");
			// A longer placeholder than the level text, because this label holds strings such as
			// "+N X M".
			mAttribTexts[i] = new ChangeableText(0, 0,ResourceFacade.font_yellow_15, "LV0000000000000");

			// The rows are 56 apart starting at y=98, giving y = 98, 154, 210 and 266.
			mTeachLevelTexts[i].setPosition(175, i * 56 + 183 - 85);
			mAttribTexts[i].setPosition(314, i * 56 + 183 - 85);
			
			attachChild(mTeachLevelTexts[i]);
			attachChild(mAttribTexts[i]);
		}

		/** 信息 */
		Text messageText = new Text(81, 67, ResourceFacade.font_white_18,
				International.getString(R.string.heros_attrib_total_addition));
		attachChild(messageText);

		/** 居中标题 */
		Text title = new Text(81, 67, ResourceFacade.font_brown_36,
				International.getString(R.string.heros_attrib_addition));
		// Centred horizontally on x=258, half of the 516 width.
		title.setPosition(258 - title.getWidth() / 2, 18);

		attachChild(title);
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		AnimButton mClose = new AnimButton(55, 54) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance()
						.play(MyMusicManager.CLOSE_BUILDING);
				dismiss();
			}
		};

		mClose.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mClose.setPosition(453, 7);
		attachChild(mClose);
		registerTouchArea(mClose);
	}

	private void dismiss() {
		// Undoes show in reverse: removes the mask, detaches the dialog, drops its touch area,
		// then calls back on the scene.
		UiTools.showBlackMaskOnScene(false);
		mScene.detachChild(this);
		mScene.unregisterTouchArea(this);
		mScene.back();
	}

	public void show() {
		UiTools.showBlackMaskOnScene(true);
		// Scales from 0.2 to 1 over 0.2 seconds around (258,165), the dialog centre, with a
		// back-out ease.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.2f, 1, 258, 165,EaseBackOut.getInstance()));
		mScene = SceneUtil
				.showInNewScene(
						this,
						this,
						GameContext.getEngine().getScene(),
						(LRSGApplication.SCREEN_WIDTH - getWidth()) / 2,
						(LRSGApplication.SCREEN_HEIGHT - getHeight()) / 2);
		mScene.attachChild(this);
		mScene.registerTouchArea(this);
	}

}
