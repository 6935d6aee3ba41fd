/*
 * Builds and runs the main home screen. The constructor credits the food and army earned while
 * offline, lays out the background layer, rank badge, experience bar, VIP badge and a grid of
 * feature buttons, then registers the scene for game events and starts three engine update
 * handlers. Most buttons check the player's level and often the connection, then reuse a scene
 * cached in GameContext or build one, sometimes on a worker thread behind the loading view. Every
 * activity shortcut requests activity info, parses field groups 10 and 80 into lists, builds an
 * ActivityScene and selects a tab. onEvent reacts to dispatched events by updating badges, harvest
 * numbers, dialogs and button alpha, while the backpack and building listeners preview or apply
 * equipment and building looks.
 */
package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.AndviewContainer.TouchEventListener;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.activity.GoldAllianceTimeView;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.avatar.BasicInfoScene;
import com.valmetor.game.uc.avatar.ExpProgressBar;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.building.HandHarvestNumberSprite;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendsListSprite;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.ui.ActivityOpenUpButton;
import com.valmetor.game.uc.ui.AnnouncementView;
import com.valmetor.game.uc.ui.AvatarInfoPanel;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.BuildingPack;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DressUpPack;
import com.valmetor.game.uc.ui.EarnMoneyView;
import com.valmetor.game.uc.ui.ExperienceView;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.OpenUpButton;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourcePanel;
import com.valmetor.game.uc.updateHandler.ManualHarvestUpdateHandler;
import com.valmetor.game.uc.updateHandler.ResourceRecoverUpdateHandler;
import com.valmetor.game.uc.updateHandler.SynchrodataUpdateHandler;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.DressUpScene;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.stage.StageScene;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import java.util.List;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;
import com.valmetor.game.uc.map.fight.ModifierListener;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.IBasicDialog;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarLevelUpDialog;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.ui.NumberEntity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import com.valmetor.game.uc.building.BuildingSprite;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.mail.LRSGMail;
import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.ui.TaskStrategyDialog;
import com.valmetor.game.util.ArrayUtil;
import java.nio.ByteBuffer;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;

/**
 * Fields such as mFarm, mBank, mBuildings, mGameResourcePanel, noTouchTime1, mNetStateText and
 * mPreviewAvatarSprite are not declared here, so they come from AbstractHomeScene or its
 * ancestors. The constructor registers this instance with the game event dispatcher, so every
 * dispatched GameEvent reaches onEvent.
 */
@SuppressWarnings("deprecation")
public class HomeScene extends AbstractHomeScene implements GameEventListener,
		BuildingUpdateSuccess.BuildingUpdateSucessListener {
	/**
	 * These are public level thresholds for tower climbing and cake robbing. The click handlers in
	 * this class compare the level against the literal numbers 13 and 14, so changing these
	 * constants alone does not move those gates.
	 */
	public static final int CLIMB_TOWER_OPEN_LEVEL = 13;
	public static final int ROB_CAKE_OPEN_LEVEL = 14;
	private static final String TAG = "HomeScene";
	/**
	 * The constructor shows the activity bubble for any level at or above this value. The
	 * player_upgrade branch of onEvent shows it only when the level becomes exactly 10.
	 */
	private static final int ACTIVITY_BUBBLE_SHOW_LEVEL = 10; // 首冲活动显示的等级
	public static boolean test = true;
	public AndviewContainer helpFriendsInfo;
	public AndviewContainer fightFriendsInfo;
	public AndviewContainer makeFriendsInfo;
	public AndviewContainer strengthenEquip;
	public AndviewContainer farmLevelUpInfo;
	public AndviewContainer bankLevelUpInfo;
	public AndviewContainer barrackLevelUpInfo;
	public AndviewContainer peachLevelUpInfo;
	public AndviewContainer newPlayer_TouchPeach;
	public AndviewContainer struggleLordInfo;
	public AndviewContainer forceToHarvestBarrack;
	
	/**
	 * 是否是在预览换装时
	 */
	public static boolean PREVIEW_CHANGE_AVATER = false;// HomeScene页面预览换装
	private Backpack back;

	private BuildingPack buildingPack;
	private DressUpPack dressUpPack;
	/**
	 * This pair comes from getBackpackListener. Index 0 becomes the backpack's main listener and
	 * index 1 its try-on listener, in both showFightMakeUp and the background_load_over handler.
	 */
	private Backpack.BackpackListener[] mBackpackListeners;
	private AnimButton mEquipGetBtn;
	private AnimButton mSyntheticBtn;
	private AnimButton mArmoryBtn;
	private AnimButton mFirstChargeBtn;
	private AnimButton mDressUpBtn;
	private AnimButton mGoldAllianceBtn;
	private AnimButton mTaskIcon;
	private AndviewContainer containerTask;// 任务显示区域
	private OpenUpButton.OpenupButtonListener openupButtonListener;
	public static AndviewContainer containerGarden = null; // 桃园
	public static AndviewContainer containerFarm = null; // 农田
	public static AndviewContainer containerHarvest = null; // 收获
	public static AndviewContainer containerForage = null; // 搜刮

	/**
	 * This is the index into mBuildings that SplashUpdateHandler pulses. Building previews set it
	 * from judgeBuildingTypeByThumbnailsType, which returns 0, 1, 2, 4 or 5 for known thumbnail
	 * types and -1 for any other.
	 */
	public static int spriteSequence;
	private AnimButton mExperience;
	private AndButton3 mArmoryRankTouchArea;
	private AndButton3 mAndButton3;
	private AnimButton mRobCakeBtn;
	private AnimButton mStageBtn;
	private AnimButton mEarnMoneyBtn;

	private ActivityOpenUpButton mActivityBtn;
	private AnimButton mSSTBtn;
	private AnimButton mAssistantGetBtn;
	private AnimButton mAssistantGroupBtn;
	// 兵器谱
	private ColorfulNumber mArmoryRankNumber;
	//金盟倒计时view
	public GoldAllianceTimeView mGoldAllianceTimeView;
	private ExperienceView mExperienceView;
	private EarnMoneyView mEarnMoneyView;
	private FriendsListSprite mFriendsListSprite;// 友军信息窗口
	private Sprite mContentSprite;
	private Sprite mBgSprite;
	private Text mName;
	private LRSGDialog mResetDialog;
	private LightEffect mNeonLight = new LightEffect(10);
	private ColorfulNumber mVipNumber;

	
	/**
	 * This flag is true while a building appearance preview is shown. SplashUpdateHandler dims and
	 * brightens the previewed building only while it is set, and the return and ok callbacks clear
	 * it.
	 */
	public static boolean changeBuilding = false;
	private Sprite mVipSprite;

    /** 佣兵信息和事件的面板初始位置*/
	/** 背包显示坐标点 */
	private final float[] AVATAR_INFO_POSITION = { 280f, 59f };// 玩家信息板的位置
	private boolean isTouchEquipButton = true;// 锻造按钮可以用
    /**
     * There is one background slot per rank tier in refreshArmoryRank: indexes 0 to 5 are ranked
     * tiers and 6 means unranked. Each slot is created the first time its tier is needed and then
     * kept.
     */
    private Sprite[] mArmoryRankBgs = new Sprite[7];
    /**
     * Text piece [0] sits above the rank number, [1] sits below it, and [2] is shown alone when
     * the player has no rank. All three are created together with mArmoryRankNumber on the first
     * refresh.
     */
    private Sprite[] mArmoryRankTextSprites = new Sprite[3];
	/**
	 * This one-shot flag is raised by onManagedUpdate after ten seconds of idle time and cleared
	 * on the next frame once the hint check has run.
	 */
	private boolean isShowTaskGuide = false;// 是否显示任务引导
	private final float[] taskIconPosition = { 6f, 394f };
	public AndviewContainer containerStage = null;// 关卡
	/**
	 * This full-screen 800x480 container is attached first, so anything attached later draws above
	 * it.
	 */
	private AndviewContainer lowLayer;// 底层-用于背景
	private Sprite mRobBackground;
	private Sprite mRobFlag;
	/**
	 * The rank badge container is attached before the buttons, so the badge draws beneath them.
	 * refreshArmoryRank re-parents the tier background and text pieces into it.
	 */
	private AndviewContainer mArmoryRankBgContainer;// 阴阳榜

	/**
	 * These four popups stay hidden until a hand_harvest_* event arrives. Each event sets the
	 * number, makes the popup visible and registers it as a touch area.
	 */
	private HandHarvestNumberSprite mFoodNumberSprite1;// 兵粮收获的数字
	private HandHarvestNumberSprite mArmyNumberSprite1;// 兵马收获的数字
	private HandHarvestNumberSprite mGoldNumberSprite1;// 钱币收获的数字
	private HandHarvestNumberSprite mExpNumberSprite1;// 经验收获的数字

	private ExpProgressBar mExpProgressBar;// 经验条
    /** 佣兵信息的面板*/
    private AvatarInfoPanel mAvatarInfoPanel;// 个人信息面板
	/**
	 * This view is created only when GameContext.moneyChargeState is 0. While it is shown it takes
	 * over the touch area near the VIP badge from mAndButton3, until
	 * first_charge_activity_finished removes it.
	 */
	private NewbiePrivilegeView mView;// 新手豪华礼包页面

	/**
	 * Offline gains are credited before anything is drawn. Layers are then attached in the order
	 * they should stack, because later children draw on top: background layer, avatar preview,
	 * rank container, button backgrounds, buttons, harvest numbers and panels.
	 */
	public HomeScene() {
		super(GameContext.getUser(), true);
		// ------------------------------------
		// 计算离线后的农田收获和兵营收获
		// ------------------------------------
		int offsetFoodNum = GameContext.mFarmTimeSum / 900 * 1;
		GameContext.mFoodRecoverTimeLeft = 900 - GameContext.mFarmTimeSum % 900;
		int currentFoodNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
		int totalFoodNum = offsetFoodNum + currentFoodNum;// 经历一段时间增加的兵粮+服务器的兵粮数目
		// The food credit is capped so the total does not pass foodMax. With 48 held, a max of 49
		// and 2 earned, the total of 50 exceeds 49 and the offset shrinks to 1. If the stored
		// amount already meets or exceeds the max, the offset becomes zero or negative and the
		// credit below is skipped.
		if (totalFoodNum > GameContext.foodMax) {
			offsetFoodNum = GameContext.foodMax - currentFoodNum;
		}

		// Army uses the same scheme at one unit per 1800. A sum of 4000 gives 2 army, and the
		// remainder 400 leaves 1800 - 400 = 1400 until the next unit. The army offset is capped
		// against armyMax in the same way as food.
		int offsetArmyNum = GameContext.mBarrackTimeSum / 1800 * 1;
		GameContext.mArmyRecoverTimeLeft = 1800 - GameContext.mBarrackTimeSum % 1800;
		int currentArmyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
		int totalArmyNum = offsetArmyNum + currentArmyNum;
		if (totalArmyNum > GameContext.armyMax) {
			offsetArmyNum = GameContext.armyMax - currentArmyNum;
		}

		// Only positive offsets are applied, so a capped or empty gain never lowers a stored
		// resource.
		if (offsetFoodNum > 0) {
			GameResourceProxy.getInstance().offset(GameResourceType.food, offsetFoodNum);
		}
		if (offsetArmyNum > 0) {
			GameResourceProxy.getInstance().offset(GameResourceType.army, offsetArmyNum);
		}
		lowLayer = new AndviewContainer(800f, 480f);
		lowLayer.setPosition(0, 0);
		attachChild(lowLayer);
		AndLog.d(TAG, "构建HomeScene");
		/** 初始化预览换装 */
		initPreviewAvatar();
		/** 阴阳榜 */
		mArmoryRankBgContainer = new AndviewContainer(480f, 480f);
		mArmoryRankBgContainer.setPosition(0, 0);
		attachChild(mArmoryRankBgContainer);
		// ---------------------------------------
		Sprite mBtnBgSprite = new Sprite(362, 439, GameContext.getResourceFacade().getTextureRegion("zjm08.png"));
		attachChild(mBtnBgSprite);
		Sprite mBtnBgSprite2 = new Sprite(8, 437, GameContext.getResourceFacade().getTextureRegion("zjm09.png"));
		attachChild(mBtnBgSprite2);
		/** 主界面按钮 */
		super.initButtons();
		/** ==================================邮件板块================================= */
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 5) {
			if (GameContext.getEmailDatabase().getIfHaveNewMail((byte) 0)
					|| GameContext.getEmailDatabase().getIfHaveNewMail((byte) 1)) {
				setEmailContent(true);
			}
		} else {
			setEmailContent(false);
		}
		// Each number sprite is bound to the building whose manual harvest it reports: farm,
		// barrack, bank and peach garden. It is placed near that building on the 800x480 layout.
		mFoodNumberSprite1 = new HandHarvestNumberSprite(BuildingType.farm);
		mArmyNumberSprite1 = new HandHarvestNumberSprite(BuildingType.barrack);
		mGoldNumberSprite1 = new HandHarvestNumberSprite(BuildingType.bank);
		mExpNumberSprite1 = new HandHarvestNumberSprite(BuildingType.peachGarden);
		mFoodNumberSprite1.setPosition(505f, 423f);
		mArmyNumberSprite1.setPosition(655f, 255f);
		mGoldNumberSprite1.setPosition(340f, 188f);
		mExpNumberSprite1.setPosition(504f, 286f);
		attachChild(mFoodNumberSprite1);
		attachChild(mArmyNumberSprite1);
		attachChild(mGoldNumberSprite1);
		attachChild(mExpNumberSprite1);
		mFoodNumberSprite1.setVisible(false);
		mArmyNumberSprite1.setVisible(false);
		mGoldNumberSprite1.setVisible(false);
		mExpNumberSprite1.setVisible(false);
		// This builds the network state text that the reconnect_net_suceess branch of onEvent
		// later hides, along with its touch area.
		initNetStateText();// 加载显示网络状态的文字
		/** 经验条 */
		mExpProgressBar = new ExpProgressBar(true, GameContext.getUser());
		mExpProgressBar.setPosition(9, 11);
		registerTouchArea(mExpProgressBar);
		attachChild(mExpProgressBar);
		// The experience bar also acts as the entry to the basic info scene.
		mExpProgressBar.setTouchEventListener(new AndviewContainer.TouchEventListener() {

			@Override
			public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY,
					AndView view) {

				// Only the finger release consumes the touch. Down and move return false, so other
				// touch areas still receive them.
				boolean eat = false;
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					eat = true;
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_AVATAR);
					// BasicInfoScene is built on the first tap, with the home scene as its owner,
					// and cached in GameContext. Later taps switch straight to the cached
					// instance.
					if (GameContext.mBasicInfoScene == null) {
						GameContext.mBasicInfoScene = new BasicInfoScene(GameContext.mHomeScene);// 进入个人信息界面
						GameContext.setCurrentScene(GameContext.mBasicInfoScene);
					} else {
						GameContext.setCurrentScene(GameContext.mBasicInfoScene);// 设置当前的子场景
					}
				}

				return eat;
			}
		});
		// -------------------------------------------------------

		mAvatarInfoPanel = new AvatarInfoPanel(true);
		// The panel is positioned and refreshed now but not attached. It appears only when
		// showAvatarInfoPanel runs, for example when the backpack opens.
		mAvatarInfoPanel.setPosition(AVATAR_INFO_POSITION[0], AVATAR_INFO_POSITION[1]);
		mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
		// This registration routes every dispatched GameEvent into onEvent. Without it the harvest
		// popups, badges and level-up handling below would never run.
		GameContext.getGameEventDispatcher().registerListener(this);
		/** 数据同步 */
		GameContext.getEngine().registerUpdateHandler(new SynchrodataUpdateHandler());
		/** 资源恢复 */
		GameContext.getEngine().registerUpdateHandler(new ResourceRecoverUpdateHandler());
		// Together with the two handlers registered just above, this one runs on every engine tick
		// from now on. Nothing in this class unregisters them.
		GameContext.getEngine().registerUpdateHandler(new ManualHarvestUpdateHandler());
		/** ======================新手首冲活动气泡====================== */
		if (GameContext.isShowActivityBubble == 0 && GameContext.hasGetAllAward != 0
				&& GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= ACTIVITY_BUBBLE_SHOW_LEVEL) {
			// This is reached only when the bubble has not been shown yet (isShowActivityBubble is
			// 0), hasGetAllAward is non-zero and the level is at least ACTIVITY_BUBBLE_SHOW_LEVEL.
			createActivityBubble();
		}
		/** ============================================================== */
		initTaskIconBtn();// 初始化任务按钮
		// This is an invisible 67x274 hit area at (10,131) over the rank badge. At level 22 or
		// above it opens the city wall scene and refreshes its armory view; below that it only
		// shows a toast.
		mArmoryRankTouchArea = new AndButton3(67, 274) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
				// The level here is read from the user attribute database, while the
				// button-dimming code reads it from the avatar figure.
				if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 22) {
					CityWallScene mCityWallScene = GameContext.getCityWallScene();
					if (mCityWallScene == null) { // 阴阳榜为空的时候，进行实例化
						mCityWallScene = new CityWallScene(GameContext.getEngine().getScene());
						GameContext.setCityWallScene(mCityWallScene);
					}
					// The back scene is reset on every tap, so returning from the city wall lands
					// on whatever scene was current when it opened.
					mCityWallScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(GameContext.getCityWallScene());
					mCityWallScene.refreshArmoryView();
				} else {
					GameContext.toast("22级后可开启英雄榜，还能进行软妹调教哦！");
				}
			}
		};
		mArmoryRankTouchArea.setPosition(10, 131);
		attachChild(mArmoryRankTouchArea);
		registerTouchArea(mArmoryRankTouchArea);
		// The rank badge and VIP number are drawn once at startup. They are redrawn later by
		// further refreshArmoryRank calls and by the vip_grade_changed event.
		refreshArmoryRank();
		refreshVipNumber(GameContext.mCurrentVipGrade);
		// This is an invisible 80x30 hit area at (7,83), beside where refreshVipNumber places the
		// VIP sprite at (7,88). A tap opens the accumulated-charge tab of the activity scene.
		mAndButton3 = new AndButton3(80, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
				skipToAccumulateView();
			}
		};
		mAndButton3.setPosition(7, 83);
		attachChild(mAndButton3);
		registerTouchArea(mAndButton3);
		/*************** 首次充值*****************************/
		if (GameContext.moneyChargeState == 0) {
			// The privilege view is shown only while moneyChargeState is 0. It is scaled to 0.8
			// about its centre and replaces mAndButton3 as the touch target here. onEvent
			// registers mAndButton3 again when first_charge_activity_finished arrives.
			mView = new NewbiePrivilegeView();
			mView.setPosition(-10, 70);
			attachChild(mView);
			registerTouchArea(mView);
			// mAndButton3 is unregistered so taps in this area reach the privilege view instead of
			// opening the accumulated-charge tab.
			unregisterTouchArea(mAndButton3);
			mView.setScale(0.8f);
			mView.setScaleCenter(mView.getWidth() / 2, mView.getHeight() / 2);
		}
		// The announcement view is stored in GameContext so code outside this class can reach it.
		// It starts 30 units above the scene's top edge.
		GameContext.mAnnouncementView = new AnnouncementView();
		GameContext.mAnnouncementView.setPosition(0, -30);
		attachChild(GameContext.mAnnouncementView);
		initTaskIconBtn();
		initHomeSceneButtons();
		initActivityBtn();// 初始化活动开放按钮
	}

	// -----------------------------------------------------------------------------------------//
	/** 初始化主界面按钮 */
	private void initHomeSceneButtons() {
		// Each init method attaches and registers its own button. Most of them dim the button to
		// half alpha when the level is below its gate, and the player_upgrade branch of onEvent
		// restores full alpha once the level is reached.
		initRobCakeBtn();
		initArmoryButton();
		initExperienceButton();
		initEarnMoneyButton();
		initStageButton();
		initAssistantGetButton();
		initAssistantGroupButton();
		initEquipGetButton();
		initSyntheticButton();
		initDressUpButton();
		initSSTButton();
	}

	/**
	 * This button opens the assistant scene on tab 4. It requires a live connection. Any open
	 * child scene is closed first so it does not cover the scene being switched to.
	 */
	private void initAssistantGetButton() {
		Sprite mRCBgSprite = new Sprite(0f, 0f, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite mRCContentSprite = new Sprite(0f, 0f, GameContext.getResourceFacade().getTextureRegion("cj01.png"));
		mAssistantGetBtn = new AnimButton(mRCBgSprite.getWidth(), mRCBgSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (!GameContext.getClient().isConnected()) {
					GameContext.showNetWorkConnectionDialog();
				} else {
					AssistantScene assistantScene = GameContext.getAssistantScene();
					if (GameContext.getEngine().getScene().getChildScene() != null) {
						GameContext.getEngine().getScene().getChildScene().back();
					}
					// There are three cases. With no cached scene and no load running, the scene
					// is built on a worker thread behind the loading view. With a load already
					// running (mLoadingAssistant), the loading view is shown with code 1 and
					// nothing is built. With a cached scene and no load running, the cached scene
					// is reused.
					if (assistantScene == null && !GameContext.mLoadingAssistant) {
						UiTools.showLoadingView(true);// 显示正在加载
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The scene is built off the calling thread. Its back scene is
								// whatever scene the engine holds when the thread runs, and tab 4
								// is selected before the switch.
								AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
								GameContext.setAssistantScene(assistantScene);
								assistantScene.setBackScene(GameContext.getEngine().getScene());
								UiTools.showLoadingView(false);// 隐藏loading
								GameContext.toast("loading");
								assistantScene.tabClicked((byte) 4);// 调用对应图标的方法
								GameContext.setCurrentScene(assistantScene);
							}
						}).start();

					} else {
						if (GameContext.mLoadingAssistant) {
							UiTools.showLoadingView(true, (byte) 1);
						} else {
							// The cached path sets the back scene and switches but does not call
							// tabClicked, so the scene keeps whichever tab it showed last.
							assistantScene.setBackScene(GameContext.getEngine().getScene());
							GameContext.setCurrentScene(assistantScene);
						}
					}
				}
			}
		};
		mAssistantGetBtn.setNormalBg(mRCBgSprite);
		mAssistantGetBtn.setContent(mRCContentSprite);
		mAssistantGetBtn.setPosition(470, 149);
		attachChild(mAssistantGetBtn);
		registerTouchArea(mAssistantGetBtn);
	}

	/**
	 * This button opens the assistant scene on tab 6 at level 24 or above. Its back scene is
	 * GameContext.mHomeScene rather than the engine's current scene.
	 */
	private void initAssistantGroupButton() {
		Sprite mRCBgSprite = new Sprite(0f, 0f, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite mRCContentSprite = new Sprite(0f, 0f, GameContext.getResourceFacade().getTextureRegion("jx01.png"));
		mAssistantGroupBtn = new AnimButton(mRCBgSprite.getWidth(), mRCBgSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 24) {
					GameContext.toast("【将星录】玩法24级开放");
				} else {
					AssistantScene assistantScene = GameContext.getAssistantScene();
					if (GameContext.getEngine().getScene().getChildScene() != null) {
						GameContext.getEngine().getScene().getChildScene().back();
					}
					if (assistantScene == null && !GameContext.mLoadingAssistant) {
						UiTools.showLoadingView(true);// 显示正在加载
						new Thread(new Runnable() {
							@Override
							public void run() {
								AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
								GameContext.setAssistantScene(assistantScene);
								// Unlike the assistant-get button, the back scene is pinned to the
								// home scene, and tab 6 is selected before the loading view is
								// hidden.
								assistantScene.setBackScene(GameContext.mHomeScene);
								assistantScene.tabClicked((byte) 6);// 调用对应图标的方法
								UiTools.showLoadingView(false);// 隐藏loading
								GameContext.toast("loading");
								GameContext.setCurrentScene(assistantScene);
							}
						}).start();

					} else {
						if (GameContext.mLoadingAssistant) {
							UiTools.showLoadingView(true, (byte) 1);
						} else {
							assistantScene.setBackScene(GameContext.mHomeScene);
							// The cached path re-selects tab 6 every time, so this button always
							// lands on the same tab.
							assistantScene.tabClicked((byte) 6);
							GameContext.setCurrentScene(assistantScene);
						}
					}
				}
			}
		};
		mAssistantGroupBtn.setNormalBg(mRCBgSprite);
		mAssistantGroupBtn.setContent(mRCContentSprite);
		mAssistantGroupBtn.setPosition(635, 149);
		attachChild(mAssistantGroupBtn);
		registerTouchArea(mAssistantGroupBtn);
		// The button is dimmed to half alpha below level 24. The player_upgrade branch of onEvent
		// restores full alpha once level 24 is reached.
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 24) {
			mAssistantGroupBtn.getContent().setAlpha(0.5f);
			mAssistantGroupBtn.setAlpha(0.5f);
		} else {
			mAssistantGroupBtn.getContent().setAlpha(1f);
			mAssistantGroupBtn.setAlpha(1f);
		}
	}

	/**
	 * This button opens ArmyInfoScene on its lucky_egg tab, at level 8 or above. The click gate
	 * reads the level from the user attribute database, while the dimming below reads it from the
	 * avatar figure.
	 */
	private void initEquipGetButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("cz01.png"));
		mEquipGetBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 8) {
					ArmyInfoScene scene = GameContext.getArmyInfoScene();
					if(scene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {
							public void run() {
								// The scene is built for the barrack building. It is marked as not
								// opened from the backpack, and onShow runs before the switch so
								// its content is ready when it becomes current.
								ArmyInfoScene scene = new  ArmyInfoScene(GameContext.getEngine().getScene(),BuildingFacade.getInstance().getBuilding(BuildingType.barrack));
								GameContext.setArmyinfoScene(scene);
								scene.setIsFromBackpack(false);
								scene.setTagSelected(ArmyInfoScene.Tag.lucky_egg);
								scene.onShow();
								GameContext.setCurrentScene(scene);	
								UiTools.showLoadingView(false);
							}
						}).start();
					} else {
						// The cached scene gets the current scene as its back scene. The tab is
						// selected after the switch, whereas the fresh path selects it before.
						scene.setBackScene(GameContext.getEngine().getScene());
						scene.setIsFromBackpack(false);
						scene.onShow();
						GameContext.setCurrentScene(scene);	
						scene.setTagSelected(ArmyInfoScene.Tag.lucky_egg);
					}
				} else {
					GameContext.toast("【抽装备】玩法8级开启。");
				}
			}
		};
		mEquipGetBtn.setNormalBg(rcBg);
		mEquipGetBtn.setContent(rcContent);
		mEquipGetBtn.setPosition(470, 217);
		attachChild(mEquipGetBtn);
		registerTouchArea(mEquipGetBtn);
		// The button is dimmed below level 8 and brightened by player_upgrade once the level
		// reaches 8.
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 8) {
			mEquipGetBtn.getContent().setAlpha(0.5f);
			mEquipGetBtn.setAlpha(0.5f);
		} else {
			mEquipGetBtn.getContent().setAlpha(1.0f);
			mEquipGetBtn.setAlpha(1.0f);
		}
	}

	
	/**
	 * This button opens the same ArmyInfoScene as the equip button, on its equip_synthetic tab,
	 * from level 5. Whichever of the two buttons is tapped first builds the shared scene, and the
	 * other reuses it.
	 */
	private void initSyntheticButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("qh01.png"));
		mSyntheticBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				// Here the gate reads the avatar figure's level, the same source the dimming uses.
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 5) {
					GameContext.toast("该功能5级开放");
				}  else {
					ArmyInfoScene scene = GameContext.getArmyInfoScene();
					if(scene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {
							public void run() {
								ArmyInfoScene scene = new  ArmyInfoScene(GameContext.getEngine().getScene(),BuildingFacade.getInstance().getBuilding(BuildingType.barrack));
								GameContext.setArmyinfoScene(scene);
								scene.setIsFromBackpack(false);
								scene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
								scene.onShow();
								GameContext.setCurrentScene(scene);	
								UiTools.showLoadingView(false);
							}
						}).start();
					} else {
						scene.setBackScene(GameContext.getEngine().getScene());
						scene.setIsFromBackpack(false);
						scene.onShow();
						GameContext.setCurrentScene(scene);	
						scene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
					}
				}
			}
		};
		mSyntheticBtn.setNormalBg(rcBg);
		mSyntheticBtn.setContent(rcContent);
		mSyntheticBtn.setPosition(635,217);
		attachChild(mSyntheticBtn);
		registerTouchArea(mSyntheticBtn);
		// The button is dimmed below level 5. player_upgrade restores it at level 5 or above.
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 5) {
			mSyntheticBtn.getContent().setAlpha(0.5f);
			mSyntheticBtn.setAlpha(0.5f);
		} else {
			mSyntheticBtn.getContent().setAlpha(1.0f);
			mSyntheticBtn.setAlpha(1.0f);
		}
	}
	
	/**
	 * This button opens DressUpScene on tab 0 at level 25 or above. The scene is cached in
	 * GameContext.
	 */
	private void initDressUpButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("yr01.png"));
		mDressUpBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 25) {
					GameContext.toast(International.getString(R.string.dress_up_scene_not_opened,25));
				} else  {
					DressUpScene dressUpScene = GameContext.getDressUpScene();
					// A freshly built scene needs no refresh. A reused one calls
					// refreshDressUpMasterInfo so it reflects any change made since it was last
					// shown.
					if(null == dressUpScene) {
						dressUpScene = new DressUpScene(GameContext.getEngine().getScene());
						GameContext.setDressUpScene(dressUpScene);
					}  else {
						dressUpScene.refreshDressUpMasterInfo();
					}
					
					dressUpScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(dressUpScene);	
					dressUpScene.tabClicked((byte) 0);
					
					// This is called after the switch and tab selection, so the guide is shown
					// with the dress-up scene already current.
					GuideSystem.getInstance().show();
				}
			}
		};
		mDressUpBtn.setNormalBg(rcBg);
		mDressUpBtn.setContent(rcContent);
		mDressUpBtn.setPosition(470,286);
		attachChild(mDressUpBtn);
		registerTouchArea(mDressUpBtn);
		
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 25) {
			mDressUpBtn.getContent().setAlpha(0.5f);
			mDressUpBtn.setAlpha(0.5f);
		} else {
			mDressUpBtn.getContent().setAlpha(1.0f);
			mDressUpBtn.setAlpha(1.0f);
		}
	}

	/**
	 * This button opens CityWallScene on tab 1 at level 22 or above, sharing the cached scene with
	 * the rank badge and armory button.
	 */
	private void initSSTButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tj01.png"));
		mSSTBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) {
					GameContext.toast("【软妹调教】玩法22级开放");
				} else  {
					// The scene is created once and stored in GameContext; later taps only reset
					// its back scene.
					CityWallScene cityWallScene = GameContext.getCityWallScene();
					if(null == cityWallScene) {
						cityWallScene = new CityWallScene(GameContext.getEngine().getScene());
						GameContext.setCityWallScene(cityWallScene);
					}
					cityWallScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(GameContext.getCityWallScene());	
					cityWallScene.tabClicked((byte) 1);
				}
			}
		};
		mSSTBtn.setNormalBg(rcBg);
		mSSTBtn.setContent(rcContent);
		mSSTBtn.setPosition(636,286);
		attachChild(mSSTBtn);
		registerTouchArea(mSSTBtn);
		
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) {
			mSSTBtn.getContent().setAlpha(0.5f);
			mSSTBtn.setAlpha(0.5f);
		} else {
			mSSTBtn.getContent().setAlpha(1.0f);
			mSSTBtn.setAlpha(1.0f);
		}
	}
	
	/**
	 * The armory button has no separate background: its one sprite is set as the content, so only
	 * the content alpha is dimmed. It opens the city wall armory view at level 22 or above.
	 */
	private void initArmoryButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("jj01.png"));
		// The button is sized from its own image, unlike the grid buttons, which are sized from
		// the shared zjm07.png background.
		mArmoryBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >=22 ) {
					CityWallScene cityWallScene = GameContext.getCityWallScene();
					if(null == cityWallScene) {
						cityWallScene = new CityWallScene(GameContext.getEngine().getScene());
						GameContext.setCityWallScene(cityWallScene);
					}
					cityWallScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(GameContext.getCityWallScene());	
					cityWallScene.refreshArmoryView();
				} else {
					GameContext.toast("22级后可开启英雄榜，还能进行软妹调教哦!");
				}
			}
		};
		mArmoryBtn.setContent(rcBg);
		mArmoryBtn.setPosition(375,400);
		attachChild(mArmoryBtn);
		registerTouchArea(mArmoryBtn);
		// Only the content is dimmed below level 22. The player_upgrade branch restores content
		// alpha at level 22.
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) {
			mArmoryBtn.getContent().setAlpha(0.5f);
		} else {
			mArmoryBtn.getContent().setAlpha(1.0f);
		}
	}
	
	
	/**
	 * This button opens ExperienceView at level 13 or above. The view is created on the first tap
	 * and kept in mExperienceView, so later taps call show on the same instance.
	 */
	private void initExperienceButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("ll01.png"));
		mExperience = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) {
					GameContext.toast("【历练】玩法13级开放");
				} else {
					if(null == mExperienceView){
						mExperienceView = new ExperienceView();
					}
					mExperienceView.show();
				}
			}
		};
		mExperience.setContent(rcBg);
		mExperience.setPosition(535,392);
		attachChild(mExperience);
		registerTouchArea(mExperience);
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) {
			mExperience.getContent().setAlpha(0.5f);
		} else {
			mExperience.getContent().setAlpha(1.0f);
		}
	}

	/**
	 * This button opens EarnMoneyView at level 10 or above, creating it on the first tap. It then
	 * shows the guide with the view open.
	 */
	private void initEarnMoneyButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("tb029.png"));
		mEarnMoneyBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 10) {
					GameContext.toast("【赚钱】玩法10级开放");
				} else {
					if(null == mEarnMoneyView){
						mEarnMoneyView = new EarnMoneyView();
					}
					mEarnMoneyView.show();
					
					GuideSystem.getInstance().show();
				}
			}
		};
		mEarnMoneyBtn.setContent(rcBg);
		mEarnMoneyBtn.setPosition(621,396);
		attachChild(mEarnMoneyBtn);
		registerTouchArea(mEarnMoneyBtn);
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 10) {
			mEarnMoneyBtn.getContent().setAlpha(0.5f);
		} else {
			mEarnMoneyBtn.getContent().setAlpha(1.0f);
		}
	}

	/**
	 * The stage button has no level gate and is never dimmed. Stage progress is fetched from the
	 * server only while GameConfigs reports load state 0. After a successful load the state
	 * becomes 1, and later taps go straight to onEnterStageScene.
	 */
	private void initStageButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("tb032.png"));
		mStageBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				// State 0 means stage progress has not yet been loaded from the server in this
				// session's config; any other value skips the request.
				if(GameConfigs.getLoadStageFromServerState() == 0) {
					UiTools.showLoadingView(true);
					Request req = RequestFactory.createRequest(CommandID.request_stage_info);
					req.Callback = new Request.Callback() {
						@Override
						public void onSendFailed(Transaction trans) {
							GameContext.toast("获取副本进度失败！");
							UiTools.showLoadingView(false);
						}
						
						@Override
						public void onResponseReceived(Transaction trans) {
							Response resp = trans.getResponse();
							// Only response code 0 saves data. The three groups are stored in a
							// fixed order: 101 fight info, 102 battle info, 103 chapter info. Any
							// other response code skips the saving, the load-state change and the
							// scene switch.
							if (resp.getField(FieldType.ResponseCode).getByte() == 0) {
								long t1 = System.currentTimeMillis();
								StageInfoDatabase db = GameContext.getStageInfoDatabase();
								List<Field> fields = resp.getFields((byte) 101);
								db.saveFightInfoFromFields(fields);
								
								fields = resp.getFields((byte) 102);
								db.saveBattleInfoFromFields(fields);
								
								fields = resp.getFields((byte) 103);
								db.saveChapterInfoFromFields(fields);
								
								long t2 = System.currentTimeMillis();
								AndLog.d("ConfigTableFacade", "客户端初始化副本数据时间:" + String.valueOf(t2-t1));

								// The load state is set only after all three groups are saved, so
								// a later tap that skips the request finds complete progress in
								// the database.
								GameConfigs.setLoadStageFromServerState((byte) 1);
								onEnterStageScene();
							}
						}
					};
					
					try {
						GameContext.getClient().sendRequest(req);
					} catch (LRSGClient.NotConnectedException e) {
						// When the client is not connected, the loading view is hidden and the
						// reconnect dialog is offered in addition to the toast.
						e.printStackTrace();
						GameContext.toast("网络连接失败");
						UiTools.showLoadingView(false);
						GameContext.showNetWorkConnectionDialog();
					}
				} else {
					onEnterStageScene();
				}
			}
		};
		mStageBtn.setContent(rcBg);
		mStageBtn.setPosition(713,396);
		attachChild(mStageBtn);
		registerTouchArea(mStageBtn);
		
	}
	
	/**
	 * This method needs mLoadConfigOk; without it the player only sees a toast. The scene switch
	 * is bracketed by reports 2 and 3 sent through sendLosingInfoToServer.
	 */
	private void onEnterStageScene() {
		if (GameContext.mLoadConfigOk) {
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 2);
			StageScene scene = GameContext.getStageScene();
			if(null == scene){
				scene = new StageScene();
				GameContext.setStageScene(scene);
			}
			
			// The latest open chapter from the progress database decides which chapter the stage
			// scene opens on.
			int lastest_chapter_index = GameContext.getStageInfoDatabase().getLastestOpenChapter();
			
			// The chapter index is clamped to the last configured chapter. With 5 chapters
			// (indexes 0 to 4) and a reported latest chapter of 5, the index becomes 4.
			if (lastest_chapter_index >= GameContext.getStageConfigDatabase().getChaptersNum())
				lastest_chapter_index = GameContext.getStageConfigDatabase().getChaptersNum() -1;
			// getLastedBattle returns at least two entries, which become the second and third
			// arguments of setMapIndex, selecting where in that chapter the map opens.
			byte[] lastBattle = GameContext.getStageInfoDatabase().getLastedBattle(lastest_chapter_index);
			
			scene.setMapIndex(lastest_chapter_index, lastBattle[0], lastBattle[1]);
			
			GameContext.setCurrentScene(scene);
			
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 3);
		} else {
			GameContext.toast("第一次进入游戏，需要加载配置文件，请稍候...");
		}
	}

    /**
     * This opens the accumulated-charge tab. With no cached ActivityScene it requests activity
     * info and builds the scene in the callback; with a cached scene it reuses it. mAndButton3 and
     * the activity popout's VIP entry both call it.
     */
    public void skipToAccumulateView() {
        if (GameContext.getActivityScene()==null) {

            UiTools.showLoadingView(true);
            //请求活动信息
            final Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);

            // The callback runs when the server answers. It hides the loading view on every path:
            // send failure, success and error code.
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response mResponse = transaction.getResponse();
                    // Only response code 0 builds a scene. Any other code logs, toasts and hides
                    // the loading view.
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        //获取活动信息列表
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        // Each field in group 10 is one activity record, read in a fixed order:
                        // twelve ints followed by one state byte. Each read advances the reader,
                        // so changing the order shifts every later value in that field.
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        // One ActivityInfo is produced per field. An empty group yields an empty
                        // list, and the scene is still built.
                        for (Field field : fields) {
                            // Each field gets its own reader over its own bytes, so a short or
                            // malformed field cannot shift the reading of the next one.
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int mActivityType = reader.getInt();
                            int mNormalFreeLeftTimes = reader.getInt();
                            int mHeroFreeLeftTimes = reader.getInt();
                            int mLengendFreeLeftTimes = reader.getInt();
                            int mNormalCostLeftTimes = reader.getInt();
                            int mHeroCostLeftTimes = reader.getInt();
                            int mLengendCostLeftTimes = reader.getInt();
                            int mTabType = reader.getInt();
                            int mGroupId = reader.getInt();
                            int start = reader.getInt();
                            int end = reader.getInt();
                            int current = reader.getInt();
                            byte state = reader.getByte();


                            //构造活动信息
                            ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            //将活动信息存入列表
                            mActivityInfos.add(activityInfo);
                            AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:" + start + "  end_time:" + end + " current:" + current + "  state:" + state);

                        }

                        //获取精彩活动信息列表
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        // Group 80 fields are announcement records, read in this order: int id,
                        // string title, int start, int end, string summary, string progress, int
                        // skip index, string icon name, int state. Every copy of this parser in
                        // the class uses the same order.
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        for (Field field : fields2) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int id = reader.getInt();
                            String titleName = reader.getString();
                            int startTime = reader.getInt();
                            int endTime = reader.getInt();
                            String activitySummary = reader.getString();
                            String currentProgress = reader.getString();
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime +
                                    "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:" + skipIndex +
                                    "   IconName:" + iconName + "   State:" + state);

                            //构造精彩活动信息
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime,
                                    activitySummary, currentProgress, skipIndex, iconName, state);
                            //将精彩活动信息存入列表
                            mActivityAnnounceInfos.add(activityAnnounceInfo);

                        }
                        // The cache is checked again after parsing. If an ActivityScene was set
                        // while the request was pending, the parsed lists are discarded and
                        // nothing switches.
                        ActivityScene mActivityScene = GameContext.getActivityScene();
                        if (mActivityScene==null) {
                            // mIsSkipToVip is set before the ActivityScene constructor runs, so
                            // the flag is already true while the scene is built.
                            GameContext.mIsSkipToVip = true;
                            mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
                            mActivityScene.setBackScene(GameContext.getEngine().getScene());
                            GameContext.setActivityScene(mActivityScene);
                            // Tabs are selected only after the scene becomes current. The order is
                            // qiyu tag, then accumulate-charge entry, then its view setup.
                            GameContext.setCurrentScene(GameContext.getActivityScene());
                            mActivityScene.setQiyuTagSelected();
                            mActivityScene.setAccumulateChargeSelected();
                            mActivityScene.initAccumulateChargeView();

                        }
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d("HomeScene", "获取活动信息失败");
                        GameContext.toast("获取活动信息失败");
                        UiTools.showLoadingView(false);
                    }
                }
            };

            // A NotConnectedException is printed, shown as a toast, and the loading view is hidden.
            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
                UiTools.showLoadingView(false);
            }



        }else{
        	// The cached path repeats the same steps in the same order, but sets the back scene to
        	// whatever scene is current now.
        	GameContext.mIsSkipToVip = true;
            GameContext.getActivityScene().setBackScene(GameContext.getEngine().getScene());
        	GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setAccumulateChargeSelected();
            GameContext.getActivityScene().initAccumulateChargeView();
        }
    }
    /**
     * This is the same fetch-or-reuse flow as skipToAccumulateView but selects the daily salary
     * entry. It is reached from the activity popout's salary callback.
     */
    private void skipToDailySalaryView() {
        if (GameContext.getActivityScene()==null) {

            UiTools.showLoadingView(true);
            //请求活动信息
            final Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);

            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        //获取活动信息列表
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        for (Field field : fields) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int mActivityType = reader.getInt();
                            int mNormalFreeLeftTimes = reader.getInt();
                            int mHeroFreeLeftTimes = reader.getInt();
                            int mLengendFreeLeftTimes = reader.getInt();
                            int mNormalCostLeftTimes = reader.getInt();
                            int mHeroCostLeftTimes = reader.getInt();
                            int mLengendCostLeftTimes = reader.getInt();
                            int mTabType = reader.getInt();
                            int mGroupId = reader.getInt();
                            int start = reader.getInt();
                            int end = reader.getInt();
                            int current = reader.getInt();
                            byte state = reader.getByte();


                            //构造活动信息
                            ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            //将活动信息存入列表
                            mActivityInfos.add(activityInfo);
                            AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:" + start + "  end_time:" + end + " current:" + current + "  state:" + state);

                        }

                        //获取精彩活动信息列表
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        for (Field field : fields2) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int id = reader.getInt();
                            String titleName = reader.getString();
                            int startTime = reader.getInt();
                            int endTime = reader.getInt();
                            String activitySummary = reader.getString();
                            String currentProgress = reader.getString();
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime +
                                    "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:" + skipIndex +
                                    "   IconName:" + iconName + "   State:" + state);

                            //构造精彩活动信息
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime,
                                    activitySummary, currentProgress, skipIndex, iconName, state);
                            //将精彩活动信息存入列表
                            mActivityAnnounceInfos.add(activityAnnounceInfo);

                        }
                        ActivityScene mActivityScene = GameContext.getActivityScene();
                        if (mActivityScene==null) {
                            GameContext.mIsSkipToVip = true;
                            mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
                            mActivityScene.setBackScene(GameContext.getEngine().getScene());
                            GameContext.setActivityScene(mActivityScene);
                            GameContext.setCurrentScene(GameContext.getActivityScene());
                            mActivityScene.setQiyuTagSelected();
                            mActivityScene.setDailySalarySelected();
                            mActivityScene.initDailySalaryView();

                        }
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d("HomeScene", "获取活动信息失败");
                        GameContext.toast("获取活动信息失败");
                        UiTools.showLoadingView(false);
                    }
                }
            };

            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
                UiTools.showLoadingView(false);
            }



        }else{
        	GameContext.mIsSkipToVip = true;
            GameContext.getActivityScene().setBackScene(GameContext.getEngine().getScene());
        	GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setDailySalarySelected();
            GameContext.getActivityScene().initDailySalaryView();
        }
    }

    /**
     * This is the same fetch-or-reuse flow but selects the daily rescue entry. It is reached from
     * the popout's rescue callback.
     */
    private void SkipToDailyRescueView() {
        if (GameContext.getActivityScene()==null) {

            UiTools.showLoadingView(true);
            //请求活动信息
            final Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);

            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        //获取活动信息列表
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        for (Field field : fields) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int mActivityType = reader.getInt();
                            int mNormalFreeLeftTimes = reader.getInt();
                            int mHeroFreeLeftTimes = reader.getInt();
                            int mLengendFreeLeftTimes = reader.getInt();
                            int mNormalCostLeftTimes = reader.getInt();
                            int mHeroCostLeftTimes = reader.getInt();
                            int mLengendCostLeftTimes = reader.getInt();
                            int mTabType = reader.getInt();
                            int mGroupId = reader.getInt();
                            int start = reader.getInt();
                            int end = reader.getInt();
                            int current = reader.getInt();
                            byte state = reader.getByte();


                            //构造活动信息
                            ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            //将活动信息存入列表
                            mActivityInfos.add(activityInfo);
                            AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:" + start + "  end_time:" + end + " current:" + current + "  state:" + state);

                        }

                        //获取精彩活动信息列表
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        for (Field field : fields2) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int id = reader.getInt();
                            String titleName = reader.getString();
                            int startTime = reader.getInt();
                            int endTime = reader.getInt();
                            String activitySummary = reader.getString();
                            String currentProgress = reader.getString();
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime +
                                    "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:" + skipIndex +
                                    "   IconName:" + iconName + "   State:" + state);

                            //构造精彩活动信息
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime,
                                    activitySummary, currentProgress, skipIndex, iconName, state);
                            //将精彩活动信息存入列表
                            mActivityAnnounceInfos.add(activityAnnounceInfo);

                        }
                        ActivityScene mActivityScene = GameContext.getActivityScene();
                        if (mActivityScene==null) {
                            GameContext.mIsSkipToVip = true;
                            mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
                            mActivityScene.setBackScene(GameContext.getEngine().getScene());
                            GameContext.setActivityScene(mActivityScene);
                            GameContext.setCurrentScene(GameContext.getActivityScene());
                            mActivityScene.setQiyuTagSelected();
                            mActivityScene.setDailyRescueSelected();
                            mActivityScene.initDailyRescueView();

                        }
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d("HomeScene", "获取活动信息失败");
                        GameContext.toast("获取活动信息失败");
                        UiTools.showLoadingView(false);
                    }
                }
            };

            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
                UiTools.showLoadingView(false);
            }



        }else{
        	GameContext.mIsSkipToVip = true;
            GameContext.getActivityScene().setBackScene(GameContext.getEngine().getScene());
        	GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setDailyRescueSelected();
            GameContext.getActivityScene().initDailyRescueView();
        }
    }

	/**
	 * 跳转到新人特权界面
	 */
	private void skipToNewPlayerPrivielgeView() {
		// With a cached scene, the back scene is GameContext.mHomeScene and the new-player
		// privilege tab is selected. Without one, the response callback builds a new scene and
		// switches with the engine's setScene directly, not GameContext.setCurrentScene.
		if (GameContext.getActivityScene() != null) {
			GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
			GameContext.setCurrentScene(GameContext.getActivityScene());

			// 进入的情况是默认选择新手特权
			GameContext.mIsSkipToVip = true;
			GameContext.getActivityScene().setQiyuTagSelected();
			GameContext.getActivityScene().setNewPlayerPrivilegeSelected();
			GameContext.getActivityScene().initNewPlayerPrivilegeView();
		} else {
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory
					.createRequest(CommandID.request_activity_info);
			mRequest.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						AndLog.d("HomeScene", "获取活动信息成功");
						/**
						 * 解析ActivityInfo
						 */
						List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
						ArrayList<Field> fields = mResponse.getFields((byte) 10);
						for (Field field : fields) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int mActivityType = reader.getInt();
							int mNormalFreeLeftTimes = reader.getInt();
							int mHeroFreeLeftTimes = reader.getInt();
							int mLengendFreeLeftTimes = reader.getInt();
							int mNormalCostLeftTimes = reader.getInt();
							int mHeroCostLeftTimes = reader.getInt();
							int mLengendCostLeftTimes = reader.getInt();
							int mTabType = reader.getInt();
							int mGroupId = reader.getInt();
							int start = reader.getInt();
							int end = reader.getInt();
							int current = reader.getInt();
							byte state = reader.getByte();
							ActivityInfo activityInfo = new ActivityInfo(
									mActivityType, mNormalFreeLeftTimes,
									mHeroFreeLeftTimes, mLengendFreeLeftTimes,
									mNormalCostLeftTimes, mHeroCostLeftTimes,
									mLengendCostLeftTimes, mTabType, mGroupId,
									start, end, current, state);
							mActivityInfos.add(activityInfo);
							AndLog.d("HomeScene",
									"Normal:" + mNormalFreeLeftTimes + "   "
											+ mNormalCostLeftTimes + "  Hero:"
											+ mHeroFreeLeftTimes + "   "
											+ mHeroCostLeftTimes + "  Lengend"
											+ mLengendFreeLeftTimes + "   "
											+ mLengendCostLeftTimes);
							AndLog.d("HomeScene", "ActivityType:"
									+ mActivityType + "TabType:" + mTabType
									+ "GroupId:" + mGroupId + "  start_time:"
									+ start + "  end_time:" + end
									+ " current:" + current + "  state:"
									+ state);
						}

						/**
						 * 解析ActivityAnnounceinfo
						 */
						List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
						ArrayList<Field> fields2 = mResponse
								.getFields((byte) 80);
						for (Field field : fields2) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int id = reader.getInt();
							String TitleName = reader.getString();
							int Start = reader.getInt();
							int End = reader.getInt();
							String ActivitySummary = reader.getString();
							String CurrentProgress = reader.getString();
							int SkipIndex = reader.getInt();
							String IconName = reader.getString();
							int State = reader.getInt();
							AndLog.d("HomeScene", "TitleName:" + TitleName
									+ "   Start:" + Start + "   End:" + End
									+ "   ActivitySummary:" + ActivitySummary
									+ "   CurrentProgress:" + CurrentProgress
									+ "SkipIndex:" + SkipIndex
									+ "   IconName:" + IconName + "   State:"
									+ State);
							ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
									id, TitleName, Start, End, ActivitySummary,
									CurrentProgress, SkipIndex, IconName, State);

							mActivityAnnounceInfos.add(activityAnnounceInfo);
						}

						GameContext.getActivityScene();
						// 进入的情况是默认选择新手特权
						GameContext.mIsSkipToVip = true;
						// On this path a new ActivityScene is built and installed whenever the
						// response code is 0, even if one was set while the request was pending.
						ActivityScene mActivityScene = new ActivityScene(
								mActivityInfos, mActivityAnnounceInfos);
						mActivityScene.setBackScene(GameContext.getEngine()
								.getScene());
						GameContext.setActivityScene(mActivityScene);
						// The switch goes straight through the engine's setScene, bypassing
						// whatever extra work GameContext.setCurrentScene performs.
						GameContext.getEngine().setScene(GameContext.getActivityScene());
						mActivityScene.setQiyuTagSelected();
						mActivityScene.setNewPlayerPrivilegeSelected();
						mActivityScene.initNewPlayerPrivilegeView();

						UiTools.showLoadingView(false);
					} else {
						UiTools.showLoadingView(false);
						AndLog.d("HomeScene", "获取活动信息失败");
						GameContext.toast("获取活动信息失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取活动信息失败failed");
					AndLog.d("HomeScene", "获取活动信息失败failed");
					UiTools.showLoadingView(false);
				}
			};

			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		}
	}

	/**
	 * 跳转到探宝界面
	 */
	private void skipToTreasureHuntView() {
		// The cached path leaves mIsSkipToVip as it is, while the fresh path sets it to true
		// before building the scene.
		if (GameContext.getActivityScene() != null) {
			GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
			GameContext.setCurrentScene(GameContext.getActivityScene());

			GameContext.getActivityScene().setQiyuTagSelected();
			GameContext.getActivityScene().setTreasureHuntSelected();
			GameContext.getActivityScene().initTreasureHuntView();
		} else {
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory
					.createRequest(CommandID.request_activity_info);
			mRequest.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						AndLog.d("HomeScene", "获取活动信息成功");
						/**
						 * 解析ActivityInfo
						 */
						List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
						ArrayList<Field> fields = mResponse.getFields((byte) 10);
						for (Field field : fields) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int mActivityType = reader.getInt();
							int mNormalFreeLeftTimes = reader.getInt();
							int mHeroFreeLeftTimes = reader.getInt();
							int mLengendFreeLeftTimes = reader.getInt();
							int mNormalCostLeftTimes = reader.getInt();
							int mHeroCostLeftTimes = reader.getInt();
							int mLengendCostLeftTimes = reader.getInt();
							int mTabType = reader.getInt();
							int mGroupId = reader.getInt();
							int start = reader.getInt();
							int end = reader.getInt();
							int current = reader.getInt();
							byte state = reader.getByte();
							ActivityInfo activityInfo = new ActivityInfo(
									mActivityType, mNormalFreeLeftTimes,
									mHeroFreeLeftTimes, mLengendFreeLeftTimes,
									mNormalCostLeftTimes, mHeroCostLeftTimes,
									mLengendCostLeftTimes, mTabType, mGroupId,
									start, end, current, state);
							mActivityInfos.add(activityInfo);
							AndLog.d("HomeScene",
									"Normal:" + mNormalFreeLeftTimes + "   "
											+ mNormalCostLeftTimes + "  Hero:"
											+ mHeroFreeLeftTimes + "   "
											+ mHeroCostLeftTimes + "  Lengend"
											+ mLengendFreeLeftTimes + "   "
											+ mLengendCostLeftTimes);
							AndLog.d("HomeScene", "ActivityType:"
									+ mActivityType + "TabType:" + mTabType
									+ "GroupId:" + mGroupId + "  start_time:"
									+ start + "  end_time:" + end
									+ " current:" + current + "  state:"
									+ state);
						}

						/**
						 * 解析ActivityAnnounceinfo
						 */
						List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
						ArrayList<Field> fields2 = mResponse
								.getFields((byte) 80);
						for (Field field : fields2) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int id = reader.getInt();
							String TitleName = reader.getString();
							int Start = reader.getInt();
							int End = reader.getInt();
							String ActivitySummary = reader.getString();
							String CurrentProgress = reader.getString();
							int SkipIndex = reader.getInt();
							String IconName = reader.getString();
							int State = reader.getInt();
							AndLog.d("HomeScene", "TitleName:" + TitleName
									+ "   Start:" + Start + "   End:" + End
									+ "   ActivitySummary:" + ActivitySummary
									+ "   CurrentProgress:" + CurrentProgress
									+ "SkipIndex:" + SkipIndex + "   IconName:"
									+ IconName + "   State:" + State);
							ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
									id, TitleName, Start, End, ActivitySummary,
									CurrentProgress, SkipIndex, IconName, State);

							mActivityAnnounceInfos.add(activityAnnounceInfo);
						}

						GameContext.getActivityScene();
						// The flag is set before the new scene is constructed, as in the other
						// fresh-build paths.
						GameContext.mIsSkipToVip = true;
						ActivityScene mActivityScene = new ActivityScene(
								mActivityInfos, mActivityAnnounceInfos);
						mActivityScene.setBackScene(GameContext.getEngine()
								.getScene());
						GameContext.setActivityScene(mActivityScene);
						GameContext.getEngine().setScene(
								GameContext.getActivityScene());
						mActivityScene.setQiyuTagSelected();
						mActivityScene.setTreasureHuntSelected();
						mActivityScene.initTreasureHuntView();

						UiTools.showLoadingView(false);
					} else {
						UiTools.showLoadingView(false);
						AndLog.d("HomeScene", "获取活动信息失败");
						GameContext.toast("获取活动信息失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取活动信息失败failed");
					AndLog.d("HomeScene", "获取活动信息失败failed");
					UiTools.showLoadingView(false);
				}
			};

			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		}
	}

	/**
	 * 跳转到公告界面
	 */
	private void skipToAnnounceView() {
		// The cached path selects the default tag and asks the activity scene to request
		// announcement info again. The fresh path below switches to the new scene without
		// selecting any tab.
		if (GameContext.getActivityScene() != null) {
			GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
			GameContext.setCurrentScene(GameContext.getActivityScene());
			// 设置为默认的格式
			GameContext.getActivityScene().setDefaultTag();
			// The cached scene fetches fresh announcement info itself, so this method sends no
			// request of its own on this path.
			GameContext.getActivityScene().requestActivityAnnounceInfo();
		} else {
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory
					.createRequest(CommandID.request_activity_info);
			mRequest.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						AndLog.d("HomeScene", "获取活动信息成功");
						/**
						 * 解析ActivityInfo
						 */
						List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
						ArrayList<Field> fields = mResponse.getFields((byte) 10);
						for (Field field : fields) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int mActivityType = reader.getInt();
							int mNormalFreeLeftTimes = reader.getInt();
							int mHeroFreeLeftTimes = reader.getInt();
							int mLengendFreeLeftTimes = reader.getInt();
							int mNormalCostLeftTimes = reader.getInt();
							int mHeroCostLeftTimes = reader.getInt();
							int mLengendCostLeftTimes = reader.getInt();
							int mTabType = reader.getInt();
							int mGroupId = reader.getInt();
							int start = reader.getInt();
							int end = reader.getInt();
							int current = reader.getInt();
							byte state = reader.getByte();
							ActivityInfo activityInfo = new ActivityInfo(
									mActivityType, mNormalFreeLeftTimes,
									mHeroFreeLeftTimes, mLengendFreeLeftTimes,
									mNormalCostLeftTimes, mHeroCostLeftTimes,
									mLengendCostLeftTimes, mTabType, mGroupId,
									start, end, current, state);
							mActivityInfos.add(activityInfo);
							AndLog.d("HomeScene",
									"Normal:" + mNormalFreeLeftTimes + "   "
											+ mNormalCostLeftTimes + "  Hero:"
											+ mHeroFreeLeftTimes + "   "
											+ mHeroCostLeftTimes + "  Lengend"
											+ mLengendFreeLeftTimes + "   "
											+ mLengendCostLeftTimes);
							AndLog.d("HomeScene", "ActivityType:"
									+ mActivityType + "TabType:" + mTabType
									+ "GroupId:" + mGroupId + "  start_time:"
									+ start + "  end_time:" + end
									+ " current:" + current + "  state:"
									+ state);
						}

						/**
						 * 解析ActivityAnnounceinfo
						 */
						List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
						ArrayList<Field> fields2 = mResponse
								.getFields((byte) 80);
						for (Field field : fields2) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int id = reader.getInt();
							String TitleName = reader.getString();
							int Start = reader.getInt();
							int End = reader.getInt();
							String ActivitySummary = reader.getString();
							String CurrentProgress = reader.getString();
							// DetailContent is a local empty string used only in the log line. It
							// is not read from the stream, so the reading order matches the other
							// parsers.
							String DetailContent = "";
							int SkipIndex = reader.getInt();
							String IconName = reader.getString();
							int State = reader.getInt();
							AndLog.d("HomeScene", "Id:" + id + "   TitleName:"
									+ TitleName + "   Start:" + Start
									+ "   End:" + End + "   ActivitySummary:"
									+ ActivitySummary + "   CurrentProgress:"
									+ CurrentProgress + "DetailContent:"
									+ DetailContent + "SkipIndex:" + SkipIndex
									+ "   IconName:" + IconName + "   State:"
									+ State);
							ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
									id, TitleName, Start, End, ActivitySummary,
									CurrentProgress, SkipIndex, IconName, State);

							mActivityAnnounceInfos.add(activityAnnounceInfo);
						}

						GameContext.getActivityScene();
						// On success the new scene becomes current and is stored in GameContext
						// with the home scene as its back scene.
						ActivityScene mActivityScene = new ActivityScene(
								mActivityInfos, mActivityAnnounceInfos);
						mActivityScene.setBackScene(GameContext.mHomeScene);
						GameContext.setActivityScene(mActivityScene);
						GameContext.setCurrentScene(mActivityScene);
					} else {
						UiTools.showLoadingView(false);
						AndLog.d("HomeScene", "获取活动信息失败");
						GameContext.toast("获取活动信息失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取活动信息失败failed");
					AndLog.d("HomeScene", "获取活动信息失败failed");
					UiTools.showLoadingView(false);
				}
			};

			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		}
	}
	
	/**
	 * 刷新vip等级
	 */
	private void refreshVipNumber(int vipNum) {
		// The VIP sprite and number are created and attached on the first call only; later calls
		// just set the number. For example, the number sits at x = 7 + sprite width - 8 and y = 88
		// + 4 = 92, and both are scaled to 0.8 about their centres.
		if (mVipSprite == null) {
			mVipSprite = new Sprite(
					0,
					0,
					GameContext
							.getResourceFacade()
							.getTextureRegion("VIP_2.png"));
			mVipSprite.setPosition(7, 88);
			mVipSprite.setScale(0.8f);
			mVipSprite.setScaleCenter(mVipSprite.getWidth() / 2,
					mVipSprite.getHeight() / 2);
			// The number is built with the g_ prefix for ColorfulNumber.
			mVipNumber = new ColorfulNumber("g_");
			mVipNumber.setPosition(mVipSprite.getX() + mVipSprite.getWidth()
					- 8, mVipSprite.getY() + 4);
			mVipNumber.setScale(0.8f);
			mVipNumber.setScaleCenter(mVipNumber.getWidth() / 2,
					mVipNumber.getHeight() / 2);
			// Both are attached exactly once, because this block runs only while mVipSprite is
			// null.
			this.attachChild(mVipNumber);
			this.attachChild(mVipSprite);
		}
		mVipNumber.setNumber(vipNum);
	}

    // 首冲好礼：打开活动界面并选中首冲页，活动界面尚未创建时先向服务器请求活动信息
    protected void doFirstChargeBtnClick() {
        // Both a live connection and GameContext.isCanGetPrice are required. If either is false,
        // only the network connection dialog is shown.
        if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice) {
            if (GameContext.getActivityScene() == null) {
                UiTools.showLoadingView(true);
                Request mRequest = RequestFactory
                        .createRequest(CommandID.request_activity_info);
                mRequest.Callback = new Request.Callback() {
                    @Override
                    public void onSendFailed(Transaction transaction) {
                        GameContext.toast("获取活动信息失败failed");
                        AndLog.d("HomeScene", "获取活动信息失败failed");
                        UiTools.showLoadingView(false);
                    }

                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        Response mResponse = transaction.getResponse();
                        if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                            AndLog.d("HomeScene", "获取活动信息成功");
                            List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                            ArrayList<Field> fields = mResponse
                                    .getFields((byte) 10);
                            for (Field field : fields) {
                                ByteStreamReader reader = new ByteStreamReader(
                                        field.getValue());
                                int mActivityType = reader.getInt();
                                int mNormalFreeLeftTimes = reader.getInt();
                                int mHeroFreeLeftTimes = reader.getInt();
                                int mLengendFreeLeftTimes = reader.getInt();
                                int mNormalCostLeftTimes = reader.getInt();
                                int mHeroCostLeftTimes = reader.getInt();
                                int mLengendCostLeftTimes = reader.getInt();
                                int mTabType = reader.getInt();
                                int mGroupId = reader.getInt();
                                int start = reader.getInt();
                                int end = reader.getInt();
                                int current = reader.getInt();
                                byte state = reader.getByte();

                                ActivityInfo mActivityInfo = new ActivityInfo(
                                        mActivityType, mNormalFreeLeftTimes,
                                        mHeroFreeLeftTimes,
                                        mLengendFreeLeftTimes,
                                        mNormalCostLeftTimes,
                                        mHeroCostLeftTimes,
                                        mLengendCostLeftTimes, mTabType,
                                        mGroupId, start, end, current, state);
                                mActivityInfos.add(mActivityInfo);
                                AndLog.d(
                                        "HomeScene",
                                        "Normal:"
                                                + mNormalFreeLeftTimes
                                                + "   "
                                                + mNormalCostLeftTimes
                                                + "  Hero:"
                                                + mHeroFreeLeftTimes
                                                + "   "
                                                + mHeroCostLeftTimes
                                                + "  Lengend"
                                                + mLengendFreeLeftTimes
                                                + "   " + mLengendCostLeftTimes);
                                AndLog.d("HomeScene", "ActivityType:"
                                        + mActivityType + "TabType:" + mTabType
                                        + "GroupId:" + mGroupId
                                        + "  start_time:" + start
                                        + "  end_time:" + end + " current:"
                                        + current + "  state:" + state);

                            }
                            List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                            ArrayList<Field> fields2 = mResponse
                                    .getFields((byte) 80);
                            for (Field field : fields2) {
                                ByteStreamReader reader = new ByteStreamReader(
                                        field.getValue());
                                int id = reader.getInt();
                                String titleName = reader.getString();
                                int startTime = reader.getInt();
                                int endTime = reader.getInt();
                                String activitySummary = reader.getString();
                                String currentProgress = reader.getString();
                                int skipIndex = reader.getInt();
                                String iconName = reader.getString();
                                int state = reader.getInt();

                                AndLog.d("HomeScene", "TitleName:" + titleName
                                        + "   Start:" + startTime + "   End:"
                                        + endTime + "   ActivitySummary:"
                                        + activitySummary
                                        + "   CurrentProgress:"
                                        + currentProgress + "SkipIndex:"
                                        + skipIndex + "   IconName:" + iconName
                                        + "   State:" + state);

                                ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(
                                        id, titleName, startTime, endTime,
                                        activitySummary, currentProgress,
                                        skipIndex, iconName, state);
                                mActivityAnnounceInfos
                                        .add(mActivityAnnounceInfo);
                            }
                            ActivityScene mActivityScene = GameContext
                                    .getActivityScene();
                            // The new scene is built only if none was set while the request was
                            // pending; otherwise the parsed lists are dropped.
                            if (mActivityScene == null) {
                                mActivityScene = new ActivityScene(
                                        mActivityInfos, mActivityAnnounceInfos);
                                mActivityScene.setBackScene(GameContext.mHomeScene);
                                GameContext.setActivityScene(mActivityScene);
                                GameContext.setCurrentScene(mActivityScene);
                                GameContext.mIsSkipToVip = true;
                                mActivityScene.setQiyuTagSelected();
                                mActivityScene.setFirstChargeSelected();
                                mActivityScene.initFirstChargeView();
                            }
                            UiTools.showLoadingView(false);
                            // The success path hides the loading view and returns. The error path
                            // falls through to the hide after the else.
                            return;
                        } else {
                            AndLog.d("HomeScene", "获取活动信息失败");
                            GameContext.toast("获取活动信息失败");
                        }
                        UiTools.showLoadingView(false);
                    }
                };
                try {
                    GameContext.getClient().sendRequest(mRequest);
                } catch (LRSGClient.NotConnectedException e) {
                    e.printStackTrace();
                    GameContext.toast("网络连接失败");
                    UiTools.showLoadingView(false);
                }
            } else {
                // The cached path clears isLoadDailySalary before selecting the first-charge tab.
                // The fresh path leaves the flag as it is and sets mIsSkipToVip instead.
                GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
                GameContext.setCurrentScene((GameContext
                        .getActivityScene()));
                GameContext.isLoadDailySalary = false;
                GameContext.getActivityScene().setQiyuTagSelected();
                GameContext.getActivityScene().setFirstChargeSelected();
                GameContext.getActivityScene().initFirstChargeView();
            }
        } else {
            GameContext.showNetWorkConnectionDialog();
        }
    }

    // 刷新兵器谱排名，背景按排名区间选择，文字和数字的位置随背景尺寸动态计算
    public void refreshArmoryRank() {
        // The rank comes from GameContext; values below 1 mean the player is not on the list.
        int armoryRank = GameContext.getArmoryRank();
        String bgNameString = "pb_mb.png";
        int tempIndex = 6;
        // Tier table: rank below 1 is tier 6 (unranked), rank 1 is 0, ranks 2 to 10 are 1, 11 to
        // 20 are 2, 21 to 50 are 3, 51 to 100 are 4, and anything above 100 is 5. A rank of 37,
        // for example, gives tier 3 with pb_tb.png.
        if (armoryRank < 1) {
            // 未上兵器谱
            tempIndex = 6;
            bgNameString = "pb_mb.png";
        } else if (armoryRank == 1) {
            tempIndex = 0;
            bgNameString = "pb_jb.png";
        } else if (armoryRank <= 10) {
            tempIndex = 1;
            bgNameString = "pb_yb.png";
        } else if (armoryRank <= 20) {
            tempIndex = 2;
            bgNameString = "pb_ttb.png";
        } else if (armoryRank <= 50) {
            tempIndex = 3;
            bgNameString = "pb_tb.png";
        } else if (armoryRank <= 100) {
            tempIndex = 4;
            bgNameString = "pb_sb.png";
        } else {
            tempIndex = 5;
            bgNameString = "pb_mb.png";
        }
        // Whichever ranked background is attached is detached, so only the new tier's background
        // shows. Slot 6 is never attached and so is not checked.
        for (int i = 0; i < 6; i++) {
            if (mArmoryRankBgs[i] != null && mArmoryRankBgs[i].hasParent()) {
                mArmoryRankBgs[i].detachSelf();
            }
        }
        // The background for the tier is created on first use and kept in its slot, so switching
        // back to a tier reuses the same sprite.
        if (mArmoryRankBgs[tempIndex] == null) {

            mArmoryRankBgs[tempIndex] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion(bgNameString));
        }
        // The three text sprites and the number are created together, so a non-null [0] means all
        // four exist. They are detached here so they can be re-parented under the new tier's
        // background.
        if (mArmoryRankTextSprites[0] != null) {
            for (int j = 0; j < 3; j++) {
                if (mArmoryRankTextSprites[j].hasParent()) {
                    mArmoryRankTextSprites[j].detachSelf();
                }
            }
            if (mArmoryRankNumber.hasParent()) {
                mArmoryRankNumber.detachSelf();
            }
        } else {
            // These four are created only once and then reused across refreshes.
            mArmoryRankTextSprites[0] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_txd.png"));
            mArmoryRankTextSprites[1] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_m.png"));
            mArmoryRankTextSprites[2] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_zb.png"));
            mArmoryRankNumber = new ColorfulNumber("new_");
            mArmoryRankNumber.setIsVertical(true);
        }
        // For an unranked player only text [2] is shown, centred on (35,268) and attached directly
        // to the rank container; no background or number is attached.
        if (tempIndex == 6) {
            // 未上兵器谱
            mArmoryRankTextSprites[2].setPosition(35
                    - mArmoryRankTextSprites[2].getWidth() / 2, 268
                    - mArmoryRankTextSprites[2].getHeight() / 2);
            mArmoryRankBgContainer.attachChild(mArmoryRankTextSprites[2]);
        } else {
            mArmoryRankNumber.setNumber(armoryRank);
            // The background is centred on (35,268). A 60x200 image, for example, lands at
            // (5,168).
            mArmoryRankBgs[tempIndex].setPosition(35
                    - mArmoryRankBgs[tempIndex].getWidth() / 2, 268
                    - mArmoryRankBgs[tempIndex].getHeight() / 2);
            // startY and height give, per tier, the vertical band inside that background in which
            // the text and number stack is centred. The defaults match tier 0.
            int startY = 44;
            int height = 230;
            switch (tempIndex) {
                case 0:
                    startY = 44;
                    height = 230;
                    break;
                case 1:
                    startY = 35;
                    height = 237;
                    break;
                case 2:
                    startY = 43;
                    height = 236;
                    break;
                case 3:
                    startY = 40;
                    height = 236;
                    break;
                case 4:
                    startY = 0;
                    height = 241;
                    break;
                case 5:
                    startY = 0;
                    height = 262;
                    break;
            }
            // The stack runs top to bottom: text [0], number, text [1]. Its top is startY +
            // height/2 - (h0 + h1 + hN)/2. For tier 0 with heights 20, 20 and 60, the top is 44 +
            // 115 - 50 = 109, the number starts at 129 and text [1] at 189. Each piece is centred
            // horizontally on the background.
            mArmoryRankTextSprites[0].setPosition(
                    mArmoryRankBgs[tempIndex].getWidth() / 2
                            - mArmoryRankTextSprites[0].getWidth() / 2, startY
                            + height
                            / 2
                            - mArmoryRankTextSprites[0].getHeight() / 2
                            - mArmoryRankTextSprites[1].getHeight() / 2
                            - mArmoryRankNumber.getHeight() / 2);
            // The vertical number is placed directly below text [0], and text [1] directly below
            // the number, so their positions depend on the one set before them.
            mArmoryRankNumber.setPosition(
                    mArmoryRankBgs[tempIndex].getWidth() / 2
                            - mArmoryRankNumber.getWidth() / 2,
                    mArmoryRankTextSprites[0].getY()
                            + mArmoryRankTextSprites[0].getHeight());
            mArmoryRankTextSprites[1].setPosition(
                    mArmoryRankBgs[tempIndex].getWidth() / 2
                            - mArmoryRankTextSprites[1].getWidth() / 2,
                    mArmoryRankNumber.getY() + mArmoryRankNumber.getHeight());
            // All three pieces are children of the tier background, so they move with it. The
            // background itself is attached to the rank container last.
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankTextSprites[0]);
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankTextSprites[1]);
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankNumber);
            mArmoryRankBgContainer.attachChild(mArmoryRankBgs[tempIndex]);
        }
    }

    // 创建奇遇气泡，点击后跳到活动界面的签到页
    private void createActivityBubble() {
        // bgAdjust nudges the flag off-centre on the background: half of it (5) to the right and
        // the full 10 upward.
        float bgAdjust = 10;
        mRobBackground = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("rob.png")) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                    float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // On release, removal of both sprites and the touch area is posted to the engine's
                // update thread, so the scene graph is changed there rather than inside touch
                // handling. Navigation starts at once. Returning true claims every action on the
                // bubble, including down and move.
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    GameContext.getEngine().runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            HomeScene.this.detachChild(mRobBackground);
                            HomeScene.this.detachChild(mRobFlag);
                            // Clearing the flag's modifiers stops the self-restarting pulse from
                            // getRobSequenceModifer.
                            mRobFlag.clearEntityModifiers();
                            HomeScene.this.unregisterTouchArea(mRobBackground);
                        }
                    });

                    // The bubble opens the daily login tab of the activity scene, fetching
                    // activity info first if no scene is cached.
                    skipToDailyLoginView();
                }
                return true;
            }
        };
        mRobFlag = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("tb076.png"));

        mRobBackground.setPosition(200, 70);

        // The flag is centred on the background, then shifted by bgAdjust. With a 100x80
        // background at (200,70) and a 40x40 flag, it lands at (200 + 30 + 5, 70 + 20 - 10) =
        // (235,80).
        mRobFlag.setPosition(
                mRobBackground.getX() + (mRobBackground.getWidth() - mRobFlag.getWidth()) / 2 + bgAdjust / 2,
                mRobBackground.getY() + (mRobBackground.getHeight() - mRobFlag.getHeight()) / 2 - bgAdjust);

        // Both sprites grow from scale 0 to 1 in 0.3 s. When the flag's grow-in finishes, its
        // listener starts the endless pulse.
        mRobBackground.registerEntityModifier(getRobScaleModifer(null));
        mRobFlag.registerEntityModifier(getRobScaleModifer(new ModifierListener() {

            @Override
            public void modifierFinished() {
                mRobFlag.registerEntityModifier(getRobSequenceModifer(mRobFlag));
            }
        }));

        // Only the background is a touch area; taps on the flag land on the background beneath it.
        registerTouchArea(mRobBackground);

        this.attachChild(mRobBackground);
        this.attachChild(mRobFlag);
    }

    // 点击了奇遇的ICon，跳到活动界面，默认加载签到界面
    private void skipToDailyLoginView() {
        // The cached path resets isLoadDailySalary, sets the back scene to the home scene and
        // selects the qiyu tag, the daily login entry and its view.
        if (GameContext.getActivityScene() != null) {
            GameContext.isLoadDailySalary = false;
            GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
            GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setDailyLoginSelected();
            GameContext.getActivityScene().initDailyLoginView();
            return;
        } else {
            // Without a cached scene, activity info is requested and the scene is built in the
            // callback.
            UiTools.showLoadingView(true);
            Request mRequest = RequestFactory
                    .createRequest(CommandID.request_activity_info);
            mRequest.Callback = new Request.Callback() {
                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        ArrayList<Field> fields = mResponse
                                .getFields((byte) 10);
                        for (Field field : fields) {
                            ByteStreamReader reader = new ByteStreamReader(
                                    field.getValue());
                            int mActivityType = reader.getInt();
                            int mNormalFreeLeftTimes = reader.getInt();
                            int mHeroFreeLeftTimes = reader.getInt();
                            int mLengendFreeLeftTimes = reader.getInt();
                            int mNormalCostLeftTimes = reader.getInt();
                            int mHeroCostLeftTimes = reader.getInt();
                            int mLengendCostLeftTimes = reader.getInt();
                            int mTabType = reader.getInt();
                            int mGroupId = reader.getInt();
                            int start = reader.getInt();
                            int end = reader.getInt();
                            int current = reader.getInt();
                            byte state = reader.getByte();

                            ActivityInfo mActivityInfo = new ActivityInfo(
                                    mActivityType, mNormalFreeLeftTimes,
                                    mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes,
                                    mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            mActivityInfos.add(mActivityInfo);
                            AndLog.d(
                                    "HomeScene",
                                    "Normal:"
                                            + mNormalFreeLeftTimes
                                            + "   "
                                            + mNormalCostLeftTimes
                                            + "  Hero:"
                                            + mHeroFreeLeftTimes
                                            + "   "
                                            + mHeroCostLeftTimes
                                            + "  Lengend"
                                            + mLengendFreeLeftTimes
                                            + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:"
                                    + mActivityType + "TabType:" + mTabType
                                    + "GroupId:" + mGroupId + "  start_time:"
                                    + start + "  end_time:" + end + " current:"
                                    + current + "  state:" + state);

                        }
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        ArrayList<Field> fields2 = mResponse
                                .getFields((byte) 80);
                        for (Field field : fields2) {
                            ByteStreamReader reader = new ByteStreamReader(
                                    field.getValue());
                            int id = reader.getInt();
                            String titleName = reader.getString();
                            int startTime = reader.getInt();
                            int endTime = reader.getInt();
                            String activitySummary = reader.getString();
                            String currentProgress = reader.getString();
                            String detailContent = "";
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "Id:" + id + "   TitleName:"
                                    + titleName + "   Start:" + startTime
                                    + "   End:" + endTime
                                    + "   ActivitySummary:" + activitySummary
                                    + "   CurrentProgress:" + currentProgress
                                    + "DetailContent:" + detailContent
                                    + "SkipIndex:" + skipIndex + "   IconName:"
                                    + iconName + "   State:" + state);

                            ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(
                                    id, titleName, startTime, endTime,
                                    activitySummary, currentProgress,
                                    skipIndex, iconName, state);
                            mActivityAnnounceInfos.add(mActivityAnnounceInfo);
                        }
                        ActivityScene mActivityScene = GameContext
                                .getActivityScene();

                        GameContext.isLoadDailySalary = false;

                        // On this path a new ActivityScene is built and installed whenever the
                        // response code is 0, replacing any scene set while the request was
                        // pending.
                        mActivityScene = new ActivityScene(mActivityInfos,
                                mActivityAnnounceInfos);
                        mActivityScene.setBackScene(GameContext.mHomeScene);
                        GameContext.setActivityScene(mActivityScene);
                        GameContext.setCurrentScene(mActivityScene);

                        GameContext.getActivityScene().setQiyuTagSelected();
                        GameContext.getActivityScene().setDailyLoginSelected();
                        GameContext.getActivityScene().initDailyLoginView();

                        return;
                    }
                    UiTools.showLoadingView(false);
                    AndLog.d("HomeScene", "获取活动信息失败");
                    GameContext.toast("获取活动信息失败");
                }
            };
            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
                UiTools.showLoadingView(false);
            }
        }
    }
	
	// Pulses the sprite up and back down, then restarts itself when finished.
	private SequenceEntityModifier getRobSequenceModifer(final Sprite sprite) {
		// One cycle takes 0.8 s: 0.5 s growing to 1.2, then 0.3 s back to 1. The second step's
		// listener registers a fresh sequence, so the pulse repeats until clearEntityModifiers
		// removes it, as the bubble removal code does.
		return new SequenceEntityModifier(new ScaleModifier(0.5f, 1f, 1.2f),
				new ScaleModifier(0.3f, 1.2f, 1f, new ModifierListener(){

					@Override
					public void modifierFinished() {
						sprite.registerEntityModifier(getRobSequenceModifer(sprite));
					}}
				));
	}
	
	private ScaleModifier getRobScaleModifer(ModifierListener listener){
		// This modifier grows the sprite from scale 0 to 1 over 0.3 s. The listener may be null,
		// as it is for the bubble background.
		ScaleModifier scaleModifier = new ScaleModifier(0.3f, 0, 1, listener);
        return scaleModifier;
	}
	
	/**
	 * This builds the activity popout button and routes each of its entries to the matching skip
	 * method. onSceneTouchEvent also forwards touches to it while it is open.
	 */
	private void initActivityBtn() {
		mActivityBtn = new ActivityOpenUpButton();
		mActivityBtn.setListener(new ActivityOpenUpButton.ActivityOpenupButtonListener() {

			@Override
			public void onVipClicked() {
				skipToAccumulateView();
			}

			@Override
			public void onSalaryClicked() {
				skipToDailySalaryView();
			}

			@Override
			public void onRescueClicked() {
				SkipToDailyRescueView();
			}

			@Override
			public void onLoginClicked() {
				skipToDailyLoginView();
			}

			@Override
			public void onAnnounceClicked() {
				skipToAnnounceView();
			}
			
			@Override
			public void onTreasureClicked() {
				skipToTreasureHuntView();
			}
			
			@Override
			public void onPrivilegeClicked() {
				skipToNewPlayerPrivielgeView();
			}
			
			@Override
			public void onGoldAllianceClicked() {
				skipToGoldAlliance();
			}
		});
		// The popout sits at the top-right (718,0). It is registered as a touch area before it is
		// attached.
		mActivityBtn.setPosition(718, 0);
		registerTouchArea(mActivityBtn);
		attachChild(mActivityBtn);
	}
	
	/**
	 * This exposes the popout so other code can read or change its open state.
	 */
	public ActivityOpenUpButton getActivityOpenUpButton() {
		return mActivityBtn;
	}
	
	/**
	 * The gold alliance shortcut needs a live connection before anything else; without one only
	 * the network dialog is shown.
	 */
	private void skipToGoldAlliance() {
		if (!GameContext.getClient().isConnected()) {
			GameContext.showNetWorkConnectionDialog();
		}
		else{
			if (GameContext.getActivityScene() == null) {
				UiTools.showLoadingView(true);
				Request mRequest = RequestFactory
						.createRequest(CommandID.request_activity_info);
				mRequest.Callback = new Request.Callback() {

					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("获取活动信息失败failed");
						AndLog.d("HomeScene", "获取活动信息失败failed");
						UiTools.showLoadingView(false);
					}

					@Override
					public void onResponseReceived(Transaction transaction) {
						Response mResponse = transaction.getResponse();
						if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
							AndLog.d("HomeScene", "获取活动信息成功");
							List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
							ArrayList<Field> fields = mResponse.getFields((byte)10);
							for (Field field : fields) {
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								int mActivityType = reader.getInt();
								int mNormalFreeLeftTimes = reader.getInt();
								int mHeroFreeLeftTimes = reader.getInt();
								int mLengendFreeLeftTimes = reader.getInt();
								int mNormalCostLeftTimes = reader.getInt();
								int mHeroCostLeftTimes = reader.getInt();
								int mLengendCostLeftTimes = reader.getInt();
								int mTabType = reader.getInt();
								int mGroupId = reader.getInt();
								int start = reader.getInt();
								int end = reader.getInt();
								int current = reader.getInt();
								byte state = reader.getByte();
								
								ActivityInfo activityInfo = new ActivityInfo(
										mActivityType, mNormalFreeLeftTimes,
										mHeroFreeLeftTimes, mLengendFreeLeftTimes,
										mNormalCostLeftTimes, mHeroCostLeftTimes,
										mLengendCostLeftTimes, mTabType, mGroupId,
										start, end,current,state);
								mActivityInfos.add(activityInfo);
								AndLog.d("HomeScene", "Normal:"
										+ mNormalFreeLeftTimes + "   "
										+ mNormalCostLeftTimes + "  Hero:"
										+ mHeroFreeLeftTimes + "   "
										+ mHeroCostLeftTimes + "  Lengend"
										+ mLengendFreeLeftTimes + "   "
										+ mLengendCostLeftTimes);
								AndLog.d("HomeScene", "ActivityType:"
										+ mActivityType + "TabType:" + mTabType
										+ "GroupId:" + mGroupId + "  start_time:"
										+ start + "  end_time:" + end
										+ " current:" + current + "  state:"
										+ state);
							}
							List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
							ArrayList<Field> fields2 = mResponse.getFields((byte)80);
							for (Field field : fields2) {
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								int id = reader.getInt();
								String titleName = reader.getString();
								int startTime = reader.getInt();
								int endTime = reader.getInt();
								String activitySummary = reader.getString();
								String currentProgress = reader.getString();
								int skipIndex = reader.getInt();
								String iconName = reader.getString();
								int state = reader.getInt();
								AndLog.d("HomeScene", "TitleName:"+titleName+"   Start:"
										+ startTime + "   End:" + endTime
										+ "   ActivitySummary:"
										+ activitySummary
										+ "   CurrentProgress:"
										+ currentProgress + "SkipIndex:"
										+ skipIndex + "   IconName:"
										+ iconName + "   State:" + state);
								ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime, activitySummary, currentProgress, skipIndex, iconName, state);
								mActivityAnnounceInfos.add(mActivityAnnounceInfo);
							}
							// As in the other shortcuts, the parsed data is used only if no scene
							// was set while the request was pending.
							ActivityScene mActivityScene = GameContext.getActivityScene();
							if (null == mActivityScene) {
								mActivityScene = new ActivityScene(
										mActivityInfos, mActivityAnnounceInfos);
								mActivityScene.setBackScene(GameContext.mHomeScene);
								GameContext.setActivityScene(mActivityScene);
								GameContext.setCurrentScene(mActivityScene);
								GameContext.mIsSkipToVip = true;
								mActivityScene.setQiyuTagSelected();
								mActivityScene.setGoldAllianceSelected();
								mActivityScene.initGoldAllianceView();
							}
							UiTools.showLoadingView(false);
						} else {
							AndLog.d("HomeScene", "获取活动信息失败");
							GameContext.toast("获取活动信息失败");
							UiTools.showLoadingView(false);
						}
					}
				};

				try {
					GameContext.getClient().sendRequest(mRequest);
				} catch (LRSGClient.NotConnectedException e) {
					e.printStackTrace();
					GameContext.toast("网络连接失败");
					UiTools.showLoadingView(false);
				}
			}
			else {
				// The cached path clears isLoadDailySalary, sets mIsSkipToVip and then selects the
				// gold alliance tab.
				GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
				GameContext.setCurrentScene(GameContext.getActivityScene());
				GameContext.isLoadDailySalary = false;
				GameContext.mIsSkipToVip = true;
				GameContext.getActivityScene().setQiyuTagSelected();
				GameContext.getActivityScene().setGoldAllianceSelected();
				GameContext.getActivityScene().initGoldAllianceView();
			}
		}
	}
	/**
	 * This builds a first-charge button at (355,394) that follows the same fetch-or-reuse flow as
	 * doFirstChargeBtnClick. It is gated only on the connection, not on isCanGetPrice.
	 */
	private void initFirstChargeBtn(){
		Sprite mRCBgSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("tb015.png"));
			Sprite mRCContentSprite = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion("hd_first.png"));
			mFirstChargeBtn = new AnimButton(mRCBgSprite.getWidth(),mRCBgSprite.getHeight()) {
				@Override
				protected void onClick(AndButton3 button) {
					
					// Without a connection the tap only shows the network dialog.
					if (!GameContext.getClient().isConnected()) {
						GameContext.showNetWorkConnectionDialog();
					}
					else{
						if (GameContext.getActivityScene() == null) {
							UiTools.showLoadingView(true);
							Request mRequest = RequestFactory
									.createRequest(CommandID.request_activity_info);
							mRequest.Callback = new Request.Callback() {

								@Override
								public void onSendFailed(Transaction transaction) {
									GameContext.toast("获取活动信息失败failed");
									AndLog.d("HomeScene", "获取活动信息失败failed");
									UiTools.showLoadingView(false);
								}

								@Override
								public void onResponseReceived(Transaction transaction) {
									Response mResponse = transaction.getResponse();
									if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
										AndLog.d("HomeScene", "获取活动信息成功");
										List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
										ArrayList<Field> fields = mResponse.getFields((byte)10);
										for (Field field : fields) {
											ByteStreamReader reader = new ByteStreamReader(field.getValue());
											int mActivityType = reader.getInt();
											int mNormalFreeLeftTimes = reader.getInt();
											int mHeroFreeLeftTimes = reader.getInt();
											int mLengendFreeLeftTimes = reader.getInt();
											int mNormalCostLeftTimes = reader.getInt();
											int mHeroCostLeftTimes = reader.getInt();
											int mLengendCostLeftTimes = reader.getInt();
											int mTabType = reader.getInt();
											int mGroupId = reader.getInt();
											int start = reader.getInt();
											int end = reader.getInt();
											int current = reader.getInt();
											byte state = reader.getByte();
											
											ActivityInfo activityInfo = new ActivityInfo(
													mActivityType, mNormalFreeLeftTimes,
													mHeroFreeLeftTimes, mLengendFreeLeftTimes,
													mNormalCostLeftTimes, mHeroCostLeftTimes,
													mLengendCostLeftTimes, mTabType, mGroupId,
													start, end,current,state);
											mActivityInfos.add(activityInfo);
											AndLog.d("HomeScene", "Normal:"
													+ mNormalFreeLeftTimes + "   "
													+ mNormalCostLeftTimes + "  Hero:"
													+ mHeroFreeLeftTimes + "   "
													+ mHeroCostLeftTimes + "  Lengend"
													+ mLengendFreeLeftTimes + "   "
													+ mLengendCostLeftTimes);
											AndLog.d("HomeScene", "ActivityType:"
													+ mActivityType + "TabType:" + mTabType
													+ "GroupId:" + mGroupId + "  start_time:"
													+ start + "  end_time:" + end
													+ " current:" + current + "  state:"
													+ state);
										}
										List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
										ArrayList<Field> fields2 = mResponse.getFields((byte)80);
										for (Field field : fields2) {
											ByteStreamReader reader = new ByteStreamReader(field.getValue());
											int id = reader.getInt();
											String titleName = reader.getString();
											int startTime = reader.getInt();
											int endTime = reader.getInt();
											String activitySummary = reader.getString();
											String currentProgress = reader.getString();
											int skipIndex = reader.getInt();
											String iconName = reader.getString();
											int state = reader.getInt();
											AndLog.d("HomeScene", "TitleName:"+titleName+"   Start:"
													+ startTime + "   End:" + endTime
													+ "   ActivitySummary:"
													+ activitySummary
													+ "   CurrentProgress:"
													+ currentProgress + "SkipIndex:"
													+ skipIndex + "   IconName:"
													+ iconName + "   State:" + state);
											ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime, activitySummary, currentProgress, skipIndex, iconName, state);
											mActivityAnnounceInfos.add(mActivityAnnounceInfo);
										}
										ActivityScene mActivityScene = GameContext.getActivityScene();
										if (null == mActivityScene) {
											mActivityScene = new ActivityScene(
													mActivityInfos, mActivityAnnounceInfos);
											mActivityScene.setBackScene(GameContext.mHomeScene);
											GameContext.setActivityScene(mActivityScene);
											GameContext.setCurrentScene(mActivityScene);
											GameContext.mIsSkipToVip = true;
											mActivityScene.setQiyuTagSelected();
											mActivityScene.setFirstChargeSelected();
											mActivityScene.initFirstChargeView();
										}
										UiTools.showLoadingView(false);
									} else {
										AndLog.d("HomeScene", "获取活动信息失败");
										GameContext.toast("获取活动信息失败");
										UiTools.showLoadingView(false);
									}
								}
							};

							try {
								GameContext.getClient().sendRequest(mRequest);
							} catch (LRSGClient.NotConnectedException e) {
								e.printStackTrace();
								GameContext.toast("网络连接失败");
								UiTools.showLoadingView(false);
							}
						}
						else {
							// The cached path clears isLoadDailySalary and sets mIsSkipToVip
							// before selecting the first-charge tab.
							GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
							GameContext.setCurrentScene(GameContext.getActivityScene());
							GameContext.isLoadDailySalary = false;
							GameContext.mIsSkipToVip = true;
							GameContext.getActivityScene().setQiyuTagSelected();
							GameContext.getActivityScene().setFirstChargeSelected();
							GameContext.getActivityScene().initFirstChargeView();
						}
					}
				}
			};
			mFirstChargeBtn.setNormalBg(mRCBgSprite);
			mFirstChargeBtn.setContent(mRCContentSprite);
		
		mFirstChargeBtn.setPosition(355, 394);
		attachChild(mFirstChargeBtn);
		registerTouchArea(mFirstChargeBtn);
		mFirstChargeBtn.setAlpha(1);
	}

	/*
	 * Home scene with a gold alliance shortcut and a rob cake shortcut. Each switches to a cached
	 * scene when one exists and builds it otherwise.
	 */
	//金盟按钮
	private void initGoldAllianceBtn(){
		Sprite mRCBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		Sprite mRCContentSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jb01.png"));
		// This button opens the gold alliance tab through the same fetch-or-reuse flow as
		// skipToGoldAlliance.
		mGoldAllianceBtn = new AnimButton(mRCBgSprite.getWidth(), mRCBgSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// The early return on a missing connection skips both the request and the cached
				// path.
				if (!GameContext.getClient().isConnected()) {
					GameContext.showNetWorkConnectionDialog();
					return;
				}
				if (GameContext.getActivityScene() == null) {
					UiTools.showLoadingView(true);
					Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
					mRequest.Callback = new Request.Callback(){
						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("获取活动信息失败failed");
							AndLog.d("HomeScene", "获取活动信息失败failed");
							UiTools.showLoadingView(false);
						}
						@Override
						public void onResponseReceived(Transaction transaction) {
							Response mResponse = transaction.getResponse();
							if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
								AndLog.d("HomeScene", "获取活动信息成功");
								List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
								ArrayList<Field> fields = mResponse.getFields((byte)10);
								for (Field field : fields) {
									ByteStreamReader reader = new ByteStreamReader(field.getValue());
									int mActivityType = reader.getInt();
									int mNormalFreeLeftTimes = reader.getInt();
									int mHeroFreeLeftTimes = reader.getInt();
									int mLengendFreeLeftTimes = reader.getInt();
									int mNormalCostLeftTimes = reader.getInt();
									int mHeroCostLeftTimes = reader.getInt();
									int mLengendCostLeftTimes = reader.getInt();
									int mTabType = reader.getInt();
									int mGroupId =  reader.getInt();
									int start = reader.getInt();
									int end = reader.getInt();
									int current = reader.getInt();
									byte state = reader.getByte();
									ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes, mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes,mTabType,mGroupId,start,end,current,state);
									mActivityInfos.add(activityInfo);
									AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
									AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:"+mTabType + "GroupId:"+mGroupId + "  start_time:"+start+"  end_time:" + end+" current:"+current + "  state:" + state);
								}
								List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
								ArrayList<Field> fields2 = mResponse.getFields((byte)80);
								for (Field field : fields2) {
									ByteStreamReader reader = new ByteStreamReader(field.getValue());
									int id = reader.getInt();
									String titleName = reader.getString();
									int start = reader.getInt();
									int end = reader.getInt();
									String ActivitySummary = reader.getString();
									String CurrentProgress = reader.getString();
									int mGoTo =  reader.getInt();
									String mIconName = reader.getString();
									int mShow = reader.getInt();
									AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + start + "   End:" + end + "   ActivitySummary:" + ActivitySummary + "   CurrentProgress:" + CurrentProgress
											+"SkipIndex:"+mGoTo+"   IconName:"+mIconName+"   State:"+mShow);
									ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id,titleName, start, end, ActivitySummary, CurrentProgress, mGoTo, mIconName, mShow);
									mActivityAnnounceInfos.add(activityAnnounceInfo);
								}
								ActivityScene mActivityScene = GameContext.getActivityScene();
								if (mActivityScene == null) {
									mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
									mActivityScene.setBackScene(GameContext.mHomeScene);
									GameContext.setActivityScene(mActivityScene);
									GameContext.setCurrentScene(mActivityScene);
                                    GameContext.mIsSkipToVip = true;
									mActivityScene.setQiyuTagSelected();
                                    mActivityScene.setGoldAllianceSelected();
                                    mActivityScene.initGoldAllianceView();
								}
								UiTools.showLoadingView(false);
							}else{
								AndLog.d("HomeScene", "获取活动信息失败");
								GameContext.toast("获取活动信息失败");
								UiTools.showLoadingView(false);
							}
						}
					};
					try {
						GameContext.getClient().sendRequest(mRequest);
					} catch (LRSGClient.NotConnectedException e) {
						e.printStackTrace();
						GameContext.toast("网络连接失败");
						UiTools.showLoadingView(false);
					}
				}else{
					GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
					GameContext.setCurrentScene(GameContext.getActivityScene());
					GameContext.isLoadDailySalary=false;
                    GameContext.mIsSkipToVip = true;
					GameContext.getActivityScene().setQiyuTagSelected();
                    GameContext.getActivityScene().setGoldAllianceSelected();
					GameContext.getActivityScene().initGoldAllianceView();
				}
			}
		};
		mGoldAllianceBtn.setNormalBg(mRCBgSprite);
		mGoldAllianceBtn.setContent(mRCContentSprite);
		mGoldAllianceBtn.setPosition(452,394);
		attachChild(mGoldAllianceBtn);
		registerTouchArea(mGoldAllianceBtn);
		mGoldAllianceBtn.setAlpha(1f);


		// The countdown view is placed at the same position as the button and attached after it,
		// so it draws over the button.
		mGoldAllianceTimeView = new GoldAllianceTimeView();
		mGoldAllianceTimeView.setPosition(452,394);
		attachChild(mGoldAllianceTimeView);

		/**
		 * 倒计时结束且没有可领取的金盟奖励时，移除金盟按钮和倒计时view
		 */
		mGoldAllianceTimeView.setTimeUpListener(new GoldAllianceTimeView.TimeCountDownCompletedListener() {
			@Override
			public void onCountDownCompleteListener() {
				// The button, its countdown and its touch area are removed only when there is no
				// claimable gold alliance reward. The hasParent check makes a repeated countdown
				// end a no-op.
				if(!GameContext.mIfHaveGoldAllianceClimable){
					if(mGoldAllianceBtn.hasParent()){
						mGoldAllianceBtn.detachSelf();
						mGoldAllianceTimeView.detachSelf();
						unregisterTouchArea(mGoldAllianceBtn);
					}

				}
			}
		});
	}

	/**
	 * The rob cake button needs a connection first, then level 14. It opens the assistant scene on
	 * tab 5, with the home scene as its back scene.
	 */
	private void initRobCakeBtn() {
		Sprite mRCContentSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb068.png"));
		mRobCakeBtn = new AnimButton(mRCContentSprite.getWidth(), mRCContentSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Checking the connection before the level means an offline player sees the
				// network dialog even when below level 14.
				if (!GameContext.getClient().isConnected()) {
					GameContext.showNetWorkConnectionDialog();
					return;
				}
				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14){
					GameContext.toast("【兑换武将】玩法14级开放");
					return;
				}
				AssistantScene assistantScene = GameContext.getAssistantScene();
				if(GameContext.getEngine().getScene().getChildScene() != null) {
					GameContext.getEngine().getScene().getChildScene().back();
				}
				// Same three cases as the other assistant buttons: build on a worker thread, wait
				// on a load in progress, or reuse the cached scene.
				if (assistantScene == null && !GameContext.mLoadingAssistant) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
							GameContext.setAssistantScene(assistantScene);
							assistantScene.setBackScene(GameContext.mHomeScene);
							assistantScene.tabClicked((byte) 5);
							UiTools.showLoadingView(false);
							GameContext.toast("loading");
							GameContext.setCurrentScene(assistantScene);
						}
					}).start();
				} else if(GameContext.mLoadingAssistant){
					// Byte.valueOf boxes the same loading code 1 used by the other assistant
					// buttons.
					UiTools.showLoadingView(true, Byte.valueOf((byte) 1));
				} else {
					// The cached path sets the back scene and re-selects tab 5 before switching.
					assistantScene.setBackScene(GameContext.mHomeScene);
					assistantScene.tabClicked((byte) 5);
					GameContext.setCurrentScene(assistantScene);
				}
			}
		};
		mRobCakeBtn.setContent(mRCContentSprite);
		mRobCakeBtn.setPosition(450, 396);
		attachChild(mRobCakeBtn);
		registerTouchArea(mRobCakeBtn);
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14){
			mRobCakeBtn.getContent().setAlpha(0.5f);
		} else {
			mRobCakeBtn.getContent().setAlpha(1.0f);
		}
	}

	//根据玩家等级设置抢饼按钮的透明度
	private void openRobCakeAndClimbTowerByLevel() {
		// Only mRobCakeBtn's content alpha is updated here. It is called from the player_upgrade
		// branch of onEvent after a level-up.
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14){
			mRobCakeBtn.getContent().setAlpha(0.5f);
		} else {
			mRobCakeBtn.getContent().setAlpha(1.0f);
		}
	}

	/**
	 * This has the same gate as doFirstChargeBtnClick: connection and isCanGetPrice. It opens the
	 * activity scene on its qiyu tag without choosing an entry.
	 */
	protected void doActivityBtnClick() {
		if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice) {
			if (GameContext.getActivityScene() == null) {
				UiTools.showLoadingView(true);
				Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
				mRequest.Callback = new Request.Callback(){
					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("获取活动信息失败failed");
						AndLog.d("HomeScene", "获取活动信息失败failed");
						UiTools.showLoadingView(false);
					}
					@Override
					public void onResponseReceived(Transaction transaction) {
						Response mResponse = transaction.getResponse();
						if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
							AndLog.d("HomeScene", "获取活动信息成功");
							List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
							ArrayList<Field> fields = mResponse.getFields((byte)10);
							for (Field field : fields) {
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								int mActivityType = reader.getInt();
								int mNormalFreeLeftTimes = reader.getInt();
								int mHeroFreeLeftTimes = reader.getInt();
								int mLengendFreeLeftTimes = reader.getInt();
								int mNormalCostLeftTimes = reader.getInt();
								int mHeroCostLeftTimes = reader.getInt();
								int mLengendCostLeftTimes = reader.getInt();
								int mTabType = reader.getInt();
								int mGroupId =  reader.getInt();
								int start = reader.getInt();
								int end = reader.getInt();
								int current = reader.getInt();
								byte state = reader.getByte();
								ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes, mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes,mTabType,mGroupId,start,end,current,state);
								mActivityInfos.add(activityInfo);
								AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
								AndLog.d("HomeScene", "activityType:" + mActivityType + "  TabType:"+mTabType + "  GroupId:"+mGroupId + "  start_time:"+start+"  end_time:" + end+" current:"+current + "  state:" + state);
							}
							List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
							ArrayList<Field> fields2 = mResponse.getFields((byte)80);
							for (Field field : fields2) {
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								int id = reader.getInt();
								String titleName = reader.getString();
								int start = reader.getInt();
								int end = reader.getInt();
								String ActivitySummary = reader.getString();
								String CurrentProgress = reader.getString();
								int mGoTo =  reader.getInt();
								String mIconName = reader.getString();
								int mShow = reader.getInt();
								AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + start + "   End:" + end + "   ActivitySummary:" + ActivitySummary + "   CurrentProgress:" + CurrentProgress
										+"SkipIndex:"+mGoTo+"   IconName:"+mIconName+"   State:"+mShow);
								ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id,titleName, start, end, ActivitySummary, CurrentProgress, mGoTo, mIconName, mShow);
								mActivityAnnounceInfos.add(activityAnnounceInfo);
							}
							// If a scene was set while the request was pending, the callback
							// switches to it instead of building another.
							ActivityScene mActivityScene = GameContext.getActivityScene();
							if (mActivityScene == null) {
								mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
								// The back scene is this HomeScene instance, while the other
								// shortcuts use GameContext.mHomeScene.
								mActivityScene.setBackScene(HomeScene.this);
								GameContext.setActivityScene(mActivityScene);
								mActivityScene.setQiyuTagSelected();
								GameContext.setCurrentScene(mActivityScene);
							}else{
								GameContext.setCurrentScene(mActivityScene);
							}
						}else{
							AndLog.d("HomeScene", "获取活动信息失败");
							GameContext.toast("获取活动信息失败");
							UiTools.showLoadingView(false);
						}
					}
				};
				try {
					GameContext.getClient().sendRequest(mRequest);
				} catch (LRSGClient.NotConnectedException e) {
					e.printStackTrace();
					GameContext.toast("网络连接失败");
					UiTools.showLoadingView(false);
				}
			}else{
				// The cached path selects the qiyu tag, switches, then asks the scene to refresh
				// its announcement info.
				GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
				GameContext.getActivityScene().setQiyuTagSelected();
				GameContext.setCurrentScene(GameContext.getActivityScene());
				GameContext.getActivityScene().requestActivityAnnounceInfo();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * This builds the expandable button holding the secondary features and returns it unattached,
	 * so the caller positions it in the scene. The listener is also kept in openupButtonListener,
	 * so the open_backpack_scene event can call onSoftTeachClicked.
	 */
	public OpenUpButton createOpenUpButton() {

		openupButtonListener = new OpenUpButton.OpenupButtonListener() {

			@Override
			public void onBuildClicked() {

				AndLog.d("HomeScene", "onBuildClicked  is clicked!");
				// Building dress-up opens at level 30 or above.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 30) { // 30级开启
					GameContext.toast("【建筑换装】玩法，30级开启");
				} else {
					// The BuildingPack is built once on a worker thread and kept in buildingPack.
					// While GameContext.mLoadingDressups is set, the loading view is shown with
					// code 3, which background_load_over later clears. An existing pack is
					// attached again and shown.
					if (buildingPack == null && !GameContext.mLoadingDressups) {

						UiTools.showLoadingView(true);
						new Thread(new Runnable() {

							@Override
							public void run() {
								buildingPack = new BuildingPack();
								// Listener [0] handles the pack's main actions and [1] its try-on
								// actions, as in getuBulidingDressUpListeners.
								BuildingPack.BulidingDressUpListener[] listener = getuBulidingDressUpListeners();
								buildingPack.setListener(listener[0]);
								buildingPack.setTryOnListener(listener[1]);
								attachChild(buildingPack);
								buildingPack.setPosition(0, 0);
								UiTools.showLoadingView(false);
								buildingPack.show();
							}

						}).start();
					} else if (GameContext.mLoadingDressups) {
						UiTools.showLoadingView(true, (byte) 3);
					} else {
						attachChild(buildingPack);
						buildingPack.show();
					}
				}
			}

			@Override
			public void onMakeupClicked() {

				AndLog.d("HomeScene", "onMakeupCliked  is clicked!");
				// Makeup opens at level 25. It uses the same DressUpScene as the dress-up button
				// but selects tab 1 instead of 0.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 25) { // 25级开启换装
					GameContext.toast(International.getString(R.string.dress_up_scene_not_opened, 25));
				} else {
					DressUpScene mDressUpScene = GameContext
							.getDressUpScene();
					if (mDressUpScene == null) {
						mDressUpScene = new DressUpScene(
								GameContext.getEngine().getScene());
						GameContext.setDressUpScene(mDressUpScene);
					}
					mDressUpScene.setBackScene(GameContext.getEngine()
							.getScene());
					// This path switches with the engine's setScene directly rather than
					// GameContext.setCurrentScene.
					GameContext.getEngine().setScene(mDressUpScene);
					mDressUpScene.tabClicked((byte) 1);
				}
			}

			@Override
			public void onSoftTeachClicked() {

				// Soft teach opens at level 22 and selects city wall tab 1, like the SST button.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) { // 22级开启
					GameContext.toast("【软妹调教】玩法22级开放");
				} else {
					CityWallScene mCityWallScene = GameContext
							.getCityWallScene();
					if (mCityWallScene == null) {
						mCityWallScene = new CityWallScene(GameContext
								.getEngine().getScene());
						GameContext.setCityWallScene(mCityWallScene);
					}
					mCityWallScene.setBackScene(GameContext.getEngine()
							.getScene());
					GameContext.setCurrentScene(GameContext.getCityWallScene());
					mCityWallScene.tabClicked((byte) 1);
				}

			}

			@Override
			public void onClimbTowerClicked() {
				// Tower climbing needs a connection and level 13. It opens the activity scene on
				// the JiDou tag with the climb tower entry selected.
				if (!GameContext.getClient().isConnected()) {
					GameContext.showNetWorkConnectionDialog();
				} else {
					if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) { // 13级开启
						GameContext.toast("【爬塔玩法】13级开放");
					} else {
						if (GameContext.getActivityScene() == null) {
							// 进入活动场景
							UiTools.showLoadingView(true);
							Request mRequest = RequestFactory
									.createRequest(CommandID.request_activity_info);
							mRequest.Callback = new Request.Callback() {

								@Override
								public void onSendFailed(Transaction transaction) {
									GameContext.toast("获取活动信息失败failed");
									AndLog.d("HomeScene", "获取活动信息失败failed");
									UiTools.showLoadingView(false);
								}

								@Override
								public void onResponseReceived(
										Transaction transaction) {
									Response mResponse = transaction
											.getResponse();
									if (mResponse.getField(
											FieldType.ResponseCode).getByte() == 0) {
										AndLog.d("HomeScene", "获取活动信息成功");

										ActivityInfo mActivityInfo;
										List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
										ArrayList<Field> fields = mResponse
												.getFields((byte) 10);
										for (Field field : fields) {
											ByteStreamReader reader = new ByteStreamReader(
													field.getValue());
											int mActivityType = reader.getInt();
											int mNormalFreeLeftTimes = reader
													.getInt();
											int mHeroFreeLeftTimes = reader
													.getInt();
											int mLengendFreeLeftTimes = reader
													.getInt();
											int mNormalCostLeftTimes = reader
													.getInt();
											int mHeroCostLeftTimes = reader
													.getInt();
											int mLengendCostLeftTimes = reader
													.getInt();
											int mTabType = reader.getInt();
											int mGroupId = reader.getInt();
											int start = reader.getInt();
											int end = reader.getInt();
											int current = reader.getInt();
											byte state = reader.getByte();

											mActivityInfo = new ActivityInfo(
													mActivityType,
													mNormalFreeLeftTimes,
													mHeroFreeLeftTimes,
													mLengendFreeLeftTimes,
													mNormalCostLeftTimes,
													mHeroCostLeftTimes,
													mLengendCostLeftTimes,
													mTabType, mGroupId, start,
													end, current, state);
											mActivityInfos.add(mActivityInfo);

											AndLog.d("HomeScene", "Normal:"
													+ mNormalFreeLeftTimes
													+ "   "
													+ mNormalCostLeftTimes
													+ "  Hero:"
													+ mHeroFreeLeftTimes
													+ "   "
													+ mHeroCostLeftTimes
													+ "  Lengend"
													+ mLengendFreeLeftTimes
													+ "   "
													+ mLengendCostLeftTimes);
											AndLog.d("HomeScene", "ActivityType:"
													+ mActivityType
													+ "TabType:" + mTabType
													+ "GroupId:" + mGroupId
													+ "  start_time:" + start
													+ "  end_time:" + end
													+ " current:" + current
													+ "  state:" + state);

										}
										ActivityAnnounceInfo mActivityAnnounceInfo;
										List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
										ArrayList<Field> fields2 = mResponse
												.getFields((byte) 80);
										for (Field field : fields2) {
											ByteStreamReader reader = new ByteStreamReader(
													field.getValue());
											int id = reader.getInt();
											String titleName = reader
													.getString();
											int startTime = reader.getInt();
											int endTime = reader.getInt();
											String activitySummary = reader
													.getString();
											String currentProgress = reader
													.getString();
											int skipIndex = reader.getInt();
											String iconName = reader.getString();
											int state = reader.getInt();

											AndLog.d("HomeScene", "Id" + id
													+ "   TitleName:"
													+ titleName + "   Start:"
													+ startTime + "   End:"
													+ endTime
													+ "   ActivitySummary:"
													+ activitySummary
													+ "   CurrentProgress:"
													+ currentProgress
													+ "SkipIndex:" + skipIndex
													+ "   IconName:" + iconName
													+ "   State:" + state);
											mActivityAnnounceInfo = new ActivityAnnounceInfo(
													id, titleName, startTime,
													endTime, activitySummary,
													currentProgress, skipIndex,
													iconName, state);

											mActivityAnnounceInfos
													.add(mActivityAnnounceInfo);
										}
										ActivityScene mActivityScene = GameContext
												.getActivityScene();
										if (mActivityScene == null) {
											mActivityScene = new ActivityScene(
													mActivityInfos,
													mActivityAnnounceInfos);
											mActivityScene
													.setBackScene(GameContext.mHomeScene);
											GameContext
													.setActivityScene(mActivityScene);
											GameContext
													.setCurrentScene(GameContext
															.getActivityScene());
											// The JiDou tag is selected before the climb tower
											// entry, and both after the scene is current.
											mActivityScene
													.setJiDouTagSelected();
											mActivityScene
													.setClimbTowerSelected();

										}
										UiTools.showLoadingView(false);
									} else {
										AndLog.d("HomeScene", "获取活动信息失败");
										GameContext.toast("获取活动信息失败");
										UiTools.showLoadingView(false);
									}
								}
							};
							try {
								GameContext.getClient().sendRequest(mRequest);
							} catch (LRSGClient.NotConnectedException e) {
								e.printStackTrace();
								GameContext.toast("网络连接失败");
								UiTools.showLoadingView(false);
							}
						} else {
							// The cached path selects the tags first and switches last.
							GameContext.getActivityScene().setBackScene(
									GameContext.mHomeScene);
							GameContext.getActivityScene()
									.setJiDouTagSelected();
							GameContext.getActivityScene()
									.setClimbTowerSelected();
							GameContext
									.setCurrentScene(GameContext
											.getActivityScene());
						}
					}
				}
			}

			@Override
			public void onLitteMapClicked() {

				// The escort map opens at level 10 or above.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 10) { // 10级开启
					GameContext.toast("【护送】玩法10级开放");
				} else {
					if (GameContext.getClient().isConnected()) {
						UiTools.showLoadingView(true);

						// The worker thread calls requestEscortMap, then initEscortMap, which
						// starts another thread to read GameContext.mSelfEscortDatas and build the
						// map scene.
						new Thread(new Runnable() {

							@Override
							public void run() {
								GameContext.mLrsgProcedure
										.requestEscortMap();

								initEscortMap();
							};
						}).start();

					} else {
						LRSGDialog mDialog = new LRSGDialog(
								International.getString(R.string.connect_net_dialog_title),
								new Text(
										0,
										0,
										ResourceFacade.font_brown_24,
										International.getString(R.string.connect_net_dialog_message)),
								International.getString(R.string.try_connect_net), true);
						// The dialog only retries the connection; a successful reconnect dispatches
						// reconnect_net_suceess, whose handler rebuilds the escort map.
						mDialog.setListener(new LRSGDialog.DialogListener() {

							@Override
							public void onOkClicked() {
								GameContext.mLrsgProcedure.tryConnectToServer(true);
							}
						});
						DialogQueue.enqueue(mDialog);
					}
				}

			}

			@Override
			public void onBoxingGlovesClicked() {

				// Same stage-progress gate as the stage button, using the listener's own
				// onEnterStageScene.
				if (GameConfigs.getLoadStageFromServerState() == 0) { // 0：尚未从服务器加载配置数据到本地 1：已经加载
					// 发request to server
					UiTools.showLoadingView(true);
					Request mRequest = RequestFactory
							.createRequest(CommandID.request_stage_info);
					mRequest.Callback = new Request.Callback() {

						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("获取副本进度失败！");
							UiTools.showLoadingView(false);
						}

						@Override
						public void onResponseReceived(Transaction transaction) {
							Response response = transaction.getResponse();
							if (response.getField(FieldType.ResponseCode)
									.getByte() == 0) {
								long startTime = System.currentTimeMillis();
								StageInfoDatabase stageInfoDatabase = GameContext
										.getStageInfoDatabase();
								// 保存副本进度信息到手机数据库
								List<Field> mFightInfoList = response
										.getFields((byte) 101);
								stageInfoDatabase
										.saveFightInfoFromFields(mFightInfoList);

								List<Field> mBattleInfoList = response
										.getFields((byte) 102);
								stageInfoDatabase
										.saveBattleInfoFromFields(mBattleInfoList);

								List<Field> mChapterInfoList = response
										.getFields((byte) 103);
								stageInfoDatabase
										.saveChapterInfoFromFields(mChapterInfoList);
								long endTime = System.currentTimeMillis();
								AndLog.d("ConfigTableFacade",
										"客户端初始化副本数据时间:"
												+ String.valueOf(endTime
														- startTime));
								// 更新服务器副本加载状态
								GameConfigs.setLoadStageFromServerState(1);

								//进入副本场景
								onEnterStageScene();
							} else {
								// On a non-zero response code only the loading view is hidden; no
								// data is saved and the scene does not change.
								UiTools.showLoadingView(false);
							}
						}
					};
					try {
						GameContext.getClient().sendRequest(mRequest);
					} catch (LRSGClient.NotConnectedException e) {
						e.printStackTrace();
						GameContext.toast("网络连接失败");
						UiTools.showLoadingView(false);
						GameContext.showNetWorkConnectionDialog();
					}
				} else {
					// 直接进入副本场景
					onEnterStageScene();
				}
			}

			// This copy of onEnterStageScene is local to the listener, so calls inside the
			// listener resolve to it. It applies the same config check, chapter clamp and reports
			// 2 and 3 as the outer method.
			private void onEnterStageScene() {
				
				if(GameContext.mLoadConfigOk==false){
					GameContext.toast("第一次进入游戏，需要加载配置文件，请稍候...");
					return;
				}
				
				LRSGUtil.sendLosingInfoToServer(GameContext
						.getUser().getNickName(), (byte) 2);

				StageScene stageScene = GameContext.getStageScene();
				if (stageScene == null) {
					stageScene = new StageScene();
					GameContext.setStageScene(stageScene);
				}
				// 判断应该显示第几章的副本
				int lastestChapter = GameContext
						.getStageInfoDatabase()
						.getLastestOpenChapter();
				// The chapter clamp works the same way: a latest chapter equal to the chapter
				// count drops to count - 1.
				if (lastestChapter >= GameContext.getStageConfigDatabase()
						.getChaptersNum()) {
					lastestChapter = GameContext.getStageConfigDatabase()
							.getChaptersNum() - 1;
				}

				// 判断某章副本停留在第几个小图上
				byte[] mLastedBattleIndex = GameContext
						.getStageInfoDatabase().getLastedBattle(
								lastestChapter);
				stageScene.setMapIndex(lastestChapter,
						mLastedBattleIndex[0], mLastedBattleIndex[1]);
				GameContext.setCurrentScene(stageScene);
				
				LRSGUtil.sendLosingInfoToServer(GameContext
						.getUser().getNickName(), (byte) 3);
			}

			@Override
			public void onSkillTeachClicked() {
				// Skill teach opens at level 14. It syncs assistants and forces a guide update
				// before the avatar info scene is shown.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14) { // 14级开启
					GameContext.toast("【武将讨好】14级开放");
				} else {
					GameContext.syncAssistants();
					// 强制更新新手指引
					GuideSystem.getInstance().update();

					// The AvatarInfoScene is built on a worker thread with this scene as its owner
					// and stored in GameContext. Later taps reuse it with the current scene as the
					// back scene.
					if (GameContext.mAvatarInfoScene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {

							@Override
							public void run() {
								AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(
										HomeScene.this);
								GameContext
										.setAvatarInfoScene(mAvatarInfoScene);
								UiTools.showLoadingView(false);
								GameContext
										.setCurrentScene(mAvatarInfoScene);
								// Both paths select the none-chief view after the switch.
								mAvatarInfoScene.setNoneChiefSelected();
							}

						}).start();

					} else {
						GameContext.mAvatarInfoScene
								.setBackScene(GameContext.getEngine()
										.getScene());
						GameContext
								.setCurrentScene(GameContext.mAvatarInfoScene);
						GameContext.mAvatarInfoScene.setNoneChiefSelected();
					}
				}
			}

			@Override
			public void onPeachGardenClicked() {

				// Peach garden opens at level 21. It selects the JiDou tag and the peach garden
				// entry and sets mIsSkipToGoldOrPeach rather than mIsSkipToVip.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 21) { // 21级开启
					GameContext.toast("【桃园激战】给金币，21级开放");
				} else {
					if (GameContext.getActivityScene() == null) {
						// 进入活动场景
						UiTools.showLoadingView(true);
						Request mRequest = RequestFactory
								.createRequest(CommandID.request_activity_info);
						mRequest.Callback = new Request.Callback() {

							@Override
							public void onSendFailed(Transaction transaction) {
								GameContext.toast("获取活动信息失败failed");
								AndLog.d("HomeScene", "获取活动信息失败failed");
								UiTools.showLoadingView(false);
							}

							@Override
							public void onResponseReceived(
									Transaction transaction) {
								Response mResponse = transaction.getResponse();
								if (mResponse.getField(
										FieldType.ResponseCode).getByte() == 0) {
									AndLog.d("HomeScene", "获取活动信息成功");

									ActivityInfo mActivityInfo;
									List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
									ArrayList<Field> fields = mResponse
											.getFields((byte) 10);
									for (Field field : fields) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int mActivityType = reader.getInt();
										int mNormalFreeLeftTimes = reader
												.getInt();
										int mHeroFreeLeftTimes = reader.getInt();
										int mLengendFreeLeftTimes = reader
												.getInt();
										int mNormalCostLeftTimes = reader
												.getInt();
										int mHeroCostLeftTimes = reader.getInt();
										int mLengendCostLeftTimes = reader
												.getInt();
										int mTabType = reader.getInt();
										int mGroupId = reader.getInt();
										int start = reader.getInt();
										int end = reader.getInt();
										int current = reader.getInt();
										byte state = reader.getByte();

										mActivityInfo = new ActivityInfo(
												mActivityType,
												mNormalFreeLeftTimes,
												mHeroFreeLeftTimes,
												mLengendFreeLeftTimes,
												mNormalCostLeftTimes,
												mHeroCostLeftTimes,
												mLengendCostLeftTimes,
												mTabType, mGroupId, start, end,
												current, state);
										mActivityInfos.add(mActivityInfo);

										AndLog.d("HomeScene", "Normal:"
												+ mNormalFreeLeftTimes + "   "
												+ mNormalCostLeftTimes
												+ "  Hero:"
												+ mHeroFreeLeftTimes + "   "
												+ mHeroCostLeftTimes
												+ "  Lengend"
												+ mLengendFreeLeftTimes + "   "
												+ mLengendCostLeftTimes);
										AndLog.d("HomeScene", "ActivityType:"
												+ mActivityType + "TabType:"
												+ mTabType + "GroupId:"
												+ mGroupId + "  start_time:"
												+ start + "  end_time:" + end
												+ " current:" + current
												+ "  state:" + state);

									}
									ActivityAnnounceInfo mActivityAnnounceInfo;
									List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
									ArrayList<Field> fields2 = mResponse
											.getFields((byte) 80);
									for (Field field : fields2) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int id = reader.getInt();
										String titleName = reader.getString();
										int startTime = reader.getInt();
										int endTime = reader.getInt();
										String activitySummary = reader
												.getString();
										String currentProgress = reader
												.getString();
										int skipIndex = reader.getInt();
										String iconName = reader.getString();
										int state = reader.getInt();

										AndLog.d("HomeScene", "Id" + id
												+ "   TitleName:" + titleName
												+ "   Start:" + startTime
												+ "   End:" + endTime
												+ "   ActivitySummary:"
												+ activitySummary
												+ "   CurrentProgress:"
												+ currentProgress
												+ "SkipIndex:" + skipIndex
												+ "   IconName:" + iconName
												+ "   State:" + state);
										mActivityAnnounceInfo = new ActivityAnnounceInfo(
												id, titleName, startTime,
												endTime, activitySummary,
												currentProgress, skipIndex,
												iconName, state);

										mActivityAnnounceInfos
												.add(mActivityAnnounceInfo);
									}
									ActivityScene mActivityScene = GameContext
											.getActivityScene();
									if (mActivityScene == null) {
										mActivityScene = new ActivityScene(
												mActivityInfos,
												mActivityAnnounceInfos);
										mActivityScene
												.setBackScene(GameContext.mHomeScene);
										GameContext
												.setActivityScene(mActivityScene);
										GameContext
												.setCurrentScene(GameContext
														.getActivityScene());
										GameContext.mIsSkipToGoldOrPeach = true;
										mActivityScene.setJiDouTagSelected();
										mActivityScene
												.setPeachGardenSelected();
										mActivityScene.initPeachGardenView();

									}
									UiTools.showLoadingView(false);
								} else {
									AndLog.d("HomeScene", "获取活动信息失败");
									GameContext.toast("获取活动信息失败");
									UiTools.showLoadingView(false);
								}
							}
						};
						try {
							GameContext.getClient().sendRequest(mRequest);
						} catch (LRSGClient.NotConnectedException e) {
							e.printStackTrace();
							GameContext.toast("网络连接失败");
							UiTools.showLoadingView(false);
						}
					} else {
						// The cached path sets up the peach garden view before switching to the
						// scene.
						GameContext.getActivityScene().setBackScene(
								GameContext.mHomeScene);
						GameContext.mIsSkipToGoldOrPeach = true;
						GameContext.getActivityScene().setJiDouTagSelected();
						GameContext.getActivityScene().setPeachGardenSelected();
						GameContext.getActivityScene().initPeachGardenView();
						GameContext.setCurrentScene(GameContext
								.getActivityScene());
					}
				}
			}

			@Override
			public void onGoldJehadClicked() {

				// Gold jehad opens at level 20, using the same flow as peach garden but with the
				// gold jehad entry.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 20) { // 20级开启
					GameContext.toast("【黄金圣战】获装备材料，20级开放");
				} else {
					if (GameContext.getActivityScene() == null) {
						// 进入活动场景
						UiTools.showLoadingView(true);
						Request mRequest = RequestFactory
								.createRequest(CommandID.request_activity_info);
						mRequest.Callback = new Request.Callback() {

							@Override
							public void onSendFailed(Transaction transaction) {
								GameContext.toast("获取活动信息失败failed");
								AndLog.d("HomeScene", "获取活动信息失败failed");
								UiTools.showLoadingView(false);
							}

							@Override
							public void onResponseReceived(
									Transaction transaction) {
								Response mResponse = transaction.getResponse();
								if (mResponse.getField(
										FieldType.ResponseCode).getByte() == 0) {
									AndLog.d("HomeScene", "获取活动信息成功");

									ActivityInfo mActivityInfo;
									List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
									ArrayList<Field> fields = mResponse
											.getFields((byte) 10);
									for (Field field : fields) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int mActivityType = reader.getInt();
										int mNormalFreeLeftTimes = reader
												.getInt();
										int mHeroFreeLeftTimes = reader.getInt();
										int mLengendFreeLeftTimes = reader
												.getInt();
										int mNormalCostLeftTimes = reader
												.getInt();
										int mHeroCostLeftTimes = reader.getInt();
										int mLengendCostLeftTimes = reader
												.getInt();
										int mTabType = reader.getInt();
										int mGroupId = reader.getInt();
										int start = reader.getInt();
										int end = reader.getInt();
										int current = reader.getInt();
										byte state = reader.getByte();

										mActivityInfo = new ActivityInfo(
												mActivityType,
												mNormalFreeLeftTimes,
												mHeroFreeLeftTimes,
												mLengendFreeLeftTimes,
												mNormalCostLeftTimes,
												mHeroCostLeftTimes,
												mLengendCostLeftTimes,
												mTabType, mGroupId, start, end,
												current, state);
										mActivityInfos.add(mActivityInfo);

										AndLog.d("HomeScene", "Normal:"
												+ mNormalFreeLeftTimes + "   "
												+ mNormalCostLeftTimes
												+ "  Hero:"
												+ mHeroFreeLeftTimes + "   "
												+ mHeroCostLeftTimes
												+ "  Lengend"
												+ mLengendFreeLeftTimes + "   "
												+ mLengendCostLeftTimes);
										AndLog.d("HomeScene", "ActivityType:"
												+ mActivityType + "TabType:"
												+ mTabType + "GroupId:"
												+ mGroupId + "  start_time:"
												+ start + "  end_time:" + end
												+ " current:" + current
												+ "  state:" + state);

									}
									ActivityAnnounceInfo mActivityAnnounceInfo;
									List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
									ArrayList<Field> fields2 = mResponse
											.getFields((byte) 80);
									for (Field field : fields2) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int id = reader.getInt();
										String titleName = reader.getString();
										int startTime = reader.getInt();
										int endTime = reader.getInt();
										String activitySummary = reader
												.getString();
										String currentProgress = reader
												.getString();
										int skipIndex = reader.getInt();
										String iconName = reader.getString();
										int state = reader.getInt();

										AndLog.d("HomeScene", "Id" + id
												+ "   TitleName:" + titleName
												+ "   Start:" + startTime
												+ "   End:" + endTime
												+ "   ActivitySummary:"
												+ activitySummary
												+ "   CurrentProgress:"
												+ currentProgress
												+ "SkipIndex:" + skipIndex
												+ "   IconName:" + iconName
												+ "   State:" + state);
										mActivityAnnounceInfo = new ActivityAnnounceInfo(
												id, titleName, startTime,
												endTime, activitySummary,
												currentProgress, skipIndex,
												iconName, state);

										mActivityAnnounceInfos
												.add(mActivityAnnounceInfo);
									}
									ActivityScene mActivityScene = GameContext
											.getActivityScene();
									if (mActivityScene == null) {
										mActivityScene = new ActivityScene(
												mActivityInfos,
												mActivityAnnounceInfos);
										mActivityScene
												.setBackScene(GameContext.mHomeScene);
										GameContext
												.setActivityScene(mActivityScene);
										GameContext
												.setCurrentScene(GameContext
														.getActivityScene());
										GameContext.mIsSkipToGoldOrPeach = true;
										mActivityScene.setJiDouTagSelected();
										mActivityScene.setGoldJehadSelected();
										mActivityScene.initGoldJehadView();

									}
									UiTools.showLoadingView(false);
								} else {
									AndLog.d("HomeScene", "获取活动信息失败");
									GameContext.toast("获取活动信息失败");
									UiTools.showLoadingView(false);
								}
							}
						};
						try {
							GameContext.getClient().sendRequest(mRequest);
						} catch (LRSGClient.NotConnectedException e) {
							e.printStackTrace();
							GameContext.toast("网络连接失败");
							UiTools.showLoadingView(false);
						}
					} else {
						GameContext.getActivityScene().setBackScene(
								GameContext.mHomeScene);
						GameContext.mIsSkipToGoldOrPeach = true;
						GameContext.getActivityScene().setJiDouTagSelected();
						GameContext.getActivityScene().setGoldJehadSelected();
						GameContext.getActivityScene().initGoldJehadView();
						GameContext
								.setCurrentScene(GameContext.getActivityScene());
					}
				}
			}

			@Override
			public void onRobBtnClicked() {
				// Robbing opens at level 15. No connection check is made here before requesting
				// the escort map.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 15) { // 15级开启
					GameContext.toast("【劫镖】玩法15级开放");
				} else {
					UiTools.showLoadingView(true);

					new Thread(new Runnable() {

						@Override
						public void run() {
							// After requestEscortMap returns, a second thread builds the map scene
							// from GameContext.mSelfEscortDatas.
							GameContext.mLrsgProcedure.requestEscortMap();

							new Thread(new Runnable() {

								@Override
								public void run() {
									// With escort data, a SelfMapScene is built at map index 0 and
									// made current, and the rob button is clicked on the player's
									// behalf. Without data, only the loading view is hidden.
									if (GameContext.mSelfEscortDatas != null) {
										SelfMapScene selfMapScene = new SelfMapScene(
												GameContext.mSelfEscortDatas);
										GameContext
												.setSelfMapScene(selfMapScene);
										selfMapScene.setMapIndex(0);
										UiTools.showLoadingView(false);
										GameContext
												.setCurrentScene(selfMapScene);
										selfMapScene.imitateClickRobBtn();
									} else {
										UiTools.showLoadingView(false);
									}
								}
							}).start();
						};
					}).start();
				}
			}

		};

		// The button is placed at (718,397) but left for the caller to attach and register.
		OpenUpButton mopenupbutton = new OpenUpButton();
		mopenupbutton.setListener(openupButtonListener);
		mopenupbutton.setPosition(718, 397);
		return mopenupbutton;
	}
	
	
	/**
	 * This builds the escort map scene on its own thread from GameContext.mSelfEscortDatas. With
	 * no data it only hides the loading view, so callers show the loading view first.
	 */
	private void initEscortMap()
	{
		//初始化护送地图    	
    	Thread thread = new Thread(new Runnable(){
			@Override
			public void run()
    		{	
    			if(GameContext.mSelfEscortDatas != null)
    			{
    				SelfMapScene scene = new SelfMapScene(GameContext.mSelfEscortDatas);					
    				GameContext.setSelfMapScene(scene);	
    				scene.setMapIndex(0);	
    				UiTools.showLoadingView(false);						
    				GameContext.setCurrentScene(scene);
    			}else
    			{
    				UiTools.showLoadingView(false);
    			}
    		}    	
    	});
    	
    	thread.start();
	}


	/**
	 * Each event is tested by its own if rather than a single chain.
	 * first_charge_activity_finished and reconnect_net_suceess each have two branches, and both of
	 * them run.
	 */
	@Override
	public void onEvent(GameEvent event, final Object... param) {
		
		if(event == GameEvent.refresh_friend_escort_state)
		{
			// param[0] is a Boolean that is true when the friend escort refresh was started from
			// the home scene; only then is the friends list shown here.
			boolean isHomeScene = (Boolean)param[0];
			if(isHomeScene)
				callBackFriendIconClick();
		}
		// The privilege view is removed on the update thread, and mAndButton3 is registered again
		// as the touch target near the VIP badge.
		if(event == GameEvent.first_charge_activity_finished){
			GameContext.getEngine().runOnUpdateThread(
					new Runnable() {
						
						@Override
						public void run() {
							if(mView != null){
								mView.detachSelf();
								unregisterTouchArea(mView);
								registerTouchArea(mAndButton3);
							}
						}
					});
		}
		// Child 0 of the task icon content is the pulsing new-task badge added in initTaskIconBtn.
		// It becomes visible for a new task only when no guide is active.
		if(event == GameEvent.get_new_task){
			if (!GuideSystem.getInstance().hasGuide()) {
				mTaskIcon.getContent().getChild(0).setVisible(true);
			} else {
				mTaskIcon.getContent().getChild(0).setVisible(false);
			}
		}else if(event == GameEvent.new_task_checked){
			mTaskIcon.getContent().getChild(0).setVisible(false);
		}
		if(event == GameEvent.task_not_show_notify){			
			mTaskIcon.getContent().getChild(0).setVisible(false);
		}
		// If the light is already attached, it is detached and re-attached on the update thread,
		// which makes it the last child so it draws on top. It is then centred on the screen.
		if (event == GameEvent.show_neon_light) {
			if (mNeonLight.hasParent()) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachChild(mNeonLight);
						attachChild(mNeonLight);
					}
				});
			} else {
				attachChild(mNeonLight);
			}
			mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2,
					LRSGApplication.SCREEN_HEIGHT / 2);
		}
		// The light is removed on the update thread, as is done when the offline harvest dialog is
		// dismissed.
		if (event == GameEvent.close_neon_light) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mNeonLight.detachSelf();
				}
			});
		}
		// param holds the food, gold, army and exp amounts in that order, matching
		// getOfflineHarvestContainer. Dismissing the dialog removes the neon light, and the dialog
		// goes through DialogQueue so it does not overlap others.
		if(event == GameEvent.offline_harvest){
			final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.offline_harvest), getOfflineHarvestContainer((Integer)param[0], (Integer)param[1], (Integer)param[2], (Integer)param[3]), International.getString(R.string.confirm_to_get), true);
			dialog.setListener(new LRSGDialog.DialogListener() {
				@Override
				public void onDismissed() {
					GameContext.getEngine().runOnUpdateThread(
							new Runnable() {

								@Override
								public void run() {
									mNeonLight.detachSelf();
								}
							});
				}
			});
			DialogQueue.enqueue(dialog);
		}
		// When food is at or above foodMax, the popup shows 0 instead of param[0]. The return then
		// exits onEvent; no later branch matches this event anyway.
		if (event == GameEvent.hand_harvest_food) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
	        int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
			if(curFood >= GameContext.foodMax){				
				mFoodNumberSprite1.setNum(BuildingType.farm, 0);
				mFoodNumberSprite1.setVisible(true);
				registerTouchArea(mFoodNumberSprite1);
				return;
			}		
			mFoodNumberSprite1.setNum(BuildingType.farm, (Integer) param[0]);
			mFoodNumberSprite1.setVisible(true);
			registerTouchArea(mFoodNumberSprite1);

		}
		if (event == GameEvent.hand_harvest_army) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
	        // The local named curFood holds the army amount here. It is compared against armyMax,
	        // and the popup shows 0 when army is full.
	        int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			if(curFood >= GameContext.armyMax){				
				mArmyNumberSprite1.setNum(BuildingType.barrack, 0);
				mArmyNumberSprite1.setVisible(true);
				registerTouchArea(mArmyNumberSprite1);
				return;
			}
			mArmyNumberSprite1.setNum(BuildingType.barrack, (Integer) param[0]);
			mArmyNumberSprite1.setVisible(true);
			registerTouchArea(mArmyNumberSprite1);
		}
		// Gold and exp popups have no cap check and always show param[0].
		if (event == GameEvent.hand_harvest_gold) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
			mGoldNumberSprite1.setNum(BuildingType.bank, (Integer) param[0]);
			mGoldNumberSprite1.setVisible(true);
			registerTouchArea(mGoldNumberSprite1);
		}
		if (event == GameEvent.hand_harvest_exp) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
			mExpNumberSprite1.setNum(BuildingType.peachGarden, (Integer) param[0]);
			mExpNumberSprite1.setVisible(true);
			registerTouchArea(mExpNumberSprite1);
		}
		
		// param[0] is a Boolean that turns the mail badge on or off.
		if(event == GameEvent.refresh_homescene_email){
			boolean ifShow = (Boolean)param[0];
			setEmailContent(ifShow);
		}

		// param holds life gain [0], army gain [1], and two more values [2] and [3] that are
		// passed to init when the queued entry is shown. The first dialog is built on a worker
		// thread behind the loading view. Later level-ups reuse the instance on the calling thread.
		if (event == GameEvent.player_upgrade) {
			MyMusicManager.getInstance().play(
					MyMusicManager.AVATAR_LEVEL_UP);	
			final int lifeUp = (Integer) param[0];
			final int armyUp = (Integer) param[1];
			if (!AvatarLevelUpDialog.hasInstance()) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable(){
					@Override
		    		public void run()
		    		{	
		    			AvatarLevelUpDialog dlg = AvatarLevelUpDialog.getInstance();
		    			IBasicDialog entry = dlg.forLevel(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level), lifeUp,
		    					armyUp, (Integer) param[2], (Integer) param[3]);
		    			UiTools.showLoadingView(false);
		    			DialogQueue.enqueue(entry);
		    		}
				}).start();
			}else
			{
				AvatarLevelUpDialog dlg = AvatarLevelUpDialog.getInstance();
    			DialogQueue.enqueue(dlg.forLevel(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level), lifeUp,
    					armyUp, (Integer) param[2], (Integer) param[3]));
			}
			
			// After queuing the dialog, the button states are refreshed for the new level.
			openButtonByLevel();
			openRobCakeAndClimbTowerByLevel();
			//等级10开启活动
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) == 10
					&&GameContext.isShowActivityBubble == 0 ){
				// Here the bubble appears only on reaching exactly level 10, while the constructor
				// checks for level 10 or above.
				if(GameContext.hasGetAllAward != 0){
					createActivityBubble();
				}
			}
			// Full alpha is restored for every button whose gate the new level reaches, using the
			// same thresholds as at build time: 5, 22, 24, 8, 25, 22, 10 and 13. Rob cake is
			// handled by openRobCakeAndClimbTowerByLevel.
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 5){
				mSyntheticBtn.setAlpha(1.0f);
				mSyntheticBtn.getContent().setAlpha(1.0f);
			}	
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 22){
				mArmoryBtn.getContent().setAlpha(1.0f);
			}	
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 24){
				mAssistantGroupBtn.getContent().setAlpha(1.0f);
				mAssistantGroupBtn.setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 8){
				mEquipGetBtn.setAlpha(1.0f);
				mEquipGetBtn.getContent().setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 25){
				mDressUpBtn.getContent().setAlpha(1.0f);
				mDressUpBtn.setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 22){
				mSSTBtn.getContent().setAlpha(1.0f);
				mSSTBtn.setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 10){
				mEarnMoneyBtn.getContent().setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 13){
				mExperience.getContent().setAlpha(1.0f);
			}
		}
		// A successful reconnect hides the network state text and removes its touch area.
		if(event == GameEvent.reconnect_net_suceess){
			unregisterTouchArea(mNetStateTextTouchArea);
			mNetStateText.setVisible(false);
			
		}
		// The avatar info panel is hidden, then soft teach is opened through openupButtonListener.
		// That field is set only in createOpenUpButton, so that method must have run before this
		// event arrives.
		if(event == GameEvent.open_backpack_scene){
			this.hideAvatarInfoPanel();	
			this.openupButtonListener.onSoftTeachClicked();
		}
		// The second reconnect branch rebuilds the escort map when param[0] says the reconnect
		// came from that flow.
		if(event == GameEvent.reconnect_net_suceess){
			boolean isFromLuanShi = (Boolean)param[0];
			if(isFromLuanShi)
				initEscortMap();
		}
		// The preview avatar stops its action while the change is being previewed.
		if(event == GameEvent.preview_change_avater){
			PREVIEW_CHANGE_AVATER = true;
			mPreviewAvatarSprite.doAction(AvatarAction.stop);
		}
		// The preview avatar is refreshed, cancelChange is reset, and the avatar returns to its
		// default action.
		if(event == GameEvent.change_avater_finishorcancel){
			PREVIEW_CHANGE_AVATER = false;
			mPreviewAvatarSprite.refresh();
			PreviewAvatarSprite.cancelChange = false;
			mPreviewAvatarSprite.doAction(AvatarAction.none);
		}
		// param[0] is the byte code of the background load that finished. A branch acts only if
		// UiTools.mCurrentLoading still holds the same code, meaning the loading view for that
		// content is still up. Code 2 comes from showFightMakeUp and code 3 from onBuildClicked.
		if(event == GameEvent.background_load_over){
			//换装加载
			byte loading_content=(Byte)param[0];
			switch(loading_content){				
					case 2:
						if(UiTools.mCurrentLoading == 2)
						{
							UiTools.showLoadingView(false);
							// The backpack comes from GameContext.mContext, filled by the
							// background loader. The avatar panel is shown and slid from y 59 to 3
							// before the pack opens.
							mBackpackListeners = getBackpackListener();
							
							back = GameContext.mContext.getBackpack();
							back.setListener(mBackpackListeners[0]);
							back.setTryOnListener(mBackpackListeners[1]);
							attachChild(back);
							back.setPosition(0, 0);
							
							showAvatarInfoPanel();
							mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
							back.show();
						}
						break;
					case 3:
						// For code 3 only the loading view is hidden; the building pack is not
						// opened automatically, so the player taps again.
						if(UiTools.mCurrentLoading == 3)
						{
							UiTools.showLoadingView(false);
						}
						break;
			}
			
		}
		
		// The bubble is removed in the same way as its own touch handler: on the update thread,
		// with the flag's pulse cleared.
		if (event == GameEvent.detach_homescene_activity_bubble){
			if (mRobBackground != null && mRobBackground.hasParent()) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachChild(mRobBackground);
						detachChild(mRobFlag);
						mRobFlag.clearEntityModifiers();
						unregisterTouchArea(mRobBackground);
						
					}
				});
			}
			
		}                        
		// The VIP badge is redrawn from the grade stored in GameContext, not from the event's
		// parameters.
		if (event == GameEvent.vip_grade_changed) {
			refreshVipNumber(GameContext.mCurrentVipGrade);
		}
		if(event == GameEvent.first_charge_activity_finished){
			// This second first-charge branch removes mFirstChargeBtn through the engine runnable
			// dispatcher, in addition to the privilege view removed earlier.
			GameContext.getEngineRunnableDispatcher().post(new Runnable() {
				
				@Override
				public void run() {
					if(mFirstChargeBtn != null){
						mFirstChargeBtn.detachSelf();
			    		unregisterTouchArea(mFirstChargeBtn);
			    	} 
			    	
				}
			});
			
		}else if(event == GameEvent.gold_alliance_activity_finished){
	    	GameContext.getEngineRunnableDispatcher().post(new Runnable() {
				
				@Override
				public void run() {
					// The gold alliance button and its countdown are removed only if still
					// attached, so a repeated event is a no-op.
					if(mGoldAllianceBtn != null && mGoldAllianceBtn.hasParent()){
						mGoldAllianceBtn.detachSelf();
						mGoldAllianceTimeView.detachSelf();
			    		unregisterTouchArea(mGoldAllianceBtn);
					}
			    	
				}
			});
		}else if (event == GameEvent.get_new_assistant) {
			// param[0] is the new assistant's id and param[4] its AssistantFigure. The group type
			// computed from them decides which assistant group bonuses are refreshed; types 0 and
			// 4 skip the follow-up event.
			int assistantId = (Integer) param[0];
			AssistantFigure assistantFigure = (AssistantFigure) param[4];
			int type = GameContext.getAssistantsDatabase()
					.getAssistantIdsToRefreshInAssistantGroup(assistantId,
							assistantFigure.getmSkillLevel());
			GameContext.getAssistantsDatabase().refreshAssistantGroupAddition(
					type);
			if (type != 4
					&& type != 0) {
				GameContext
						.getGameEventDispatcher()
						.dispatchEvent(
								GameEvent.refresh_after_assistant_group_info_change,
								type);
			}
		}

	}
	
	/**
	 * This builds the 433x289 offline harvest content. The parameter order is food, gold, army,
	 * exp, but the 2x2 layout is army top-left, food top-right, gold bottom-left and exp
	 * bottom-right.
	 */
	private AndviewContainer getOfflineHarvestContainer(int foodNum, int goldNum, int armyNum, int expNum){
		ResourceFacade mResource = GameContext.getResourceFacade();
		AndviewContainer container = new AndviewContainer(433, 289);
		
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.building_offline_harvest));
		// The message is centred horizontally on x 216, half the container width.
		messageText.setPosition(216 - messageText.getWidth() / 2, 66);
		container.attachChild(messageText);
		
		//资源图片
		Sprite armyIcon = new Sprite(73, 101, mResource.getTextureRegion("l01.png")); 
		Sprite foodIcon = new Sprite(233, 101, mResource.getTextureRegion("tb035.png"));
		Sprite goldIcon = new Sprite(74, 158, mResource.getTextureRegion("tb036.png"));
		Sprite extIcon = new Sprite(233, 158, mResource.getTextureRegion("tb037.png"));
		
		container.attachChild(armyIcon);
		container.attachChild(foodIcon);
		container.attachChild(goldIcon);
		container.attachChild(extIcon);
		
		// Each number sits about 60 units right of its icon and 10 to 12 units lower. Army is
		// drawn in blue, food and gold in green, exp in pink.
		NumberEntity armyNumberEntity = new NumberEntity(NumberEntity.Color.blue, armyNum, true);
		armyNumberEntity.setPosition(134, 113);
		NumberEntity foodNumberEntity = new NumberEntity(NumberEntity.Color.green, foodNum, true);
		foodNumberEntity.setPosition(292, 113);
		NumberEntity goldNumberEntity = new NumberEntity(NumberEntity.Color.green, goldNum, true);
		goldNumberEntity.setPosition(134, 168);
		NumberEntity expNumberEntity = new NumberEntity(NumberEntity.Color.pink, expNum, true);
		expNumberEntity.setPosition(292, 168);
		
		container.attachChild(armyNumberEntity);
		container.attachChild(foodNumberEntity);
		container.attachChild(goldNumberEntity);
		container.attachChild(expNumberEntity);
		
		return container;
	}

    /**
     * The panel is refreshed before it is attached, so it opens showing the current equipment.
     */
    public void showAvatarInfoPanel() {
    	mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
    	attachChild(mAvatarInfoPanel);
    	registerTouchArea(mAvatarInfoPanel);
    }

    /**
     * Detaching is deferred to the update thread, but the touch area is removed at once, so no tap
     * reaches the panel in the meantime.
     */
    public void hideAvatarInfoPanel() {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mAvatarInfoPanel.detachSelf();
			}
		});
    	
    	unregisterTouchArea(mAvatarInfoPanel);
    }
    
	/**
	 * While the activity popout is open, each finger-down is checked first. An open child scene
	 * gets the touch exclusively. Otherwise the popout gets first look, and an unhandled touch
	 * closes it when no guide is running. All other cases fall through to the normal scene
	 * handling.
	 */
	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {

		float sceneTouchEventX = pSceneTouchEvent.getX();
		float sceneTouchEventY = pSceneTouchEvent.getY();
		if(mActivityBtn.mIsOpen){
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
				if(mChildScene != null){
					boolean IsHandleByChild = onChildSceneTouchEvent(pSceneTouchEvent);
					AndLog.d("HomeScene", "IsHandleByChild:" + IsHandleByChild);
					// With a child scene open, its result is returned directly and super is
					// skipped, so the home scene's touch areas do not see this press.
					if(IsHandleByChild)
						return true;
					else
						return false;
				}else{
					// The popout's onAreaTouched expects local coordinates, so the scene point is
					// converted first.
					float[] coords = mActivityBtn.convertSceneToLocalCoordinates(sceneTouchEventX, sceneTouchEventY);
					float x = coords[0];
					float y = coords[1];
					boolean handled = mActivityBtn.onAreaTouched(pSceneTouchEvent, x, y);

	        		// A guide id of 0 means no guide step is running; only then does an outside
	        		// press close the popout.
	        		if (!handled && GuideSystem.getInstance().getCurrentGuideId() == 0) {
	        			mActivityBtn.openUpButtonShowSwitch();
	        		}
				}
			}
		
		}
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}
	/**
	 * The avatar touch opens the avatar info scene at level 3 or above. A finger release is
	 * consumed even when the level gate blocks it, so taps on the avatar never pass through.
	 */
	@Override
	AndviewContainer.TouchEventListener getAvatarTouchListener() {
		return new AndviewContainer.TouchEventListener() {
			@Override
			public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pAndroidView) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_AVATAR);
					if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 3) {
						GameContext.toast("【出阵查看】3级开放。");
						return true;
					}
					// Assistants are synced and the guide updated before the scene is built or
					// reused.
					GameContext.syncAssistants();
					GuideSystem.getInstance().update();
					// The scene is built on a worker thread with this scene as owner and stored in
					// GameContext; later taps reuse it with the current scene as the back scene.
					if (GameContext.mAvatarInfoScene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {
							public void run() {
								AvatarInfoScene assistanceScene = new AvatarInfoScene(HomeScene.this);
								GameContext.setAvatarInfoScene(assistanceScene);
								UiTools.showLoadingView(false);
								GameContext.setCurrentScene(assistanceScene);
							}
						}).start();
					} else {
						GameContext.mAvatarInfoScene.setBackScene(GameContext.getEngine().getScene());
						GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
					}
					return true;
				}
				return false;
			}};
	}

	@Override
	BuildingSprite createBuildingSprite(BuildingType type) {
		// buildingSizes, not declared in this class, maps each type to a pair of sizes: [0] is
		// passed as width and [1] as height.
		return new BuildingSprite(BuildingFacade.getInstance().getBuilding(type), buildingSizes.get(type)[0], buildingSizes.get(type)[1]);
	}
	
	/**
	 * MailScene is created once with this scene as owner and cached. Each entry resets the back
	 * scene to this scene and opens tab 0.
	 */
	private void onEnterEmailSystem(){
		MailScene mailSence=GameContext.getMailScene();
		if(mailSence==null){
			mailSence = new MailScene(this);
			GameContext.setMailScene(mailSence);
		}
		mailSence.setBackScene(this);
		GameContext.setCurrentScene(mailSence);
		mailSence.showTab(0);
	}

	/**
	 * This fetches all mail newer than the local store's latest time. It saves each mail locally
	 * and collects senders not yet known as friends. If any are unknown, it looks them up before
	 * entering the mail scene; otherwise it enters directly.
	 */
	@Override
	void doBtnEmailClick() {
		if (GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);
			Request request = RequestFactory.createRequest(CommandID.request_all_email);
			// Field 6 carries the value of getLastestTime() from the local mail store.
			request.addField(new Field((byte) 6, GameContext.getEmailDatabase().getLastestTime()));
			request.Callback = new Request.Callback(){

				@Override
				public void onSendFailed(Transaction tx) {
					GameContext.toast("获取邮件列表失败！");
					UiTools.showLoadingView(false);
				}

				@Override
				public void onResponseReceived(Transaction tx) {
					Response response = tx.getResponse();
					byte rc = response.getField(FieldType.ResponseCode).getByte();
					// Any code other than 0 shows a toast and hides the loading view without
					// entering the mail scene.
					if (rc == 0) {
						long startTime=System.currentTimeMillis();
						ArrayList<Integer> ilist=new ArrayList<Integer>();
						// Group 105 fields are read as: int sender, string content, byte type,
						// byte state, int creation time. A type of 1 is stored as mail type 0 and
						// every other type as 1.
						ArrayList<Field> re=response.getFields((byte) 105);
						for(Field f:re){
							ByteStreamReader bsr=new ByteStreamReader(f.getValue());
							int userId=bsr.getInt();
							String content=bsr.getString();
							byte type=bsr.getByte();
							byte state=bsr.getByte();
							// The int time is widened to long before the later multiplication by
							// 1000. A value of 3,000,000, for example, becomes 3,000,000,000,
							// which would not fit in an int.
							long createTime=bsr.getInt();
							int mailID=bsr.getInt();
							LRSGMail mail=new LRSGMail(mailID,userId,"",content,(byte)0,(byte)1,createTime*1000,type==1?(byte)0:(byte)1);
							GameContext.getEmailDatabase().setIfHaveNewMail((byte) 1, true);
							GameContext.getEmailDatabase().saveMailById(mail);
							// For a known friend, the state byte updates their friend type. An
							// unknown sender is added to the lookup list once, guarded by
							// contains.
							if(!GameContext.getFriendsDatabase().checkFriend(userId)){
								if(!ilist.contains(userId)){
									ilist.add(userId);
								}
							}else{
								GameContext.getFriendsDatabase().setFriendType(userId, state);
							}
						}
						// Group 106 fields are read as: int mail id, int sender, byte type, int
						// time, then a string only for types 5, 8, 9, 10 and 11. Types map 0 to 2,
						// 1 to 3, 2 and 4 to 4, 3 to 5, 5 to 7, and 8 to 11 to themselves. Any
						// other type keeps 2 and an empty message.
						ArrayList<Field> dynamic=response.getFields((byte) 106);
						for(Field f:dynamic){
							ByteStreamReader bsr=new ByteStreamReader(f.getValue());
							int mailID=bsr.getInt();
							int userId=bsr.getInt();
							byte type=bsr.getByte();
							long createTime=bsr.getInt();
							String message="";
							byte mailDynamicType=2;
							// map the server's dynamic type to the local mail type; some types carry a text
							switch(type){
							case 0:
								mailDynamicType=2;
								break;
							case 1:
								mailDynamicType=3;
								break;
							case 2:
							case 4:
								mailDynamicType=4;
								break;
							case 3:
								mailDynamicType=5;
								break;
							case 5:
								mailDynamicType=7;
								message=bsr.getString();
								break;
							case 8:
								message=bsr.getString();
								mailDynamicType=8;
								break;
							case 9:
								message=bsr.getString();
								mailDynamicType=9;
								break;
							case 10:
								message=bsr.getString();
								mailDynamicType=10;
								break;
							case 11:
								message=bsr.getString();
								mailDynamicType=11;
								break;
							}
							AndLog.d("Recevier", "message="+message);
							// Dynamic mails set the new-mail flag for type 0, while group 105
							// mails set it for type 1.
							LRSGMail mail=new LRSGMail(mailID,userId,"",message,(byte)0,(byte)1,createTime*1000,mailDynamicType);
							GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, true);
							GameContext.getEmailDatabase().saveMailById(mail);
							if(!GameContext.getFriendsDatabase().checkFriend(userId)){
								if(!ilist.contains(userId)){
									ilist.add(userId);
								}
							}
						}
						// Group 107 fields are read as: int mail id, two int amounts and int time.
						// Each is stored from the fixed sender 8000 as mail type 6, with a message
						// built from the two amounts.
						ArrayList<Field> money=response.getFields((byte) 107);
						for(Field f:money){
							ByteStreamReader bsr=new ByteStreamReader(f.getValue());
							int mailID=bsr.getInt();
							int RMB=bsr.getInt();
							int money_=bsr.getInt();
							long createTime=bsr.getInt();
							byte mailDynamicType=6;
							String message=International.getString(R.string.get_money_by_RMB,RMB,money_);
							LRSGMail mail=new LRSGMail(mailID,8000,"",message,(byte)0,(byte)1,createTime*1000,mailDynamicType);
							GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, true);
							GameContext.getEmailDatabase().saveMailById(mail);
						}
						// The fixed sender 8000 is added to the lookup list once if any money mail
						// arrived and it is not yet a friend.
						if(money.size()>0){
							if(!GameContext.getFriendsDatabase().checkFriend(8000)){
								if(!ilist.contains(8000)){
									ilist.add(8000);
									}
								}
						}
						// Request and dynamic mails already in the local store also contribute
						// unknown senders, so earlier sessions' senders get looked up too.
						ArrayList<LRSGMail> request=GameContext.getEmailDatabase().getRequestMails();
						for(LRSGMail m:request){
							if(!GameContext.getFriendsDatabase().checkFriend((int)m.getUserID())){
								if(!ilist.contains((int)m.getUserID())){
									ilist.add((int)m.getUserID());
								}
							}
						}
						ArrayList<LRSGMail> dynamic_=GameContext.getEmailDatabase().getDynamicMails();
						for(LRSGMail m:dynamic_){
							if(!GameContext.getFriendsDatabase().checkFriend((int)m.getUserID())){
								if(!ilist.contains((int)m.getUserID())){
									ilist.add((int)m.getUserID());
								}
							}
						}
						// With unknown senders, entering the mail scene is left to the lookup
						// callback, and the loading view stays up until then. With none, the
						// loading view is hidden and the scene opens now.
						if(ilist.size()>0){
							for(int i=0;i<ilist.size();i++){
								AndLog.d("MailXXX", ""+String.valueOf(ilist.get(i)));
							}
							requestFriendPlayerWithUids(ilist);
						}else{
							UiTools.showLoadingView(false);
							onEnterEmailSystem();
						}
						long currentTime=System.currentTimeMillis();
						AndLog.d("ConfigTableFacade", "客户端邮件数据时间:"+String.valueOf(currentTime-startTime));
					} else {
						GameContext.toast("获取邮件列表失败！");
						UiTools.showLoadingView(false);
					}
					
				}
				
			};
			try {
				GameContext.getClient().sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	/**
	 * 请求邮件玩家详细信息
	 */
	private void requestFriendPlayerWithUids(ArrayList<Integer> uids){
		// Each user id goes into its own field 6. The response's players are saved to the friends
		// database. The mail scene is entered on every response outcome, with a toast when no
		// players came back.
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_search_players);
		//遍历所有UID，查找对应玩家
		for (Integer userId : uids) {
			// Each field holds exactly the four bytes returned by getBytesFromInt for that id.
			ByteBuffer uidBuffer = ByteBuffer.allocate(4);
			uidBuffer.put(ArrayUtil.getBytesFromInt(userId));
			request.addField(new Field((byte) 6, uidBuffer.array()));
		}
		request.Callback = new Request.Callback(){

			@Override
			public void onSendFailed(Transaction tx) {
				UiTools.showLoadingView(false);
				GameContext.toast("获取邮件详细信息失败！");
			}

			@Override
			public void onResponseReceived(Transaction tx) {
				Response response = tx.response();
				byte rc = response.getField(FieldType.ResponseCode).getByte();
				if (rc == 0) {
					ArrayList<FriendPlayer> players = GameContext.getFriendsDatabase().getFriendsFromResponse(response);
					// Players are saved one by one before the mail scene opens, so it can show
					// their details.
					if(players.size()>=1){
						for(int i=0;i<players.size();i++){
							GameContext.getFriendsDatabase().saveFriend(players.get(i));
						}
						onEnterEmailSystem();
						UiTools.showLoadingView(false);
					}else{
						onEnterEmailSystem();
						UiTools.showLoadingView(false);
						GameContext.toast("获取邮件详细信息失败！");
					}
				} else {
					onEnterEmailSystem();
					UiTools.showLoadingView(false);
					GameContext.toast("获取邮件详细信息失败！");
				}
				
			}
			
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	@Override
	void doScreenCaptureClick() {
		GameContext.toast("此功能暂未开放。");
	}
	public FriendsListSprite getFriendsListSprite(){
		return mFriendsListSprite;
	}
	@Override
	void doFriendsIconClick() {
		// Friends open at level 11. The help and fight info containers are detached on the update
		// thread before the list opens.
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 11) {
			GameContext.toast("【好友】玩法11级开放");
		} else {
			if(helpFriendsInfo!=null){
				GameContext.getEngine().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						helpFriendsInfo.detachSelf();
					}
					
				});
			}
			if(fightFriendsInfo!=null){
				GameContext.getEngine().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						fightFriendsInfo.detachSelf();
					}
					
				});
			}
			// With a connection, further friend-icon clicks are blocked by isCanClickFriendIcon
			// until callBackFriendIconClick clears it. The list itself appears when the
			// refresh_friend_escort_state event arrives with param[0] true.
			if (GameContext.getClient().isConnected()) {
				GameContext.isCanClickFriendIcon = false;
				mFriendsListSprite = GameContext.getFriendsListSprite();
				
				// On first use, friend data is fetched on a worker thread before the escort
				// states. Later clicks only refresh escort states.
				if (mFriendsListSprite == null) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable(){
						@Override
						public void run() {
							GameContext.mLrsgProcedure.getFriendsData((byte) 4);
							GameContext.mLrsgProcedure.requestFriendsEscortStates(true, true);
						}	
					}).start();
				} else {
					UiTools.showLoadingView(true);
					GameContext.mLrsgProcedure.requestFriendsEscortStates(true, true);
				}
			} else {
				GameContext.isCanClickFriendIcon = true;
				GameContext.showNetWorkConnectionDialog();
			}
		}
	}
	
	/**
	 * On first use this builds the friends list, stores it in GameContext and shows it. Later
	 * calls close an already open list, rebind it to this scene, refresh robbery thumbnails and
	 * show it again. Both paths unblock the friend icon and hide the loading view.
	 */
	private void callBackFriendIconClick(){
		//没有第一次加载过好友不在线列表
			if (mFriendsListSprite == null) {
				mFriendsListSprite = new FriendsListSprite(this);
				GameContext.setFriendsListSprite(mFriendsListSprite);
				UiTools.showLoadingView(false);
				mFriendsListSprite.show();
				GameContext.isCanClickFriendIcon = true;
			} else {
				//如果已经在线玩家列表出来啦
				if (mFriendsListSprite.getFriendsShow()) {
					mFriendsListSprite.back(false);
					mFriendsListSprite.setFriendsShow(false);
				}
				mFriendsListSprite.setGameScene(this);
				mFriendsListSprite.refreshFriendThumbnailRob();
				//如果有第一次加载过好友不在线列表
				mFriendsListSprite.show();
				mFriendsListSprite.setFriendsShow(true);
				GameContext.isCanClickFriendIcon = true;
				UiTools.showLoadingView(false);
			}
	}
	
	private void onEnterTaskSystem(){
		// Resetting noTouchTime1 restarts the ten-second idle timer checked in onManagedUpdate, so
		// the task hint does not appear right after the dialog opens.
		noTouchTime1 = System.currentTimeMillis();
		TaskStrategyDialog.getInstance().show();
		
	}

	@Override
	public void doTaskIconClick() {
		onEnterTaskSystem();
	}

	@Override
	public void onDialogShow() {
		
	}

	@Override
	public void onDialogClose() {
		
	}

    /**
     * This returns two backpack listeners. Index 0 handles the main flow: taking off the user's
     * own equipment, previewing, and equipping items from the bag or from an assistant. Index 1
     * handles try-on and only previews or applies. Both slide the avatar panel between y 59 and y
     * 3 and toggle the extra buttons.
     */
    private Backpack.BackpackListener[] getBackpackListener() {
        return new Backpack.BackpackListener[] {
            new Backpack.BackpackListener() {
                @Override
                public void onReturnClicked() {
                    // Returning undoes the preview, refreshes the panel, slides it back up to y 3
                    // and shows the extra buttons again.
                    mPreviewAvatarSprite.unPrechange();
                    mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
                	AndLog.d("HomeScene","EquipUserId:"+rhs.getUserId());
                	AndLog.d("HomeScene","ChiefId:"+GameContext.getUser().getID());
                	// Three cases follow. An item owned by the current user (id not 10000 and
                	// equal to the user's id) is taken off. An item owned by someone else is
                	// previewed. An item with id 10000 is previewed the same way.
                	if(rhs.getUserId() != 10000 && rhs.getUserId() == GameContext.getUser().getID()){
                		GameContext.getUser().getAvatarFigure().takeOff(rhs);
                		mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                		mPreviewAvatarSprite.refresh();
                		mPreviewAvatarSprite.synchParts();
                		if(GameContext.mContext.getBackpack() != null){
                			GameContext.mContext.getBackpack().setCanClick(true);
                		}
                		GameContext.toast("脱掉装备！");
                		// After taking it off, the backpack is made clickable again and
                		// avatar_update is dispatched with the user's id.
                		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update, (int)GameContext.getUser().getID());
                	}else if(rhs.getUserId() != 10000 && rhs.getUserId() != GameContext.getUser().getID()){
                		setFunctionsVisibility(false);
                		mAvatarInfoPanel.setEquip(rhs);
                		mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, 3, AVATAR_INFO_POSITION[1]));
                		mPreviewAvatarSprite.prechange(rhs);
                    }else{
                    	// Previewing hides the extra buttons, shows the item on the panel, slides
                    	// the panel from y 3 down to 59 and pre-changes the avatar.
                    	setFunctionsVisibility(false);
                    	mAvatarInfoPanel.setEquip(rhs);
                    	mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, 3, AVATAR_INFO_POSITION[1]));
                    	mPreviewAvatarSprite.prechange(rhs);
                    }
                }

                @Override
                public void onDismissed() {
                    // Dismissal runs a zero-length move from y 3 to 59 and sets the position
                    // explicitly, so the panel is back at its resting spot before it is hidden.
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0, 3, AVATAR_INFO_POSITION[1]));
                    mAvatarInfoPanel.setPosition(AVATAR_INFO_POSITION[0], AVATAR_INFO_POSITION[1]);
                    hideAvatarInfoPanel();
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	// Each slot maps to a sound. Hair, mouth and eye share CHANGE_HAIR, and any
                	// other slot leaves -1.
                	int pos = -1;
        			switch (rhs.getPosition()) {
        			case weapon:
        				pos = MyMusicManager.CHANGE_WEAPON;
        				break;
        			case body:
        				pos = MyMusicManager.CHANGE_CLOTHES;
        				break;
        			case horse:
        				pos = MyMusicManager.CHANGE_HORSE;
        				break;
        			case head:
        				pos = MyMusicManager.CHANGE_HELMET;
        				break;
        			case hair:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case mouth:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case eye:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			}
        			MyMusicManager.getInstance().play(pos);

                	 // An item with id 10000 is put on directly. An item held by another owner is
                	 // first taken off that assistant, then put on the user. An item already worn
                	 // by the user gets only the sound.
                	 if(rhs.getUserId() == 10000){
         				mPreviewAvatarSprite.unPrechange();
         				GameContext.getUser().getAvatarFigure().change(rhs);
         				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
         				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
         				setFunctionsVisibility(true);
         			}else if(rhs.getUserId() != 10000 && rhs.getUserId() != GameContext.getUser().getID()){
         				// take_off_assistant_equip is dispatched before the assistant is looked up
         				// and changed.
         				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.take_off_assistant_equip, rhs.getUserId(),rhs);
         				
         				int assistantId = rhs.getUserId();
         				AssistantFigure assistant = null;
         				assistant = GameContext.getUser().getAssistant(assistantId);
         				AndLog.d("HomeScene","AssistantName:"+assistant.getNickName());
         				
         				assistant.takeOff(rhs);
         				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_avatar_info_view, (int)assistant.getUser().getID());
        						
         				// The preview is undone before the real change, so the avatar reflects
         				// only the equipped item.
         				mPreviewAvatarSprite.unPrechange();
         				GameContext.getUser().getAvatarFigure().change(rhs);
         				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
         				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
         				
         				setFunctionsVisibility(true);
         				// avatar_update is dispatched with the assistant's id, since the
         				// assistant's equipment changed.
         				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update, (int)assistant.getUser().getID());
         			}
                }
            },
            new Backpack.BackpackListener() {
                @Override
                public void onReturnClicked() {
                    mPreviewAvatarSprite.unPrechange();
                    mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
					setFunctionsVisibility(false);

                    mAvatarInfoPanel.setEquip(rhs);
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, 3, AVATAR_INFO_POSITION[1]));

                    mPreviewAvatarSprite.prechange(rhs);
                    // Try-on previews make the backpack clickable again right after the
                    // pre-change.
                    if(GameContext.mContext.getBackpack() != null){
          				GameContext.mContext.getBackpack().setCanClick(true);
          			}
                }

                @Override
                public void onDismissed() {
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0, 3, AVATAR_INFO_POSITION[1]));
                    mAvatarInfoPanel.setPosition(AVATAR_INFO_POSITION[0], AVATAR_INFO_POSITION[1]);
                    hideAvatarInfoPanel();
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	// A null item means nothing was chosen: the preview is undone and the panel
                	// slides back without changing equipment.
                	if(rhs != null){
                    	int pos = -1;
            			switch (rhs.getPosition()) {
            			case weapon:
            				pos = MyMusicManager.CHANGE_WEAPON;
            				break;
            			case body:
            				pos = MyMusicManager.CHANGE_CLOTHES;
            				break;
            			case horse:
            				pos = MyMusicManager.CHANGE_HORSE;
            				break;
            			case head:
            				pos = MyMusicManager.CHANGE_HELMET;
            				break;
            			case hair:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case mouth:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case eye:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			}
            			MyMusicManager.getInstance().play(pos);

        				final Equip cur = rhs;
       				mPreviewAvatarSprite.unPrechange();
       				if(rhs != null)
       					GameContext.getUser().getAvatarFigure().change(cur);
       				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
       				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
       				
       				setFunctionsVisibility(true);
                	}else{
                	 mPreviewAvatarSprite.unPrechange();
	     				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
	     				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
	      				setFunctionsVisibility(true);
                	}
                }
            }
        };
    }


    /**
     * This returns two dress-up listeners. Index 0 can take off items whose id is not 10000 and
     * apply others. Index 1 previews and applies. Returning sets PreviewAvatarSprite.cancelChange,
     * so the preview sprite knows the change was cancelled.
     */
    private DressUpPack.DressUpListener[] getDressUpListener() {
        return new DressUpPack.DressUpListener[] {
            new DressUpPack.DressUpListener() {
                @Override
                public void onReturnClicked() {
                	AndLog.d("HomeScene", "onReturnClicked");
                	PreviewAvatarSprite.cancelChange = true;
                    mPreviewAvatarSprite.unPrechange();
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
               	 	 if(rhs.getUserId() != 10000){
        					   // sameEquip is true only for the span of this take-off and refresh,
        					   // so the preview sprite can tell it apart from a normal change.
        					   PreviewAvatarSprite.sameEquip = true;
        						GameContext.getUser().getAvatarFigure().takeOff(rhs);
                        		mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                        		mPreviewAvatarSprite.refresh();
                        		mPreviewAvatarSprite.synchParts();
                        		GameContext.toast("脱掉装备！");
                        		AndLog.e("HomeScene", "脱掉装备");
                        		PreviewAvatarSprite.sameEquip = false;
                             } else {
                    	// An item with id 10000 is previewed with the extra buttons hidden.
                    	setFunctionsVisibility(false);
                        mPreviewAvatarSprite.prechange(rhs);
                             }
                }

                @Override
                public void onDismissed() {
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	// Only hair, mouth and eye have sounds here; other slots play -1.
                	int pos = -1;
        			switch (rhs.getPosition()) {
        			case hair:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case mouth:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case eye:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			}
        			MyMusicManager.getInstance().play(pos);
                    mPreviewAvatarSprite.unPrechange();
                    GameContext.getUser().getAvatarFigure().change(rhs);
                    setFunctionsVisibility(true);
                }
            },
            new DressUpPack.DressUpListener() {
                @Override
                public void onReturnClicked() {
                	AndLog.d("HomeScene", "onReturnClicked");
                	PreviewAvatarSprite.cancelChange = true;
                    mPreviewAvatarSprite.unPrechange();
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
                    setFunctionsVisibility(false);
                    mPreviewAvatarSprite.prechange(rhs);
                }

                @Override
                public void onDismissed() {
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	mPreviewAvatarSprite.unPrechange();
                	if(rhs != null){
                		int pos = -1;
            			switch (rhs.getPosition()) {
            			case hair:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case mouth:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case eye:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			}
            			MyMusicManager.getInstance().play(pos);
                    GameContext.getUser().getAvatarFigure().change(rhs);
                	}
                    setFunctionsVisibility(true);
                    // The guide is updated and then shown after the change, so a guide step can
                    // react to the new look.
                    GuideSystem.getInstance().update();
                    GuideSystem.getInstance().show();
                }
            }
        };
    }

	/**
	 * This returns two building listeners. Index 0 can also remove an appearance in use, while
	 * index 1 only previews and applies. Thumbnail types map as 14 bank, 15 barrack, 16 city wall,
	 * 17 farm and 18 market. Each building sprite keeps oldAppearance and oldBuildingThumbnails as
	 * the appearance currently saved.
	 */
	private BuildingPack.BulidingDressUpListener[] getuBulidingDressUpListeners() {
		BuildingPack.BulidingDressUpListener[] results = {

				new BuildingPack.BulidingDressUpListener() {

					@Override
					public void onReturnClicked(BuildingThumbnails bt) {
						// Returning ends the preview flag and restores the saved appearance of the
						// building matching the thumbnail type.
						changeBuilding = false;
						judgeBuildingTypeByThumbnailsType(bt.getType());
						if (bt.getType() == 17) {
							((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).oldAppearance);
						} else if (bt.getType() == 14) {
							((BuildingSprite) mBank).changeAppearance(((BuildingSprite) mBank).oldAppearance);
						} else if (bt.getType() == 15) {
							((BuildingSprite) mBarrack).changeAppearance(((BuildingSprite) mBarrack).oldAppearance);
						} else if (bt.getType() == 18) {
							((BuildingSprite) mMarket).changeAppearance(((BuildingSprite) mMarket).oldAppearance);
						} else if (bt.getType() == 16) {
							((BuildingSprite) mCityWall).changeAppearance(((BuildingSprite) mCityWall).oldAppearance);
						}
					}

					@Override
					public void onPreviewClicked(BuildingThumbnails bt) {

						// 已购买的外形再次点击时脱掉外形
						if (bt.getUseStatus() != 10000) {
							// This take-off path runs when the thumbnail's use status is not
							// 10000. The appearance is marked unused in the database, the
							// building's saved thumbnail is reset to status 10000 and dropped, and
							// oldAppearance falls back to the building's own anim id.
							int sequence = judgeBuildingTypeByThumbnailsType(bt
									.getType());
							BuildingDatabase mdb = GameContext
									.getBuildingDatabase();
							mdb.updateBuildingtoUnusing(bt.getPngName());
							if (sequence == 0) {
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mCityWall).oldBuildingThumbnails = null;
								((BuildingSprite) mCityWall).oldAppearance = ((BuildingSprite) mCityWall).mBuilding
										.getAnimID();

							} else if (sequence == 1) {
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mBarrack).oldBuildingThumbnails = null;
								((BuildingSprite) mBarrack).oldAppearance = ((BuildingSprite) mBarrack).mBuilding
										.getAnimID();

							} else if (sequence == 2) {
								((BuildingSprite) mBank).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBank).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mBank).oldBuildingThumbnails = null;
								((BuildingSprite) mBank).oldAppearance = ((BuildingSprite) mBank).mBuilding
										.getAnimID();

							} else if (sequence == 4) {
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mFarm).oldBuildingThumbnails = null;
								((BuildingSprite) mFarm).oldAppearance = ((BuildingSprite) mFarm).mBuilding
										.getAnimID();

							} else if (sequence == 5) {
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mMarket).oldBuildingThumbnails = null;
								((BuildingSprite) mMarket).oldAppearance = ((BuildingSprite) mMarket).mBuilding
										.getAnimID();

							}
							// The default animation id is read back from the building database for
							// that type and applied.
							BuildingType tempType;
							switch (bt.getType()) {
							case 17:
								tempType = BuildingType.farm;
								((BuildingSprite) mFarm).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).mBuilding
										.getAnimID());
								break;
							case 14:
								tempType = BuildingType.bank;
								((BuildingSprite) mBank).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mBank).changeAppearance(((BuildingSprite) mBank).mBuilding
										.getAnimID());
								break;
							case 15:
								tempType = BuildingType.barrack;
								((BuildingSprite) mBarrack).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mBarrack).changeAppearance(((BuildingSprite) mBarrack).mBuilding
										.getAnimID());
								break;
							case 18:
								tempType = BuildingType.market;
								((BuildingSprite) mMarket).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mMarket).changeAppearance(((BuildingSprite) mMarket).mBuilding
										.getAnimID());
								break;
							case 16:
								tempType = BuildingType.citywall;
								((BuildingSprite) mCityWall).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mCityWall).changeAppearance(((BuildingSprite) mCityWall).mBuilding
										.getAnimID());
								break;
							default:
								tempType = BuildingType.farm;
								((BuildingSprite) mFarm).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).mBuilding
										.getAnimID());
								break;
							}
							// After removing an appearance, the city wall background is reset to
							// style 0 with false.
							GameContext.toast("脱掉建筑外形！");
							AndLog.e("HomeScene", "脱掉建筑外形");
							getBackGround().refreshCityWall(0, false);
						} else {
							// When the use status is 10000, the thumbnail is only previewed.
							// changeBuilding and spriteSequence are set so SplashUpdateHandler
							// pulses that building.
							int sequence = judgeBuildingTypeByThumbnailsType(bt
									.getType());

							changeBuilding = true;
							spriteSequence = sequence;

							BuildingType tempType;
							switch (bt.getType()) {
							case 17:
								tempType = BuildingType.farm;
								break;
							case 14:
								tempType = BuildingType.bank;
								break;
							case 15:
								tempType = BuildingType.barrack;
								break;
							case 18:
								tempType = BuildingType.market;
								break;
							case 16:
								tempType = BuildingType.citywall;
								break;
							default:
								tempType = BuildingType.farm;
								break;
							}
							if (tempType == BuildingType.farm) {
								((BuildingSprite) mFarm).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.bank) {
								((BuildingSprite) mBank).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.barrack) {
								((BuildingSprite) mBarrack).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.peachGarden) {
								((BuildingSprite) mPeachGarden).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.market) {
								((BuildingSprite) mMarket).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.citywall) {
								((BuildingSprite) mCityWall).changeAppearance(bt.getPngName());
							}
						}
					}

					@Override
					public void onOkClicked(BuildingThumbnails bt) {

						// Applying ends the preview. The building's saved thumbnail is marked
						// unused, the new one is marked used in the database and the UI, and the
						// building's animation id is set. The old appearance is marked unused, and
						// the new one becomes the saved appearance and thumbnail.
						changeBuilding = false;
						int sequence = judgeBuildingTypeByThumbnailsType(bt
								.getType());
						// 获取当前外观数据库单元
						BuildingDatabase mdb = GameContext
								.getBuildingDatabase();

						// 判断当前如果在用
						if (bt.getType() == 17) {
							if (((BuildingSprite) mFarm).oldBuildingThumbnails != null) {
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 14) {
							if (((BuildingSprite) mBank).oldBuildingThumbnails != null) {
								((BuildingSprite) mBank).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBank).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 15) {
							if (((BuildingSprite) mBarrack).oldBuildingThumbnails != null) {
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 18) {
							if (((BuildingSprite) mMarket).oldBuildingThumbnails != null) {
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 16) {
							if (((BuildingSprite) mCityWall).oldBuildingThumbnails != null) {
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						}
						// 在数据库中把当前外观设为使用中
						mdb.changeBuildingToUsing(bt.getPngName());
						// 更新界面上的外观UI
						bt.changeStatusUsing();
						// Status 1 is set on the newly applied thumbnail, and 10000 on the one it
						// replaces.
						bt.setUseStatus(1);

						// 更换帧动画
						BuildingType tempType;
						switch (bt.getType()) {
						case 17:
							tempType = BuildingType.farm;
							break;
						case 14:
							tempType = BuildingType.bank;
							break;
						case 15:
							tempType = BuildingType.barrack;
							break;
						case 18:
							tempType = BuildingType.market;
							break;
						case 16:
							tempType = BuildingType.citywall;
							break;
						default:
							tempType = BuildingType.farm;
							break;
						}
						// The animation id is set on the BuildingFacade's building for the type,
						// so the shared building model uses the new look.
						BuildingFacade.getInstance()
								.getBuilding(tempType)
								.setAnimID(bt.getPngName());

						// 记录当前正在使用的animId
						if (sequence == 0) {
							// The previous appearance is marked unused in the database before the
							// saved appearance is replaced.
							mdb.updateBuildingtoUnusing(((BuildingSprite) mCityWall).oldAppearance);
							((BuildingSprite) mCityWall).oldAppearance = bt.getPngName();
							((BuildingSprite) mCityWall).oldBuildingThumbnails = bt;
						} else if (sequence == 1) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBarrack).oldAppearance);
							((BuildingSprite) mBarrack).oldAppearance = bt.getPngName();
							((BuildingSprite) mBarrack).oldBuildingThumbnails = bt;
						} else if (sequence == 2) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBank).oldAppearance);
							((BuildingSprite) mBank).oldAppearance = bt.getPngName();
							((BuildingSprite) mBank).oldBuildingThumbnails = bt;
						} else if (sequence == 4) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mFarm).oldAppearance);
							((BuildingSprite) mFarm).oldAppearance = bt.getPngName();
							((BuildingSprite) mFarm).oldBuildingThumbnails = bt;
						} else if (sequence == 5) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mMarket).oldAppearance);
							((BuildingSprite) mMarket).oldAppearance = bt.getPngName();
							((BuildingSprite) mMarket).oldBuildingThumbnails = bt;
						}

						// refresh_building_index is dispatched after the saved state is updated,
						// so any listener reads the new appearance.
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.refresh_building_index);
						// A set bonus is considered only when all five buildings have a saved
						// thumbnail; otherwise the city wall background is style 0. The set result
						// maps stone to 2, steam to 3, sweet to 1 and anything else to 0.
						if (((BuildingSprite) mCityWall).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBarrack).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBank).oldBuildingThumbnails == null
								|| ((BuildingSprite) mFarm).oldBuildingThumbnails == null
								|| ((BuildingSprite) mMarket).oldBuildingThumbnails == null) {
							getBackGround().refreshCityWall(0, true);
						} else {
							String buildingSetResult = BuildingThumbnails.judgeIsTheSameBuildingSet(
									((BuildingSprite) mCityWall).oldBuildingThumbnails,
									((BuildingSprite) mBarrack).oldBuildingThumbnails,
									((BuildingSprite) mBank).oldBuildingThumbnails,
									((BuildingSprite) mFarm).oldBuildingThumbnails,
									((BuildingSprite) mMarket).oldBuildingThumbnails);
							if (buildingSetResult == "stone") {
								getBackGround().refreshCityWall(2, true);
							} else if (buildingSetResult == "steam") {
								getBackGround().refreshCityWall(3, true);
							} else if (buildingSetResult == "sweet") {
								getBackGround().refreshCityWall(1, true);
							} else {
								getBackGround().refreshCityWall(0, true);
							}
						}
					}

					@Override
					public void onDismissed() {
						AndLog.d("HomeScene", "building on dismiss");
					}

				},
				new BuildingPack.BulidingDressUpListener() {

					@Override
					public void onReturnClicked(BuildingThumbnails bt) {
						// The try-on listener's return restores the saved appearance, as in
						// listener 0.
						changeBuilding = false;
						judgeBuildingTypeByThumbnailsType(bt.getType());
						if (bt.getType() == 17) {
							((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).oldAppearance);
						} else if (bt.getType() == 14) {
							((BuildingSprite) mBank).changeAppearance(((BuildingSprite) mBank).oldAppearance);
						} else if (bt.getType() == 15) {
							((BuildingSprite) mBarrack).changeAppearance(((BuildingSprite) mBarrack).oldAppearance);
						} else if (bt.getType() == 18) {
							((BuildingSprite) mMarket).changeAppearance(((BuildingSprite) mMarket).oldAppearance);
						} else if (bt.getType() == 16) {
							((BuildingSprite) mCityWall).changeAppearance(((BuildingSprite) mCityWall).oldAppearance);
						}
					}

					@Override
					public void onPreviewClicked(BuildingThumbnails bt) {
						// The try-on preview never takes anything off. It only sets the preview
						// flag and index and changes the building's look.
						int sequence = judgeBuildingTypeByThumbnailsType(bt
								.getType());
						changeBuilding = true;
						spriteSequence = sequence;
						if (bt.getType() == 17) {
							((BuildingSprite) mFarm).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 14) {
							((BuildingSprite) mBank).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 15) {
							((BuildingSprite) mBarrack).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 18) {
							((BuildingSprite) mMarket).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 16) {
							((BuildingSprite) mCityWall).changeAppearance(bt.getPngName());
						}
					}

					@Override
					public void onOkClicked(BuildingThumbnails bt) {

						// Applying from try-on follows the same steps as listener 0.
						changeBuilding = false;
						int sequence = judgeBuildingTypeByThumbnailsType(bt
								.getType());
						// 获取当前外观数据库单元
						BuildingDatabase mdb = GameContext
								.getBuildingDatabase();

						// 判断当前如果在用
						if (bt.getType() == 17) {
							if (((BuildingSprite) mFarm).oldBuildingThumbnails != null) {
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 14) {
							if (((BuildingSprite) mBank).oldBuildingThumbnails != null) {
								((BuildingSprite) mBank).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBank).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 15) {
							if (((BuildingSprite) mBarrack).oldBuildingThumbnails != null) {
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 18) {
							if (((BuildingSprite) mMarket).oldBuildingThumbnails != null) {
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 16) {
							if (((BuildingSprite) mCityWall).oldBuildingThumbnails != null) {
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						}
						// 在数据库中把当前外观设为使用中
						mdb.changeBuildingToUsing(bt.getPngName());
						// 更新界面上的外观UI
						bt.changeStatusUsing();
						bt.setUseStatus(1);

						// 更换帧动画
						BuildingType tempType;
						switch (bt.getType()) {
						case 17:
							tempType = BuildingType.farm;
							break;
						case 14:
							tempType = BuildingType.bank;
							break;
						case 15:
							tempType = BuildingType.barrack;
							break;
						case 18:
							tempType = BuildingType.market;
							break;
						case 16:
							tempType = BuildingType.citywall;
							break;
						default:
							tempType = BuildingType.farm;
							break;
						}
						BuildingFacade.getInstance()
								.getBuilding(tempType)
								.setAnimID(bt.getPngName());

						// 记录当前正在使用的animId
						if (sequence == 0) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mCityWall).oldAppearance);
							((BuildingSprite) mCityWall).oldAppearance = bt.getPngName();
							((BuildingSprite) mCityWall).oldBuildingThumbnails = bt;
						} else if (sequence == 1) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBarrack).oldAppearance);
							((BuildingSprite) mBarrack).oldAppearance = bt.getPngName();
							((BuildingSprite) mBarrack).oldBuildingThumbnails = bt;
						} else if (sequence == 2) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBank).oldAppearance);
							((BuildingSprite) mBank).oldAppearance = bt.getPngName();
							((BuildingSprite) mBank).oldBuildingThumbnails = bt;
						} else if (sequence == 4) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mFarm).oldAppearance);
							((BuildingSprite) mFarm).oldAppearance = bt.getPngName();
							((BuildingSprite) mFarm).oldBuildingThumbnails = bt;
						} else if (sequence == 5) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mMarket).oldAppearance);
							((BuildingSprite) mMarket).oldAppearance = bt.getPngName();
							((BuildingSprite) mMarket).oldBuildingThumbnails = bt;
						}
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.refresh_building_index);
						if (((BuildingSprite) mCityWall).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBarrack).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBank).oldBuildingThumbnails == null
								|| ((BuildingSprite) mFarm).oldBuildingThumbnails == null
								|| ((BuildingSprite) mMarket).oldBuildingThumbnails == null) {
							getBackGround().refreshCityWall(0, true);
						} else {
							String buildingSetResult = BuildingThumbnails.judgeIsTheSameBuildingSet(
									((BuildingSprite) mCityWall).oldBuildingThumbnails,
									((BuildingSprite) mBarrack).oldBuildingThumbnails,
									((BuildingSprite) mBank).oldBuildingThumbnails,
									((BuildingSprite) mFarm).oldBuildingThumbnails,
									((BuildingSprite) mMarket).oldBuildingThumbnails);
							if (buildingSetResult == "stone") {
								getBackGround().refreshCityWall(2, true);
							} else if (buildingSetResult == "steam") {
								getBackGround().refreshCityWall(3, true);
							} else if (buildingSetResult == "sweet") {
								getBackGround().refreshCityWall(1, true);
							} else {
								getBackGround().refreshCityWall(0, true);
							}
						}
					}

					@Override
					public void onDismissed() {
						AndLog.d("HomeScene", "building on dismiss");
					}
				}

		};
		return results;
	}

	/**
	 * This maps a thumbnail type to a slot index: 16 gives 0, 15 gives 1, 14 gives 2, 17 gives 4,
	 * 18 gives 5, and anything else gives -1. A farm thumbnail (17), for example, yields 4.
	 */
	private int judgeBuildingTypeByThumbnailsType(int type) {
		int sequence = -1;
		switch (type) {
		case 16:

			sequence = 0;
			break;
		case 15:

			sequence = 1;
			break;
		case 14:
			sequence = 2;
			break;
		case 17:
			sequence = 4;
			break;
		case 18:
			sequence = 5;
			break;
		default:
			break;
		}
		return sequence;
	}

	/**
	 * This delegates to setAdditionalButtonsVisibility, which is not declared in this class.
	 */
	public void setFunctionsVisibility(boolean isShow) {
		setAdditionalButtonsVisibility(isShow);
	}

	

	/**
	 * This opens the player's backpack. If none is cached and none is loading, it is built on a
	 * worker thread. If one is loading, the loading view is shown with code 2, and
	 * background_load_over opens the pack when that load ends. A cached pack gets the listeners
	 * again and is shown.
	 */
	public void showFightMakeUp() {
		/** 这里判断back是否初始化过的用back=GameContext.getBackpack做一个缓存 即不在每次new */
		back = GameContext.mContext.getBackpack();
		if (back == null && !GameContext.mLoadingEquips) {
			UiTools.showLoadingView(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The new backpack is built for the current user's id and stored in
					// GameContext.mContext, so later calls reuse it.
					back = new Backpack((int) GameContext.getUser().getID());
					mBackpackListeners = getBackpackListener();
					back.setListener(mBackpackListeners[0]);
					back.setTryOnListener(mBackpackListeners[1]);
					GameContext.mContext.setBackpack(back);
					back.setPosition(0, 0);
					UiTools.showLoadingView(false);

					// The avatar panel is attached and slid from y 59 to 3 before the pack opens.
					showAvatarInfoPanel();
					mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(
							0.2f, AVATAR_INFO_POSITION[1], 3));
					back.setIsShowInAvatarInfScene(false);
					back.show();
				}
			}).start();
		} else if (GameContext.mLoadingEquips) {
			UiTools.showLoadingView(true, Byte.valueOf((byte) 2));
		} else {
			// The listeners are created only once per scene and then reattached to the reused
			// backpack.
			if (mBackpackListeners == null) {
				mBackpackListeners = getBackpackListener();
			}
			back.setListener(mBackpackListeners[0]);
			back.setTryOnListener(mBackpackListeners[1]);
			// The backpack's owner is set to the current user every time before it is shown.
			back.setCurrentBackpackUser((int) GameContext.getUser().getID()); // 设置当前使用的背包数据属于哪个用户
			back.setPosition(0, 0);
			showAvatarInfoPanel();
			mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f,
					AVATAR_INFO_POSITION[1], 3));
			back.setIsShowInAvatarInfScene(false);
			back.show();
		}

	}

	

	/**
	 * Resource item clicks are forwarded to the inherited resource panel.
	 */
	public void gameResourceItemClicked(GameResourceItem.Type i) {
		mGameResourcePanel.resourceItemClicked(i);
	}

	

	/** 初始化任务图标 */
	private void initTaskIconBtn() {
		// The task icon is built as a background with a badge child. The badge pulses and is
		// visible when QuestManager reports an unchecked task.
		final Sprite newTaskNotify = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("error.png"));
		final Sprite bg = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb009.png"));
		// The badge scale swings 0.5 to 0.7 and back every 0.4 s, without end.
		final LoopEntityModifier m = new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.2f, 0.5f, 0.7f),
						new ScaleModifier(0.2f, 0.7f, 0.5f)));
		newTaskNotify.registerEntityModifier(m);
		// The badge is placed 44 units in from the background's right edge and 27 above its top.
		newTaskNotify.setPosition(bg.getWidth() - 44, -27);
		newTaskNotify.setVisible(QuestManager.hasUncheckedTask());
		bg.attachChild(newTaskNotify);

		final Sprite content = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb015.png"));
		// The button is sized from tb015.png, but its content is the tb009.png background with the
		// badge.
		mTaskIcon = new AnimButton(content.getWidth(), content.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// new_task_checked is dispatched first, and onEvent hides the badge in response.
				// The idle hint is hidden and the task dialog then opens.
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.new_task_checked);
				if(containerTask!=null){
					containerTask.setVisible(false);
				}
				doTaskIconClick();
			}
		};
		mTaskIcon.setContent(bg);
		mTaskIcon.setPosition(taskIconPosition[0], taskIconPosition[1]);
		registerTouchArea(mTaskIcon);
		attachChild(mTaskIcon);
	}

	/** 加载任务图标的光圈提示 */
	private void initTaskGuide() {
		// The hint container is built once. mTaskIcon's existing direct children are detached
		// before the hint is attached. Its x is the icon's own x minus 15 and its y is its
		// negative height, which places it just above its parent.
		if (containerTask == null) {
			containerTask = UiTools.createGuidanceBackGroundContent(128, 45f,
					(byte) 2, "无聊时点这里");
			containerTask.setPosition(mTaskIcon.getX() - 15, -containerTask.getHeight());
			mTaskIcon.detachChildren();
			mTaskIcon.attachChild(containerTask);
		}
		// Every call makes the hint visible, including after setReceiveTaskHintVisible(false) hid
		// it.
		containerTask.setVisible(true);
	}

	/**
	 * This only changes visibility, and does nothing before initTaskGuide has created the
	 * container.
	 */
	public void setReceiveTaskHintVisible(boolean b) {
		if (containerTask != null) {
			containerTask.setVisible(b);
		}
	}

	/** 超过10秒无操作时，低于30级且无引导则显示任务提示 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Every 10,000 ms since noTouchTime1 the check fires once and the timer restarts. If
		// noTouchTime1 was set at 0 ms, checks run at 10,000 ms, 20,000 ms and so on until
		// something resets it.
		if (System.currentTimeMillis() - noTouchTime1 >= 10000L) {
			noTouchTime1 = System.currentTimeMillis();
			isShowTaskGuide = true;
		}
		if (isShowTaskGuide) {
			isShowTaskGuide = false;
			// The hint is handled only while the home scene is the engine's current scene. An
			// active guide hides it; a level below 30 shows it, built on the update thread; any
			// other case hides it.
			if (GameContext.getEngine().getScene() == GameContext.mHomeScene) {
				if (GuideSystem.getInstance().hasGuide()) {
					if (containerTask != null) {
						containerTask.setVisible(false);
					}
				} else if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) < 30) {
					GameContext.getEngine().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							initTaskGuide();
						}
					});
				} else if (containerTask != null) {
					containerTask.setVisible(false);
				}
			}
		}
		// super must still run so the scene's children and modifiers update each frame.
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * This is a 176x70 banner for the first-charge privilege. A release on it opens the
	 * first-charge tab through doFirstChargeBtnClick.
	 */
	class NewbiePrivilegeView extends AndviewContainer implements
			TouchEventListener {

		public NewbiePrivilegeView() {
			super(176, 70);
			setTouchEventListener(this);
			Sprite mBgSprite = new Sprite(0, 2, GameContext
					.getResourceFacade().getTextureRegion("tq08.png"));
			attachChild(mBgSprite);
			Sprite mTopSprite = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("tq0901.png"));
			attachChild(mTopSprite);
			// The top sprite is centred horizontally and raised 10 units above the banner.
			mTopSprite.setPosition(this.getWidth() / 2 - mTopSprite.getWidth()
					/ 2, -10);
			// The top sprite shrinks from scale 1 to 0.9 about its centre over 0.8 s, then starts
			// again from 1, repeating.
			mTopSprite.registerEntityModifier(new LoopEntityModifier(
					new ScaleAtModifier(0.8f, 1f, 0.9f,
							mTopSprite.getWidth() / 2, mTopSprite.getHeight()/ 2)));

			Sprite startSprite01 = new Sprite(110, 0, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			Sprite startSprite02 = new Sprite(20, 50, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			Sprite startSprite03 = new Sprite(60, 45, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			Sprite startSprite04 = new Sprite(150, 45, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			attachChild(startSprite01);
			attachChild(startSprite02);
			attachChild(startSprite03);
			attachChild(startSprite04);

			// The four stars fade from alpha 1 to 0.3 over 0.4 s in a loop, starting after 0.2,
			// 0.5, 0.8 and 1.2 s, so they blink out of step.
			startSprite01.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.2f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite02.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.5f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite03.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.8f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite04.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(1.2f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
		}

		@Override
		public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY, AndView mHandlerView) {
			// Action 1 is ACTION_UP. Returning false leaves the touch unconsumed, so other touch
			// areas can still receive it.
			if (1 == pSceneTouchEvent.getAction()) {
				doFirstChargeBtnClick();
			}
			return false;
		}

	}

	/**
	 * This per-frame handler pulses the brightness of the building selected by spriteSequence
	 * while changeBuilding is true, and resets it to full white otherwise.
	 */
	private class SplashUpdateHandler implements IUpdateHandler {

		private final Float MIN = 0.5f;
		private final Float MAX = 1f;

		/**
		 * The step is applied per update call, not scaled by elapsed time, so the pulse speed
		 * follows the frame rate.
		 */
		private float STEP = 0.04f;

		private float percent = MIN;

		@Override
		public void onUpdate(float pSecondsElapsed) {
			// While no preview is active, the building's second sprite is set back to full white
			// and percent keeps its last value.
			if (!changeBuilding) {
				((BuildingSprite) mBuildings[spriteSequence]).mBuildingSprite2
						.setColor(1f, 1f, 1f, 1f);
				return;
			}

			((BuildingSprite) mBuildings[spriteSequence]).mBuildingSprite2
					.setColor(percent, percent, percent, 1f);
			// percent moves by 0.04 per frame and the step flips sign at either bound. Starting
			// from 0.5 it climbs, passes 1 after about 13 frames (0.5 + 13 × 0.04 = 1.02), then
			// falls until it reaches 0.5 or below and climbs again.
			percent += STEP;

			if (percent <= MIN || percent >= MAX) {
				STEP *= -1;
			}
		}

		@Override
		public void reset() {
		}

	}
}
