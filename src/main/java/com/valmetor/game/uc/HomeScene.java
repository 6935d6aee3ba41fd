package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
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
import com.valmetor.game.uc.updateHandler.ResourceRecoverUpdateHandler;
import com.valmetor.game.uc.updateHandler.SynchrodataUpdateHandler;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class HomeScene extends AbstractHomeScene implements GameEventListener,
		BuildingUpdateSuccess.BuildingUpdateSucessListener {
	public static final int CLIMB_TOWER_OPEN_LEVEL = 13;
	public static final int ROB_CAKE_OPEN_LEVEL = 14;
	private static final String TAG = "HomeScene";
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
	public static boolean PREVIEW_CHANGE_AVATER = false;// HomeScene页面预览换装
	private Backpack back;
	private BuildingPack buildingPack;
	private DressUpPack dressUpPack;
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
	private ColorfulNumber mArmoryRankNumber;
	public GoldAllianceTimeView mGoldAllianceTimeView;
	private ExperienceView mExperienceView;
	private EarnMoneyView mEarnMoneyView;
	private GameResourcePanel mGameResourcePanel;
	private FriendsListSprite mFriendsListSprite;// 友军信息窗口
	private Sprite mContentSprite;
	private Sprite mBgSprite;
	private Text mName;
	private LRSGDialog mResetDialog;
	private LightEffect mNeonLight = new LightEffect(10);
	private ColorfulNumber mVipNumber;
	public static boolean changeBuilding = false;
	private Sprite mVipSprite;
	private final float[] AVATAR_INFO_POSITION = { 280f, 59f };// 玩家信息板的位置
	private boolean isTouchEquipButton = true;// 锻造按钮可以用
	private Sprite[] mArmoryRankBgs = new Sprite[7];
	private Sprite[] mArmoryRankTextSprites = new Sprite[3];
	private boolean isShowTaskGuide = false;// 是否显示任务引导
	private final float[] taskIconPosition = { 6f, 394f };
	public AndviewContainer containerStage = null;// 关卡
	private AndviewContainer lowLayer;// 底层-用于背景
	private Sprite mRobBackground;
	private Sprite mRobFlag;
	private AndviewContainer mArmoryRankBgContainer;// 阴阳榜

	private HandHarvestNumberSprite mFoodNumberSprite1;// 兵粮收获的数字
	private HandHarvestNumberSprite mArmyNumberSprite1;// 兵马收获的数字
	private HandHarvestNumberSprite mGoldNumberSprite1;// 钱币收获的数字
	private HandHarvestNumberSprite mExpNumberSprite1;// 经验收获的数字

	private ExpProgressBar mExpProgressBar;// 经验条
	private AvatarInfoPanel mAvatarInfoPanel;// 个人信息面板
	private NewbiePrivilegeView mView;// 新手豪华礼包页面

	public HomeScene() {
		super(GameContext.getUser(), true);
		// ------------------------------------
		// 计算离线后的农田收获和兵营收获
		// ------------------------------------
		int offsetFoodNum = GameContext.mFarmTimeSum / 900 * 1;
		// An exact multiple of 900 gives a full 900 here, never 0.
		GameContext.mFoodRecoverTimeLeft = 900 - GameContext.mFarmTimeSum % 900;
		int currentFoodNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
		int totalFoodNum = offsetFoodNum + currentFoodNum;// 经历一段时间增加的兵粮+服务器的兵粮数目
		// Caps the offline gain so food ends at foodMax; if current food is already above foodMax
		// the offset turns negative and is dropped at the check below.
		if (totalFoodNum > GameContext.foodMax) {
			offsetFoodNum = GameContext.foodMax - currentFoodNum;
		}

		// Same rule as food with a 1800 period; e.g. 4000 gives 2 army and 1800 - 400 = 1400 left.
		int offsetArmyNum = GameContext.mBarrackTimeSum / 1800 * 1;
		GameContext.mArmyRecoverTimeLeft = 1800 - GameContext.mBarrackTimeSum % 1800;
		int currentArmyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
		int totalArmyNum = offsetArmyNum + currentArmyNum;
		if (totalArmyNum > GameContext.armyMax) {
			offsetArmyNum = GameContext.armyMax - currentArmyNum;
		}

		// Only positive offsets are applied, so resources already over the cap are never reduced.
		if (offsetFoodNum > 0) {
			GameResourceProxy.getInstance().offset(GameResourceType.food, offsetFoodNum);
		}
		if (offsetArmyNum > 0) {
			GameResourceProxy.getInstance().offset(GameResourceType.army, offsetArmyNum);
		}
		// Attached first so the background layer is drawn beneath every later child.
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
		// Harvest numbers start hidden and are shown only when a harvest happens.
		mFoodNumberSprite1.setVisible(false);
		mArmyNumberSprite1.setVisible(false);
		mGoldNumberSprite1.setVisible(false);
		mExpNumberSprite1.setVisible(false);
		initNetStateText();// 加载显示网络状态的文字
		/** 经验条 */
		mExpProgressBar = new ExpProgressBar(true, GameContext.getUser());
		mExpProgressBar.setPosition(9, 11);
		// Without the touch-area registration the listener below never receives events.
		registerTouchArea(mExpProgressBar);
		attachChild(mExpProgressBar);
		mExpProgressBar.setTouchEventListener(new AndviewContainer.TouchEventListener() {

			@Override
			public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY,
					AndView view) {

				boolean eat = false;
				// Only ACTION_UP is consumed; down and move events return false and pass on.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					eat = true;
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_AVATAR);
					// The info scene is built once, kept in GameContext and reused on later taps.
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
		mAvatarInfoPanel.setPosition(AVATAR_INFO_POSITION[0], AVATAR_INFO_POSITION[1]);
		mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
		// From here this scene receives dispatched game events.
		GameContext.getGameEventDispatcher().registerListener(this);
		/** 数据同步 */
		GameContext.getEngine().registerUpdateHandler(new SynchrodataUpdateHandler());
		/** 资源恢复 */
		GameContext.getEngine().registerUpdateHandler(new ResourceRecoverUpdateHandler());
		/** ======================新手首冲活动气泡====================== */
		if (GameContext.isShowActivityBubble == 0 && GameContext.hasGetAllAward != 0
				&& GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= ACTIVITY_BUBBLE_SHOW_LEVEL) {
			createActivityBubble();
		}
		/** ============================================================== */
		initTaskIconBtn();// 初始化任务按钮
		mArmoryRankTouchArea = new AndButton3(67, 274) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
				// Below level 22 only a toast is shown. The wall scene is created lazily and
				// cached, and its back scene is reset to the current scene on every open.
				if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 22) {
					CityWallScene mCityWallScene = GameContext.getCityWallScene();
					if (mCityWallScene == null) { // 阴阳榜为空的时候，进行实例化
						mCityWallScene = new CityWallScene(GameContext.getEngine().getScene());
						GameContext.setCityWallScene(mCityWallScene);
					}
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
		refreshArmoryRank();
		refreshVipNumber(GameContext.mCurrentVipGrade);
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
			mView = new NewbiePrivilegeView();
			mView.setPosition(-10, 70);
			attachChild(mView);
			registerTouchArea(mView);
			unregisterTouchArea(mAndButton3);
			mView.setScale(0.8f);
			// Scaling about the view's center keeps the 0.8 shrink centred on the same spot.
			mView.setScaleCenter(mView.getWidth() / 2, mView.getHeight() / 2);
		}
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
	 * Button that opens AssistantScene on tab 4; it needs a live connection, otherwise the network
	 * dialog is shown.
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
					// Any open child scene is closed before switching scenes.
					if (GameContext.getEngine().getScene().getChildScene() != null) {
						GameContext.getEngine().getScene().getChildScene().back();
					}
					// A new scene is built on a separate thread only when none is cached and no
					// load is running; while mLoadingAssistant is set, the loading view with mode
					// 1 is shown instead.
					if (assistantScene == null && !GameContext.mLoadingAssistant) {
						UiTools.showLoadingView(true);// 显示正在加载
						new Thread(new Runnable() {

							@Override
							public void run() {
								AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
								GameContext.setAssistantScene(assistantScene);
								assistantScene.setBackScene(GameContext.getEngine().getScene());
								UiTools.showLoadingView(false);// 隐藏loading
								GameContext.toast("loading");
								// Selects tab 4 of the newly built scene before it becomes
								// current.
								assistantScene.tabClicked((byte) 4);// 调用对应图标的方法
								GameContext.setCurrentScene(assistantScene);
							}
						}).start();

					} else {
						if (GameContext.mLoadingAssistant) {
							UiTools.showLoadingView(true, (byte) 1);
						} else {
							// A cached scene is reopened without calling tabClicked, so it keeps
							// whatever tab it last had.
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
	 * Button that opens AssistantScene on tab 6 from level 24; lower levels get only a toast.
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
								// Unlike the other assistant button, back always returns to
								// mHomeScene rather than the current engine scene.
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
							// The cached scene is switched to tab 6 on every open.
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
		// The dimmed look is set only when the button is built, so it does not change with a
		// level-up until the buttons are rebuilt.
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 24) {
			mAssistantGroupBtn.getContent().setAlpha(0.5f);
			mAssistantGroupBtn.setAlpha(0.5f);
		} else {
			mAssistantGroupBtn.getContent().setAlpha(1f);
			mAssistantGroupBtn.setAlpha(1f);
		}
	}
}
