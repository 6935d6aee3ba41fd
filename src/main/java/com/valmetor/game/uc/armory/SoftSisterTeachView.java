/*
 * Shows four attribute levels (attack, defense, army and HP), each capped at 100, lets the player
 * buy extra teach attempts, and offers a breakthrough to the next tier once all four are capped.
 * The constructor builds the tier's background and a child container of buttons and text, then
 * registers the view as a game-event listener. Teach results arrive through onEvent, which writes
 * the new level into mTeachLevel and calls refreshAfterTeach to update labels and totals. Buying
 * attempts and breaking through send server requests and update local state in their callbacks.
 * The shared fields mCurrentLevel, mTeachLevel, mCurrentCorn and mLeftTeachTimes drive every
 * layout and label choice, so they must be set before any refresh method runs.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.TeachSoftSisterInfoTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * Implements GameEventListener so that teach results, VIP changes and corn updates dispatched
 * elsewhere reach onEvent; the view registers itself near the end of construction.
 */
public class SoftSisterTeachView extends AndviewContainer implements GameEventListener {
	
	private static final String TAG = "SoftSisterTeachView";
	
	//根据等阶来确定底框
	private Sprite mBackGroundSprite;
	private AndviewContainer mContainer;
	/**
	 * Levels are indexed 0 attack, 1 defense, 2 army and 3 HP, each capped at 100. The constructor
	 * replaces this array with the caller's array reference, so the writes made here on teach or
	 * breakthrough are also seen by whoever holds that array.
	 */
	private int mTeachLevel[] = new int [4];
	private AnimButton mDetailInfoButton;
	/**
	 * Tier from 0 to 3. It selects the background image and the row of mButtonPositions, and the
	 * breakthrough button treats tier 3 as the top.
	 */
	private int mCurrentLevel;
	private ChangeableText mCurrentCornText;
	private int mCurrentCorn;
	private int mLeftTeachTimes;
	private int mAddedTeachTimesToday;
	private int mTotalAddedTimes;
	//资质激活
	private float mButtonPositions[][][] = new float [][][] {
											{{271, 143},{272, 303},{630, 134},{630, 318}},
											{{271, 166},{272, 344},{630, 134},{630, 318}},
											{{271, 124},{272, 303},{630, 134},{630, 318}},
											{{271, 124},{272, 303},{630, 134},{630, 318}},
	};
	
	//按钮上的属性图标
	private Sprite[] mAttribSprites = new Sprite[4];
	//按钮上面的等级
	private ChangeableText mAttribLevelsInButton[] = new ChangeableText[4];
	//按钮上的其他信息
	private ChangeableText mAttribInfosInButton[] = new ChangeableText[4];
	
	//文本-左边描述
	private ChangeableText mAttribLevelTexts[] = new ChangeableText[4];
	//文本-右边数据
	private ChangeableText mAttribNumTexts[] = new ChangeableText[4];
	//按钮
	private AnimButton mTeachButtons[] = new AnimButton[4];
	//突破按钮
	private AnimButton mBreakThroughButton;
	private LightEffect mLightEffect;
	//一次购买的次数
	private int mTimesBuyInOneTime = 20;
	//背景文字提示
	private ChangeableText mBgText;
	/**
	 * Created on the first teach click and reused afterwards; its dismiss listener reruns the
	 * breakthrough check.
	 */
	private SSTDialog mTeachDialog;
	/**
	 * Created on first use and given the current tier and levels before each show.
	 */
	private SSTAttribInfoDialog mDetailInfoDialog;
	
	//构造函数：内容，侍女等阶
	public SoftSisterTeachView(int currentLevel, int[] teachLevel, int currentCorn, int leftTeachTimes, int addedTeachTimesToday, int totalAddedTimes, int timesBuyInOneTime) {
		// Fixed 800 by 480 area. The fields below must be assigned before initBackground and
		// initContainer, because both read the tier and the levels.
		super(800, 480);
		mCurrentLevel = currentLevel;
		mTeachLevel = teachLevel;
		mCurrentCorn = currentCorn;
		mLeftTeachTimes = leftTeachTimes;
		mAddedTeachTimesToday = addedTeachTimesToday;
		mTotalAddedTimes = totalAddedTimes;
		mTimesBuyInOneTime = timesBuyInOneTime;
		initBackground();
		initContainer();
		// The background is attached first so that the container of buttons and text draws above
		// it.
		attachChild(mBackGroundSprite);
		attachChild(mContainer);
		registerTouchArea(mContainer);
		//刷新属性
		refreshAttribNum();
		// From here on, teach results dispatched as soft_sister_teach_success update this view.
		GameContext.getGameEventDispatcher().registerListener(this);
		// If all four levels are already 100, this attaches the breakthrough button above the
		// container.
		checkoutIfCanGoToNextLevel();
		//刷新背景文字提示
		{
			// Hint naming the next VIP grade and the tier it unlocks: grade 5 gives 7 and 2, grade
			// 9 gives 12 and 3, and grade 13 gives 14 and 4. From grade 14 upward no hint text is
			// created.
			int currentVipGrade = GameContext.mCurrentVipGrade;
			if(currentVipGrade < 14){
				int nextVipGrade = 0;
				int nextLevel = 0;
				if(currentVipGrade < 7){
					nextVipGrade = 7;
					nextLevel = 2;
				} else if(currentVipGrade >= 7 && currentVipGrade < 12){
					nextVipGrade = 12;
					nextLevel = 3;
				} else if(currentVipGrade >= 12 && currentVipGrade < 14){
					nextVipGrade = 14;
					nextLevel = 4;
				}
				mBgText = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, "", 100);
				mBgText.setText(International.getString(R.string.soft_teach_bg_text, nextVipGrade, nextLevel));
				// Placed 85 pixels above the bottom edge of the 480-high view.
				mBgText.setPosition(30, 480 - 85);
				attachChild(mBgText);
			}
		}
	}
	//刷新玉米数以及按钮状态
	public void refresh(int currentLevel, int[] teachLevel, int currentCorn, int leftTeachTimes){
		// Only the corn count and the remaining attempts are taken from the arguments; the
		// per-button refresh below reads the levels already held in mTeachLevel and mCurrentLevel.
		mCurrentCorn = currentCorn;
		mLeftTeachTimes = leftTeachTimes;
		mCurrentCornText.setText(String.valueOf(mCurrentCorn));
		for(int i =0;i<4;i++)
		{
			//刷新按钮状态以及属性
			refreshAfterTeach(i);
		}
	}
		
	//初始化背景
	private void initBackground() {
		// A tier outside 0 to 3 keeps the first background.
		String bgNameString = "teachBg01.jpg";
		switch(mCurrentLevel){
			case 0:bgNameString = "teachBg01.jpg";break;
			case 1:bgNameString = "teachBg02.jpg";break;
			case 2:bgNameString = "teachBg03.jpg";break;
			case 3:bgNameString = "teachBg04.jpg";break;
		}
		// The offset (13, 62) matches the replacement sprite built in refreshAfterBreakThrough.
		mBackGroundSprite = new Sprite(13, 62, GameContext.getResourceFacade().getTextureRegion(bgNameString));
	}
	
	//生命培养按钮缩放动画开关
	public void setTeachLifeButtonZoomable(boolean enable){
		
		if(enable)
		{
			// Loops forever, scaling the HP button from 1 down to 0.8 and back over 0.2 seconds
			// each way, around its centre so that it pulses in place.
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleAtModifier(0.2f, 1f, 0.8f, mTeachButtons[3].getWidth() / 2f, mTeachButtons[3].getHeight() / 2f), 
							new ScaleAtModifier(0.2f, 0.8f, 1f, mTeachButtons[3].getWidth() / 2f, mTeachButtons[3].getHeight() / 2f)));

			mTeachButtons[3].registerEntityModifier(mPrizeBoxEnableModifier);
		}
		else
		{
			// Stopping the loop can leave the button at any scale in between, so the scale is
			// reset to 1 around the same centre.
			mTeachButtons[3].clearEntityModifiers();
			mTeachButtons[3].setScaleCenter(mTeachButtons[3].getWidth() / 2f, mTeachButtons[3].getHeight() / 2f);
			mTeachButtons[3].setScale(1f);
		}
	}
	//初始化属性区域，按钮，文本
	private void initContainer() {
		ResourceFacade mResourceFacade = GameContext.getResourceFacade();
		// Buttons and text live in this child container, so a breakthrough can detach and reattach
		// them above a new background in one step.
		mContainer = new AndviewContainer(800, 480);
		//资质激活按钮
		for(int i = 0;i<4;i++)
		{
			// Copy of the loop index that the anonymous click handler can capture.
			final int tempI = i;
			
			mTeachButtons[i] = new AnimButton(133, 61) {

				@Override
				protected void onClick(AndButton3 andButton3) {
					teachButtonClicked(tempI);
				}
				
			};
			//按钮背景
			if(mTeachLevel[i] < 100){
				// Green while the attribute can still be raised; red once it reaches the cap of
				// 100.
				mTeachButtons[i].setContent(new Sprite(0, 0, mResourceFacade.getTextureRegion("greenButtonBg.png")));
			} else {
				mTeachButtons[i].setContent(new Sprite(0, 0, mResourceFacade.getTextureRegion("redButtonBg.png")));
			}//能升级变绿色
			mTeachButtons[i].setPosition(mButtonPositions[mCurrentLevel][i][0], mButtonPositions[mCurrentLevel][i][1]);
			mContainer.attachChild(mTeachButtons[i]);
			mContainer.registerTouchArea(mTeachButtons[i]);
			//等级（左边）
			mAttribLevelTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, String.valueOf(mTeachLevel[i]), 8);
			// Rows are 45 pixels apart starting at y 203, so row 3 sits at 338. The left column is
			// at x 36 and the right column at x 129.
			mAttribLevelTexts[i].setPosition(36, 45 * i + 203);
			mContainer.attachChild(mAttribLevelTexts[i]);
			//数值（右边）
			mAttribNumTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, String.valueOf(mTeachLevel[i]), 10);
			mAttribNumTexts[i].setPosition(129, 45 * i + 203);
			mContainer.attachChild(mAttribNumTexts[i]);
			// Per-button icon, offsets and label. The index order must match mTeachLevel: attack,
			// defense, army, HP.
			String attribSpriteName = "atkWhiteLine.png";
			float offsetX = 15;
			float offsetY = 12;
			String teachTypeString = International.getString(R.string.attack);
			switch(i){
				case 0:attribSpriteName = "atkWhiteLine.png";offsetX = 15;offsetY = 12;
						teachTypeString = International.getString(R.string.attack);
						break;
				case 1:offsetX = 12;offsetY = 11;attribSpriteName = "defWhiteLine.png";
						teachTypeString = International.getString(R.string.def);
						break;
				case 2:offsetX = 13;offsetY = 11;attribSpriteName = "armyWhiteLine.png";
						teachTypeString = International.getString(R.string.take_army);
						break;
				case 3:offsetX = 13;offsetY = 12;attribSpriteName = "lifeWhiteLine.png";
						teachTypeString = "HP";
						break;
			}
			// The icon, level and info labels are placed relative to the button's point in
			// mButtonPositions; refreshAfterBreakThrough repeats these same offsets when the tier
			// changes.
			mAttribSprites[i] = new Sprite(mButtonPositions[mCurrentLevel][i][0] + offsetX, mButtonPositions[mCurrentLevel][i][1] + offsetY, mResourceFacade.getTextureRegion(attribSpriteName));
			mContainer.attachChild(mAttribSprites[i]);//特征图
			// Holds up to 6 characters, enough for LV100.
			mAttribLevelsInButton[i] = new ChangeableText(mButtonPositions[mCurrentLevel][i][0] + 49, mButtonPositions[mCurrentLevel][i][1] + 9, ResourceFacade.font_yellow_15, "LV" + mTeachLevel[i], 6);
			// No length is given, so the text capacity comes from this initial string; the two
			// trailing spaces add room.
			mAttribInfosInButton[i] = new ChangeableText(mButtonPositions[mCurrentLevel][i][0] + 49, mButtonPositions[mCurrentLevel][i][1] + 29, ResourceFacade.font_yellow_15, International.getString(R.string.teach) + teachTypeString + "  ");
			mContainer.attachChild(mAttribInfosInButton[i]);
			mContainer.attachChild(mAttribLevelsInButton[i]);
			// Initial label: MAX for a capped attribute, otherwise a red warning when no attempts
			// remain. With attempts left, the text from construction stays.
			if(mTeachLevel[i] >= 100){
				mAttribInfosInButton[i].setText(teachTypeString + "MAX");
			} else {
				if(mLeftTeachTimes < 1){
					mAttribInfosInButton[i].setText(International.getString(R.string.times_not_enough));
					mAttribInfosInButton[i].setColor(1,0,0);
				}
			}
		}
		// The 11-digit placeholder sets the text capacity before the real count replaces it.
		mCurrentCornText = new ChangeableText(686, 84, ResourceFacade.font_white_18, "00000000000");
		mContainer.attachChild(mCurrentCornText);
		mCurrentCornText.setText(String.valueOf(mCurrentCorn));
		//详细按钮
		mDetailInfoButton = new AnimButton(39, 45) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				attribInfoButtonClicked();
			}
			
		};
		Sprite buttonBgSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_preview_s.png"));
		buttonBgSprite.setSize(39, 45);
		mDetailInfoButton.setNormalBg(buttonBgSprite);
		mDetailInfoButton.setPosition(221, 120);
		mContainer.attachChild(mDetailInfoButton);
		mContainer.registerTouchArea(mDetailInfoButton);
	}
	//点击培养按钮
	private void teachButtonClicked(int index){
		// Touching the HP button stops its pulsing hint.
		if(index == 3){setTeachLifeButtonZoomable(false);
		}
		// Running out of attempts takes priority, so the buy dialog opens even for a capped
		// attribute.
		if(mLeftTeachTimes < 1){
			//剩余次数不足
			teachButtonClickedWhenTimesUp(true);
		} else {
			// A capped attribute only gets a toast naming it, and no dialog opens.
			if(mTeachLevel[index] >= 100){
				String teachTypeString = International.getString(R.string.attack);
				switch(index){
					case 0:teachTypeString = International.getString(R.string.attack);break;
					case 1:teachTypeString = International.getString(R.string.def);break;
					case 2:teachTypeString = International.getString(R.string.take_army);break;
					case 3:teachTypeString = "HP";break;
				}
				GameContext.toast(International.getString(R.string.teach_level_max_toast, teachTypeString));
				return;
			}
			// On dismissal the dialog's listener checks again whether all four levels reached 100,
			// so the breakthrough button can appear right after the last teach.
			if(mTeachDialog == null){
				mTeachDialog = new SSTDialog(GameContext.getEngine().getScene(), this);
				mTeachDialog.setListener(new SSTSuccessToast.ToastListener(){
					@Override
					public void onDismissed() {
						super.onDismissed();
						checkoutIfCanGoToNextLevel();
					}
				});
			}
			// Maps the button index to the attribute the dialog teaches; onEvent maps it back the
			// same way.
			Player.Attrib teachType = Player.Attrib.atk;
			switch(index){
				case 0:teachType = Player.Attrib.atk;break;
				case 1:teachType = Player.Attrib.def;break;
				case 2:teachType = Player.Attrib.army;break;
				case 3:teachType = Player.Attrib.life;break;
			}
			// The dialog gets a snapshot of tier, level, corn and attempts. The result comes back
			// through soft_sister_teach_success, not as a return value.
			mTeachDialog.refreshInfo(teachType, mCurrentLevel, mTeachLevel[index], mCurrentCorn, mLeftTeachTimes);
			mTeachDialog.show();
		}
	}
	//检查是否可以突破
	private void checkoutIfCanGoToNextLevel(){
		// Any level under 100 ends the check with no change.
		int i = 0;
		for(i = 0;i<4;i++){
			if(mTeachLevel[i] < 100){
				return;
			}
		}
		//突破
		if(mBreakThroughButton == null){
			// Built only once. Clicking it at tier 3 only shows the top-tier toast.
			mBreakThroughButton = new AnimButton(284, 284) {

				@Override
				protected void onClick(AndButton3 andButton3) {
					if(mCurrentLevel == 3){
						GameContext.toast(International.getString(R.string.congratulate_you_get_to_max_level));
					} else {
						breakThroughButtonClicked();
					}
				}
				
			};
			mBreakThroughButton.setPosition(357, 103);
			mBreakThroughButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("breakgroughBg.png")));
			mLightEffect = new LightEffect(10);
			// The light effect is centred on the button.
			mLightEffect.setPosition(mBreakThroughButton.getX() + mBreakThroughButton.getWidth() / 2, mBreakThroughButton.getY() + mBreakThroughButton.getHeight() / 2);
			mLightEffect.setIgnoreUpdate(false);
		}
		// If the button is already shown it is removed first, so the attach below never adds it
		// twice and puts it back above anything attached since.
		if(mBreakThroughButton.hasParent()){
			unRegisterTouchArea(mBreakThroughButton);
			mBreakThroughButton.detachSelf();
			mLightEffect.detachSelf();
		}
		// The light effect is attached first so the button draws on top of it.
		attachChild(mLightEffect);
		attachChild(mBreakThroughButton);
		registerTouchArea(mBreakThroughButton);
	}
	//点击属性提示
	private void attribInfoButtonClicked(){
		// Created once, then given the current tier and levels on each click.
		if(mDetailInfoDialog == null){
			mDetailInfoDialog = new SSTAttribInfoDialog();
		}
		mDetailInfoDialog.refreshInfo(mCurrentLevel, mTeachLevel);
		mDetailInfoDialog.show();
	}
	//刷新属性值
	private void refreshAttribNum() {
		// Row 0 of the left column shows army (index 2) and row 2 shows attack (index 0); rows 1
		// and 3 keep defense and HP. The right column below uses the same order.
		mAttribLevelTexts[0].setText("LV" + mTeachLevel[2]);
		mAttribLevelTexts[1].setText("LV" + mTeachLevel[1]);
		mAttribLevelTexts[2].setText("LV" + mTeachLevel[0]);
		mAttribLevelTexts[3].setText("LV" + mTeachLevel[3]);
		//+XXX
		int heroNum = GameContext.getUser().getHerosInWarNum();
		TeachSoftSisterInfoTable mTable = GameContext.getConfigTableFacade().teachSoftSisterInfoTable;
		mAttribNumTexts[0].setText("+"
				+ mTable.getAttribAddition(mCurrentLevel, mTeachLevel[2], Player.Attrib.army) * heroNum);
		mAttribNumTexts[1].setText("+"
				+ mTable.getAttribAddition(mCurrentLevel, mTeachLevel[1], Player.Attrib.def) * heroNum);
		mAttribNumTexts[2].setText("+"
				+ mTable.getAttribAddition(mCurrentLevel, mTeachLevel[0], Player.Attrib.atk) * heroNum);
		mAttribNumTexts[3].setText("+"
				+ mTable.getAttribAddition(mCurrentLevel, mTeachLevel[3], Player.Attrib.life) * heroNum);
	}
	//升级后刷新按钮等级，属性
	private void refreshAfterTeach(int teachIdnex) {
		// Called with the index just taught. The corn count and that button's level label are
		// always refreshed; the other labels then depend on the remaining attempts.
		mCurrentCornText.setText(String.valueOf(mCurrentCorn));
		mAttribLevelsInButton[teachIdnex].setText("LV" + mTeachLevel[teachIdnex]);
		// With no attempts left, every attribute under 100 gets a red warning, and among capped
		// ones only the just-taught index is relabelled MAX with a red background.
		if(mLeftTeachTimes < 1){//已经没有次数
			for(int i=  0;i<4;i++){
				if(mTeachLevel[i] >= 100){
					if(teachIdnex == i){
						String teachTypeString = International.getString(R.string.attack);
						switch(i){
							case 0:teachTypeString = International.getString(R.string.attack);break;
							case 1:teachTypeString = International.getString(R.string.def);break;
							case 2:teachTypeString = International.getString(R.string.take_army);break;
							case 3:teachTypeString = "HP";break;
						}
						mAttribInfosInButton[i].setText(teachTypeString + "MAX");
						mTeachButtons[i].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("redButtonBg.png")));
					}
				} else {
					mAttribInfosInButton[i].setText(International.getString(R.string.times_not_enough));
					mAttribInfosInButton[i].setColor(1,0,0);
				}
			}
		} else {//还有次数
			// With attempts left and the taught attribute now capped, only that button changes to
			// MAX and red.
			if(mTeachLevel[teachIdnex] >= 100){
				String teachTypeString = International.getString(R.string.attack);
				switch(teachIdnex){
					case 0:teachTypeString = International.getString(R.string.attack);break;
					case 1:teachTypeString = International.getString(R.string.def);break;
					case 2:teachTypeString = International.getString(R.string.take_army);break;
					case 3:teachTypeString = "HP";break;
				}
				mAttribInfosInButton[teachIdnex].setText(teachTypeString + "MAX");
				mTeachButtons[teachIdnex].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("redButtonBg.png")));
			} else {
				// Otherwise all four labels are reset to the teach text in colour (0xde, 0xc6,
				// 0x21), which also clears any earlier red warning.
				for(int i = 0;i < 4;i++){
					String teachTypeString = International.getString(R.string.attack);
					switch(i){
						case 0:teachTypeString = International.getString(R.string.attack);break;
						case 1:teachTypeString = International.getString(R.string.def);break;
						case 2:teachTypeString = International.getString(R.string.take_army);break;
						case 3:teachTypeString = "HP";break;
					}
					mAttribInfosInButton[i].setText(International.getString(R.string.teach) + teachTypeString + "  ");
					mAttribInfosInButton[i].setColor((float)0xde / 0xff, (float)0xc6 / 0xff, (float)0x21 / 0xff);
				}
			}
		}
		// Totals are recomputed last, so they use the level just written by onEvent.
		refreshAttribNum();
	}
	//次数不足时购买培养次数
	public void teachButtonClickedWhenTimesUp(boolean isInSoftSisterTeachView) {
		// Public, so other screens can open the same purchase dialog; the flag only decides
		// whether a mask is shown behind it.
		showBuyRobTimesDialog(isInSoftSisterTeachView);
	} 
	
	/**
	 *  购买培养次数
	 */
	private void showBuyRobTimesDialog(boolean isInSoftSisterTeachView){
		// The price is read once, so the money check and the request use the same value.
		int moneycost = PriceManager.getInstance().getBuyTeachTimesPrice();
		LRSGDialog dialog = new LRSGDialog(
				International.getString(R.string.buy_teach_times), getDialogContainer(
						mTimesBuyInOneTime, moneycost, mAddedTeachTimesToday),
				International.getString(R.string.pay_money),
				International.getString(R.string.activity_center_charge),
				true);
		if(isInSoftSisterTeachView){
			dialog.setIsShowMask(true);
		}else{
			dialog.setIsShowMask(false);
		}
		dialog.setListener(new LRSGDialog.DialogListener() {
			@Override
			public void onOkClicked() {
				// Compares against the locally held money. When money is short, the not-enough
				// view is shown with the full price and nothing is sent.
				if (GameResourceProxy.getInstance().getGameResource(
						GameResourceType.money) < moneycost) {
					GameResourceNotEnoughView view = GameContext
							.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(moneycost);
						view.show();
					}
				} else {
					buyTeachTimesFromServer(mTimesBuyInOneTime, moneycost);
				}
			}

			@Override
			public void onOkClicked1() {
				GameResourceInfo mGameResourceInfo = new GameResourceInfo(
						GameResourceItem.Type.money);
				mGameResourceInfo.show();
			}

			@Override
			public void onDismissed() {
				super.onDismissed();
			}
		});
		DialogQueue.enqueue(dialog);
	}
	
	private AndviewContainer getDialogContainer(int times, int mMoneyNum,
			int dayBuyTimes) {
		// A 433 by 289 content area; x 216 serves as its horizontal centre for the two VIP lines.
		AndviewContainer background = new AndviewContainer(433, 289);
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb047.png"));
		Text mPay = new Text(45, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.armory_add_times_by_money));
		NumberEntity moneyCostEntity = new NumberEntity(
				NumberEntity.Color.green, mMoneyNum, false);
		ChangeableText messageText = new ChangeableText(0, 0,
				ResourceFacade.font_brown_24, International.getString(
						R.string.armory_one_time_buy, times));
		//自动补充的说明字体
		int currentVipGrade = GameContext.mCurrentVipGrade;
		ChangeableText currentVipText = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "", 100);
		// The same count fills both placeholders of the refill tip.
		int currentTimes = getCurrentTeachTimes(currentVipGrade);
		ChangeableText addTip = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.soft_teach_add_times_auto, currentTimes, currentTimes));
		currentVipText.setText(International.getString(R.string.soft_teach_vip, currentVipGrade, currentTimes));
		
		// The icon goes right after the pay text, which already sits at x 45 from its constructor,
		// so reading that x before setPosition is correct. The text is then vertically centred on
		// the icon, plus 3 pixels.
		moneyIcon.setPosition(
				mPay.getX() + mPay.getWidth() + 3,60);
		mPay.setPosition(
				45,
				moneyIcon.getY()
						+ (moneyIcon.getHeight() - mPay.getHeight()) / 2
						+ 3);
		// The cost number follows the icon 10 pixels to the right, centred on the icon's middle,
		// and the per-purchase message follows the number.
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth()
				+ 10, moneyIcon.getY() + moneyIcon.getHeight() / 2
				- moneyCostEntity.getHeight() / 2);
		messageText.setPosition(moneyCostEntity.getX()
				+ moneyCostEntity.getWidth() + 3, mPay.getY());
		//自动补充的说明字体
		currentVipText.setPosition(216 - currentVipText.getWidth() / 2, moneyIcon.getY() + moneyIcon.getHeight() + 3);
		addTip.setPosition(216 - addTip.getWidth() / 2, currentVipText.getY() + currentVipText.getHeight() + 3);
		
		background.attachChild(mPay);
		background.attachChild(currentVipText);
		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);
		background.attachChild(addTip);
		return background;
	}
	//当前等级下自动补充的次数
	private int getCurrentTeachTimes(int currentVipGrade) {
		// Every grade yields 100, so the VIP line and the refill tip in the buy dialog both show
		// 100.
		return 100;
	}
	@Override
	public void onEvent(GameEvent event, Object... param) {
		// The params must be attribute, corn, new level and remaining attempts, in that order, as
		// an attribute and three Integers.
		if(event == GameEvent.soft_sister_teach_success){
			Player.Attrib teachType = (Player.Attrib) param[0];
			mCurrentCorn = (Integer)param[1];
			int teachLevel = (Integer)param[2];
			mLeftTeachTimes = (Integer)param[3];
			int teachIndex = 0;
			// Maps the attribute back to its button index. refreshAfterBreakThrough sends atk with
			// level 0, which lands here and writes 0 into index 0.
			switch(teachType){
				case atk:mTeachLevel[0] = teachLevel;teachIndex = 0;break;
				case def:mTeachLevel[1] = teachLevel;teachIndex = 1;break;
				case life:mTeachLevel[3] = teachLevel;teachIndex = 3;break;
				case army:mTeachLevel[2] = teachLevel;teachIndex = 2;break;
			}
			refreshAfterTeach(teachIndex);
		}
		
		// Recomputes the same VIP hint as the constructor; at grade 14 or above the text is left
		// unchanged.
		if(event == GameEvent.vip_grade_changed){
			int currentVipGrade = GameContext.mCurrentVipGrade;
			if(currentVipGrade < 14){
				int nextVipGrade = 0;
				int nextLevel = 0;
				if(currentVipGrade < 7){
					nextVipGrade = 7;
					nextLevel = 2;
				} else if(currentVipGrade >= 7 && currentVipGrade < 12){
					nextVipGrade = 12;
					nextLevel = 3;
				} else if(currentVipGrade >= 12 && currentVipGrade < 14){
					nextVipGrade = 14;
					nextLevel = 4;
				}
				mBgText.setText(International.getString(R.string.soft_teach_bg_text, nextVipGrade, nextLevel));
			}
		} else if(event == GameEvent.refresh_sst_corn_number){
			
			// Only the corn label changes; button states are untouched.
			mCurrentCorn = (Integer)param[0];
			mCurrentCornText.setText(String.valueOf(mCurrentCorn));
		}
		
	}
	/**
	 * 补充培养次数
	 */
	private void buyTeachTimesFromServer(int times, final int money) {
		// Without a connection, the network dialog is shown and neither attempts nor money change.
		if (GameContext.getClient().isConnected()) {
			// 向服务器发购买请求
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory
					.createRequest(CommandID.buy_teach_times);
			request.addField(new Field((byte) 10, 35));
			request.addField(new Field((byte) 11, 1));
			request.addField(new Field((byte) 12, 1));
			// The locally held money is sent along with the price.
			request.addField(new Field((byte) 13, GameResourceProxy
					.getInstance().getGameResource(GameResourceType.money)));
			request.addField(new Field((byte) 14, money));
			request.addField(new Field((byte) 15, 1));
			request.addField(new Field((byte) 16, times));// 次数
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					// A response code of 0 means success, and the server's remaining attempts and
					// today's added count replace the local values.
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						mLeftTeachTimes = response.getField((byte) 12).getInt();
						mAddedTeachTimesToday = response.getField((byte) 13).getInt();
						// Keeps an open teach dialog in step with the new attempt count.
						if(mTeachDialog != null){
							mTeachDialog.refreshTeachTimes(mLeftTeachTimes);
						}
						GameContext.toast("购买次数成功！");
						// Only attributes under 100 get their teach label back, in colour (1,
						// 0xd0, 0x27), clearing the red warning; capped ones keep MAX.
						for(int i = 0;i<4;i++){
							if(mTeachLevel[i] < 100){
								String teachTypeString = International.getString(R.string.attack);
								switch(i){
									case 0:teachTypeString = International.getString(R.string.attack);break;
									case 1:teachTypeString = International.getString(R.string.def);break;
									case 2:teachTypeString = International.getString(R.string.take_army);break;
									case 3:teachTypeString = "HP";break;
								}
								mAttribInfosInButton[i].setText(International.getString(R.string.teach) + teachTypeString);
								mAttribInfosInButton[i].setColor(1, 0xd0 / (float)0xff, 0x27 / (float)0xff);
							}
						}
						// Local money is reduced by the price only after the server confirms, and
						// then a resource-update event is dispatched. Both happen on a new thread,
						// outside the response callback.
						new Thread(new Runnable(){
							@Override
							public void run(){
								// 修改本地金币
								GameResourceProxy.getInstance().offset(
										GameResourceType.money, money * -1);
								GameContext.getGameEventDispatcher()
										.dispatchEvent(
												GameEvent.game_resource_update);
							}
						}).start();
					} else {
						GameContext.toast("补充次数失败！");
						AndLog.d(TAG, "补充次数失败！");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("购买次数失败！");
					AndLog.d(TAG, "补充次数失败！");
				}
			};
			// If the connection drops between the check above and this send, the result is only a
			// log line and a stack trace.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}

		} else {
			GameContext.showNetWorkConnectionDialog();
		}

	}
	//突破前确认消费金币
	private void showBreakthroughCostDialog(final int cost){
		// Builds a confirmation for a breakthrough price; Ok checks money before the local
		// breakthrough refresh.
		AndviewContainer mContent = new AndviewContainer(433, 289);
		Text messageTexts = new Text(0, 0 , ResourceFacade.font_brown_24 , International.getString(R.string.after_breakthrough_can_get_higher_teach));
		messageTexts.setPosition(216 - messageTexts.getWidth() / 2, 80);
		mContent.attachChild(messageTexts);
		Sprite iconSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost, false);
		String buttonContentString = International.getString(R.string.pay);
		Text message02 = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.breakthrough_need_cost));
		// Centres the text, icon and number as one row around x 216 by shifting the text left by
		// half of each width; the icon and number then follow with 4-pixel gaps.
		message02.setPosition(216 - message02.getWidth() / 2 - iconSprite.getWidth() / 2 - moneyCostEntity.getWidth() / 2 - 4, 151);
		iconSprite.setPosition(message02.getX() + message02.getWidth() + 4, 140);
		moneyCostEntity.setPosition(iconSprite.getX() + iconSprite.getWidth() + 4, 151);
		mContent.attachChild(message02);
		mContent.attachChild(iconSprite);
		mContent.attachChild(moneyCostEntity);
		LRSGDialog mDialog = new LRSGDialog(
				International.getString(R.string.breakthrough_level), mContent,
				buttonContentString, true);
		mDialog.setListener(new LRSGDialog.DialogListener(){
			@Override
			public void onOkClicked() {
				// When money is short and the not-enough view exists, that view is shown and the
				// breakthrough refresh is skipped.
				if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < cost){
					GameResourceNotEnoughView view = GameContext
							.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(cost);
						view.show();
						return;
					}
				}
				// Refreshes the screen locally; this dialog sends no request.
				refreshAfterBreakThrough();
			}
			@Override
			public void onDismissed2() {
				super.onDismissed();
			}
		});
		mDialog.show();
	}
	//突破按钮点击
	private void breakThroughButtonClicked(){
		// The first entry is taken as the player's current recharge total.
		ArrayList<Integer> rechargeNums = GameContext.getRechargeMoneyStageNums();
		int currentRechargeNum = rechargeNums.get(0);
		int nextVipGrade = 0;
		int nextLevelNum = 0;
		// Each tier needs a VIP grade and a recharge amount: tier 0 needs 7 and 500, tier 1 needs
		// 12 and 1000, and tier 2 needs 14 and 2000. Tier 3 is stopped earlier by the button's
		// click handler.
		switch(mCurrentLevel){
			case 0:nextVipGrade = 7;nextLevelNum = 500;break;
			case 1:nextVipGrade = 12;nextLevelNum = 1000;break;
			case 2:nextVipGrade = 14;nextLevelNum = 2000;break;
		
		}
		// Only the VIP grade decides. The recharge figure is used just for the message; for
		// example, tier 1 with 400 recharged shows 600 still needed.
		boolean ifCanBreakThrough = GameContext.mCurrentVipGrade >= nextVipGrade ? true : false;
		String dialogMessageString = "";
		String buttonContent = "";
		if(ifCanBreakThrough){
			dialogMessageString = International.getString(R.string.congratulate_you_can_breakthrough);
			buttonContent = International.getString(R.string.breakthrough);
		} else {
			dialogMessageString = International.getString( R.string.recharge_more_to_breakthrough, nextVipGrade, nextLevelNum - currentRechargeNum, nextVipGrade);
			buttonContent = International.getString(R.string.activity_center_charge);
		}
		LRSGDialog dialog = new LRSGDialog(International.getString(R.string.breakthrough_level), dialogMessageString, buttonContent, 516, 331);
		dialog.setDismissByOkButton(true);
		dialog.setListener(new LRSGDialog.DialogListener() {
			@Override
			public void onOkClicked() {
				// Eligible players send the breakthrough request; others go to the money recharge
				// screen.
				if(ifCanBreakThrough){
					breakThrough(mCurrentLevel);
				} else {
					((HomeScene)GameContext.mHomeScene).gameResourceItemClicked(GameResourceItem.Type.money);
				}
			}
			
		});
		dialog.show();

	}
	//向服务器端发出突破
	private void breakThrough(int currentLevel){
		// Sends the current tier, and the server answers with the new tier in field 10.
		if(GameContext.getClient().isConnected()){
			Request mRequest = RequestFactory.createRequest(CommandID.request_breakthrough);
			mRequest.addField(new Field((byte)10, currentLevel));
			mRequest.setStateObject(Boolean.FALSE);
			mRequest.Callback = new Request.Callback(){
				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG, "突破失败");
					GameContext.toast("突破失败");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
						// The new tier must be set before refreshAfterBreakThrough, which indexes
						// mButtonPositions and picks the background by it.
						mCurrentLevel = mResponse.getField((byte)10).getByte();
						refreshAfterBreakThrough();
					} else {
						AndLog.d(TAG, "突破失败");
						GameContext.toast("突破失败");
					}
				}
			};
			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	//突破成功之后刷新界面
	private void refreshAfterBreakThrough(){
		// Resets all four levels to 0 and moves every button and its labels to the new tier's row.
		GameContext.toast(International.getString(R.string.level_breakthrough_success));
		showBreakthroughAnimation();
		for(int i = 0;i< 4;i++){
			mTeachLevel[i] = 0;
			mTeachButtons[i].setPosition(mButtonPositions[mCurrentLevel][i][0], mButtonPositions[mCurrentLevel][i][1]);
			// Same offsets as in initContainer; the two must stay in step.
			float offsetX = 0, offsetY = 0;
			switch(i){
				case 0:offsetX = 15;offsetY = 12;break;
				case 1:offsetX = 12;offsetY = 11;break;
				case 2:offsetX = 13;offsetY = 11;break;
				case 3:offsetX = 13;offsetY = 12;break;
			}
			mAttribSprites[i].setPosition(mButtonPositions[mCurrentLevel][i][0] + offsetX, mButtonPositions[mCurrentLevel][i][1] + offsetY);
			mAttribLevelsInButton[i].setPosition(mButtonPositions[mCurrentLevel][i][0] + 49, mButtonPositions[mCurrentLevel][i][1] + 9);
			mAttribInfosInButton[i].setPosition(mButtonPositions[mCurrentLevel][i][0] + 49, mButtonPositions[mCurrentLevel][i][1] + 29);
			
		}
		// Tells listeners, this view among them, that attack is back at 0, with the current corn
		// and attempts.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.soft_sister_teach_success, Player.Attrib.atk, mCurrentCorn, 0, mLeftTeachTimes);
		// Stores the new tier and the zeroed levels in the shared game context.
		GameContext.setSSTInfo(mCurrentLevel, mTeachLevel);
		// 刷新底框
		String bgNameString = "teachBg01.jpg";
		switch (mCurrentLevel) {
		case 0:
			bgNameString = "teachBg01.jpg";
			break;
		case 1:
			bgNameString = "teachBg02.jpg";
			break;
		case 2:
			bgNameString = "teachBg03.jpg";
			break;
		case 3:
			bgNameString = "teachBg04.jpg";
			break;
		}
		final Sprite tempSprite = new Sprite(13, 62, GameContext
				.getResourceFacade().getTextureRegion(bgNameString));

		// Scene-graph changes run on the engine's update thread. The background is swapped and the
		// container reattached after it so the buttons stay above the new image, while the
		// breakthrough button and light effect are removed.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				unRegisterTouchArea(mBreakThroughButton);
				mBreakThroughButton.detachSelf();
				mLightEffect.detachSelf();
				mBackGroundSprite.detachSelf();
				mContainer.detachSelf();
				mBackGroundSprite = tempSprite;
				attachChild(tempSprite);
				attachChild(mContainer);
			}
		});

		// Totals and labels are refreshed right away with levels at 0, and every button returns to
		// green because no attribute is capped now.
		refreshAttribNum();
		for(int i = 0;i<4;i++){
			String teachTypeString = International.getString(R.string.attack);
			switch(i){
				case 0:teachTypeString = International.getString(R.string.attack);break;
				case 1:teachTypeString = International.getString(R.string.def);break;
				case 2:teachTypeString = International.getString(R.string.take_army);break;
				case 3:teachTypeString = "HP";break;
			}
			mAttribLevelsInButton[i].setText("LV" + mTeachLevel[i]);
			mAttribInfosInButton[i].setText(International.getString(R.string.teach) + teachTypeString);
			mTeachButtons[i].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("greenButtonBg.png")));
			mAttribInfosInButton[i].setColor(1, 0xd0 / (float)0xff, 0x27 / (float)0xff);
		}
		
	}
	
	/**
	 * 显示突破效果
	 * */
	private void showBreakthroughAnimation() {
		// A full-screen touch area placed on the current scene for the length of the flash.
		final AndButton3 maskTouchArea = new AndButton3(800, 480);
		GameContext.getEngine().getScene().attachChild(maskTouchArea);
		GameContext.getEngine().getScene().registerTouchArea(maskTouchArea);
		// A white rectangle that fades from opaque to clear over 2 seconds.
		final Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		IEntityModifier modifier = new AlphaModifier(2.0f, 1.0f, 0.0f);
		modifier.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				// Removal is posted to the update thread, so the scene's child list is not changed
				// while it is being updated.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						GameContext.getEngine().getScene().unregisterTouchArea(
								maskTouchArea);
						maskTouchArea.detachSelf();
						mMaskRectangle.detachSelf();
					}
				});
			}
		});
		// Attached after the touch area, so the rectangle draws above it and above the rest of the
		// scene.
		GameContext.getEngine().getScene().attachChild(mMaskRectangle);
		mMaskRectangle.registerEntityModifier(modifier);
	}
	
}
