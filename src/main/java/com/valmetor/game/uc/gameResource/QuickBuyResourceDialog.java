/*
 * Builds and runs a two-card modal dialog shown when the player lacks army, food, gold, sstCorn or
 * cake. The left card leads to a scene where the resource can be earned. The right card spends
 * money to refill it, or for cake opens the climb-tower activity. The constructor lays out every
 * widget from mType and fixes mBuyNum and mDollarsNum, which buyResource later sends or charges.
 * show() or showInPack() puts the dialog on screen, dismiss() undoes whichever was used by reading
 * the isInPack flag, and the dialog registers with the game event dispatcher so events can relabel
 * its cards while it is open.
 */
package com.valmetor.game.uc.gameResource;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendsListSprite;
import com.valmetor.game.uc.getAssistantViaCake.RefreshAssistantDialogInFoodie;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.net.LRSGClient.NotConnectedException;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.game.uc.ui.main.GameResourceItem.Type;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Request.Callback;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.util.HorizontalAlign;

public class QuickBuyResourceDialog extends AndviewContainer implements GameEventListener {
	
	private static final String TAG = "QuickBuyResourceDialog";
	/**
	 * Panel size used by initBackground, which centres it on an 800 by 480 screen: if the panel
	 * keeps this size it lands at (800-515)/2 = 142.5 and (480-313)/2 = 83.5.
	 */
	private final float BACKGROUND_SIZE[] = { 515, 313 };
	/**
	 * Only index 1 and index 2 are read: the title sits at y 96, and the close button at x 160 +
	 * 439 = 599, y 96 - 6 = 90.
	 */
	private final float TITLE_POSITION_SIZE[] = { 332, 96, 160, 46 };
	/**
	 * Only index 1 is read, as the message's y; its x is recomputed by centring the measured text
	 * on the 800-wide screen.
	 */
	private final float MESSEGE_POSITION_SIZE[] = { 234, 147, 360, 30 };

	private AndviewContainer mBackground;
	private ChangeableText mTitle;
	private AnimButton mCloseButton;
	private ChangeableText mMessege;
	private AnimButton mMaskBg, mBg1, mBg2;
	// 底板色块尺寸
	private final float[] CARDBG_POSITIONS = { 90, 196, 123, 152 };
	private Sprite mCardTextBg1, mCityWall, mCardTextBg2, mResourceIcon, mMoneyIcon;
	private ChangeableText mCardText1, mCardText2, mSupplyLeftTimes, mMoneyNum;
	private ColorfulSigns mEarnNum;
	/**
	 * Amount of the resource one purchase gives, set by the helper initContent picks for mType; it
	 * is shown on the right card and sent to the server as text.
	 */
	private int mBuyNum;
	/**
	 * Money cost of one purchase; buyResource compares it with the player's money before buying
	 * and subtracts it after a successful response.
	 */
	private int mDollarsNum = 0;
	private Scene mCurrentScene;
	private Rectangle mMaskRectangle;
	private GameResourceItem.Type mType;
	/**
	 * True only between showInPack(parent, true) and the next dismiss, which then undoes the
	 * pack-style attachment instead of the show() one.
	 */
	private boolean isInPack = false;
	private Scene mParentScene;
	private FriendsListSprite mFriendsListSprite;
	/**
	 * Passed unchanged to gotoRobCake when the cake dialog's left card is tapped, so setCakeType
	 * must be called before that tap.
	 */
	private int mCakeType = 0;
	/**
	 * Tier 1 to 4 chosen by getSstCornNum from the player's level and sent as the sub-type of an
	 * sstCorn purchase; it stays 0 when no tier matches.
	 */
	private byte sstNumLevel = 0;
	/**
	 * When true, the cake left card reuses the already open assistant scene instead of opening
	 * one.
	 */
	private boolean mIsInAssistantScene;
	private RefreshAssistantDialogInFoodie mRefreshAssistantDialogInFoodie;
	/**
	 * Optional; while null, card taps run only the built-in actions.
	 */
	private QuickBuyDialogListener mListener = null;

	public QuickBuyResourceDialog(Type type) {
		super(515, 313);
		// The dispatcher keeps this dialog as a listener so onEvent can update card texts while it
		// is visible.
		GameContext.getGameEventDispatcher().registerListener(this);
		mType = type;
		// Order matters: initContent reads mType set just above and computes mBuyNum and
		// mDollarsNum, which its price labels display.
		initBackground();
		initContent();
		initButton();
		// Full-screen 800 by 480 touch area, added after all the other widgets.
		mMaskBg = new AnimButton(800, 480);
		attachChild(mMaskBg);
		registerTouchArea(mMaskBg);
	}
	
	public FriendsListSprite getFriendsListSprite(){
		return mFriendsListSprite;
	}
	
	public void setCakeType(int cakeType){
		mCakeType = cakeType;
	}

	private void initButton() {
		// Plays the close sound and calls dismiss, which handles both the show() and the
		// showInPack() placement.
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 button3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLOSE_VIEW);
				dismiss();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_close.png")));
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		mCloseButton.setPosition(TITLE_POSITION_SIZE[2] + 439,
				TITLE_POSITION_SIZE[1] - 6);
	}
	
	private void dismiss(){
		// Leaves its parent first; the branch below then removes the scene-specific touch
		// registration and masks.
		detachSelf();
		if (!isInPack) {
			// If show() was never called there is no recorded scene, and the black mask that
			// show() turns on was never shown, so it simply returns.
			if (mCurrentScene == null) {
				return;
			}
			mCurrentScene.detachChild(this);
			mCurrentScene.unregisterTouchArea(this);
			UiTools.showBlackMaskOnScene(false);
		}else{
			// Reverses showInPack: clears the global scene it set, removes the half-transparent
			// rectangle and resets the flag so a later show() takes the first branch.
			GameContext.mScene = null;
			mParentScene.detachChild(mMaskRectangle);
			mParentScene.detachChild(this);
			mParentScene.unregisterTouchArea(this);
			isInPack=false;
		}
		
	}

	private void initBackground() {
		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(
				BACKGROUND_SIZE[0], BACKGROUND_SIZE[1]);
		attachChild(mBackground);
		registerTouchArea(mBackground);
		// Centres the panel in 800 by 480 screen space; the other children of this container are
		// laid out in that same space.
		mBackground.setPosition((800 - mBackground.getWidth()) / 2,
				(480 - mBackground.getHeight()) / 2);
	}
	/**
	 * Cost comes from PriceManager; the amount is the gap to the cap, e.g. armyMax 5000 with 1200
	 * held gives mBuyNum 3800, and at or above the cap it is zero or negative.
	 */
	private void getBuyArmyNum() {
			mDollarsNum = PriceManager.getInstance().getAddArmyCost();
			mBuyNum = GameContext.armyMax - GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
	}
	/**
	 * Same scheme as getBuyArmyNum for food: foodMax minus the current food, priced by
	 * PriceManager.
	 */
	private void getBuyFoodNum() {
		mDollarsNum = PriceManager.getInstance().getAddFoodCost();
		mBuyNum = GameContext.foodMax - GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
	}

	/**
	 * Fixed tiers by player level: up to 20 costs 98 for 100000 gold, 21 to 30 costs 288 for
	 * 300000, 31 to 40 costs 478 for 500000, 41 to 150 costs 956 for 1000000. E.g. level 35 gives
	 * cost 478 and amount 500000; above 150 no branch matches and both fields keep their earlier
	 * values.
	 */
	private void getBuyGoldNum() {
		if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) <= 20) {
			mDollarsNum = 98;
			mBuyNum = 100000;
		} else if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) > 20
				&& GameContext.getUserAttribDatabase().getAttrib(
						Player.Attrib.level) <= 30) {
			mDollarsNum = 288;
			mBuyNum = 300000;
		} else if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) > 30
				&& GameContext.getUserAttribDatabase().getAttrib(
						Player.Attrib.level) <= 40) {
			mDollarsNum = 478;
			mBuyNum = 500000;
		} else if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) > 40
				&& GameContext.getUserAttribDatabase().getAttrib(
						Player.Attrib.level) <= 150) {
			mDollarsNum = 956;
			mBuyNum = 1000000;
		}
	}

	/**
	 * Same level tiers and prices as getBuyGoldNum but a tenth of the amount (10000 to 100000),
	 * and it also records the tier number 1 to 4 in sstNumLevel for the purchase request.
	 */
	private void getSstCornNum() {
		if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) <= 20) {
			sstNumLevel = 1;
			mDollarsNum = 98;
			mBuyNum = 10000;
		} else if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) > 20
				&& GameContext.getUserAttribDatabase().getAttrib(
						Player.Attrib.level) <= 30) {
			mDollarsNum = 288;
			mBuyNum = 30000;
			sstNumLevel = 2;
		} else if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) > 30
				&& GameContext.getUserAttribDatabase().getAttrib(
						Player.Attrib.level) <= 40) {
			mDollarsNum = 478;
			mBuyNum = 50000;
			sstNumLevel = 3;
		} else if (GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level) > 40
				&& GameContext.getUserAttribDatabase().getAttrib(
						Player.Attrib.level) <= 150) {
			mDollarsNum = 956;
			mBuyNum = 100000;
			sstNumLevel = 4;
		}
	}

	/**
	 * The initial string ids are the fallback for types without a case, and those types get
	 * mBuyNum 15000 with no pricing helper run.
	 */
	private void initContent() {
		int titleID = R.string.buy_atk_title, messageId = R.string.buy_gold_messege, textId1 = R.string.earn_resource_tip, textId2 = R.string.quick_supply;
		String resourceIconPath = "", cityPath = "";
		switch (mType) {
		case army:
			titleID = R.string.earn_army;
			messageId = R.string.earn_army_message;
			textId1 = R.string.earn_army_tip;
			textId2 = R.string.quick_supply2;
			resourceIconPath = "l01.png";
			getBuyArmyNum();
			cityPath = "tb038.png";
			break;
		case food:
			titleID = R.string.earn_food;
			messageId = R.string.earn_food_message;
			textId1 = R.string.earn_army_tip;
			textId2 = R.string.quick_supply2;
			resourceIconPath = "tb035.png";
			getBuyFoodNum();
			cityPath = "tb038.png";
			break;
		case gold:
			titleID = R.string.earn_gold;
			messageId = R.string.earn_gold_message;
			textId1 = R.string.earn_resource_tip;
			// Players who have charged before see the quick-supply label; others see the charge
			// prompt until onEvent receives first_charge_activity_finished.
			if (GameContext.mAccumualteChargeNum>0) {
				textId2=R.string.quick_supply;
			}else {
				textId2=R.string.charge_send;
			}
			resourceIconPath = "tb036.png";
			getBuyGoldNum();
			cityPath = "jb_rob_button.png";
			break;
		case sstCorn:
			titleID = R.string.earn_sstCorn;
			messageId = R.string.teach_failue_corn_not_enough;
			textId1 = R.string.earn_sstCorn_tip;
			textId2 = R.string.quick_supply;
			resourceIconPath = "tb072.png";
			getSstCornNum();
			cityPath = "building_wa_1.png";
			break;
		case cake:
			titleID = R.string.cake_not_enough;
			messageId = R.string.cake_not_enough_you_can;
			textId1 = R.string.rob_cake;
			textId2 = R.string.mei_nv_jie;
			resourceIconPath = "tb072.png";
			// The cake dialog also runs the sstCorn pricing, so mBuyNum, mDollarsNum and
			// sstNumLevel follow the level tiers even though its right card opens the climb tower.
			getSstCornNum();
			cityPath = "hdgg_005.png";
			break;
		default:
			mBuyNum = 15000;
			break;
		}
		// The last argument fixes how many characters each ChangeableText can hold, which also
		// bounds later setText calls: 6 for the title, 100 for the message.
		mTitle = new ChangeableText(0, 0,
				ResourceFacade.font_brown_36, International.getString(titleID),
				HorizontalAlign.CENTER, 6);
		mMessege = new ChangeableText(0, 0,
				ResourceFacade.font_brown_24, International
						.getString(messageId), HorizontalAlign.CENTER,
				100);
		// Both texts are centred on the 800-wide screen from their measured widths, so this
		// positioning needs the text already set.
		mMessege.setPosition((800 - mMessege.getWidth()) / 2,
				MESSEGE_POSITION_SIZE[1]);
		mTitle.setPosition((800 - mTitle.getWidth()) / 2,
				TITLE_POSITION_SIZE[1]);
		attachChild(mTitle);
		attachChild(mMessege);

		Sprite bgSprite1 = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_rare3.png"));
		Sprite bgSprite2 = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_rare3.png"));
		// Left card: notifies the listener first, then starts the navigation that fits mType, then
		// fires the shortage event and closes the dialog.
		mBg1 = new AnimButton(bgSprite1.getWidth(), bgSprite1.getHeight()) {
			@Override
			protected void onClick(AndButton3 button3) {
				super.onClick(button3);
				if (mListener != null) {
					mListener.onButton1Clicked();
				}
				switch (mType) {
				case army:
					// 点击到好友界面
					clickToFriendInfo();
					break;
				case food:
					// 点击到好友界面
					clickToFriendInfo();
					break;
				case gold:
					// 劫镖
					clickToRobView();
					break;
				case sstCorn:
					// 点击到人物之城的军械营
					clickToCityWallScene();
					break;
				case cake:
					gotoRobCake(mCakeType);
					break;
				default:
					break;
				}
				// The shortage event is sent from a new thread and only for army, food and gold;
				// sstCorn and cake skip it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (mType != Type.sstCorn && mType != Type.cake) {
							GameContext
							.getGameEventDispatcher()
							.dispatchEvent(
									GameEvent.food_army_gold_not_enough);
						}
					}
				}).start();
				dismiss();
			}

		};
		// Right card: notifies the listener, then opens the climb tower for cake or attempts the
		// purchase for every other type; it leaves closing the dialog to those methods.
		mBg2 = new AnimButton(bgSprite2.getWidth(), bgSprite2.getHeight()) {
			@Override
			protected void onClick(AndButton3 button3) {
				super.onClick(button3);
				if (mListener != null) {
					mListener.onButton2Clicked();
				}
				if (mType == Type.cake) {
					gotoClimbTower();
				}else {
					buyResource();
				}
			}
		};
		mBg1.setNormalBg(bgSprite1);
		mBg2.setNormalBg(bgSprite2);
		// Worked from CARDBG_POSITIONS: x = (800 - 123*2)/2 - 30 = 247 and y = 196; the right card
		// follows 50 pixels past the left card's width at the same y.
		mBg1.setPosition((800 - CARDBG_POSITIONS[2] * 2) / 2 - 30,
				CARDBG_POSITIONS[1]);
		mBg2.setPosition(mBg1.getX() + mBg1.getWidth() + 50, mBg1.getY());
		attachChild(mBg1);
		attachChild(mBg2);
		registerTouchArea(mBg1);
		registerTouchArea(mBg2);

		// 黑色底板
		mCardTextBg1 = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("card_2.png"));
		mCardTextBg2 = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("card_2.png"));
		// Each black text strip is centred horizontally and sits 6 pixels above its card's bottom
		// edge.
		mCardTextBg1.setPosition((mBg1.getWidth() - mCardTextBg1.getWidth()) / 2,
				mBg1.getHeight() - mCardTextBg1.getHeight() - 6);
		mCardTextBg2.setPosition((mBg2.getWidth() - mCardTextBg2.getWidth()) / 2,
				mBg2.getHeight() - mCardTextBg2.getHeight() - 6);

		mCardText1 = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				International.getString(textId1), HorizontalAlign.CENTER, 4);
		mCardText2 = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				International.getString(textId2), HorizontalAlign.CENTER, 4);
		// Labels are centred inside their strip; because they are attached to the strip these are
		// strip-local coordinates.
		mCardText1.setPosition((mCardTextBg1.getWidth() - mCardText1.getWidth()) / 2,
				(mCardTextBg1.getHeight() - mCardText1.getHeight()) / 2);
		mCardText2.setPosition((mCardTextBg2.getWidth() - mCardText2.getWidth()) / 2,
				(mCardTextBg2.getHeight() - mCardText2.getHeight()) / 2);
		mBg1.attachChild(mCardTextBg1);
		mBg2.attachChild(mCardTextBg2);
		
		mCardTextBg1.attachChild(mCardText1);
		mCardTextBg2.attachChild(mCardText2);
		
		mCityWall = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion(cityPath));
		// Every type except army is shrunk to 0.7 and cake is then reset to 1, so only food, gold
		// and sstCorn pictures are drawn at 0.7.
		if(mType!=Type.army){
			mCityWall.setScale(0.7f);
		}
		if(mType==Type.cake){
			mCityWall.setScale(1f);
		}
		// Centred in the part of the left card above the text strip, using the picture's unscaled
		// size.
		mCityWall.setPosition((mBg1.getWidth() - mCityWall.getWidth()) / 2,
				(mBg1.getHeight() - mCardTextBg1.getHeight() - mCityWall
						.getHeight()) / 2);
		mBg1.attachChild(mCityWall);
		// Food and army show a resource icon, the remaining refill count at the top of the card,
		// and a price row below the icon.
		if (mType == Type.food || mType == Type.army) {
			mResourceIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion(resourceIconPath));
			// Reserves 55 pixels under the icon for the price row and centres icon plus gap
			// vertically; e.g. a 152-high card and a 60-high icon give totalH 115 and icon y 18.5.
			float totalH = mResourceIcon.getHeight() + 55;
			// 资源图片
			mResourceIcon.setPosition(
					(mBg2.getWidth() - mResourceIcon.getWidth()) / 2, (mBg2
							.getHeight() - totalH) / 2);
			// The count reads the matching GameContext counter, and onEvent rewrites this text
			// when that counter changes.
			if(mType==Type.food){
				mSupplyLeftTimes = new ChangeableText(0, 0,
						ResourceFacade.font_brown_18, International.getString(
								R.string.quick_supply_left_times, GameContext.mAddFoodLeftTimes));
			}else if(mType==Type.army){
				mSupplyLeftTimes = new ChangeableText(0, 0,
						ResourceFacade.font_brown_18, International.getString(
								R.string.quick_supply_left_times, GameContext.mAddArmyLeftTimes));
			}
			mSupplyLeftTimes.setPosition(
					(mBg2.getWidth() - mSupplyLeftTimes.getWidth()) / 2, 5);
			// 元宝图片
			mMoneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb047.png"));
			// Drawn at half size while the positions below use the unscaled size: the number
			// starts half the icon width plus 15 pixels right of the icon's x, and the row sits 15
			// pixels below the icon's middle.
			mMoneyIcon.setScale(0.5f);
			// 元宝数量
			mMoneyNum = new ChangeableText(0, 0,
					ResourceFacade.font_brown_18, mDollarsNum + "");
			mMoneyIcon.setPosition((mBg2.getWidth() - (mMoneyIcon.getWidth() + mMoneyNum.getWidth())) / 2,
					mResourceIcon.getY() + mResourceIcon.getHeight() / 2 + 15);
			mMoneyNum.setPosition(mMoneyIcon.getX() + mMoneyIcon.getWidth() / 2 + 15,
					mMoneyIcon.getY()
							+ (mMoneyIcon.getHeight() - mMoneyNum.getHeight()) / 2);

			mBg2.attachChild(mMoneyIcon);
			mBg2.attachChild(mMoneyNum);
			
			mBg2.attachChild(mResourceIcon);
			mBg2.attachChild(mSupplyLeftTimes);
		} else {
			// The cake right card only shows the tower picture, with no price, since tapping it
			// opens the climb tower.
			if (mType==Type.cake) {
				Sprite towerSprite = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("tb069.png"));
				towerSprite.setPosition((mBg2.getWidth() - towerSprite.getWidth()) / 2,
						(mBg2.getHeight() - mCardTextBg1.getHeight() - towerSprite.getHeight()) / 2);
				mBg2.attachChild(towerSprite);
			}else {
				mResourceIcon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion(resourceIconPath));
				// Shows the purchase amount as ColorfulSigns images built from the given prefix.
				mEarnNum = new ColorfulSigns("jm_equipmentlv_");
				float totalH = mResourceIcon.getHeight() + 55;
				// 资源图片
				mResourceIcon.setPosition(
						(mBg2.getWidth() - mResourceIcon.getWidth()) / 2, (mBg2
								.getHeight() - totalH) / 2);
				// 元宝图片
				if (GameContext.mAccumualteChargeNum<=0&&mType==Type.gold) {
					mEarnNum.setNumber(100000);
				} else {
					mEarnNum.setNumber(mBuyNum);
					mMoneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
							.getTextureRegion("tb047.png"));
					mMoneyIcon.setScale(0.5f);
					// 元宝数量
					mMoneyNum = new ChangeableText(0, 0,
							ResourceFacade.font_brown_18, mDollarsNum + "");
					mMoneyIcon.setPosition((mBg2.getWidth() - (mMoneyIcon.getWidth() + mMoneyNum.getWidth())) / 2,
							mResourceIcon.getY() + mResourceIcon.getHeight() / 2 + 15);
					mMoneyNum.setPosition(mMoneyIcon.getX() + mMoneyIcon.getWidth() / 2 + 15,
							mMoneyIcon.getY()
									+ (mMoneyIcon.getHeight() - mMoneyNum.getHeight()) / 2);
					
					mBg2.attachChild(mMoneyIcon);
					mBg2.attachChild(mMoneyNum);
				}
				// The amount is centred over the resource icon both horizontally and vertically.
				mEarnNum.setPosition((mBg2.getWidth() - mEarnNum.getWidth()) / 2,
						mResourceIcon.getY()
								+ (mResourceIcon.getHeight() - mEarnNum.getHeight())
								/ 2);
				mBg2.attachChild(mResourceIcon);
				mBg2.attachChild(mEarnNum);
			}
			
		}
	}
	/**
	 * Attaches the dialog to whatever scene the engine shows now and remembers it in
	 * mCurrentScene, so dismiss detaches from that same scene even if the engine has switched
	 * scenes since; detachSelf first keeps a repeated show from adding the dialog twice.
	 */
	public void show(){
		MyMusicManager.getInstance().play(
				MyMusicManager.SHOW_VIEW);
		// Turns on the screen-wide black mask that dismiss turns off in its non-pack branch.
		UiTools.showBlackMaskOnScene(true);
		detachSelf();
		mCurrentScene = GameContext.getEngine().getScene();
		mCurrentScene.attachChild(this);
		mCurrentScene.registerTouchArea(this);
		GameContext.cancelToast();
	}
	
	public void setIsInAssistantScene(boolean isIn){
		this.mIsInAssistantScene = isIn;
	}
	
	public void setRefreshAssistantDialog(RefreshAssistantDialogInFoodie refreshAssistantDialogInFoodie){
		mRefreshAssistantDialogInFoodie = refreshAssistantDialogInFoodie;
	}
	
	/**
	 * Opens the assistant scene on tab 5 with flags that send it straight to cake robbing for the
	 * given type, creating, waiting for or reusing the scene as needed.
	 */
	private void gotoRobCake(final int type){
		if (!mIsInAssistantScene) {
			AssistantScene assistantScene = GameContext.getAssistantScene();
			// Closes any child scene of the current scene before switching away from it.
			if (GameContext.getEngine().getScene().getChildScene() != null) {
				GameContext.getEngine().getScene().getChildScene().back();
			}
			// No assistant scene and no load in progress: a worker thread builds one behind the
			// loading view, sets the flags before tabClicked, registers it in GameContext and
			// makes it current.
			if (assistantScene == null && !GameContext.mLoadingAssistant) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						AssistantScene assistantScene = new AssistantScene(GameContext
								.getEngine().getScene());
						assistantScene.mIfGotoRobCakeImmediately = true;
						assistantScene.mCakeTypeFromSkillTeach = type;
						assistantScene.mIfGotoSkillTeachWhenClose = true;
						GameContext.setAssistantScene(assistantScene);
						assistantScene.tabClicked((byte)5);
						UiTools.showLoadingView(false);
						GameContext.toast("loading");
						GameContext.setCurrentScene(assistantScene);
					}
				}).start(); 
			} else if(GameContext.mLoadingAssistant){
				UiTools.showLoadingView(true, Byte.valueOf((byte) 1));
			}else{
				assistantScene.mIfGotoRobCakeImmediately = true;
				assistantScene.mCakeTypeFromSkillTeach = type;
				assistantScene.mIfGotoSkillTeachWhenClose = true;
				assistantScene.setBackScene(GameContext.getEngine()
						.getScene());
				assistantScene.tabClicked((byte)5);
				GameContext.setCurrentScene(assistantScene);
			}
		}else {
			// Already inside the assistant scene: closes this dialog and the helper dialog, then
			// points the existing scene at cake robbing.
			dismiss();
			if (mRefreshAssistantDialogInFoodie!=null) {
				mRefreshAssistantDialogInFoodie.closeDialog();
			}
			GameContext.getAssistantScene().mIfGotoRobCakeImmediately = true;
			GameContext.getAssistantScene().mCakeTypeFromSkillTeach = type;
			GameContext.getAssistantScene().tabClicked((byte)5);
		}
	}
	/**
	 * Requires a connection and player level 13; it then closes this dialog, the helper dialog and
	 * the assistant scene before opening the activity scene on the climb-tower entry.
	 */
	private void gotoClimbTower(){
		if (!GameContext.getClient().isConnected()) {
			GameContext.showNetWorkConnectionDialog();
		} else {
			if (GameContext.getUser().getAvatarFigure().getAttrib(
					Player.Attrib.level) < 13) {
				GameContext.toast("【爬塔玩法】13级开放");
			} else {
				dismiss();
				if (mRefreshAssistantDialogInFoodie != null) {
					mRefreshAssistantDialogInFoodie.closeDialog();
				}
				if (GameContext.getAssistantScene() != null) {
					GameContext.getAssistantScene().close();
				}
				// With no cached activity scene, activity data is fetched from the server first;
				// otherwise the cached scene is reused with home as its back scene.
				if (GameContext.getActivityScene()==null) {
					UiTools.showLoadingView(true);
					Request mRequest = RequestFactory
							.createRequest(CommandID.request_activity_info);
					mRequest.Callback = new Callback() {

						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("获取活动信息失败failed");
							AndLog.d(TAG, "获取活动信息失败failed");
							UiTools.showLoadingView(false);
						}

						@Override
						public void onResponseReceived(Transaction transaction) {
							Response mResponse = transaction.getResponse();
							// Response code 0 means success; any other code toasts and hides the
							// loading view without building the scene.
							if (mResponse.getField(FieldType.ResponseCode)
									.getByte() == 0) {
								AndLog.d(TAG, "获取活动信息成功");
								List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
								// Each type-10 field holds one activity record, read as twelve
								// ints and then one state byte; the read order has to match the
								// server's layout exactly.
								ArrayList<Field> fields = mResponse.getFields((byte) 10);
								for (Field field2 : fields) {
									ByteStreamReader mReader = new ByteStreamReader(field2.getValue());
									int mActivityType = mReader.getInt();
									int mNormalFreeLeftTimes = mReader.getInt();
									int mHeroFreeLeftTimes = mReader.getInt();
									int mLengendFreeLeftTimes = mReader.getInt();
									int mNormalCostLeftTimes = mReader.getInt();
									int mHeroCostLeftTimes = mReader.getInt();
									int mLengendCostLeftTimes = mReader.getInt();
									int mTabType = mReader.getInt();
									int mGroupId = mReader.getInt();
									int start = mReader.getInt();
									int end = mReader.getInt();
									int current = mReader.getInt();
									byte state = mReader.getByte();
									ActivityInfo Activity_info = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes,
											mLengendFreeLeftTimes, mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType,
											mGroupId, start, end, current, state);
									mActivityInfos.add(Activity_info);
									AndLog.d(TAG, "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   "
											+ mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
									AndLog.d(TAG, "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:" + start
											+ "  end_time:" + end + " current:" + current + "  state:" + state);
								}

								List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
								// Each type-80 field holds one announcement record: int id, string
								// title, int start, int end, two strings, int skip index, string
								// icon name, int state.
								ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
								for (Field field2 : fields2) {
									ByteStreamReader _Reader = new ByteStreamReader(field2.getValue());
									int id = _Reader.getInt();
									String titleName = _Reader.getString();
									int startTime = _Reader.getInt();
									int endTime = _Reader.getInt();
									String activitySummary = _Reader.getString();
									String currentProgress = _Reader.getString();
									int skipIndex = _Reader.getInt();
									String iconName = _Reader.getString();
									int state = _Reader.getInt();
									AndLog.d(TAG, "Id" + id + "   TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime+ "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress
														+ "SkipIndex:" + skipIndex + "   IconName:" + iconName + "   State:" + state);
									ActivityAnnounceInfo announce_info = new ActivityAnnounceInfo(id, titleName, startTime, endTime, activitySummary, currentProgress,
											skipIndex, iconName, state);
									mActivityAnnounceInfos.add(announce_info);
								}

								ActivityScene mActivityScene = GameContext.getActivityScene();
								// Built only if no activity scene appeared while the request was
								// pending; it gets home as back scene, is made current, and the
								// two selection calls pick the tab and the climb-tower entry.
								if (mActivityScene == null) {
									mActivityScene = new ActivityScene(mActivityInfos, mActivityAnnounceInfos);
									mActivityScene.setBackScene(GameContext.mHomeScene);
									GameContext.setActivityScene(mActivityScene);
									GameContext.setCurrentScene(GameContext.getActivityScene());
									mActivityScene.setJiDouTagSelected();
									mActivityScene.setClimbTowerSelected();
								}
								
								// The loading view is hidden here and in the non-zero,
								// send-failure and not-connected paths.
								UiTools.showLoadingView(false);
							} else {
								AndLog.d(TAG, "获取活动信息失败");
								GameContext.toast("获取活动信息失败");
								UiTools.showLoadingView(false);
							}
						}
					};
					try {
						GameContext.getClient().sendRequest(mRequest);
					} catch (NotConnectedException e) {
						e.printStackTrace();
						GameContext.toast("网络连接失败");
						UiTools.showLoadingView(false);
					}
				} else {
					GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
					GameContext.getActivityScene().setJiDouTagSelected();
					GameContext.getActivityScene().setClimbTowerSelected();
					GameContext.setCurrentScene(GameContext.getActivityScene());
				}
			}
		}
	}
	
	/**
	 * Places the dialog on a given parent scene instead of the engine's current one and adds a
	 * half-transparent black rectangle over the 800 by 480 screen. dismiss removes that rectangle
	 * and clears GameContext.mScene only when isInPack is true.
	 */
	public void showInPack(Scene parentScene,boolean isInPack){
		GameContext.mScene=parentScene;
		mParentScene=parentScene;
		this.isInPack=isInPack;
		mMaskRectangle=new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(0, 0, 0, 0.5f);
		parentScene.attachChild(mMaskRectangle);
		// Each call adds another full-screen touch button, centred on the dialog's own size.
		AnimButton bg=new AnimButton(800,480);
		bg.setPosition(getWidth()/2-bg.getWidth()/2, getHeight()/2-bg.getHeight()/2);
		attachChild(bg);
		registerTouchArea(bg);
		parentScene.attachChild(this);
		parentScene.registerTouchArea(this);
	}
	
	/**
	 * Requires a connection and player level 11; it then closes this dialog and opens the friends
	 * list on the home scene.
	 */
	private void clickToFriendInfo(){
		if (GameContext.getClient().isConnected()) {
			if (GameContext.getUser().getAvatarFigure().getAttrib(
					Player.Attrib.level) < 11) {
				GameContext.toast("【好友】玩法11级开放");
			} else {
				GameContext.isArmyNotEnoughShow=true;
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
				dismiss();
				mFriendsListSprite = GameContext.getFriendsListSprite();
				// With no cached list but a home scene, a worker thread loads friends data and
				// escort states before building FriendsListSprite, then caches it; with mHomeScene
				// null the else branch only refreshes escort states.
				if (mFriendsListSprite == null && GameContext.mHomeScene!=null) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							GameContext.mLrsgProcedure
							.getFriendsData((byte) 4);
							GameContext.mLrsgProcedure
									.requestFriendsEscortStates(true, true);
							mFriendsListSprite = new FriendsListSprite(
									GameContext.mHomeScene);
							GameContext.setFriendsListSprite(mFriendsListSprite);
							UiTools.showLoadingView(false);
						}
					}).start();
				} else {
					GameContext.mLrsgProcedure.requestFriendsEscortStates(true, true);
					
					if (GameContext.mHomeScene != null) {
						// A list already showing is closed with back(false) and hidden, then shown
						// again on the home scene, so it ends up shown once.
						if (mFriendsListSprite.getFriendsShow()) {
							mFriendsListSprite.back(false);
							mFriendsListSprite.setFriendsShow(false);
						}
						mFriendsListSprite.setGameScene(GameContext.mHomeScene);
						mFriendsListSprite.setFriendsShow(true);
					}
				}
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	/**
	 * Requires a connection and player level 22, then opens the city-wall scene with home as its
	 * back scene.
	 */
	private void clickToCityWallScene() {

		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {
			if (GameContext.getUser().getAvatarFigure().getAttrib(
					Player.Attrib.level) < 22) {
				GameContext
						.toast("22级后可开启英雄榜，还能进行软妹调教哦!");
			} else {
				// Built once from the current engine scene and cached in GameContext; later calls
				// reuse it.
				CityWallScene mCityWallScene = GameContext.getCityWallScene();
				if (mCityWallScene == null) {
					mCityWallScene = new CityWallScene(GameContext.getEngine()
							.getScene());
					GameContext.setCityWallScene(mCityWallScene);
				}
				mCityWallScene.setBackScene(GameContext.mHomeScene);
				// Already on the city-wall scene: only switches to tab 0; otherwise it makes the
				// scene current and refreshes its armory view.
				if (GameContext.getEngine().getScene() == mCityWallScene) {
					GameContext.getCityWallScene().tabClicked(
							(byte) 0);
				} else {
					GameContext.setCurrentScene(GameContext.getCityWallScene());
					mCityWallScene.refreshArmoryView();
				}
			}
		}

	}

	/**
	 * Empty implementation of both callbacks so callers override only the one they need;
	 * setListener takes this class rather than the interface.
	 */
	public static class QuickBuyDialogListener implements ICornNotEnoughListener{
		@Override
		public void onButton1Clicked() {
		}
		
		@Override
		public void onButton2Clicked() {
		}
	}
	
	/**
	 * Called at the start of the left and right card taps, before the dialog's own actions run.
	 */
	public interface ICornNotEnoughListener{
		public void onButton1Clicked();
		public void onButton2Clicked();
	}
	
	/**
	 * Same gates as clickToCityWallScene (online, level 22), but the back scene is whatever scene
	 * is current, and it always switches to the city-wall scene.
	 */
	private void clickToArmoryScene(){
		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {
			if (GameContext.getUser().getAvatarFigure().getAttrib(
					Player.Attrib.level) < 22) {
				GameContext
						.toast("22级后可开启英雄榜，还能进行软妹调教哦!");
			} else {
				CityWallScene mCityWallScene = GameContext.getCityWallScene();
				if (mCityWallScene == null) {
					mCityWallScene = new CityWallScene(GameContext.getEngine().getScene());
					GameContext.setCityWallScene(mCityWallScene);
				}
				mCityWallScene.setBackScene(GameContext.getEngine().getScene());
				GameContext.setCurrentScene(GameContext.getCityWallScene());
				mCityWallScene.refreshArmoryView();
			}
		}
	}
	
	/**
	 * Runs on a worker thread behind the loading view; below level 10 it toasts and hides the
	 * view.
	 */
	private void clickToRobView(){
		UiTools.showLoadingView(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if ((GameContext.getUser().getAvatarFigure()
						.getAttrib(Player.Attrib.level) < 10)) {
					GameContext.toast("【护送】玩法10级开放");
					UiTools.showLoadingView(false);
				} else {
					// Once the escort-map request call returns, a second worker thread reads
					// GameContext.mSelfEscortDatas: if present it opens SelfMapScene at map 0 and
					// simulates a tap on its rob button, otherwise it just hides the loading view.
					GameContext.mLrsgProcedure.requestEscortMap();
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (GameContext.mSelfEscortDatas != null) {
								SelfMapScene selfMapScene = new SelfMapScene(
										GameContext.mSelfEscortDatas);
								GameContext.setSelfMapScene(selfMapScene);
								selfMapScene.setMapIndex(0);
								UiTools.showLoadingView(false);
								GameContext.setCurrentScene(selfMapScene);
								selfMapScene.imitateClickRobBtn();
							} else {
								UiTools.showLoadingView(false);
							}
						}
					}).start();
				}
			}
		}).start();
	}

	/**
	 * Food and army refills are handed to GameContext without a request; gold and sstCorn are
	 * bought from the server with consume_money_new.
	 */
	private void buyResource() {
		// Needs enough money and, for gold, at least one earlier charge; failing either closes
		// this dialog and opens the money info dialog instead.
		if (GameResourceProxy.
				getInstance().getGameResource(GameResourceType.money)>=mDollarsNum
				&& (GameContext.mAccumualteChargeNum!=0 || mType!=Type.gold)) {
			// Both a connection and GameContext.isCanGetPrice are required before any spending.
			if (!GameContext.getClient().isConnected()|| !GameContext.isCanGetPrice) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("无网络连接，无法消耗美钞！");
				return;
			}

			int curFood = GameResourceProxy.
					getInstance().getGameResource(GameResourceType.food);
			int curArmy = GameResourceProxy.
					getInstance().getGameResource(GameResourceType.army);
			// Food or army already at or above its cap is refused before any money is spent.
			if ( mType==Type.food&& curFood >= GameContext.foodMax ) {
				GameContext.toast("粮草已达到上限，请消耗后购买。");
				return;
			} else if(mType==Type.army&&curArmy>=GameContext.armyMax){
				GameContext.toast("兵力已达到上限，请消耗后购买。");
				return;
			}
			// Global gate against repeated spending: closed just below, and reopened on send
			// failure, a non-zero response code, a connection error or an interrupted wait.
			if (!GameContext.getIfCanConsumeMoney()) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast(International
						.getString(R.string.consume_money_to_fast));
				return;
			}
			GameContext.setIfCanConsumeMoney(false);

			// Starts with no permits, so acquire below blocks the calling thread until a callback
			// path or the not-connected catch releases exactly one.
			final Semaphore semaphore = new Semaphore(0);
			byte subType = 0;
			// Sub-type sent in field 11: army 2, food 1, gold 3, and for sstCorn its level tier 1
			// to 4.
			switch (mType) {
			case army:
				subType = 2;
				break;
			case food:
				subType = 1;
				break;
			case gold:
				subType = 3;
				break;
			case sstCorn:
				subType=sstNumLevel;
			default:
				break;
			}
			// Food and army leave here: the dialog closes and GameContext performs the refill, so
			// no request is built and the semaphore is never waited on.
			if(mType==Type.food){
				dismiss();
				GameContext.addFoodFull();
			}else if(mType==Type.army){
				dismiss();
				GameContext.addArmyFull();
			}else {
				LRSGClient client = GameContext.getClient();
				Request mrequest = RequestFactory
						.createRequest(CommandID.consume_money_new);
				// Field 10 carries a different value for sstCorn than for other types; field 12
				// carries mBuyNum as text and field 13 the player's current money.
				if (mType == Type.sstCorn) {
					mrequest.addField(new Field((byte) 10, (byte) 38));
				} else {
					mrequest.addField(new Field((byte) 10, (byte) 3));
				}
				mrequest.addField(new Field((byte) 11, subType));// 资源id
				mrequest.addField(new Field((byte) 12, String.valueOf(mBuyNum)));// 购买的资源数量
				mrequest.addField(new Field(
						(byte) 13,
						GameResourceProxy.
						getInstance().getGameResource(GameResourceType.money)));

				mrequest.setStateObject(false);
				mrequest.Callback = new Callback() {
					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.setIfCanConsumeMoney(true);
						semaphore.release();
					}

					@Override
					public void onResponseReceived(Transaction transaction) {
						Response response = transaction.response();
						// On success gold is added locally by mBuyNum, while sstCorn takes its new
						// total from response field 10 and forwards it in the refresh event.
						if (response.getField(FieldType.ResponseCode).getByte() == 0) {
							GameContext.toast(International.getString(R.string.puchase_resource_success));
							int totalSstCornNumber = 0;
							//显示黄金，粮草，钱
							switch (mType) {
							case army:
								GameResourceProxy.
								getInstance().offset(GameResourceType.army, mBuyNum);
								GameContext.toast(International.getString(R.string.earn_army_success_tip, mBuyNum));
								break;
							case food:
								GameResourceProxy.
								getInstance().offset(GameResourceType.food, mBuyNum);
								GameContext.toast(International.getString(R.string.earn_food_success_tip, mBuyNum));
								break;
							case gold:
								GameResourceProxy.
								getInstance().offset(GameResourceType.gold, mBuyNum);
								GameContext.toast(International.getString(R.string.earn_gold_success_tip, mBuyNum));
								break;
							case sstCorn:
								GameContext.toast(International.getString(R.string.earn_sst_corn_success_tip, mBuyNum));
								totalSstCornNumber = response.getField((byte) 10)
										.getInt();
								break;
							default:
								break;
							}
							final int tempTotalSstCornNumber = totalSstCornNumber;
							// Money is deducted and events are dispatched on a new thread after
							// the response; e.g. a level-35 gold purchase adds 500000 gold, then
							// subtracts 478 money.
							new Thread(new Runnable() {

								@Override
								public void run() {
									MyMusicManager.getInstance().play(
											MyMusicManager.CONSUME_SUCCESS);
									// 减少美钞
									GameResourceProxy.
									getInstance().offset(GameResourceType.money, -mDollarsNum);

									if (mType == Type.sstCorn) {
										GameContext
												.getGameEventDispatcher()
												.dispatchEvent(
														GameEvent.refresh_sst_corn_number,
														tempTotalSstCornNumber);
									}
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.game_resource_update);
								}
							}).start();
						} else {
							GameContext.toast(International.getString(
									R.string.puchase_resource_failed));
							GameContext.setIfCanConsumeMoney(true);
						}
						semaphore.release();
					}
				};
				try {
					client.sendRequest(mrequest);
				} catch (NotConnectedException e1) {
					e1.printStackTrace();
					GameContext.setIfCanConsumeMoney(true);
					semaphore.release();
				}
				try {
					// Waits until the request has finished one way or another; if interrupted, the
					// spending gate is reopened.
					semaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					GameContext.setIfCanConsumeMoney(true);
				}
			}
		} else {
			// Not enough money, or gold with no earlier charge: closes this dialog and shows the
			// money resource info instead.
			dismiss();
			GameResourceInfo mGameResourceInfo = new GameResourceInfo(Type.money);
			mGameResourceInfo.show();
		}
	}

	/**
	 * mSupplyLeftTimes is created only for food and army dialogs, so each left-times event applies
	 * only to its own dialog.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Sets the right card label to the quick-supply text for any dialog type, including army
		// and food, whose label starts as quick_supply2.
		if(event == GameEvent.first_charge_activity_finished){
			mCardText2.setText(International.getString(R.string.quick_supply));
		}
		if(event == GameEvent.food_left_times_changed && mType == Type.food){
			mSupplyLeftTimes.setText(International.getString(R.string.quick_supply_left_times, GameContext.mAddFoodLeftTimes));
		}
		if(event == GameEvent.army_left_times_changed && mType == Type.army){
			mSupplyLeftTimes.setText(International.getString(R.string.quick_supply_left_times, GameContext.mAddArmyLeftTimes));
		}
	}
	
	/**
	 * Replaces any earlier listener; null stops the notifications.
	 */
	public void setListener(QuickBuyDialogListener iListener){
		mListener = iListener;
	}
}
