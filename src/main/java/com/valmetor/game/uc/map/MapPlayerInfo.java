/*
 * Builds and shows a modal panel about another player met on the map: a background, the player's
 * photo, four attribute icons with centred values, and buttons to add the player as a friend,
 * start a fight, or close. The constructor lays out every child once, reading state from the
 * MapPlayer and the game databases, and registers the panel for game events. show() attaches the
 * panel to the engine scene, opens it in a new scene and keeps that scene in mScene. Every close
 * path hides the mask, detaches the panel and calls mScene.back(), so show() must run before any
 * of them. The mClosed flag, set by each close path, stops the resource-shortage event from
 * closing the panel a second time.
 */
package com.valmetor.game.uc.map;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.mail.ReceiverForMail;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * @class MapPlayerInfo
 * @brief 地图上玩家个人信息界面
 */
public class MapPlayerInfo extends AndviewContainer implements GameEventListener{
	/**
	 * UI元素相对于父容器的坐标
	 */
	// 背景图的尺寸
	private static final float[] BG_SIZE = { 473f, 281f };
	// 用户头像
	private final float[] USER_PHOTO_POSITION = { 28f, 30f };
	// 用户属性背景
	private final float[] USER_ATTRIB_BG_INFO = { 171, 63, 271, 107 };
	// 关闭按钮
	private final float[] CLOSE_BUTTON_INFO = { 417.0f, 2.0f, 55.0f, 54.0f };
	// 用户属性（图标）
	private final float[] ATK_ICON_POSITION = { 180f, 78f };
	private final float[] ARMY_ICON_POSITION = { 310f, 76f };
	private final float[] DEF_ICON_POSITION = { 180f, 120f };
	private final float[] LIFE_ICON_POSITION = { 309f, 121f };

	// 用户属性（数字）
	private final float[] USER_ATK_NUM_INFO = { 221f, 76f, 83f, 30F };
	private final float[] USER_ARMY_NUM_INFO = { 360f, 76f, 83f, 30F };
	private final float[] USER_DEF_NUM_INFO = { 221f, 121f, 83f, 30F };
	private final float[] USER_LIFE_NUM_INFO = { 360f, 121f, 83f, 30F };

	/**
	 * Like the other four-value arrays, these hold x, y, width and height relative to the panel;
	 * width and height go to the button constructor, x and y to its position.
	 */
	private final float[] LEFT_BUTTON_INFO = { 100, 202.0f, 127f, 50f };
	private final float[] CENTER_BUTTON_INFO = { 258, 202.0f, 127f, 50f };
	private final float[] RIGHT_BUTTON_INFO = { 317, 202.0f, 127f, 50f };
	/**
	 * 资源
	 */
	private ResourceFacade resource;
	private MapPlayer mMapPlayer;
	/**
	 * Assigned only in show(), and null until then.
	 */
	private Scene mScene;
	/**
	 * Read once from getIsBeated() in initButtons; it decides both the center button's texture and
	 * whether a click on it starts a fight.
	 */
	private boolean mDefeated;
	/**
	 * Set by each close path before it detaches the panel; onEvent checks it so close() does not
	 * run on a panel that is already taken down.
	 */
	private boolean mClosed;

	private AndviewContainer mBackGround;
	private AndviewContainer mAttribBg;
	private FriendsThumbnails mMapPlayPhoto; // 用户头像

	private AnimButton mCloseButton;
	private AnimButton mLeftButton;
	private AnimButton mCenterButton;
	private AnimButton mRightButton;

	private ChangeableText mTitle;
	private AndviewContainer struggleFight;

	// 用户属性
	private Sprite mLifeIcon;
	private Sprite mArmyIcon;
	private Sprite mAtkIcon;
	private Sprite mDefIcon;
	
	private ChangeableText mLifeNum;
	private ChangeableText mArmyNum;
	private ChangeableText mAtkNum;
	private ChangeableText mDefNum;
	private MapQuicklyOrNormal mMapQuicklyOrNormal;

	public MapPlayerInfo(MapPlayer mapPlayer) {
		super(BG_SIZE[0], BG_SIZE[1]);
		resource = GameContext.getResourceFacade();
		mMapPlayer = mapPlayer;

		// The steps run in this order so the background is attached first and drawn beneath the
		// attribute box, buttons, icons, text and photo attached after it.
		initBackGround();
		initButtons();
		initAttribs();
		initPlayerPhoto();
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	private void initBackGround() {
		mBackGround = UiTools.getWhiteGray4RectWhitCloudmark(BG_SIZE[0],
				BG_SIZE[1]);
		mBackGround.setPosition(0, 0);
		attachChild(mBackGround);
		
		mAttribBg = UiTools.getBlackGrayRect(USER_ATTRIB_BG_INFO[2],
				USER_ATTRIB_BG_INFO[3]);
		mAttribBg.setPosition(USER_ATTRIB_BG_INFO[0], USER_ATTRIB_BG_INFO[1]);
		attachChild(mAttribBg);
		
		// Captures whatever scene the engine holds at construction time; the center button later
		// hands the fight to this object.
		mMapQuicklyOrNormal = new MapQuicklyOrNormal(GameContext.getEngine().getScene());
	}

	private void initButtons() {
		mLeftButton = new AnimButton(LEFT_BUTTON_INFO[2], LEFT_BUTTON_INFO[3]) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_ADD_FRIEND);
				// Clicks reach this handler only when the button is registered below, and only
				// friend types 0 and 1 send a request; any other type just plays the sound.
				if(mMapPlayer.getFriendType() == 0 ||
						mMapPlayer.getFriendType() == 1){
					// The search and the request run on a new thread rather than the engine's. The
					// search runs first, then the friend entry for the same ID is read from the
					// friends database and passed to sendAddFriendRequest.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ReceiverForMail.searchPlayer(String.valueOf(mMapPlayer.getUser().getID()));
							FriendPlayer mfriend = GameContext.getFriendsDatabase().getFriendPlayer((int)mMapPlayer.getUser().getID());
							GameContext.mLrsgProcedure.sendAddFriendRequest(mfriend, false);
						}
					}).start();
				}
			}
		};
		mLeftButton.setPosition(LEFT_BUTTON_INFO[0], LEFT_BUTTON_INFO[1]);
		attachChild(mLeftButton);
		// All three branches show the same label and differ only in texture and registration. NPCs
		// and friend types 2 and 3 get the gray texture and no touch area, so the button cannot be
		// clicked; any other type gets the active texture and is registered.
		if (mMapPlayer.getIsNPC()) {
			mLeftButton.setNormalBg(new Sprite(0, 0, resource
					.getTextureRegion("graybutton.png")));
			mLeftButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.add_as_friend)));
		}else {
			if (mMapPlayer.getFriendType() != 3 &&
					mMapPlayer.getFriendType() != 2) {
				mLeftButton.setNormalBg(new Sprite(0, 0, resource
						.getTextureRegion("jm_button.png")));
				mLeftButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
						International.getString(R.string.add_as_friend)));
				registerTouchArea(mLeftButton);
			}else {
				mLeftButton.setNormalBg(new Sprite(0, 0, resource
						.getTextureRegion("graybutton.png")));
				mLeftButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
						International.getString(R.string.add_as_friend)));
			}
		}
		
		mCenterButton = new AnimButton(CENTER_BUTTON_INFO[2],
				CENTER_BUTTON_INFO[3]) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.FIGHTING);
				QuestManager.getInstance().checkQuests(new String[]{"9", "-1"});

				// When the player is already beaten, the click still plays the sound and reports
				// quest "9", but the panel stays open.
				if (!mDefeated) {
					// Before the fight starts, the panel is taken down the same way the close
					// button does it: touch areas removed, panel detached, scene backed out, mask
					// hidden. Then the loading view is shown, the figure's max army is refreshed
					// from the database, and the normal fight begins.
					mClosed = true;
					MapPlayerInfo.this.unRegisterTouchArea(mLeftButton);
					MapPlayerInfo.this.unRegisterTouchArea(mCenterButton);
					MapPlayerInfo.this.unRegisterTouchArea(mCloseButton);
					GameContext.getEngine().getScene().unregisterTouchArea(MapPlayerInfo.this);
					MapPlayerInfo.this.detachSelf();
					mScene.back();
					UiTools.showBlackMaskOnScene(false);
					if (!mDefeated) {
						UiTools.showLoadingView(true);
						mMapPlayer.getUser().getAvatarFigure().setMaxArmy(
								GameContext.getLuanShiPlayersDatabase().getMaxArmy((int)mMapPlayer.getUser().getID()));
						mMapQuicklyOrNormal.normalFightingNow(mMapPlayer);
					}
				}
			}
		};
		
		// mDefeated must be set here, before the texture choice on the next line; the center
		// button is registered whether or not the player is beaten.
		mDefeated = mMapPlayer.getIsBeated();
		mCenterButton
				.setNormalBg(new Sprite(0, 0, resource
						.getTextureRegion(mDefeated ? "graybutton.png"
								: "jm_button.png")));
		mCenterButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
				"直接战斗"));
		mCenterButton.setPosition(CENTER_BUTTON_INFO[0], CENTER_BUTTON_INFO[1]);
		attachChild(mCenterButton);
		registerTouchArea(mCenterButton);

		mCloseButton = new AnimButton(CLOSE_BUTTON_INFO[2],
				CLOSE_BUTTON_INFO[3]) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);

				// Unlike close(), this path does not change the current scene; it shows the guide
				// system again instead.
				mClosed = true;
				MapPlayerInfo.this.unRegisterTouchArea(mLeftButton);
				MapPlayerInfo.this.unRegisterTouchArea(mCenterButton);
				MapPlayerInfo.this.unRegisterTouchArea(mCloseButton);
				GameContext.getEngine().getScene().unregisterTouchArea(MapPlayerInfo.this);
				MapPlayerInfo.this.detachSelf();
				mScene.back();
				UiTools.showBlackMaskOnScene(false);
				GuideSystem.getInstance().show();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, resource
				.getTextureRegion("jm_close.png")));
		mCloseButton
				.setPosition(CLOSE_BUTTON_INFO[0], CLOSE_BUTTON_INFO[1]);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
	}

	/**
	 * Called only from onEvent. It runs the same teardown as the close button but ends by making
	 * the home scene current.
	 */
	private void close() {
		mClosed = true;
		unRegisterTouchArea(mLeftButton);
		unRegisterTouchArea(mCenterButton);
		unRegisterTouchArea(mCloseButton);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		detachSelf();
		mScene.back();
		UiTools.showBlackMaskOnScene(false);
		GameContext.setCurrentScene(GameContext.mHomeScene);
	}
	/**
	 * 用户属性
	 */
	private void initAttribs() {
		//属性图标
		mLifeIcon = new Sprite(0, 0, resource.getTextureRegion("hp32.png"));
		mLifeIcon.setPosition(LIFE_ICON_POSITION[0], LIFE_ICON_POSITION[1]);
		mArmyIcon = new Sprite(0, 0, resource.getTextureRegion("army32.png"));
		mArmyIcon.setPosition(ARMY_ICON_POSITION[0], ARMY_ICON_POSITION[1]);
		mAtkIcon = new Sprite(0, 0, resource.getTextureRegion("atk32.png"));
		mAtkIcon.setPosition(ATK_ICON_POSITION[0], ATK_ICON_POSITION[1]);
		mDefIcon = new Sprite(0, 0, resource.getTextureRegion("def32.png"));
		mDefIcon.setPosition(DEF_ICON_POSITION[0], DEF_ICON_POSITION[1]);
		
		attachChild(mLifeIcon);
		attachChild(mArmyIcon);
		attachChild(mAtkIcon);
		attachChild(mDefIcon);
		
		//属性数字
		AvatarFigure user = mMapPlayer.getUser().getAvatarFigure();
		mArmyNum = new ChangeableText(0, 0, ResourceFacade.font_white_22, String.valueOf(user.getAttrib(Player.Attrib.army)));
		mAtkNum = new ChangeableText(0, 0, ResourceFacade.font_white_22, String.valueOf(user.getAttrib(Player.Attrib.atk)));
		mDefNum = new ChangeableText(0, 0, ResourceFacade.font_white_22, String.valueOf(user.getAttrib(Player.Attrib.def)));
		mLifeNum = new ChangeableText(0, 0, ResourceFacade.font_white_22, String.valueOf(user.getMaxHp()));
		// Each value is centred horizontally in its box: x = left + width / 2 - textWidth / 2. For
		// army, 360 + 83 / 2 = 401.5, so a text 30 wide starts at 386.5; y stays at the box top.
		// The text width is taken at creation, so the centring holds only for the initial value.
		mArmyNum.setPosition(USER_ARMY_NUM_INFO[0] + USER_ARMY_NUM_INFO[2] / 2 - mArmyNum.getWidth() / 2, USER_ARMY_NUM_INFO[1]);
		mAtkNum.setPosition(USER_ATK_NUM_INFO[0] + USER_ATK_NUM_INFO[2] / 2 - mAtkNum.getWidth() / 2, USER_ATK_NUM_INFO[1]);
		mDefNum.setPosition(USER_DEF_NUM_INFO[0] + USER_DEF_NUM_INFO[2] / 2 - mDefNum.getWidth() / 2, USER_DEF_NUM_INFO[1]);
		mLifeNum.setPosition(USER_LIFE_NUM_INFO[0] + USER_LIFE_NUM_INFO[2] / 2 - mLifeNum.getWidth() / 2, USER_LIFE_NUM_INFO[1]);
		
		attachChild(mArmyNum);
		attachChild(mAtkNum);
		attachChild(mDefNum);
		attachChild(mLifeNum);

		mTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_36,
				"对战信息");
		mTitle.setPosition(200f, 8f);
		attachChild(mTitle);
	}

	/**
	 * 用户头像信息界面
	 */
	private void initPlayerPhoto() {
		mMapPlayPhoto = new FriendsThumbnails();
		FriendPlayer fpLuanshi = new FriendPlayer(mMapPlayer.getUser());
		// The activity read from the database is cast to byte, so any value outside -128..127
		// wraps around.
		fpLuanshi.setActivity((byte)GameContext.getLuanShiPlayersDatabase().getPlayerActivity((int)mMapPlayer.getUser().getID()));
		fpLuanshi.setFriendType(mMapPlayer.getFriendType());
		mMapPlayPhoto.setFindFriendsThumbnailsInfo(fpLuanshi);
		mMapPlayPhoto.setIsMapPlayer(true);
		mMapPlayPhoto.setPosition(USER_PHOTO_POSITION[0],
				USER_PHOTO_POSITION[1]);
		attachChild(mMapPlayPhoto);
	}

	public void show() {
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		UiTools.showBlackMaskOnScene(true);
		// The panel is both attached to and registered on the engine scene; every close path
		// unregisters it from that scene again.
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		setVisible(true);
		// Scales the panel from 0.5 to full size over 0.2 seconds around the screen centre, with
		// an ease that overshoots before settling.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1,
				LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		// The offsets centre the panel on the point 400, 240: a 473 by 281 panel is placed at
		// 163.5, 99.5.
		mScene = SceneUtil.showInNewScene(this, this,
				GameContext.getEngine().getScene(), 400f - getWidth() / 2f,
				240f - getHeight() / 2f);
		// Returning true reports every touch on the new scene as handled, so touches that miss the
		// panel's touch areas stop here.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
		GuideSystem.getInstance().show();
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// When food, army or gold is short while the panel is open, it closes and the game returns
		// to the home scene.
		if (event == GameEvent.food_army_gold_not_enough && !mClosed) {
			close();
		}
		if (event == GameEvent.add_friend) {
			// param[0] is cast to FriendPlayer without a check. When its user ID matches this
			// panel's player, only the left button's texture changes to gray.
			FriendPlayer mfriend = (FriendPlayer) param[0];
			if (mfriend.getUser().getID() == mMapPlayer.getUser().getID()) {
				mLeftButton.setNormalBg(new Sprite(0, 0, resource
						.getTextureRegion("graybutton.png")));
			}
		}
	}

}
