/*
 * Shows a harvest amount over a building as a resource icon followed by digit sprites, and
 * collects it when tapped. setNum must run before a tap counts: it plays the icon's drop-in
 * animation, which then pulses without end, builds or repositions hidden digit sprites, and clears
 * the clicked flag. A touch-up then runs updateResource, which shows the digits and floats icon
 * and digits upward while fading them, then hides the container and removes it from the home
 * scene's touch areas. The same touch adds the amount to food, army, gold or experience by
 * building type, fires the matching update event and checks quests.
 */
package com.valmetor.game.uc.building;

import android.view.MotionEvent;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class HarvestNumberSprite extends AndviewContainer {

	public String TAG = "AotoGatherSprite";
	/**
	 * Last amount shown; -1 means no digit sprites exist yet, so the first setNum always builds
	 * them.
	 */
	private int mNum = -1;
	/**
	 * Index 0 serves as the duration of each pulse step and indexes 1 and 2 as the scale range, in
	 * setScaleModifier.
	 */
	private final float[] RESOURCE_SCALE = new float[] { 0.2f, 1f, 1.2f };
	/**
	 * Starts true so touches are ignored until setNum arms the sprite; set again on the first
	 * touch-up so one harvest is collected once.
	 */
	private boolean mIsClicked = true;
	private Sprite mResultIconRegion;
	/**
	 * Only its tile width is used, as the horizontal step between digits.
	 */
	private TiledTextureRegion mResultRegion;
	/**
	 * Y from which the digits begin their rise in updateResource.
	 */
	private int mY;

	private BuildingType mBuildingType;

	/**
	 * Builds a 130 by 55 container and attaches the resource icon at once; digit sprites are
	 * attached later by setNum.
	 */
	public HarvestNumberSprite(BuildingType bType) {
		super(130, 55);

		mResultRegion = getGoldNumberRegion();
		creatResultIconRegion(bType);
		mBuildingType = bType;

	}

	/**
	 * 设置收获数量并准备数字图标
	 * 
	 * @param buildingType
	 * @param number
	 */
	public void setNum(BuildingType buildingType, int number) {

		// Replays the icon's entrance on every call, even when the number is unchanged.
		addSprite(buildingType);
		mIsClicked = false;
		// Digit sprites are rebuilt only when the amount changes; otherwise the existing ones are
		// put back in place.
		if (mNum != number) {
			// Old digits are detached before the array is replaced so they do not stay on screen.
			if (tempSprite != null) {
				for (int i = 0; i < tempSprite.length; i++) {
					tempSprite[i].detachSelf();
				}
			}
			int[] mNumberSplit = numberSplit(number);

			// For 305 the split is [-1, 3, 0, 5], giving four sprites at x 49, 49+w, 49+2w and
			// 49+3w, where w is the tile width.
			tempSprite = new TiledSprite[mNumberSplit.length];
			int startX = 49;
			mY=10;
			int Y = 10;
			for (int i = 0; i < mNumberSplit.length; i++) {
				tempSprite[i] = getSingleSprite(mNumberSplit[i], buildingType);

				tempSprite[i].setPosition(startX, Y);

				startX = startX + mResultRegion.getTileWidth();
				attachChild(tempSprite[i]);
				// Digits stay hidden until the tap, when updateResource shows them.
				tempSprite[i].setVisible(false);
			}
		} else {
			int startX = 49;
			int Y = 00;
			for (int i = 0; i < tempSprite.length; i++) {

				// Resets positions left at the top of the previous rise animation.
				tempSprite[i].setPosition(startX, Y);

				startX = startX + mResultRegion.getTileWidth();
				tempSprite[i].setVisible(false);
			}
		}
		mNum = number;
	}
	/**
	 * Digit sprites, led by the marker tile; null until the first setNum.
	 */
	private TiledSprite tempSprite[];

	private TiledTextureRegion getGoldNumberRegion() {
		// Each digit strip holds 11 tiles: index 0 for the leading marker and 1 to 10 for digits 0
		// to 9, per getIndex.
		return GameContext.getResourceFacade().getTileTextureRegion("sz002.png",
				11, 1);
	}

	private TiledTextureRegion getFoodNumberRegion() {
		return GameContext.getResourceFacade().getTileTextureRegion("sz004.png",
				11, 1);
	}

	private TiledTextureRegion getArmyNumberRegion() {
		return GameContext.getResourceFacade().getTileTextureRegion("sz003.png",
				11, 1);
	}
	
	private TiledTextureRegion getPeachGardenNumberRegion() {
		return GameContext.getResourceFacade().getTileTextureRegion("sz001.png",
				11, 1);
	}

	/**
	 * 把数字拆分为各位数字,首位为-1
	 * 
	 * @param number
	 * @return
	 */
	private int[] numberSplit(int number) {

		// The string is used only for its length; digits are filled right to left. For 305, num
		// has 4 slots and the loop writes 5, 0, 3 into slots 3, 2, 1. For 0 the loop never runs
		// and slot 1 keeps its default 0, so the result is [-1, 0].
		String str = String.valueOf(number);

		int[] num = new int[str.length() + 1];
		int i = 0;
		while (number != 0) {
			num[str.length() - i] = number % 10;
			number = number / 10;
			i++;
		}
		num[0] = -1;
		return num;
	}

	/**
	 * 数字对应的图块索引
	 * 
	 * @param intSingle
	 * @return
	 */
	public int getIndex(int intSingle) {
		// Digit d maps to tile d+1; the -1 marker maps to tile 0.
		if (intSingle >= 0) {
			return intSingle + 1;
		} else {
			return 0;
		}
	}

	private TiledSprite getSingleSprite(int strSingle, BuildingType buildingType) {
		TiledTextureRegion singleRegion = null;
		// Only these four building types get a region; any other type leaves it null.
		if (buildingType == BuildingType.farm) {
			singleRegion = getFoodNumberRegion();
		} else if (buildingType == BuildingType.barrack) {
			singleRegion = getArmyNumberRegion();
		} else if (buildingType == BuildingType.bank) {
			singleRegion = getGoldNumberRegion();
		}else if(buildingType == BuildingType.peachGarden){
			singleRegion = getPeachGardenNumberRegion();
		}
		// The tile is set on the region before the sprite is made from it, so the sprite starts on
		// that digit's frame.
		singleRegion.setCurrentTileIndex(getIndex(strSingle));
		TiledSprite singleSprite = new TiledSprite(0, 0, singleRegion);

		return singleSprite;
	}

	/**
	 * 资源图标的入场动画
	 */
	private void addSprite(final BuildingType buildingType) {
		mResultIconRegion.setPosition(0, 0);
		// Over 0.2 s the icon moves from (30, -80) to (15, -160), then over 0.3 s down to (0, 0),
		// and only then starts its pulse.
		IEntityModifier modifier = new SequenceEntityModifier(
				new MoveModifier(0.2f, 30, 15, -80, -160), new MoveModifier(
						0.3f, 15, 0, -160, 0,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								setScaleModifier(mResultIconRegion);

							}
						}));
		mResultIconRegion.registerEntityModifier(modifier);

	}

	private void setScaleModifier(final Sprite sprite) {
		// Scales 1 to 1.2 and back over 0.2 s each, then registers itself again, so the pulse
		// repeats until updateResource clears the icon's modifiers.
		sprite.registerEntityModifier(new SequenceEntityModifier(

		new ScaleModifier(RESOURCE_SCALE[0], RESOURCE_SCALE[1],
				RESOURCE_SCALE[2]), new ScaleModifier(RESOURCE_SCALE[0],
				RESOURCE_SCALE[2], RESOURCE_SCALE[1],
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						setScaleModifier(sprite);
					}
				})));
	}

	/**
	 * 点击后的一系列动画
	 * 
	 * @param buildingType
	 */
	private void updateResource(BuildingType buildingType) {

		// The icon rises 100 pixels in 1 s, then fades out over 0.4 s.
		IEntityModifier modifierIcon = new SequenceEntityModifier(
				new MoveYModifier(1f, 0, -100),
				new AlphaModifier(0.4f, 1, 0));

		modifierIcon.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {

				// Cleanup is posted to the engine dispatcher rather than done inside the modifier
				// callback; it hides the container, stops it taking touches, and restores full
				// alpha so the next setNum shows everything opaque.
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {
							@Override
							public void run() {
								setVisible(false);
								GameContext.mHomeScene
										.unregisterTouchArea(HarvestNumberSprite.this);
								mResultIconRegion.setAlpha(1);
								for (int i = 0; i < tempSprite.length; i++) {

									tempSprite[i].setAlpha(1);
								}
							}
						});
			}
		});
		// Stops the endless pulse before the exit animation runs.
		mResultIconRegion.clearEntityModifiers();
		mResultIconRegion.registerEntityModifier(modifierIcon);

		// Digits use the same 1.4 s timing as the icon, so the icon's listener alone handles
		// cleanup for all of them.
		for (int i = 0; i < tempSprite.length; i++) {

			tempSprite[i].setVisible(true);
			IEntityModifier modifier = new SequenceEntityModifier(
					new MoveYModifier(1f, mY, mY- 100),
					new AlphaModifier(0.4f, 1, 0)

			);
			tempSprite[i].registerEntityModifier(modifier);

		}

	}

	/**
	 * 按建筑类型创建资源图标
	 * 
	 * @param buildingType
	 */
	private void creatResultIconRegion(BuildingType buildingType) {

		if (buildingType == BuildingType.farm) {
			mResultIconRegion = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion(
							"gfx/ui/tb035.png"));
		} else if (buildingType == BuildingType.barrack) {
			mResultIconRegion = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("gfx/ui/l01.png"));
		} else if (buildingType == BuildingType.bank) {
			mResultIconRegion = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion(
							"gfx/ui/tb036.png"));
		}else if(buildingType == BuildingType.peachGarden){
			mResultIconRegion = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion(
							"gfx/ui/tb037.png"));
		}
		
		attachChild(mResultIconRegion);
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only the release counts; a release after collection returns false so the touch is not
		// consumed.
		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
			if (mIsClicked) {
				return false;
			} else {
				mIsClicked = true;
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_RESOURCE_ICON);
			}
			if (mBuildingType == BuildingType.farm) {
				int curFood = GameResourceProxy.getInstance().getGameResource(
						GameResourceType.food);
				// The warning does not stop collection; the amount below is still added.
				if (curFood >= GameContext.foodMax) {
					GameContext.toast("粮草已达到上限，请消耗后收获。");
				}
			}
			if (mBuildingType == BuildingType.barrack) {
				int curArmy = GameResourceProxy.getInstance().getGameResource(
						GameResourceType.army);
				if (curArmy >= GameContext.armyMax) {
					GameContext.toast("兵力已达到上限，请消耗后收获。");
				}
			}
			updateResource(mBuildingType);

			// Lets the building restart its own countdown once its yield is taken.
			BuildingFacade.getInstance().getBuilding(mBuildingType)
					.setCanAutoCountdown(true);
			// Each resource event carries the amount in its own slot: first for food, second for
			// army, third for gold.
			switch (mBuildingType) {
			case farm:
				GameResourceProxy.getInstance().offset(GameResourceType.food,
						mNum);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update, mNum, 0, 0, 0);
				break;
			case barrack:
				GameResourceProxy.getInstance().offset(GameResourceType.army,
						mNum);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update, 0, mNum, 0, 0);
				break;
			case bank:
				GameResourceProxy.getInstance().offset(GameResourceType.gold,
						mNum);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update, 0, 0, mNum, 0);
				break;
			case peachGarden:
				UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
				// Experience is raised both in the stored attributes and on the current avatar,
				// then announced.
				userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp)+ mNum );
				GameContext.getUser().getAvatarFigure().setAttrib(Player.Attrib.exp, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.exp)+ mNum);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
			default:
				break;
			}

			// 任务刷新
			int rtype = -1;
			AndLog.d(TAG, "update task sys");
			// Maps the building type to its quest value; any other type leaves rtype at -1.
			switch (mBuildingType) {
			case farm:
				rtype = QuestManager.RESOURCE_FINISH_VALUES[0];
				break;
			case bank:
				rtype = QuestManager.RESOURCE_FINISH_VALUES[1];
				break;
			case peachGarden:
				rtype = QuestManager.RESOURCE_FINISH_VALUES[2];
				break;
			case barrack:
				rtype = QuestManager.RESOURCE_FINISH_VALUES[3];
				break;
			default:
				break;
			}
			// Quests are checked with the key "22" and that value as a string.
			QuestManager.getInstance().checkQuests(
					new String[] { "22", rtype + "" });
		}
		return true;
	}

}
