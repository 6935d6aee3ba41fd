/*
 * Builds and shows the popup that reports a building's level-up. The constructor creates every
 * entity through initBackGround, then initText, then initAppearance, which chooses which of the
 * prebuilt entities to attach for this building type. show() starts a scale animation, opens a new
 * scene through SceneUtil, and attaches the dialog and a light effect to the engine's current
 * scene. The OK button reverses that: it detaches everything, backs out of the scene saved by
 * show(), notifies the listener, dispatches an appearance-changed event and checks quests with the
 * building's id and level, so show() must run before the button is clicked.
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
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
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
 * 升级成功后的弹出界面
 */
public class BuildingUpdateSuccess extends AndviewContainer {
	private static final String TAG = "BuildingUpdateSuccess";
	
	/**
	 * Callbacks for the dialog's life: onDialogShow is fired at the start of show(), and
	 * onDialogClose inside the OK click after the dialog is detached and the scene is backed out.
	 */
	public interface BuildingUpdateSucessListener {
		void onDialogShow();
		void onDialogClose();
	}

	/**
	 * Holds x, y, width and height; the arrays below add offsets to its x and y, for example the
	 * title row y is 11 + 169 = 180.
	 */
	private final float[] POSITION_SIZE = { 147, 11, 506, 407 };
	private final float[] TITLE_POSITION = { POSITION_SIZE[0] + 109, POSITION_SIZE[1] + 169 };
	private final float[] LV_ICON_POSITION = { POSITION_SIZE[0] + 0, POSITION_SIZE[1] + 0 };
	private final float[] LV_UP_POSITION = { POSITION_SIZE[0] + 116, POSITION_SIZE[1] + 32 };
	private final float[] LV_BG_POSITION_SIZE = {POSITION_SIZE[0]+17, POSITION_SIZE[1]+93, 475, 314};
	private final float[] MINUTE_TITLE_POSITION = { POSITION_SIZE[0] + 115, POSITION_SIZE[1] + 231 };
	private final float[] HOUR_TITLE_POSITION = { POSITION_SIZE[0] + 115, POSITION_SIZE[1] + 269 };
	/**
	 * Two x,y pairs for two rows: indexes 0–1 are the first row and 2–3 the second; only
	 * mResourceIcon2, on the second row, is attached, by initAppearance.
	 */
	private final float[] RESOURCE_ICON_POSITIONS = { 
		POSITION_SIZE[0] + 270, POSITION_SIZE[1] + 219, POSITION_SIZE[0] + 270, POSITION_SIZE[1] + 259, 
	};
	private final float[] RESOURCE_NUM_POSITIONS = { 
		POSITION_SIZE[0] + 320, POSITION_SIZE[1] + 228, POSITION_SIZE[0] + 320,
		POSITION_SIZE[1] + 268, };
	private final float[] OK_BUTTON_POSITION = { POSITION_SIZE[0] + 192, POSITION_SIZE[1] + 336 };
	private final float[] CITYWALL_MESSAGE_POSITION = { POSITION_SIZE[0] + 201, POSITION_SIZE[1] + 225 };
	private final float[] MARKEY_MESSAGE_POSITION = { POSITION_SIZE[0] + 125, POSITION_SIZE[1] + 253 };

	/**
	 * Added to the engine scene in show() and removed again in the OK click.
	 */
	private LightEffect mLightEffect = new LightEffect(10);
	private BuildingUpdateSucessListener mListener;
	private ChangeableText mTitleText;
	private NumberEntity mHourProduct;
	private ChangeableText mHourProductTitle;
	private AndviewContainer mLvBg;
	private AndView mLvIcon;
	private AndView mLvUp;
	private AnimButton mOkButton;
	private AndView mResourceIcon1;
	private AndView mResourceIcon2;
	/**
	 * Alias for the dialog so the anonymous AnimButton subclass can reach it, since `this` inside
	 * onClick is the button.
	 */
	private BuildingUpdateSuccess mContext = this;
	private BuildingType mBuildingType;
	private int mCurrentLevel;
	private BuildingTable mBuildingTable;
	private ChangeableText mCityWallMessage;
	private ChangeableText mMarkeyMessage;
	private String mNewAppearance;
	private Scene mScene;
	private Building mBuilding;

	/**
	 * The init order matters: initAppearance only attaches entities that initBackGround and
	 * initText have already created.
	 */
	public BuildingUpdateSuccess(Building building, int level, String newAppearance) {
		this.mBuilding = building;
		this.mCurrentLevel = level;
		this.mBuildingType = building.getBuildingType();
		mNewAppearance = newAppearance;
		mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;

		initBackGround();
		initText();
		initAppearance();
	}

	public void setListener(BuildingUpdateSucessListener listener) {
		mListener = listener;
	}
	
	/**
	 * The four production types show the hourly production row; market shows the gift message;
	 * citywall and any other type fall to the city wall message.
	 */
	private void initAppearance() {
		switch (mBuildingType) {
		case bank:
		case barrack:
		case farm:
		case peachGarden:
			mContext.attachChild(mHourProduct);
			mContext.attachChild(mHourProductTitle);
			mContext.attachChild(mResourceIcon2);
			break;
		case market:
			mContext.attachChild(mMarkeyMessage);
			break;
		default:
			mContext.attachChild(mCityWallMessage);
			break;
		}
	}

	private void initBackGround() {
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2],LV_BG_POSITION_SIZE[3],true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0], LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);
		mLvIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_icon.png"));
		mLvIcon.setPosition(LV_ICON_POSITION[0], LV_ICON_POSITION[1]);
		mContext.attachChild(mLvIcon);
		mLvUp = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_up.png"));
		mLvUp.setPosition(LV_UP_POSITION[0], LV_UP_POSITION[1]);
		mContext.attachChild(mLvUp);
		ChangeableText buttonContent = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.confirm), HorizontalAlign.CENTER, 2);
		// Closing tears down in order: touch areas first, then detach the dialog and light effect,
		// then back out of mScene; mScene is only set by show().
		mOkButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Shared flag set back to true as the dialog closes.
				GameContext.isCanClickLevelUp = true;
				unRegisterTouchArea(mOkButton);
				GameContext.getEngine().getScene().unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				GameContext.getEngine().getScene().detachChild(mLightEffect);
				mContext.detachSelf();
				mScene.back();
				// The listener is told after the scene has been backed out, and before the mask is
				// hidden and the event is sent.
				if(mListener != null) mListener.onDialogClose();
				UiTools.showBlackMaskOnScene(false);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.building_appearance_changed, mNewAppearance,
						mBuildingType);
				// Maps the type to a slot of QuestManager.LEVEL_UP_BUILDING_TYPES; citywall and
				// any unlisted type share slot 5.
				int buildingId;
				switch (mBuildingType) {
				case bank:
					buildingId = QuestManager.LEVEL_UP_BUILDING_TYPES[0];
					break;
				case barrack:
					buildingId = QuestManager.LEVEL_UP_BUILDING_TYPES[1];
					break;
				case farm:
					buildingId = QuestManager.LEVEL_UP_BUILDING_TYPES[2];
					break;
				case peachGarden:
					buildingId = QuestManager.LEVEL_UP_BUILDING_TYPES[3];
					break;
				case market:
					buildingId = QuestManager.LEVEL_UP_BUILDING_TYPES[4];
					break;
				case citywall:
				default:
					buildingId = QuestManager.LEVEL_UP_BUILDING_TYPES[5];
					break;
				}
				// The quest check gets the id and the level as strings, e.g. a farm reaching level
				// 3 sends {LEVEL_UP_BUILDING_TYPES[2] + "", "3"}.
				QuestManager.getInstance().checkQuests(new String[]{buildingId+"",mCurrentLevel+""});
			}

		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mOkButton.setContent(buttonContent);
		mOkButton.setPosition(OK_BUTTON_POSITION[0], OK_BUTTON_POSITION[1]);
		mContext.attachChild(mOkButton);
		registerTouchArea(mOkButton);
		
		// Icon per building type; citywall, market and the default all use the same file.
		String iconFileName;
		switch (mBuildingType) {
		case bank:
			iconFileName = "tb036.png";
			break;
		case citywall:
			iconFileName = "gfx/ui/tb011.png";
			break;
		case farm:
			iconFileName = "tb035.png";
			break;
		case peachGarden:
			iconFileName = "tb037.png";
			break;
		case barrack:
			iconFileName = "l01.png";
			break;
		case market:
			iconFileName = "gfx/ui/tb011.png";
			break;
		default:
			iconFileName = "gfx/ui/tb011.png";
			break;
		}
		mResourceIcon1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(iconFileName));
		mResourceIcon2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(iconFileName));
		// Bank icons sit 5 units lower, e.g. the second icon's y is 11 + 259 + 5 = 275.
		if (mBuildingType == BuildingType.bank) {
			mResourceIcon1.setPosition(RESOURCE_ICON_POSITIONS[0], RESOURCE_ICON_POSITIONS[1] + 5f);
			mResourceIcon2.setPosition(RESOURCE_ICON_POSITIONS[2], RESOURCE_ICON_POSITIONS[3] + 5f);
		} else {
			mResourceIcon1.setPosition(RESOURCE_ICON_POSITIONS[0], RESOURCE_ICON_POSITIONS[1]);
			mResourceIcon2.setPosition(RESOURCE_ICON_POSITIONS[2], RESOURCE_ICON_POSITIONS[3]);
		}
	}

	/**
	 * Creates all text entities for every type; only the title is attached here, and the rest wait
	 * for initAppearance.
	 */
	private void initText() {
		mTitleText = new ChangeableText(0, 0, ResourceFacade.font_brown_36, getBuildingTypeString()
				+ International.getString(R.string.building_update_sucess_title, mCurrentLevel), HorizontalAlign.CENTER, 11);
		// Centred on an 800-wide layout: a 300-wide title gets x = (800 − 300) / 2 = 250.
		mTitleText.setPosition((800f - mTitleText.getWidth()) / 2f, TITLE_POSITION[1]);
		mContext.attachChild(mTitleText);
		
		mHourProductTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.building_update_sucess_hour), HorizontalAlign.CENTER, 10);
		mHourProductTitle.setPosition(HOUR_TITLE_POSITION[0], HOUR_TITLE_POSITION[1]);
		
		NumberEntity.Color color;
		switch (mBuildingType) {
		case bank:
			color = NumberEntity.Color.orange;
			break;
		case farm:
			color = NumberEntity.Color.green;
			break;
		case barrack:
			color = NumberEntity.Color.blue;
			break;
		case peachGarden:
			color = NumberEntity.Color.pink;
			break;
		default:
			color = NumberEntity.Color.blue;
			break;
		}
		// The shown value is the table's manual income for this type and level times 120, e.g. an
		// income of 5 shows 600; it is built for every type but attached only for the production
		// types.
		mHourProduct = new NumberEntity(color, mBuildingTable.getManualIncome(mBuildingType, mCurrentLevel) * 120, false);
		mHourProduct.setPosition(RESOURCE_NUM_POSITIONS[2], RESOURCE_NUM_POSITIONS[3]);

		mMarkeyMessage = new ChangeableText(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.market_open_new_gift), HorizontalAlign.CENTER, 13);
		// Only the y of MARKEY_MESSAGE_POSITION is used; x is recomputed to centre the text.
		mMarkeyMessage.setPosition((800f - mMarkeyMessage.getWidth()) / 2f, MARKEY_MESSAGE_POSITION[1]);
		
		mCityWallMessage = new ChangeableText(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.city_open_new_team, 1), HorizontalAlign.CENTER, 13);
		mCityWallMessage.setPosition((800f - mCityWallMessage.getWidth()) / 2f, CITYWALL_MESSAGE_POSITION[1]);
	}
	
	/**
	 * Turns the building type into a localized name used as the title prefix; any unlisted type
	 * falls back to the citywall name.
	 */
	private String getBuildingTypeString() {
		int resId;
		switch (mBuildingType) {
		case bank:
			resId = R.string.bank;
			break;
		case citywall:
			resId = R.string.citywall;
			break;
		case farm:
			resId = R.string.farm;
			break;
		case peachGarden:
			resId = R.string.peachgarden;
			break;
		case barrack:
			resId = R.string.barrack;
			break;
		case market:
			resId = R.string.market;
			break;
		default:
			resId = R.string.citywall;
			break;
		}
		return International.getString(resId);
	}

	/**
	 * The listener is notified before the dialog becomes visible and is placed on the scene.
	 */
	public void show() {
		AndLog.d(TAG, "show Backpack " + this);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);

		if(mListener != null) mListener.onDialogShow();
		
		setVisible(true);
		// Scales from 0.5 to 1 over 0.2 seconds around the screen centre, with a back-out ease
		// that overshoots slightly before settling.
		registerEntityModifier(new ScaleAtModifier(.2f, .5f, 1f, LRSGApplication.SCREEN_WIDTH/2, LRSGApplication.SCREEN_HEIGHT/2
				, EaseBackOut.getInstance()));
		// The returned scene is kept so the OK click can call back() on it.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine()
				.getScene(), 0, 0);
		
		mLightEffect.setPosition(400, 240);
		// The dialog is registered as a touch area so its own registered button can receive
		// presses.
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		GameContext.getEngine().getScene().attachChild(mLightEffect);
		// Swallow all touches on the dialog scene
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
	}

}
