/*
 * Builds and shows the upgrade prompt for one building. The constructor reads the building's type
 * and current level and looks up the gold cost, the manual income and the required player level in
 * the building config table. It then builds the background, texts, icons and buttons, and
 * initAppearance picks which production widgets to attach for that type. show() attaches the panel
 * to the engine's current scene, plays a scale-in animation and wraps the panel in a new scene
 * stored in mScene. The close and left buttons tear the panel down the same way, then call
 * onDismissed or onOkClicked1 on the listener; both rely on show() having set mScene.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * @descript 建筑升级提示框
 * 
 */
public class BuildingUpdateDialog extends AndviewContainer {
	
	/**
	 * Used only as the log tag in show().
	 */
	private final String TAG = "BuildingUpdateDialog";
	/**
	 * Holds the panel itself so the anonymous button subclasses can unregister and detach it;
	 * inside those classes "this" is the button, not the panel.
	 */
	private BuildingUpdateDialog mContext;
	private Building mBuilding;
	private BuildingType mBuildingType;
	private String mBuildingTypeString;
	/**
	 * Computed once in the constructor from the current gold and the level-up cost at the current
	 * level; it does not change if gold changes while the panel is open.
	 */
	private boolean isGoldEnough;													//金币是不是足够
	/**
	 * Assigned only in show(); both button handlers call back() on it.
	 */
	private Scene mScene;
	private BuildingTable mBuildingTable;
	private LevelNumber mConditionLevelNumberEntity;								// 玩家等级条件数字
	private NumberEntity mCurrentProductNumberEntity,								// 当前产品
						 mNextProductNumberEntity,									// 下一个等级产品
						 mConditionGoldNumberEntity;								// 金币数量
	/**
	 * Attached only for building types outside farm, barrack, bank and peachGarden.
	 */
	private ChangeableText mMarketOrCitywallProductChangeValue;						// 市场和城墙的产量变化
	private ChangeableText mProductChangeMessage,									// 产量变化
						   mLeftBtnContent,											// 左侧按钮内容
						   mTitle,													// 升级提示框标题
						   mUpdateCondition;										// 升级条件
	private AnimButton mCloseButton, mLeftButton;									// 关闭按钮，左侧按钮
	private AndviewContainer mBackground,											// 信息背景
							 mBlackBackgroundBox1,									// 边框黑灰色
							 mBlackBackgroundBox2;									// 边框黑灰色
	/**
	 * BACKGROUND_SIZE_POSITION holds width, height, x, y; every other position is offset from its
	 * x (index 2) and y (index 3). For example, the title sits at 143+170=313, 70+14=84. Black box
	 * 1 is 440x60 at 183,163. The button arrays hold x, y, width, height, so the left button is
	 * 127x50 at 330,330.
	 */
	private final float[] 
			BACKGROUND_SIZE_POSITION    		= new float[]{515, 331, 143, 70},
			BLACK_BG_BOX1_SIZE_POSITION 		= new float[]{440, 60, BACKGROUND_SIZE_POSITION[2] + 40, BACKGROUND_SIZE_POSITION[3] + 93},
			BLACK_BG_BOX2_SIZE_POSITION 		= new float[]{440, 60, BACKGROUND_SIZE_POSITION[2] + 40, BACKGROUND_SIZE_POSITION[3] + 188},
			TITLE_POSITION    					= new float[]{BACKGROUND_SIZE_POSITION[2] + 170, BACKGROUND_SIZE_POSITION[3] + 14},
			PRODUCT_CHANGE_POSITION 			= new float[]{BACKGROUND_SIZE_POSITION[2] + 60, BACKGROUND_SIZE_POSITION[3] + 64},
			UPDATE_CONDITION_POSITION			= new float[]{BACKGROUND_SIZE_POSITION[2] + 60, BACKGROUND_SIZE_POSITION[3] + 158},
			CURRENT_PRODUCT_NUM_POSITION        = new float[]{BACKGROUND_SIZE_POSITION[2] + 110, BACKGROUND_SIZE_POSITION[3] + 109},
			NEXT_PRODUCT_NUM_POSITION			= new float[]{BACKGROUND_SIZE_POSITION[2] + 348, BACKGROUND_SIZE_POSITION[3] + 107},
			RESOURCEICON_POSITIONS       		= new float[]{BACKGROUND_SIZE_POSITION[2] + 60, BACKGROUND_SIZE_POSITION[3] + 97, 
															  BACKGROUND_SIZE_POSITION[2] + 298, BACKGROUND_SIZE_POSITION[3] + 97},
			RIGHT_ARROW_POSITION				= new float[]{BACKGROUND_SIZE_POSITION[2] + 215, BACKGROUND_SIZE_POSITION[3] + 110},
			LEVEL_ICON_POSITION					= new float[]{BACKGROUND_SIZE_POSITION[2] + 62, BACKGROUND_SIZE_POSITION[3] + 200},
			GOLD_ICON_POSITION					= new float[]{BACKGROUND_SIZE_POSITION[2] + 298, BACKGROUND_SIZE_POSITION[3] + 198},
			CONDITION_LEVEL_VALUE_POSITION		= new float[]{BACKGROUND_SIZE_POSITION[2] + 124, BACKGROUND_SIZE_POSITION[3] + 197},
			CONDITION_GOLD_VALUE_POSITION		= new float[]{BACKGROUND_SIZE_POSITION[2] + 348, BACKGROUND_SIZE_POSITION[3] + 203},
			LEFT_BUTTON_INFO      				= new float[]{BACKGROUND_SIZE_POSITION[2] + 187, BACKGROUND_SIZE_POSITION[3] + 260, 127,50},
			RIGHT_BUTTON_INFO      			    = new float[]{BACKGROUND_SIZE_POSITION[2] + 320, BACKGROUND_SIZE_POSITION[3] + 260, 127,50};
	private AndView mGoldIcon, mLevelIcon, mResourceIconLeft, mResourceIconRight, mRightArrow;
	/**
	 * May be null; both handlers check it before calling it.
	 */
	private LRSGDialog.DialogListener mDialogListener; 							// 弹框监听
	
	/**
	 * The order matters: isGoldEnough must exist before initButtons, which uses it for the button
	 * skin and touch registration. initText and initIcons must run before initAppearance, which
	 * attaches the widgets they create.
	 */
	public BuildingUpdateDialog(Building buildingData, LRSGDialog.DialogListener listener) {
		mBuilding = buildingData;
		mDialogListener = listener;
		mContext = this;
		mBuildingType = buildingData.getBuildingType();
		mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
		// The comparison is inclusive: with 300 gold and a cost of 300, isGoldEnough is true; with
		// 299 it is false.
		isGoldEnough = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) >= mBuildingTable.getLevelUpGoldCost(mBuildingType, mBuilding.getCurrentLevel());
		initBackGround();
		initText();
		initIcons();
		initButtons();
		initAppearance();
	}
	
	/**
	 * Farm, barrack, bank and peachGarden show both resource icons, the arrow and the current and
	 * next production numbers. Every other type shows only the single change-text line. Widgets
	 * built for the branch not taken are never attached.
	 */
	private void initAppearance() {
		switch (this.mBuildingType) {
			case farm:
			case barrack:
			case bank:
			case peachGarden:
				attachChild(mResourceIconLeft);
				attachChild(mResourceIconRight);
				attachChild(mRightArrow);
				attachChild(mCurrentProductNumberEntity);
				attachChild(mNextProductNumberEntity);
				break;
			default:
				attachChild(mMarketOrCitywallProductChangeValue);
				break;
		}
		
	}
	
	/**
	 * Attaches the title, product-change message, upgrade condition, gold cost and required level
	 * directly. The production numbers and the market/citywall text are only created here and are
	 * attached later by initAppearance.
	 */
	private void initText() {
		mBuildingTypeString = getBuildingTypeString();
		// The last argument is the character capacity the ChangeableText reserves at construction;
		// it is fixed from then on.
		mTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_36, 
				International.getString(R.string.building_update_dialog_title, mBuildingTypeString, mBuilding.getCurrentLevel()), 
				HorizontalAlign.CENTER, 6);
		mTitle.setPosition(TITLE_POSITION[0], TITLE_POSITION[1]);
		attachChild(mTitle);
		
		// The default message embeds the building name; market and citywall replace it with their
		// own strings.
		String productChangeStr = International.getString(R.string.building_update_product_change, mBuildingTypeString);
		if(mBuildingType == BuildingType.market){// 市场
			productChangeStr = International.getString(R.string.building_update_market_message);
		}else if(mBuildingType == BuildingType.citywall){// 城墙
			productChangeStr = International.getString(R.string.building_update_city_message);
		}
		mProductChangeMessage = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "", HorizontalAlign.CENTER, 11);
		mProductChangeMessage.setPosition(PRODUCT_CHANGE_POSITION[0], PRODUCT_CHANGE_POSITION[1]);
		mProductChangeMessage.setText(productChangeStr);
		attachChild(mProductChangeMessage);
		
		mUpdateCondition = new ChangeableText(0, 0, ResourceFacade.font_brown_24, 
				International.getString(R.string.building_update_condition, mBuildingTypeString),
				HorizontalAlign.CENTER, 9);
		mUpdateCondition.setPosition(UPDATE_CONDITION_POSITION[0], UPDATE_CONDITION_POSITION[1]);
		attachChild(mUpdateCondition);
		
		// 产量数字颜色
		NumberEntity.Color numberColor;
		// Picks the production-number colour per type; any other type falls back to blue, the same
		// as barrack.
		switch (this.mBuildingType) {
			case farm:		     numberColor = NumberEntity.Color.green; break;
			case barrack:    	 numberColor = NumberEntity.Color.blue; break;
			case bank:   		 numberColor = NumberEntity.Color.orange; break;
			case peachGarden:    numberColor = NumberEntity.Color.pink; break;
			default:             numberColor = NumberEntity.Color.blue; break;
		}
		// The shown amount is the table's manual income at the current level times 120. For
		// example, an income of 5 displays as 600; the next-level entity below uses level + 1.
		mCurrentProductNumberEntity = new NumberEntity(numberColor,
				mBuildingTable.getManualIncome(mBuildingType, mBuilding.getCurrentLevel()) * 120, false);
		mCurrentProductNumberEntity.setPosition(CURRENT_PRODUCT_NUM_POSITION[0], CURRENT_PRODUCT_NUM_POSITION[1]);
		
		// The same level-up cost lookup that decides isGoldEnough, so the shown cost and the gold
		// check always agree.
		mConditionGoldNumberEntity = new NumberEntity(NumberEntity.Color.orange,
				mBuildingTable.getLevelUpGoldCost(mBuildingType, mBuilding.getCurrentLevel()), false);
		mConditionGoldNumberEntity.setPosition(CONDITION_GOLD_VALUE_POSITION[0], CONDITION_GOLD_VALUE_POSITION[1]);
		attachChild(mConditionGoldNumberEntity);
		
		mNextProductNumberEntity = new NumberEntity(numberColor,
				mBuildingTable.getManualIncome(mBuildingType, mBuilding.getCurrentLevel() + 1) * 120, false);
		mNextProductNumberEntity.setPosition(NEXT_PRODUCT_NUM_POSITION[0], NEXT_PRODUCT_NUM_POSITION[1]);
		
		// Placed at 71+143=214, 105+70=175. It stays empty for types other than market and
		// citywall, but it is attached only in initAppearance's default branch.
		mMarketOrCitywallProductChangeValue = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "", HorizontalAlign.CENTER, 10);
		if(mBuildingType == BuildingType.market){// 市场
			mMarketOrCitywallProductChangeValue.setText(International.getString(R.string.building_update_market_product_change));
		}else if(mBuildingType == BuildingType.citywall){// 城墙
			mMarketOrCitywallProductChangeValue.setText(International.getString(R.string.building_update_city_product_change));
		}
		mMarketOrCitywallProductChangeValue.setPosition(71 + BACKGROUND_SIZE_POSITION[2], 105 + BACKGROUND_SIZE_POSITION[3]);
		
		// The required player level for upgrading from the current level, the same lookup that
		// initButtons compares against the player's level.
		mConditionLevelNumberEntity = new LevelNumber(mBuildingTable.getBuildingUpUserLevel(mBuildingType, mBuilding.getCurrentLevel()));
		mConditionLevelNumberEntity.setPosition(CONDITION_LEVEL_VALUE_POSITION[0], CONDITION_LEVEL_VALUE_POSITION[1]);
		attachChild(mConditionLevelNumberEntity);
	}
	
	/**
	 * 建筑类型字符串
	 * @return
	 */
	private String getBuildingTypeString() {
		int type_string;
		// Types other than the six listed fall back to the citywall name.
		switch (this.mBuildingType) {
			case farm:		     type_string = R.string.farm; break;
			case barrack:    	 type_string = R.string.barrack; break;
			case bank:   		 type_string = R.string.bank; break;
			case peachGarden:    type_string = R.string.peachgarden; break;
			case market:         type_string = R.string.market; break;
			case citywall:        type_string = R.string.citywall; break;
			default:             type_string = R.string.citywall; break;
		}
		return International.getString(type_string);
	}
	
	private void initIcons(){
		String iconPath;
		// Market, citywall and the default share one path; their resource sprites are built but
		// not attached by initAppearance.
		switch (this.mBuildingType) {
			case farm:		     iconPath = "tb035.png"; break;
			case barrack:    	 iconPath = "l01.png"; break;
			case bank:   		 iconPath = "tb036.png"; break;
			case peachGarden:    iconPath = "tb037.png"; break;
			case market:         iconPath = "gfx/ui/tb011.png"; break;
			case citywall:       iconPath = "gfx/ui/tb011.png"; break;
			default:             iconPath = "gfx/ui/tb011.png"; break;
		}
		// Two separate Sprites are made from the same region because an entity can have only one
		// parent.
		mResourceIconLeft = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(iconPath));
		mResourceIconRight = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(iconPath));
		// Bank icons get their own offsets (55,100 and 299,100) instead of the shared 60,97 and
		// 298,97.
		if(mBuildingType == BuildingType.bank){
			mResourceIconLeft.setPosition(BACKGROUND_SIZE_POSITION[2] + 55, BACKGROUND_SIZE_POSITION[3] + 100);
		    mResourceIconRight.setPosition(BACKGROUND_SIZE_POSITION[2] + 299, BACKGROUND_SIZE_POSITION[3] + 100);
		}else{									   								
			mResourceIconLeft.setPosition(RESOURCEICON_POSITIONS[0], RESOURCEICON_POSITIONS[1]);
		    mResourceIconRight.setPosition(RESOURCEICON_POSITIONS[2], RESOURCEICON_POSITIONS[3]);
		}	
		// The gold icon uses the same texture as the bank's resource icon.
		mGoldIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		mGoldIcon.setPosition(GOLD_ICON_POSITION[0], GOLD_ICON_POSITION[1]);
		attachChild(mGoldIcon);
		
		// The arrow is only attached by initAppearance for producing types, while the level icon
		// below is always attached.
		mRightArrow = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("arrow_red.png"));
		mRightArrow.setPosition(RIGHT_ARROW_POSITION[0], RIGHT_ARROW_POSITION[1]);

		mLevelIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("gfx/ui/jm_avatarlv.png"));
		mLevelIcon.setPosition(LEVEL_ICON_POSITION[0], LEVEL_ICON_POSITION[1]);
		attachChild(mLevelIcon);
		
	}
	
	/**
	 * The background is centred on an 800x480 area: (800-515)/2=142.5 and (480-331)/2=74.5. It is
	 * also registered as a touch area.
	 */
	private void initBackGround(){
		// 信息框背景
		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(BACKGROUND_SIZE_POSITION[0], BACKGROUND_SIZE_POSITION[1]);
		attachChild(mBackground);
		registerTouchArea(mBackground);
		mBackground.setPosition((800 - mBackground.getWidth())/2,
				(480 - mBackground.getHeight())/2);

		// 关闭按钮
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				unRegisterTouchArea(mCloseButton);
				unRegisterTouchArea(mCloseButton);
				unRegisterTouchArea(mLeftButton);
				// The panel was attached and registered on this scene in show(), so it is removed
				// here.
				GameContext.getEngine().getScene().unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				mScene.back();
				UiTools.showBlackMaskOnScene(false);
				if (mDialogListener != null) {
					mDialogListener.onDismissed();
				}
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		// A fixed screen position, not derived from the layout arrays.
		mCloseButton.setPosition(599, 76);
		
		// 边框黑灰色
		mBlackBackgroundBox1 = UiTools.getBlackGrayRect(BLACK_BG_BOX1_SIZE_POSITION[0], BLACK_BG_BOX1_SIZE_POSITION[1]);
		mBlackBackgroundBox2 = UiTools.getBlackGrayRect(BLACK_BG_BOX2_SIZE_POSITION[0], BLACK_BG_BOX2_SIZE_POSITION[1]);
		mBlackBackgroundBox1.setPosition(BLACK_BG_BOX1_SIZE_POSITION[2], BLACK_BG_BOX1_SIZE_POSITION[3]);
		mBlackBackgroundBox2.setPosition(BLACK_BG_BOX2_SIZE_POSITION[2], BLACK_BG_BOX2_SIZE_POSITION[3]);
		attachChild(mBlackBackgroundBox1);
		attachChild(mBlackBackgroundBox2);
		
	}
	
	private void initButtons() {
		
		mLeftBtnContent = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.building_update_left_button), HorizontalAlign.CENTER, 4);
		// True when the required level is at most the player's level attribute. For example, a
		// requirement of 10 passes for a level 10 player and fails for level 9. It is evaluated
		// once and captured as final for the click handler.
		final boolean userLevelEnough = mBuildingTable.getBuildingUpUserLevel(mBuildingType, mBuilding.getCurrentLevel()) > 
		GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) ? false : true;  // 小于或等于 可以升级 为true
		mLeftButton = new AnimButton(LEFT_BUTTON_INFO[2], LEFT_BUTTON_INFO[3]) {
			@Override
			protected void onClick(final AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				// With too low a level, the click only plays the sound and shows a toast; the
				// panel stays open.
				if(!userLevelEnough){
					GameContext.toast("级别不足无法金币升级。");
					return;
				}
				unRegisterTouchArea(mCloseButton);
				unRegisterTouchArea(mLeftButton);
				GameContext.getEngine().getScene().unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				mScene.back();
				UiTools.showBlackMaskOnScene(false);
				if (mDialogListener != null) {
					// Gold is not rechecked here; clicks arrive only when the button was
					// registered, which happens only if isGoldEnough was true.
					mDialogListener.onOkClicked1();
				}
			}
		};
		// The grey skin shows when either gold or level falls short, but touch registration below
		// depends only on gold. So with enough gold and too low a level, the button looks grey yet
		// still responds with the toast.
		if(isGoldEnough && userLevelEnough){
			mLeftButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().
					getTextureRegion("jm_button.png")));
		}else{
			mLeftButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().
					getTextureRegion("graybutton.png")));
		}
		mLeftButton.setContent(mLeftBtnContent);
		mLeftButton.setPosition(LEFT_BUTTON_INFO[0], LEFT_BUTTON_INFO[1]);
		attachChild(mLeftButton);
		if(isGoldEnough){
			registerTouchArea(mLeftButton);
		}
	}

	public void show() {
		AndLog.d(TAG, "show Backpack " + this);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		UiTools.showBlackMaskOnScene(true);
		// Attaching and registering on the engine's current scene is undone by either button
		// handler.
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		setVisible(true);
		// Scales from 0.5 to 1.0 over 0.2 seconds about the screen centre with back-out easing.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1.0f, LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		// Returns true for every touch the scene listener receives, so they are reported as
		// handled rather than passed on.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
				return true;
			}
		});
	}
	
}
