package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import java.util.ArrayList;
import java.util.Random;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

/*
 * Prize screen shown after a fight.
 */
public class FightingPrize extends AndviewContainer {
	/**
	 * The count of eggs and enemy hero cards. The per-egg arrays below are also sized 5 and must
	 * match it.
	 */
	public static final int PRIZE_EGG_NUM = 5;

	private final String TAG = "FightingPrize";

	private static final float prizeEggY = 138;

	private final float[] titleTextPosition = { 34, 93 };
	private final float[] clockPosition = { 517, 401 }; // 时钟位置
	private final float[] btnOkPosition = { 646, 400 }; // 确定位置

	private static final int timeAfterFirst = 1;

	// background
	private AndviewContainer mBackground;

	private Text mGetStarBase;
	private Text mGetStarBaseNum;
	private Text mText1;
	private Text mText2;
	private Text mExchange1;
	private Text mExchange2;
	private Text mClimbTowerBalance;

	private ChangeableText mTitleText;

	private AndviewContainer mMiddleBackground;
	private final float[] middleBackgroundPosition = { 11, 134 };
	private AndviewContainer mBottomBackground;
	private final float[] bottomBackgroundPosition = { 12, 307 };

	private ChangeableText mExpOrArmyPrize;
	private Text goldPrize;
	private ChangeableText mExpVipPrize;
	private ChangeableText expBonusText;
	private NumberEntity mExpPrizeNumberEntity;
	private NumberEntity mExpBonusNumberEntity;
	private NumberEntity mExpVipNumberEntity;
	private NumberEntity[] mGoldOrArmyNumberEntitys = new NumberEntity[2];

	private ChangeableText mGotoLevelUpForceInFoodie;

	private AndviewContainer[] mPrizeEggs;
	private FlopBattleHeroCard[] mEnemyHeroCards;
	private LevelNumber mClock;
	private Sprite btnBackgroundEnable;
	private Sprite btnBackgroundDisable;
	private AnimButton mBtnOk;
	private AndviewContainer ok_tip;

	private ChangeableText mVipText;

	/**
	 * Sized 5 by hand, this array must hold at least PRIZE_EGG_NUM entries, because the egg loop
	 * indexes it by mPrizeEggs.length.
	 */
	private Sprite[] eggSprites = new Sprite[5];

	private ChangeableText mEscortGoldText;
	private NumberEntity mEscortGoldNumberEntity;

	/**
	 * It can hold up to 20 characters.
	 */
	private ChangeableText mRobMiddleText = new ChangeableText(0, 0,
			ResourceFacade.font_brown_24, "", 20);

	// 蛋的状态：true 为打开，false 为没打开
	private boolean[] mEggStates = new boolean[5];
	//创建随机数对象，来获取随机数
	private Random mRandom = new Random();
	private boolean isFirstOpen = false;
	// 蛋的属性
	private boolean mIsPrize = false; // 是否中奖，true是中奖了，false没有中奖
	private byte[] mEggPrizeType = new byte[5]; // 奖品种类
	private String[] mEggPrizeID = new String[5]; // 奖品ID
	private int[] mEggPrizeNum = new int[5]; // 奖品数量
	private int[] mEggPrizeLevel = new int[5]; // 奖品等级
	private ArrayList<Integer> mRandomEggIndex = new ArrayList<Integer>(); // 金蛋生成池
	private int mEggExpNum = 0;

	private String mDropPackageBox = "";
	private AssistantsTable mAssistantsTable = GameContext
			.getConfigTableFacade().AssistantsTable;

	private static FightingPrize instance;

	private ChangeableText mArmoryPrizeText1;
	private ChangeableText mArmoryPrizeText2;

	private ChangeableText mCurrentRankText;
	private Text mCurrentRank;

	private ChangeableText mAccumulateLevelText; // climb tower level
	private Text mAccumulateLevel;

	private Text mWinAllAddition;
	private ChangeableText mWinAllAdditionText;
	private ColorfulNumber mPlace = new ColorfulNumber("jm_avatarlvno_s_");
	private NumberEntity mFightWinEntity;
	private Text mFightWinText;
	private NumberEntity mVipAwardEntity;
	private Text mVipAwardText;
	private Text mFinalGetGold;
	private ChangeableText mFinalGetGoldText;
	private ChangeableText mBottomText;
	// 连胜加成
	private ChangeableText mAccumulateStarText;
	// 本次胜利获得荣誉点
	private ChangeableText mCurrentStarText;
	// 最终获得
	private ChangeableText mFinalStarText;
	private Text mAccumulateStar;
	private Text mCurrentStar;
	private Text mFinalStar;

	private AnimButton mClimbTowerButton;
	private Text mPrizeBalance;

	private ChangeableText mArmyLossText;
	private NumberEntity mRobArmyLossNumberEntity;

	private AnimButton mChangeAssistantButton;

	private AnimButton mTeachSkillButton;

	private NumberEntity mExpAwardEntity;
	private Text mExpAwardText;

	private Sprite diamond1;
	private Sprite diamond2;
	private Sprite diamond3;

	private Sprite mDiamondSprite1;
	private Sprite mDiamondSprite2;
	private Sprite mGoldSprite1;
	private Sprite mGoldSprite2;
	private Sprite mRankSprite1;
	private Sprite mRankSprite2;

	private FightScene mFightingScene;
	private BattleReport mBattleReport;
	private FinalResult mResult;
	private long startTime;

	private int reward;
	private int goldNums;

	private ChangeableText mCakeNumText;

	private AnimButton mAttackContinueBtn;
	private AnimButton mGetCakeBtn;

	private NumberEntity[] mTimesEntity = new NumberEntity[5];
	private Text[] mXText = new Text[5];

	private Text softBonusTipText;
	private Text softBounsTipText2;

	// 结算按钮是否可以点击
	private boolean isCanClickCard = true;
	private ChangeableTextureSprite mCakeSprite = new ChangeableTextureSprite();
	private int mCurrencyExchange = 1000;
	private int[] mCakeNum = new int[4];

	private boolean allEggsOpened;

	private Sprite[] mSoftSisterCornSprites = new Sprite[2];

	private int expPrize[] = new int[3];
	private int mExtraExp = 0;

	private ResourceFacade mResource = GameContext.getResourceFacade();
	/**
	 * The blank initial text reserves room. A ChangeableText built without a maximum length can
	 * later hold only as many characters as this string.
	 */
	private ChangeableText enemyHurText = new ChangeableText(29, 87,
			ResourceFacade.font_brown_24,
			"                                       ");
	private Text enemyWeaked = new Text(406, 246, ResourceFacade.font_brown_24,
			International.getString(R.string.enemy_weaked));
	/**
	 * As above, the spaces set how much text this field can hold later.
	 */
	private ChangeableText enhanceForce = new ChangeableText(85, 246,
			ResourceFacade.font_brown_24,
			"                           ");
	private AnimButton equipSynthetizeBtn = new AnimButton(127, 50) {
		@Override
		protected void onClick(AndButton3 andButton3) {
			MyMusicManager.getInstance().play(
					MyMusicManager.GLOBAL_BUTTON_UP);
			AssistantScene tempAssistantScene = GameContext
					.getAssistantScene();
			// Any open child scene is backed out first, so the switch starts from the main scene.
			if (GameContext.getEngine().getScene().getChildScene() != null)
				GameContext.getEngine().getScene().getChildScene().back();
			// There are three cases. With no scene and no load in progress, the scene is built on
			// a new thread behind the loading view. While another load is running, only the
			// loading view is shown. Otherwise the existing scene is reused and told to return to
			// the current scene.
			if (tempAssistantScene == null&&
					!GameContext.mLoadingAssistant) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						AssistantScene assistantScene = new AssistantScene(
								GameContext.getEngine().getScene());
						GameContext.setAssistantScene(assistantScene);
						UiTools.showLoadingView(false);
							GameContext.toast("loading");
							GameContext.setCurrentScene(assistantScene);
							assistantScene.tabClicked((byte) 4);
					}
				}).start();
			} else {
				if(GameContext.mLoadingAssistant){
					UiTools.showLoadingView(true,(byte)1);
				}else{
				tempAssistantScene
						.setBackScene(GameContext.getEngine().getScene());
				GameContext.setCurrentScene(tempAssistantScene);
				tempAssistantScene.tabClicked((byte) 4);
				}
			}
		}
	};

	/************ Constructor ************/

	private FightingPrize() {
		// The screen covers the full 800 by 480 layout.
		super(800, 480);

		mPrizeEggs = new AndviewContainer[PRIZE_EGG_NUM];
		mEnemyHeroCards = new FlopBattleHeroCard[PRIZE_EGG_NUM];

		equipSynthetizeBtn.setNormalBg(new Sprite(0, 0,
				mResource.getTextureRegion("jm_button.png")));
		equipSynthetizeBtn.setContent(new Text(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.extract_assistant)));
		equipSynthetizeBtn.setPosition(646, 236);

		mBackground = UiTools.getBackground(true, new UiTools.CloseListener() {
			@Override
			public void close() {
				LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
						.getNickName(), (byte) 13);
				// Result 2 always sets isFirstOpen before closing. Any other result sets it only
				// for a quick, drastic fight started from a stage.
				if (mBattleReport.Result == 2) {
					isFirstOpen = true;
					closePrize();
				} else {
					if (mFightingScene.getMapPlayer().getIsFromStage()
							&& mBattleReport.IsQuickFight
							&& mBattleReport.mIsFightDrastically) {
						isFirstOpen = true;
					}
					closePrize();
				}
				// After this screen closes, the assistant scene must go back to the home scene,
				// not to the fight.
				if (GameContext.getAssistantScene() != null) {
					GameContext.getAssistantScene().setBackScene(
							GameContext.mHomeScene);
				}
				// Closing with the background's close control drops every quest award still
				// waiting to be delayed.
				QuestManager.getInstance().clearAllDelayAwards();
			}
		});

		mTitleText = new ChangeableText(titleTextPosition[0],
				titleTextPosition[1], ResourceFacade.font_brown_24,
				International.getString(R.string.prize_title_before_click_egg)
						+ International.getString(R.string.one_friend_fight_once));

		mMiddleBackground = UiTools.getRect(779, 158, "gray.png",
				"gray_x.png", "gray_y.png", new float[] { 124, 124, 124 });
		mMiddleBackground.setPosition(middleBackgroundPosition[0],
				middleBackgroundPosition[1]);
		mBottomBackground = UiTools.getBlackGrayRect(776, 162);
		mBottomBackground.setPosition(bottomBackgroundPosition[0],
				bottomBackgroundPosition[1]);

		mExpOrArmyPrize = new ChangeableText(53, 337,
				ResourceFacade.font_white_22,
				International.getString(R.string.exp_prize) + "   ");
		mExpVipPrize = new ChangeableText(53, 390,
				ResourceFacade.font_white_22,
				International.getString(R.string.vip_bonus));
		mExpPrizeNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0,
				true);
		mExpBonusNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0,
				true);
		mExpVipNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0,
				true);
		mGoldOrArmyNumberEntitys[0] = new NumberEntity(
				NumberEntity.Color.blue, 0, true);
		// Both entries share one position.
		mGoldOrArmyNumberEntitys[0].setPosition(186, 397);
		goldPrize = new Text(53, 399, ResourceFacade.font_white_22,
				International.getString(R.string.gold_prize));
		mGoldOrArmyNumberEntitys[1] = new NumberEntity(
				NumberEntity.Color.orange, 0, true);
		mGoldOrArmyNumberEntitys[1].setPosition(186, 397);
		mExpPrizeNumberEntity.setPosition(186, 336);
		mExpBonusNumberEntity.setPosition(491, 336);
		mExpVipNumberEntity.setPosition(186, 390);
		expBonusText = new ChangeableText(367, 337,
				ResourceFacade.font_white_22,
				International.getString(R.string.win_bonus), 20);
		mClock = new LevelNumber(0, false);

		// 创建金蛋，点击后领奖
		for (int i = 0; i < mPrizeEggs.length; i++) {
			// The listener needs a final copy of the loop index so that each egg passes its own
			// slot to clickCard.
			final int index = i;
			eggSprites[i] = new Sprite(0, 0,
					mResource.getTextureRegion("tb053.png"));
			Sprite egg = eggSprites[i];
			mPrizeEggs[i] = new AndviewContainer(egg.getWidth(),
					egg.getHeight());
			Text clickToHave = new Text(3, 5, ResourceFacade.font_white_22,
					"\u70b9\u51fb\u9886\u5956");
			AndviewContainer textBg = UiTools.getWhiteGray3Rect(
					clickToHave.getWidth() + 8, clickToHave.getHeight() + 10);
			textBg.attachChild(clickToHave);
			// The label is centred on x = 66 inside the egg sprite. For example, a 60 px wide
			// background starts at x = 36.
			textBg.setPosition(66 - textBg.getWidth() / 2, 104);
			egg.attachChild(textBg);
			mPrizeEggs[i].attachChild(egg);
			mPrizeEggs[i]
					.setTouchEventListener(new AndviewContainer.TouchEventListener() {
						@Override
						public boolean handleTouchEvent(
								TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX,
								float pTouchAreaLocalY, AndView view) {
							// Only the release of a touch opens an egg. The listener returns true
							// for every action, so down and move events on an egg are consumed
							// too.
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								MyMusicManager.getInstance().play(
										MyMusicManager.LOTTERY);
								if (isCanClickCard) {
									isCanClickCard = false;
									clickCard(index);
									// 设置一个防短打机制
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(2000);
											} catch (Exception e) {
												e.printStackTrace();
											}
											isCanClickCard = true;
										}
									}).start();
								}
							}
							return true;
						}
					});
		}

		btnBackgroundEnable = new Sprite(0, 0,
				mResource.getTextureRegion("jm_button.png"));
		btnBackgroundDisable = new Sprite(0, 0,
				mResource.getTextureRegion("graybutton.png"));
		Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.confirm));
		mBtnOk = new AnimButton(btnBackgroundEnable.getWidth(),
				btnBackgroundEnable.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// When the player came from Foodie, the OK button does nothing, so neither the
				// close nor the server report happens.
				if (!mFightingScene.getMapPlayer().getIsFromFoodie()) {
					if (!mFightingScene.getMapPlayer().getIsFromArmory()
							&& !mFightingScene.getMapPlayer().getIsFromFoodie()) {
						AndLog.d("FightingPrize", "LOSING_STAGE_FIGHT_AWARD");
					}
					if (mFightingScene.getMapPlayer().getIsFromArmory()) {
						GuideSystem.getInstance().detachTipAndShield();
					}
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					// isFirstOpen is set before closePrize so the close can read it. Result 2 or a
					// stage origin sets it.
					if (mBattleReport.Result == 2) {
						isFirstOpen = true;
					}
					if (mFightingScene.getMapPlayer().getIsFromStage()) {
						isFirstOpen = true;
					}
					LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
							.getNickName(), (byte) 14);
					closePrize();
					if (ok_tip != null) {
						ok_tip.setVisible(false);
					}
				}
			}
		};
		// The OK button starts with the gray disabled background.
		mBtnOk.setNormalBg(btnBackgroundDisable);
		mBtnOk.setContent(btnOk);
		mBtnOk.setPosition(btnOkPosition[0], btnOkPosition[1]);

		// 低等级玩家显示确定按钮的引导提示
		int lev = GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level);
		// The guidance tip over OK is built once, and only for players below level 16. It sits 60
		// px above the button.
		if (ok_tip == null && lev < 16) {
			ok_tip = UiTools.createGuidanceBackGroundContent(128, 45,
					(byte) 2, "\u786e\u5b9a\u5173\u95ed");
			ok_tip.setPosition(mBtnOk.getX(), mBtnOk.getY() - 60);
		}

		mAttackContinueBtn = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				// A reattack needs both a live connection and GameContext.isCanGetPrice. Otherwise
				// the error sound and toast play, and the exp update is dispatched at once.
				if (GameContext.getClient().isConnected()
						&& GameContext.isCanGetPrice) {
					// The money check uses a fixed 50, both here and in the shortage dialog. The
					// amount later charged is the price read from PriceManager.
					if (GameResourceProxy.getInstance().getGameResource(
							GameResourceType.money) < 50) {
						LRSGDialog dialog = new LRSGDialog(
								International.getString(R.string.money_not_enough),
								UiTools.createMoneyNotEnoughDialog(50),
								International.getString(R.string.exchange_money),
								true);
						dialog.setListener(new LRSGDialog.DialogListener() {
							@Override
							public void onOkClicked() {
								GameResourceInfo gameResourceInfo = new GameResourceInfo(
										GameResourceItem.Type.money);
								gameResourceInfo.show();
							}
						});
						dialog.show();
					} else {
						final int moneyCost = PriceManager.getInstance()
								.getContinueFightPrice();
						LRSGDialog dialog = new LRSGDialog(
								International.getString(R.string.revive_full_energy),
								getReattackDialogContent(moneyCost),
								International.getString(R.string.pay_money),
								true);
						// Dismissing the reattack dialog without paying ends the fight and unloads
						// this screen's textures. Paying hands the PriceManager price to reattack.
						dialog.setListener(new LRSGDialog.DialogListener() {
							@Override
							public void onDismissed2() {
								mFightingScene.over();
								unLoadTextureRegion();
							}

							@Override
							public void onOkClicked() {
								reattack(moneyCost);
							}
						});
						// The dialog is queued, so it waits behind any dialog already showing.
						DialogQueue.enqueue(dialog);
						// A zero-length MoveByModifier acts as a one-shot callback. It dispatches
						// player_update_exp on the next update of mTitleText rather than inside
						// this click handler.
						IEntityModifier modifier = new MoveByModifier(0, 0, 0);
						modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								GameContext.getGameEventDispatcher()
										.dispatchEvent(GameEvent.player_update_exp);
							}
						});
						mTitleText.setVisible(true);
						mTitleText.registerEntityModifier(modifier);
					}
				} else {
					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u65e0\u6cd5\u7ee7\u7eed\u6311\u6218\uff01");
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.player_update_exp);
				}
			}
		};
		mAttackContinueBtn.setNormalBg(new Sprite(0, 0,
				mResource.getTextureRegion("jm_button.png")));
		mAttackContinueBtn.setContent(new Text(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.revive_full_energy)));
		mAttackContinueBtn.setPosition(646, 236);
	}

	/**
	 * The first call builds the screen and every later call returns that same object. The
	 * constructor is private, so this is the only way to get one.
	 */
	public static FightingPrize getInstance() {
		if (instance == null) {
			instance = new FightingPrize();
		}

		return instance;
	}
}
