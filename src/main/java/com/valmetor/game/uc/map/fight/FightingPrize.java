/*
 * Builds and runs the post-battle reward panel as one 800x480 container that every fight reuses
 * through getInstance. A fight calls init with its scene and battle report. init resets the panel
 * with clear, works out batch-fight experience, picks a drop package and fills five prize eggs,
 * then initMiddle and initBottom attach the widgets that fit where the fight came from: stage,
 * friend, armory, foodie, climb tower, gold or peach activity, escort or rob, NPC or ordinary
 * player. While the panel is shown, onManagedUpdate counts the clock down, opens one egg as the
 * prize unless the player tapped one first, and then reveals the rest; taps go through clickCard
 * and changeEgg to grant the chosen reward. closePrize credits gold and experience, reports
 * results to the server for the modes that need it and ends the fight, with isFirstOpen, mIsPrize
 * and mEggStates carrying the state between these steps.
 */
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
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.analysis.NpcAnalysis;
import com.valmetor.game.uc.persistance.CakeDropTable;
import com.valmetor.game.uc.stage.StageBattleInfo;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.escort.RobMapplayer;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.persistance.DropedPrizeTable;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.FriendHomeScene;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.armory.ArmoryDatas;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.socketclient.util.ByteStreamReader;
import com.valmetor.game.uc.activity.ClimbTowerArmoryInfo;
import com.valmetor.game.uc.activity.ClimbingMsgInfo;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.game.util.RandomUtil;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.camera.Camera;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import java.util.List;

/*
 * Prize screen shown after a fight.
 */
public class FightingPrize extends AndviewContainer {
	/**
	 * Sizes mPrizeEggs and mEnemyHeroCards. The other per-egg arrays (eggSprites, mEggStates, the
	 * four mEggPrize arrays, mTimesEntity, mXText) use a literal 5, and so do loops such as
	 * changeEgg's slot search and initFightingPrize's card cleanup, so all of them must change
	 * together.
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
	private NumberEntity mExpPrizeNumberEntity = null;
	private NumberEntity mExpBonusNumberEntity = null;
	private NumberEntity mExpVipNumberEntity	= null;
	private NumberEntity[] mGoldOrArmyNumberEntitys = new NumberEntity[2];

	private ChangeableText mGotoLevelUpForceInFoodie;

	private AndviewContainer[] mPrizeEggs;
	private FlopBattleHeroCard[] mEnemyHeroCards;
	private LevelNumber mClock;
	private Sprite btnBackgroundEnable;
	private Sprite btnBackgroundDisable;
	private AnimButton mBtnOk;
	private AndviewContainer ok_tip;

	private ChangeableText mVipText         			 =null;

	private Sprite[] eggSprites = new Sprite[5];

	private ChangeableText mEscortGoldText;
	private NumberEntity mEscortGoldNumberEntity = null;

	private ChangeableText mRobMiddleText = new ChangeableText(0, 0,
			ResourceFacade.font_brown_24, "", 20);

	// 蛋的状态：true 为打开，false 为没打开
	/* 鸡蛋打开的状态 */
	private boolean[] mEggStates = new boolean[5];
	//创建随机数对象，来获取随机数
	private Random mRandom = new Random();
	/**
	 * Becomes true once the single rewarded pick is used up or no longer applies: after the first
	 * egg is opened, after a tap on a loss, or when a close path must let closePrize run.
	 * closePrize returns early while it is false, and onManagedUpdate uses it to choose between
	 * opening the prize egg and revealing the rest. initFightingPrize and generateEggPrize set it
	 * back to false.
	 */
	private boolean isFirstOpen = false;
	// 蛋的属性
	private boolean mIsPrize = false; // 是否中奖，true是中奖了，false没有中奖

	/* 接收的奖励类型，奖励ID,奖励级别，奖励数量 */
	private byte[] mEggPrizeType = new byte[5]; // 奖品种类
	/**
	 * mEggPrizeType, mEggPrizeID, mEggPrizeNum and mEggPrizeLevel are parallel arrays indexed by
	 * egg slot 0..4. generateEggPrize fills them from the drop table, changeEgg swaps one slot's
	 * entries with another's across all four, and changeEgg and updateEgg read them on reveal.
	 * Types 1 to 4 are food, gold, exp and army amounts, 5 is an equip ID, 6 an assistant ID and 7
	 * a building image name.
	 */
	private String[] mEggPrizeID = new String[5]; // 奖品ID
	private int[] mEggPrizeNum = new int[5]; // 奖品数量
	private int[] mEggPrizeLevel = new int[5]; // 奖品等级
    /**
     * Holds the drop-table row index behind each egg slot, in slot order; changeEgg searches it to
     * find the slot that holds the row drawn for the prize.
     */
    private ArrayList<Integer> mRandomEggIndex = new ArrayList<Integer>(); // 金蛋生成池
	/**
	 * Experience from a revealed type 3 egg. updateEgg sets it only when that egg was the rewarded
	 * one, init zeroes it, and closePrize and reattack add it to the player's exp.
	 */
	private int mEggExpNum = 0;

	/**
	 * Drop package the eggs were filled from. generateEggPrize stores it so that changeEgg and the
	 * batch-fight branch of initMiddle draw from the same package again.
	 */
	private String mDropPackageBox = "";
    
    private AssistantsTable mAssistantsTable = GameContext
			.getConfigTableFacade().AssistantsTable;

	/**
	 * The single shared panel. The constructor is private, so every fight reuses this object, and
	 * init together with clear must restore all per-fight state.
	 */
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
	private Text mFinalGetGold			= null;
	private ChangeableText mFinalGetGoldText = null;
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
	private Text mPrizeBalance          = null;

	private ChangeableText mArmyLossText;
	private NumberEntity mRobArmyLossNumberEntity = null;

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
	private Sprite mGoldSprite2			= null;
	private Sprite mRankSprite1;
	private Sprite mRankSprite2;

	private FightScene mFightingScene;
	private BattleReport mBattleReport;
	private FinalResult mResult;
	/**
	 * Time in ms of the last clock step; onManagedUpdate advances the countdown whenever 500 ms
	 * have passed since it. The default branch of initBottom sets it when the panel is built.
	 */
	private long startTime;

	/**
	 * Rounded escort or rob gold reward computed in initBottom; closePrize credits it in its win
	 * branches for modes 2 and 3.
	 */
	private int reward;
	/**
	 * Gold to pay for ordinary fights handled by the last branch of initBottom. closePrize credits
	 * it, and clear zeroes it so a previous fight's amount is not paid again.
	 */
	private int goldNums;

	private ChangeableText mCakeNumText     			 =null;

	private AnimButton mAttackContinueBtn;
	private AnimButton mGetCakeBtn;

	private NumberEntity[] mTimesEntity = new NumberEntity[5];
	private Text[] mXText = new Text[5];

	private Text softBonusTipText;
	private Text softBounsTipText2;

	// 结算按钮是否可以点击
	private boolean isCanClickCard = true;
	/**
	 * Shared by the climb tower and foodie layouts; only its texture region and position change
	 * from fight to fight.
	 */
	private ChangeableTextureSprite mCakeSprite = new ChangeableTextureSprite();
	/**
	 * Gold paid per climb tower star: a loss with 7 stars credits 7 * 1000 = 7000 gold in init,
	 * and initBottom shows the same number.
	 */
	private int mCurrencyExchange = 1000;
	/**
	 * Four cake counts read from field 12 of the climb tower loss response. initBottom formats the
	 * values held at that moment, and the callback in requestClimbTowerPrize fills the array and
	 * rewrites mCakeNumText when the reply arrives.
	 */
	private int[] mCakeNum = new int[4];

	/**
	 * Set once openAllEggs has revealed every egg; after that onManagedUpdate stops enabling the
	 * button and opening eggs. clear sets it back to false.
	 */
	private boolean allEggsOpened;

	private Sprite[] mSoftSisterCornSprites = new Sprite[2];

	/**
	 * Batch stage fight experience: [0] base, [1] win bonus, [2] VIP share. init fills it only for
	 * a quick, drastic stage fight, and closePrize pays all three plus mExtraExp.
	 */
	private int expPrize[] = new int[3];
	/**
	 * Extra experience paid on close. In the batch-fight branch of initMiddle it sums type 3 egg
	 * amounts times their draw counts; in a normal stage fight initBottom sets it to the VIP
	 * share.
	 */
	private int mExtraExp = 0;

	private ResourceFacade mResource = GameContext.getResourceFacade();
	/**
	 * An AndEngine ChangeableText takes its capacity from the length of its first string, so the
	 * run of spaces reserves room for the longest hurt message set later.
	 */
	private ChangeableText enemyHurText = new ChangeableText(29, 87,
			ResourceFacade.font_brown_24,
			"                                       ");
	private Text enemyWeaked = new Text(406, 246, ResourceFacade.font_brown_24,
			International.getString(R.string.enemy_weaked));
	private ChangeableText enhanceForce = new ChangeableText(85, 246,
			ResourceFacade.font_brown_24,
			"                           ");
	/**
	 * Shown after a lost stage, friend or armory fight; it switches to the assistant scene and
	 * selects tab 4.
	 */
	private AnimButton equipSynthetizeBtn = new AnimButton(127, 50) {
		@Override
		protected void onClick(AndButton3 andButton3) {
			MyMusicManager.getInstance().play(
					MyMusicManager.GLOBAL_BUTTON_UP);
			AssistantScene tempAssistantScene = GameContext
					.getAssistantScene();
			// Backs out of any open child scene before switching, so the new scene replaces the
			// main scene.
			if (GameContext.getEngine().getScene().getChildScene() != null)
				GameContext.getEngine().getScene().getChildScene().back();
			// The assistant scene is built once and cached in GameContext. mLoadingAssistant marks
			// a build in progress, so a click during loading only shows the loading view and does
			// not start another build.
			if (tempAssistantScene == null&&
					!GameContext.mLoadingAssistant) {
				UiTools.showLoadingView(true);
				// AssistantScene is built on a new thread behind the loading view; it is stored in
				// GameContext before it becomes current, so later clicks take the cached path.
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
				// A cached scene needs its back scene reset to the scene current now, so that
				// backing out returns here.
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
		// Full-screen 800x480 panel; all positions below are absolute screen coordinates.
		super(800, 480);

		mPrizeEggs = new AndviewContainer[PRIZE_EGG_NUM];
		mEnemyHeroCards = new FlopBattleHeroCard[PRIZE_EGG_NUM];

		equipSynthetizeBtn.setNormalBg(new Sprite(0, 0,
				mResource.getTextureRegion("jm_button.png")));
		equipSynthetizeBtn.setContent(new Text(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.extract_assistant)));
		equipSynthetizeBtn.setPosition(646, 236);

		// Close control on the background. It forces isFirstOpen where closePrize must grant
		// rewards and end the fight even if no egg was opened: on a loss, or after a quick,
		// drastic stage fight. In other cases closePrize's early return applies.
		mBackground = UiTools.getBackground(true, new UiTools.CloseListener() {
			@Override
			public void close() {
				LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
						.getNickName(), (byte) 13);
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
				if (GameContext.getAssistantScene() != null) {
					GameContext.getAssistantScene().setBackScene(
							GameContext.mHomeScene);
				}
				// Pending quest awards are dropped on every close through this control, whatever
				// closePrize did.
				QuestManager.getInstance().clearAllDelayAwards();
			}
		});

		// The per-mode wording and visibility are set in initFightingPrize and changeEgg, and
		// doDraw sets visibility again every frame.
		mTitleText = new ChangeableText(titleTextPosition[0],
				titleTextPosition[1], ResourceFacade.font_brown_24,
				International.getString(R.string.prize_title_before_click_egg)
						+ International.getString(R.string.one_friend_fight_once));

		// Gray panel behind the eggs or enemy cards; initFightingPrize hides it for armory and
		// foodie fights.
		mMiddleBackground = UiTools.getRect(779, 158, "gray.png",
				"gray_x.png", "gray_y.png", new float[] { 124, 124, 124 });
		mMiddleBackground.setPosition(middleBackgroundPosition[0],
				middleBackgroundPosition[1]);
		mBottomBackground = UiTools.getBlackGrayRect(776, 162);
		mBottomBackground.setPosition(bottomBackgroundPosition[0],
				bottomBackgroundPosition[1]);

		// The trailing spaces make the text long enough for the longer labels initBottom swaps in,
		// since its capacity comes from this first string.
		mExpOrArmyPrize = new ChangeableText(53, 337,
				ResourceFacade.font_white_22,
				International.getString(R.string.exp_prize) + "   ");
		mExpVipPrize = new ChangeableText(53, 390,
				ResourceFacade.font_white_22,
				International.getString(R.string.vip_bonus));
		// Three pink number widgets that initBottom fills per mode with base amount, bonus amount
		// and VIP share; armory reuses the first two for its corn counts.
		mExpPrizeNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0,
				true);
		mExpBonusNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0,
				true);
		mExpVipNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0,
				true);
		mGoldOrArmyNumberEntitys[0] = new NumberEntity(
				NumberEntity.Color.blue, 0, true);
		mGoldOrArmyNumberEntitys[0].setPosition(186, 397);
		goldPrize = new Text(53, 399, ResourceFacade.font_white_22,
				International.getString(R.string.gold_prize));
		mGoldOrArmyNumberEntitys[1] = new NumberEntity(
				NumberEntity.Color.orange, 0, true);
		mGoldOrArmyNumberEntitys[1].setPosition(186, 397);
		mExpPrizeNumberEntity.setPosition(186, 336);
		mExpBonusNumberEntity.setPosition(491, 336);
		mExpVipNumberEntity.setPosition(186, 390);
		// A capacity of 20 lets init and initBottom swap this label between the win, bounds and
		// VIP texts.
		expBonusText = new ChangeableText(367, 337,
				ResourceFacade.font_white_22,
				International.getString(R.string.win_bonus), 20);
		// Countdown shown after a win; doDraw draws it only while its number is above zero.
		mClock = new LevelNumber(0, false);

		// 创建金蛋，点击后领奖
		for (int i = 0; i < mPrizeEggs.length; i++) {
			// Final copy of the loop index, captured by the listener so each egg opens its own
			// slot.
			final int index = i;
			eggSprites[i] = new Sprite(0, 0,
					mResource.getTextureRegion("tb053.png"));
			Sprite egg = eggSprites[i];
			// Each egg is a container the size of its sprite, so a reveal can attach prize
			// children to it and clear can strip them off again.
			mPrizeEggs[i] = new AndviewContainer(egg.getWidth(),
					egg.getHeight());
			Text clickToHave = new Text(3, 5, ResourceFacade.font_white_22,
					"\u70b9\u51fb\u9886\u5956");
			AndviewContainer textBg = UiTools.getWhiteGray3Rect(
					clickToHave.getWidth() + 8, clickToHave.getHeight() + 10);
			textBg.attachChild(clickToHave);
			// Centers the label on x = 66 of the egg sprite, near its bottom at y = 104.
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
							// Acts only on ACTION_UP; returning true consumes down and move events
							// as well.
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								MyMusicManager.getInstance().play(
										MyMusicManager.LOTTERY);
								// Debounce: the flag blocks further egg taps until a background
								// thread wakes 2 s later and clears it, so rapid taps open at most
								// one egg in that window.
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
		// Confirm button. It starts with the gray background and no touch area; initBottom or
		// onManagedUpdate switch in the enabled background and register it once the panel may be
		// closed. doDraw draws it by hand rather than as a child.
		mBtnOk = new AnimButton(btnBackgroundEnable.getWidth(),
				btnBackgroundEnable.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// In foodie fights this button does nothing; those layouts close through their own
				// buttons or the background.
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
					// Loss and stage fights force isFirstOpen so closePrize pays and ends the
					// fight even when no egg was opened.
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
		// Starts with the disabled look until the panel allows closing.
		mBtnOk.setNormalBg(btnBackgroundDisable);
		mBtnOk.setContent(btnOk);
		mBtnOk.setPosition(btnOkPosition[0], btnOkPosition[1]);

		// 低等级玩家显示确定按钮的引导提示
		int lev = GameContext.getUserAttribDatabase().getAttrib(
				Player.Attrib.level);
		// Players below level 16 get a guidance bubble 60 px above the confirm button. It is built
		// once, shown after an armory win and hidden when confirm is pressed.
		if (ok_tip == null && lev < 16) {
			ok_tip = UiTools.createGuidanceBackGroundContent(128, 45,
					(byte) 2, "\u786e\u5b9a\u5173\u95ed");
			ok_tip.setPosition(mBtnOk.getX(), mBtnOk.getY() - 60);
		}

		// Offered after a lost fight against an ordinary opponent; it lets the player pay money to
		// fight again.
		mAttackContinueBtn = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				// A refight needs a live connection and the isCanGetPrice flag; otherwise an error
				// sound and a toast play and player_update_exp is dispatched.
				if (GameContext.getClient().isConnected()
						&& GameContext.isCanGetPrice) {
					// With less than 50 money, a money-not-enough dialog opens instead, and its OK
					// button shows the money resource panel.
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
						// The price is read from PriceManager at click time and captured as final
						// for the dialog body and reattack.
						final int moneyCost = PriceManager.getInstance()
								.getContinueFightPrice();
						LRSGDialog dialog = new LRSGDialog(
								International.getString(R.string.revive_full_energy),
								getReattackDialogContent(moneyCost),
								International.getString(R.string.pay_money),
								true);
						// Dismissing the offer ends the fight; accepting runs reattack with the
						// captured price.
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
						// Queued through DialogQueue rather than shown directly, so it waits
						// behind other queued dialogs.
						DialogQueue.enqueue(dialog);
						// A zero-length MoveByModifier serves as a one-shot callback: when it
						// finishes on the title, player_update_exp is dispatched.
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
	 * Creates the single panel on first use and returns the same object afterwards.
	 */
	public static FightingPrize getInstance() {
		if (instance == null) {
			instance = new FightingPrize();
		}

		return instance;
	}

	/**
	 * Detaches and unregisters everything an earlier init may have added, resets per-fight
	 * counters and rebuilds each egg with only its closed sprite. Lazily built widgets are
	 * null-checked because a given mode may never have created them.
	 */
	private void clear() {

		mExtraExp = 0;
		goldNums = 0;
		if (mExpAwardText != null) {
			mExpAwardText.detachSelf();
		}
		if (mFightWinText != null) {
			mFightWinText.detachSelf();
		}
		if (mVipAwardText != null) {
			mVipAwardText.detachSelf();
		}
		if (mExpAwardEntity != null) {
			mExpAwardEntity.detachSelf();
		}
		if (mFightWinEntity != null) {
			mFightWinEntity.detachSelf();
		}
		if (mVipAwardEntity != null) {
			mVipAwardEntity.detachSelf();
		}

		// Touch areas are kept apart from children, so each button is both unregistered and
		// detached.
		if (mGetCakeBtn != null) {
			unRegisterTouchArea(mGetCakeBtn);
			detachChild(mGetCakeBtn);
		}
		if (mSoftSisterCornSprites[0] != null) {
			mSoftSisterCornSprites[0].detachSelf();
		}
		if (mSoftSisterCornSprites[1] != null) {
			mSoftSisterCornSprites[1].detachSelf();
		}
		
		if (softBonusTipText != null) {
			softBonusTipText.detachSelf();
		}
		if (softBounsTipText2 != null) {
			softBounsTipText2.detachSelf();
		}
		
		if (mCakeNumText != null) {
			mCakeNumText.detachSelf();
		}
		if (mVipText != null) {
			mVipText.detachSelf();
		}
		if (mFinalGetGoldText != null) {
			mFinalGetGoldText.detachSelf();
		}
		if (mExchange1 != null) {
			mExchange1.detachSelf();
		}
		if (mExchange2 != null) {
			mExchange2.detachSelf();
		}
		if (mClimbTowerBalance != null) {
			mClimbTowerBalance.detachSelf();
		}
		if (mAccumulateLevel != null) {
			mAccumulateLevel.detachSelf();
		}
		if (mAccumulateStar != null) {
			mAccumulateStar.detachSelf();
		}
		if (mCurrentRank != null) {
			mCurrentRank.detachSelf();
		}
		if (mFinalGetGold != null) {
			mFinalGetGold.detachSelf();
		}
		if (mAccumulateLevelText != null) {
			mAccumulateLevelText.detachSelf();
		}
		if (mAccumulateStarText != null) {
			mAccumulateStarText.detachSelf();
		}
		if (mCurrentRankText != null) {
			mCurrentRankText.detachSelf();
		}
		if (mDiamondSprite1 != null) {
			mDiamondSprite1.detachSelf();
		}
		if (mDiamondSprite2 != null) {
			mDiamondSprite2.detachSelf();
		}
		if (mGoldSprite1 != null) {
			mGoldSprite1.detachSelf();
		}
		if (mGoldSprite2 != null) {
			mGoldSprite2.detachSelf();
		}
		if (mCakeSprite != null) {
			mCakeSprite.detachSelf();
		}
		if (mGetStarBaseNum != null) {
			mGetStarBaseNum.detachSelf();
		}
		if (mWinAllAdditionText != null) {
			mWinAllAdditionText.detachSelf();
		}
		if (mFinalStarText != null) {
			mFinalStarText.detachSelf();
		}
		if (mCurrentStarText != null) {
			mCurrentStarText.detachSelf();
		}
		if (diamond1 != null) {
			diamond1.detachSelf();
		}
		if (diamond2 != null) {
			diamond2.detachSelf();
		}
		if (diamond3 != null) {
			diamond3.detachSelf();
		}
		if (mGetStarBase != null) {
			mGetStarBase.detachSelf();
		}
		if (mWinAllAddition != null) {
			mWinAllAddition.detachSelf();
		}

		if (mFinalStar != null) {
			mFinalStar.detachSelf();
		}
		if (mCurrentStar != null) {
			mCurrentStar.detachSelf();
		}
		if (mPrizeBalance != null) {
			mPrizeBalance.detachSelf();
		}
		if (mBottomText != null) {
			mBottomText.detachSelf();
		}
		if (mText1 != null) {
			mText1.detachSelf();
		}
		if (mText2 != null) {
			mText2.detachSelf();
		}

		// Checked with hasParent because mRobMiddleText exists from construction but is attached
		// only in rob layouts.
		if (mRobMiddleText != null && mRobMiddleText.hasParent()) {
			mRobMiddleText.detachSelf();
		}

		// Re-enables egg taps even if a debounce thread from the last fight is still asleep.
		isCanClickCard = true;
		// The title, confirm button and clock are drawn by hand in doDraw, and the other widgets
		// here are attached again per mode, so all are detached without a null check.
		mTitleText.detachSelf();
		mExpOrArmyPrize.detachSelf();
		mExpVipPrize.detachSelf();
		mBtnOk.detachSelf();
		unRegisterTouchArea(mBtnOk);
		mAttackContinueBtn.detachSelf();
		unRegisterTouchArea(mAttackContinueBtn);
		mClock.detachSelf();
		equipSynthetizeBtn.detachSelf();
		unRegisterTouchArea(equipSynthetizeBtn);
		
		enemyHurText.detachSelf();
		enhanceForce.detachSelf();
		enemyWeaked.detachSelf();
		
		btnBackgroundDisable.detachSelf();
		btnBackgroundEnable.detachSelf();

		goldPrize.detachSelf();
		expBonusText.detachSelf();

		if (mEscortGoldText != null) {
			mEscortGoldText.detachSelf();
		}
		if (mArmyLossText != null) {
			mArmyLossText.detachSelf();
		}
		if (mEscortGoldNumberEntity != null) {
			mEscortGoldNumberEntity.detachSelf();
		}
		if (mRobArmyLossNumberEntity != null) {
			mRobArmyLossNumberEntity.detachSelf();
		}

		mGoldOrArmyNumberEntitys[0].detachSelf();
		mGoldOrArmyNumberEntitys[1].detachSelf();

		mExpPrizeNumberEntity.detachSelf();
		mExpBonusNumberEntity.detachSelf();
		mExpVipNumberEntity.detachSelf();

		// reset every prize egg to its closed state
		for (int i = 0; i < mPrizeEggs.length; i++) {
			unRegisterTouchArea(mPrizeEggs[i]);
			mPrizeEggs[i].detachSelf();
			mPrizeEggs[i].clearEntityModifiers();
			// Scale is reset after the modifiers are cleared because a reveal stopped part-way
			// would leave the egg squashed.
			mPrizeEggs[i].setScale(1.0f);
			// Removes the prize icon, number and labels a reveal attached, then the closed sprite
			// goes back on.
			mPrizeEggs[i].detachChildren();
			mPrizeEggs[i].attachChild(eggSprites[i]);
			mEggStates[i] = false;
		}
		allEggsOpened = false;
		if (mArmoryPrizeText1 != null) {
			mArmoryPrizeText1.detachSelf();
		}
		
		
		if (mGotoLevelUpForceInFoodie != null) {
			mGotoLevelUpForceInFoodie.detachSelf();
		}
		if (mArmoryPrizeText2 != null) {
			mArmoryPrizeText2.detachSelf();
		}
		if (mPlace != null) {
			mPlace.detachSelf();
		}
		if (mRankSprite1 != null) {
			mRankSprite1.detachSelf();
		}
		if (mRankSprite2 != null) {
			mRankSprite2.detachSelf();
		}
		for (int i = 0; i < mTimesEntity.length; i++) {
			if (mTimesEntity[i] != null && mTimesEntity != null) {
				mTimesEntity[i].detachSelf();
			}
			if (mXText[i] != null && mXText[i] != null) {
				mXText[i].detachSelf();
			}
		}
	
		if (mChangeAssistantButton != null) {
			mChangeAssistantButton.detachSelf();
			unRegisterTouchArea(mChangeAssistantButton);
		}
		if (mTeachSkillButton != null) {
			mTeachSkillButton.detachSelf();
			unRegisterTouchArea(mTeachSkillButton);
		}
		if (mClimbTowerButton != null) {
			mClimbTowerButton.detachSelf();
			unRegisterTouchArea(mClimbTowerButton);
		}
		
		// Confirm is visible by default; the foodie branches of initBottom hide it again.
		mBtnOk.setVisible(true);

	}

	/**
	 * Entry point for each fight: stores the scene and report, resets the panel, then prepares
	 * rewards and widgets. It must run before the panel is drawn or updated, since doDraw and
	 * onManagedUpdate read mFightingScene and mBattleReport.
	 */
	public void init(FightScene fightingScene, BattleReport battleReport) {

		mEggExpNum = 0;
		mFightingScene = fightingScene;
		mBattleReport = battleReport;
		// clear runs before anything new is attached, so widgets from the last fight are gone
		// first.
		clear();

		// A quick, drastic stage fight covers mFightTimes fights in one batch; its experience is
		// computed here and paid as one sum in closePrize.
		if (mFightingScene.getMapPlayer().getIsFromStage()
				&& mBattleReport.IsQuickFight && mBattleReport.mIsFightDrastically) {

			isFirstOpen = true;
			int expPrizeNum = GameContext
					.getConfigTableFacade().MonsterPrizeDataTable
					.getExpPrize(mFightingScene.getMapPlayer().getUser()
							.getAvatarFigure()
							.getAttrib(Player.Attrib.level));

			int prizeFactors[] = GameContext.getStageConfigDatabase()
					.getFightPrizeFactor(
							mFightingScene.getMapPlayer().getBattleInfo()
									.getChapterIndex(),
							mFightingScene.getMapPlayer().getBattleInfo()
									.getBattleIndex(),
							mFightingScene.getMapPlayer().getFightDifficulty(),
							mFightingScene.getMapPlayer().getFightIndex());

			// Base and win bonus are each half the monster exp per fight, times the fight count
			// and the first stage factor: 100 exp, 10 fights and factor 2 give 100 * 0.5 * 10 * 2
			// = 1000 each.
			expPrize[0] = (int) (expPrizeNum * 0.5f * mBattleReport.mFightTimes * prizeFactors[0]);
			expPrize[1] = (int) (expPrizeNum * 0.5f * mBattleReport.mFightTimes * prizeFactors[0]);
			
			// VIP share by grade: below 15 none, 15 to 18 a quarter, 19 and above a half. With the
			// numbers above, grade 16 gives 100 * 0.25 * 10 * 2 = 500.
			float vipFactor = 0.0f;
			if (GameContext.mCurrentVipGrade< 15) {
				vipFactor = 0.0f;
			} else if (GameContext.mCurrentVipGrade >= 15
					&& GameContext.mCurrentVipGrade < 19) {
				vipFactor = 0.25f;
			} else if (GameContext.mCurrentVipGrade >= 19) {
				vipFactor = 0.5f;
			}
			expPrize[2] = (int) (expPrizeNum * vipFactor
					* mBattleReport.mFightTimes * prizeFactors[0]);
		}
		
		
		// Foodie results go to the server at once: 1 only for a win while a cake is held
		// (getIfHaveCakeWhileWin), 0 otherwise.
		if (mFightingScene.getMapPlayer().getIsFromFoodie()) {
			if (mBattleReport.Result == 2) {
				sendFightResultInFoodie(0);
			} else {
				if (GameContext.getAssistantScene().getFoodieView()
						.getIfHaveCakeWhileWin()) {
					sendFightResultInFoodie(1);
				} else {
					sendFightResultInFoodie(0);
				}
			}
		}
		// Egg prizes are drawn from a package chosen by the fight's source; the first battle draws
		// none.
		if (!fightingScene.isFirstBattle()) {
			int enemyLevel = mFightingScene.getMapPlayer().getUser()
					.getAvatarFigure().getAttrib(Player.Attrib.level);
			if (mFightingScene.getMapPlayer().getIsFromStage()) {
				AndLog.d("Task System", "is from stage(map.fight)");
				StageBattleInfo stageBattleInfo = mFightingScene.getMapPlayer()
						.getBattleInfo();

				// Stage fights take the package configured for chapter, battle, difficulty and
				// fight index.
				mFightingScene.getFightingPrize().generateEggPrize(
						GameContext.getStageConfigDatabase()
								.getFightPrizePackage(
										stageBattleInfo.getChapterIndex(),
										stageBattleInfo.getBattleIndex(),
										mFightingScene.getMapPlayer()
												.getFightDifficulty(),
										mFightingScene.getMapPlayer()
												.getFightIndex()));

			} else if (mFightingScene.getMapPlayer()
					.getIsFromGoldOrPearchActivity()) {
				String packageName = mFightingScene.getMapPlayer()
						.getPackageId();
				AndLog.d("FightingPrize", "PackageId:" + packageName);
				mFightingScene.getFightingPrize().generateEggPrize(packageName);
			} else if (mFightingScene.getMapPlayer().getIsNPC()) {
				// The NPC boss package depends on the NPC's ID and level.
				String prizeBox = GameContext.getStageConfigDatabase()
						.getLuanShiBossPrizeBox(
								(int) mFightingScene.getMapPlayer().getUser().getID(),
								mFightingScene.getMapPlayer().getUser()
										.getAvatarFigure()
										.getAttrib(Player.Attrib.level));
				mFightingScene.getFightingPrize().generateEggPrize(prizeBox);
			} else if(!mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				// Other opponents use a package per level band of 20: level 45 gives 45 / 20 + 1 =
				// 3, so "luanshi03", and level 19 gives "luanshi01". Climb tower fights draw no
				// package.
				mFightingScene.getFightingPrize().generateEggPrize(
						"luanshi0" + (enemyLevel / 20 + 1));
			}
		}

		// Exp widgets for ordinary, non-escort fights. Friend and stage fights also get the VIP
		// row; other opponents have the bonus label changed to bounds_prize.
		if (!mFightingScene.getMapPlayer().getIsFromArmory()
				&& !mFightingScene.getMapPlayer().getIsFromFoodie()&&!mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
			if (mFightingScene.getFromEscortOrRob() == 0) {
				if (!mFightingScene.getMapPlayer().getIsFromStage()
						&& !mFightingScene.getMapPlayer().getIsFromFriend()) {

					expBonusText.setText(International
							.getString(R.string.bounds_prize));
					attachChild(mExpPrizeNumberEntity);
					attachChild(mExpBonusNumberEntity);
					attachChild(expBonusText);
				} else {
					attachChild(mExpPrizeNumberEntity);
					attachChild(mExpBonusNumberEntity);
					attachChild(mExpVipNumberEntity);
					attachChild(expBonusText);
				}
			}
		}

		// Climb tower: a loss cashes the stars in as gold now and creates the texts the loss
		// summary uses; every result computes the cake won and reports it.
		if (mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
			if (mBattleReport.Result == 2) {
				mCakeNumText = new ChangeableText(
						64,
						359,
						ResourceFacade.font_white_22, "",
						300);
				mVipText = new ChangeableText(
						64,
						400,
						ResourceFacade.font_yellow_22, "",
						60);
				// Gold = stars * mCurrencyExchange, so 7 stars give 7000.
				int mGoldNum = mFightingScene.getMapPlayer().getCurrentStar()
						* mCurrencyExchange;
				GameResourceProxy.getInstance().offset(GameResourceType.gold,
						mGoldNum);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update, mGoldNum, 0, 0, 0);

			}
			// The cake table row for the level just cleared (current level + 1) gives a grade
			// letter and a count; the count times the VIP multiplier goes into that grade's slot.
			int[] cakeNum = new int[4];
			CakeDropTable cakeDropTable = GameContext.getConfigTableFacade().cakeDropTable;
			String[] result = cakeDropTable.getCakePrize(mFightingScene.getMapPlayer().getCurrentLevel() + 1);
			int mCakeVipAddition = LRSGUtil.getCakeVipAddition(GameContext.mCurrentVipGrade);
			AndLog.d("FightingPrize", "CurrentLevel:"+(mFightingScene.getMapPlayer().getCurrentLevel() + 1)+"CakeType:"+result[0]+"    CakeNum:"+Integer.parseInt(result[1]) * mCakeVipAddition);
			// A row {"B", "2"} with multiplier 2 puts 4 into cakeNum[2]; a letter other than S, A,
			// B or C leaves all four at 0.
			if (result[0].equals("S")) {			
				cakeNum[0] = Integer.parseInt(result[1]) * mCakeVipAddition;
			} else if (result[0].equals("A")) {	
				cakeNum[1] = Integer.parseInt(result[1]) * mCakeVipAddition;
			} else if (result[0].equals("B")) {			
				cakeNum[2] = Integer.parseInt(result[1]) * mCakeVipAddition;
			} else if (result[0].equals("C")) {			
				cakeNum[3] = Integer.parseInt(result[1]) * mCakeVipAddition;
			}
			// Sends the result and all four counts; the callback either fires the climb tower
			// continue event or fills mCakeNum.
			requestClimbTowerPrize(mBattleReport.Result,cakeNum[0],cakeNum[1],cakeNum[2],cakeNum[3]);
		}
		
		// Armory rewards come from the server; the callback writes them into the two exp number
		// widgets.
		if (mFightingScene.getMapPlayer().getIsFromArmory()) {
			requestArmoryPrize(mBattleReport.Result);
		}

		initFightingPrize();
	}

	/**
	 * Second stage of init: removes the previous enemy cards, shows or hides the middle
	 * background, builds the middle and bottom areas, sets the title, and records quest and NPC
	 * analysis data.
	 */
	private void initFightingPrize() {
		
		// Reset here so every mode starts with no egg opened; the climb tower bottom sets it back
		// to true.
		isFirstOpen = false;
		for (int i = 0; i < 5; i++) {
			if(mEnemyHeroCards[i] != null) {
				mEnemyHeroCards[i].detachSelf();
			}
		}

		if (mFightingScene.getMapPlayer().getIsFromArmory()||mFightingScene.getMapPlayer().getIsFromFoodie()) {
			mMiddleBackground.setVisible(false);
		} else {
			mMiddleBackground.setVisible(true);
		}
		initMiddle();
		initBottom();
		if (mFightingScene.getMapPlayer().getIsFromFriend()) {
			AndLog.d("FightingPrize", "from friend init");
			mTitleText.setVisible(true);
			mTitleText.setText(International
					.getString(R.string.prize_title_before_click_egg)
					+ International.getString(R.string.one_friend_fight_once));
		} else if (mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
			mTitleText.setVisible(true);
			AndLog.d("FightingPrize", "BattleReport:"+mBattleReport.Result);
			if (mBattleReport.Result == 2) {
				mTitleText.setText(International
						.getString(R.string.prize_title_climb_tower_failed));
			} else {
				// The title counts toward a cake every fifth level: a win that reaches level 10 (9
				// + 1) shows the get-cake title.
				if ((mFightingScene.getMapPlayer().getCurrentLevel() + 1) % 5
						 == 0) {
					mTitleText.setText(International
							.getString(R.string.prize_title_climb_tower_win_get_cake));
				} else {
					// After a win at level 7, (7 + 1) % 5 = 3, so 5 - 3 = 2 more levels are shown.
					int isCanGetCake = (mFightingScene.getMapPlayer().getCurrentLevel() + 1) % 5;
					mTitleText.setText(International
							.getString(R.string.prize_title_climb_tower_win_normal,
									5-isCanGetCake));
				}
			}
		} else if (mFightingScene.getMapPlayer().getIsFromStage()
				&& mBattleReport.IsQuickFight && mBattleReport.mIsFightDrastically) {
			mTitleText
					.setText(International
							.getString(R.string.prize_title_fight_drastically, mBattleReport.mFightTimes));
			
		} else if (!mFightingScene.getMapPlayer().getIsFromArmory()) {
			mTitleText.setVisible(true);
			mTitleText.setText(International
					.getString(R.string.prize_title_before_click_egg));
		}
		
		// A Result of 0 against an NPC advances quests of type 16 keyed by that NPC's ID.
		if (mBattleReport.Result == 0) {
			AndLog.d("Task System", "更新任务系统: 16-战斗评价（完胜）某怪物?");
			User user = mFightingScene.getMapPlayer().getUser();
			if (user.isNPC()) {
				String sid = user.getNpcFigure().getmNpcID();
				QuestManager.getInstance().checkQuests(new String[] { "16",
						sid });
			}
		}
		
		// Every NPC fight is logged for analysis with the player's level cast to a byte, the
		// result code and the global stage difficulty.
		User user = mFightingScene.getMapPlayer().getUser();
		if (user.isNPC()) {
			String sid = user.getNpcFigure().getmNpcID();
			NpcAnalysis npc = new NpcAnalysis();
			npc.mNpcID = sid;
			npc.mUserLevel = (byte) GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
			npc.mSuccess = mBattleReport.Result;
			npc.mDifficulty = GameContext.mStageDifficulty;
			
			GameContext.getAnalysisDatabase().addNpcAnalysis(npc);
		}
	}

	/**
	 * Fills the middle band. A loss shows enemy hurt text and enemy cards, or climb tower stats. A
	 * win shows the armory rank, climb tower cake info, face-up batch prize eggs, clickable eggs,
	 * or the escort and foodie enemy summary.
	 */
	private void initMiddle() {

		// Horizontal gap in px between eggs and before the first egg.
		float mSpace = 23;

		// Result 2 is the losing outcome; closePrize treats it as a failed fight.
		if (mBattleReport.Result == 2) {
			int enemyTotalArmy = mFightingScene.getEnemyMaxArmy();
			int enemyCurrentArmy = mFightingScene.getEnemyTotalArmy();
			// Percentage of the enemy's army still standing: 300 left of 1200 gives 300 * 100 /
			// 1200 = 25. The float math keeps the fraction until the final cast, which truncates.
			int enemyArmyPercentage = (int) ((float) (enemyCurrentArmy) * 100 / enemyTotalArmy);

			if (mFightingScene.getMapPlayer().getIsFromFriend()) {
				enemyHurText.setText(International.getString(
						R.string.friend_is_hurt,
						enemyArmyPercentage)
						+ "% !");
				mTitleText.setVisible(true);

			} else if (mFightingScene.getMapPlayer().getIsFromFoodie()) {
				mTitleText.setVisible(false);
				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");

			} else if (mFightingScene.getMapPlayer().getIsFromArmory()) {
				mTitleText.setVisible(false);
				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");

				mArmoryPrizeText1 = new ChangeableText(178, 244,
						ResourceFacade.font_brown_22,
						International.getString(R.string.armory_fight_lose_tip));
				attachChild(mArmoryPrizeText1);

			} else if (mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
				
				// The climb tower labels are created once and reused; only the three value texts
				// are rewritten each fight.
				if( mClimbTowerBalance == null)
				{
					mClimbTowerBalance = new Text(34, 138, ResourceFacade.font_white_22, "闯关结算：");
				}
				
				if(mAccumulateLevel == null)
				{
					mAccumulateLevel = new Text(207, 152, ResourceFacade.font_white_22, "累计闯关：");
				}
				
				if(mAccumulateStar == null)
				{
					mAccumulateStar = new Text(207, 193, ResourceFacade.font_white_22, "累计得星：");
				}
				
				if(mCurrentRank == null)
				{
					mCurrentRank = new Text(207, 235, ResourceFacade.font_white_22, "当前排名： ");
				}
				
				if(mAccumulateLevelText == null)
				{
					mAccumulateLevelText = new ChangeableText(330, 152, ResourceFacade.font_white_22, "", 30);
				}
				mAccumulateLevelText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentLevel()));
				
				if(mAccumulateStarText == null)
				{
					mAccumulateStarText = new ChangeableText(360, 195, ResourceFacade.font_white_22, "", 30);
				}
				mAccumulateStarText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar()));
				
				if(mCurrentRankText == null)
				{
					mCurrentRankText = new ChangeableText(330, 235, ResourceFacade.font_white_22, "", 30);
				}
				// Ranks above 20 show an off-chart text instead of a number.
				if(mFightingScene.getMapPlayer().getCurrentRank() > 20)
				{
					mCurrentRankText.setText("未进榜");
				}
				else 
				{
					mCurrentRankText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentRank()));
				}
				
				if(mDiamondSprite1 == null)
				{
					mDiamondSprite1 = new Sprite(326, 192, mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(mExchange1 == null)
				{
					mExchange1 = new Text(481, 195, ResourceFacade.font_white_22, "1=");
				}
				if(mExchange2 == null)
				{
					mExchange2 = new Text(543, 195, ResourceFacade.font_white_22, String.valueOf(mCurrencyExchange));
				}
				if(mDiamondSprite2 == null)
				{
					mDiamondSprite2 = new Sprite(447, 192, mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(mGoldSprite1 == null)
				{
					mGoldSprite1 = new Sprite(505, 185, mResource.getTextureRegion("tb036.png"));
					mGoldSprite1.setScale((float) 0.6);
				}
				
				
				// Attached again for each fight, since clear detached them.
				attachChild(mExchange1);
				attachChild(mExchange2);
				attachChild(mDiamondSprite2);
				attachChild(mGoldSprite1);
				
				attachChild(mClimbTowerBalance);
				attachChild(mAccumulateLevel);
				attachChild(mAccumulateStar);
				attachChild(mCurrentRank);
				
				attachChild(mAccumulateLevelText);
				attachChild(mAccumulateStarText);
				attachChild(mCurrentRankText);
				
				attachChild(mDiamondSprite1);
			} else if (mFightingScene.getFromEscortOrRob() != 0) {
				mTitleText.setVisible(false);
				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");
				attachChild(enemyHurText);

				if (mFightingScene.getFromEscortOrRob() == 2) {
					RobMapplayer mapPlayer = (RobMapplayer) (mFightingScene.getMapPlayer());

					String robType = "";
					robType = getRobType(mapPlayer.getUser().getNickName());

					mRobMiddleText
							.setText(International
									.getString(
											R.string.jiebiao_fighting_prize_lose,
											mapPlayer.getmEscortNickName(),
											mapPlayer.getUser()
													.getNickName()
													+ robType));
					mRobMiddleText
							.setPosition(400
									- mRobMiddleText.getWidth() / 2, 240);
					attachChild(mRobMiddleText);
				}
			} else {
				mTitleText.setVisible(true);
				enemyHurText.setText(International.getString(
						R.string.enemy_is_hurt, enemyArmyPercentage)
						+ "% !");
				attachChild(enemyHurText);
			}

			// Enemy cards come from FlopBattleAndViewContainer's hero card list, one per enemy
			// avatar in the report. The list must hold at least num cards, and num must not exceed
			// PRIZE_EGG_NUM, the size of mEnemyHeroCards.
			if (!mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
				int num = mBattleReport.enemyAvatars.size();

				ArrayList<FlopBattleHeroCard> array = FlopBattleAndViewContainer
						.getInstance().getHeroCards(false);

				for (int i = 0; i < num; i++) {

					// 敌方卡片
					if (mEnemyHeroCards[i] != null) {
						mEnemyHeroCards[i].detachSelf();
					}

					// Card i in the list is matched to enemy i in the report.
					mEnemyHeroCards[i] = array.get(i);
					mEnemyHeroCards[i].setPosition(257 - num * 90 / 2 + 90 * i,
							81);

					// This position replaces the one set just before. Cards sit 130 px apart: for
					// 3 enemies x0 = 400 - 3 * 90 / 2 - 20 * 2 = 225, giving x = 225, 355 and 485
					// at y = 136.
					mEnemyHeroCards[i].setPosition(
							400 - num * 90 / 2 - 20
									* (num - 1) + 130 * i, 136);
					mEnemyHeroCards[i].changeFightingState(AvatarAction.none);
					// Detached once more before attaching, since the card may still belong to the
					// battle view.
					mEnemyHeroCards[i].detachSelf();
					attachChild(mEnemyHeroCards[i]);
					// Cards with no life left are put into their death state.
					if (mEnemyHeroCards[i].getLife() <= 0) {
						mEnemyHeroCards[i].heroDie();
					}
				}
			}

			// Refight is offered only for ordinary opponents, so not stage, friend, armory,
			// escort, gold or peach activity, foodie or climb tower. Stage, friend and armory get
			// the assistant button instead, with a hint text except in armory.
			if (!mFightingScene.getMapPlayer().getIsFromStage()
					&& !mFightingScene.getMapPlayer().getIsFromFriend()
					&& !mFightingScene.getMapPlayer().getIsFromArmory()) {
				if (mFightingScene.getFromEscortOrRob() == 0
						&& !mFightingScene.getMapPlayer().getIsFromGoldOrPearchActivity()
						&& !mFightingScene.getMapPlayer().getIsFromFoodie()
						&& !mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
					attachChild(enemyWeaked);
					registerTouchArea(mAttackContinueBtn);
					attachChild(mAttackContinueBtn);
				}
			} else {
				enhanceForce.setText(International.getString(mFightingScene
						.getMapPlayer().getIsFromFriend() ? R.string.one_friend_fight_once
						: R.string.change_topLevel_assistant));
				if (!mFightingScene.getMapPlayer().getIsFromArmory()) {
					attachChild(enhanceForce);
				}
				registerTouchArea(equipSynthetizeBtn);
				attachChild(equipSynthetizeBtn);
			}

		} else {
			// Win branch. The guidance bubble is shown only after an armory win.
			if (mFightingScene.getMapPlayer().getIsFromArmory()) {
				if (ok_tip != null) {
					ok_tip.setVisible(true);
				}
			}
			// Ordinary, activity and armory wins go here; escort wins and foodie wins take the
			// else at the bottom, which shows the enemy summary instead of eggs.
			if (mFightingScene.getFromEscortOrRob() == 0
					&& !mFightingScene.getMapPlayer().getIsFromFoodie()) {
				if (mFightingScene.getMapPlayer().getIsFromArmory()) {
					// Armory win: a centered message, then the new place drawn as a ColorfulNumber
					// between two sprites.
					mArmoryPrizeText2 = new ChangeableText(0, 120,
							ResourceFacade.font_white_22,

							International.getString(R.string.armory_fight_win_tip2));
					mArmoryPrizeText2
							.setPosition(
									400
											- mArmoryPrizeText2.getWidth()
											/ 2,
									120);
					float zikuangx = 284;
					float zikuangy = 184;

					mRankSprite1 = new Sprite(zikuangx, zikuangy - 2,
							GameContext.getResourceFacade().getTextureRegion(
									"yx_tian.png"));
					AndLog.d("FightingPrize", "place=" + mFightingScene.getMapPlayer().getPlace());
					mPlace.setNumber(mFightingScene.getMapPlayer().getPlace());
					// The number starts 2 px right of the first sprite, and the second sprite 2 px
					// right of the number, so the widths chain left to right.
					mPlace.setPosition(mRankSprite1.getX()
							+ mRankSprite1.getWidth() + 2,mRankSprite1.getY());
					mRankSprite2 = new Sprite(mPlace.getX() + mPlace.getWidth()
							+ 2, mRankSprite1.getY(), GameContext
							.getResourceFacade().getTextureRegion("yx_meng.png"));

					attachChild(mArmoryPrizeText2);
					attachChild(mRankSprite1);
					attachChild(mPlace);
					attachChild(mRankSprite2);

				}else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
					
					// Climb tower win: shows the cake for the cleared level and a button that
					// opens cake exchange.
					if( mClimbTowerBalance == null)
					{
						mClimbTowerBalance = new Text(34, 138, ResourceFacade.font_white_22, "闯关结算：");
					}
					
					if(mBottomText == null)
					{
						mBottomText = new ChangeableText(198, 137, ResourceFacade.font_white_22, "", 200);
					}
					
					AndLog.d("FightingPrize", "CurrentLevel:" + mFightingScene.getMapPlayer().getCurrentLevel());
					CakeDropTable cakeDropTable = GameContext.getConfigTableFacade().cakeDropTable;
					String[] cakeType = cakeDropTable.getCakePrize(mFightingScene.getMapPlayer().getCurrentLevel()+1);
					AndLog.d("FightingPrize", "CakeType:" + cakeType[0] + "    CakeNum:" + cakeType[1]);
					
					mCakeSprite.setTextureRegion(mResource.getTextureRegion("chihuo"+ cakeType[0] + ".png"));
					mCakeSprite.setPosition(150, 134);
					attachChild(mCakeSprite);
					
					mBottomText.setPosition(290, 145);
					// The third argument is the VIP extra, multiplier - 1: a multiplier of 2 shows
					// 1 extra on top of the base 1.
					mBottomText.setText(International.getString(R.string.prize_bottom_climb_tower_text2, cakeType[0], "1", LRSGUtil.getCakeVipAddition(GameContext.mCurrentVipGrade) * 1 - 1));
					attachChild(mBottomText);
					
					// Built once and reused, possibly from a loss layout, so it is placed again
					// every time.
					if(mGetCakeBtn == null)
					{
						mGetCakeBtn = new AnimButton(127, 50) {
							@Override
							protected void onClick(AndButton3 andButton3) {
								doGetCakeBtnClicked();
							}
						};

						mGetCakeBtn
								.setNormalBg(new Sprite(0, 0,
										mResource
												.getTextureRegion("jm_button.png")));
						mGetCakeBtn.setContent(new Text(0, 0,
								ResourceFacade.font_white_22, "蛋糕兑换"));
					}
					mGetCakeBtn.setPosition(645, 231);

					attachChild(mGetCakeBtn);
					registerTouchArea(mGetCakeBtn);
				}
				else {
					// Batch stage fight: all eggs show their prizes face up, and each prize is won
					// as many times as the fight count lands on it; no egg is clickable.
					if (mFightingScene.getMapPlayer().getIsFromStage()
							&& mBattleReport.mIsFightDrastically
							&& mBattleReport.IsQuickFight) {
						GameContext
								.getConfigTableFacade().DropedPrizeTable
								.getRandomIndexs(5, mDropPackageBox);

						int[] mRates = GameContext.getConfigTableFacade().DropedPrizeTable
								.getRates();

						// Sum of the weights; the draw below picks index i with probability
						// mRates[i] / total.
						int total = 0;
						for (int i = 0; i < mRates.length; i++) {
							total += mRates[i];
							AndLog.d("FightingPrize", "Rate:" + mRates[i]);
						}

						int[] times = new int[5];

						// One prize is drawn per fight in the batch.
						int mLeftTimes = mBattleReport.mFightTimes;

						Random random = new Random();

						// spread the fight times over the prizes by their rates
						while (mLeftTimes > 0) {
							int rm = random.nextInt(total);

							int temp = 0;
							// Cumulative pick: with rates {50, 30, 20} and total 100, rm = 65 is
							// not under 50 but is under 80, so times[1] gets one more. times has
							// five slots, so mRates must not be longer than 5.
							for (int i = 0; i < mRates.length; i++) {
								temp += mRates[i];
								if (rm < temp) {
									times[i]++;
									break;
								}
							}

							mLeftTimes--;
						}

						for (int i = 0; i < times.length; i++) {
							AndLog.d("FightingPrize", "Times:" + times[i]);
						}

						// Each egg shows its own prize. Gold is credited here as amount times draw
						// count, exp is summed into mExtraExp for closePrize, and food and army
						// are only shown.
						for (int i = 0; i < mPrizeEggs.length; i++) {
							byte type = mEggPrizeType[i];
							long param = mEggPrizeNum[i];

							NumberEntity.Color weaponColor = null;
							TextureRegion weaponTextureRegion = null;
							int titleRes = R.string.card_name_army;
							switch (type) {
							case 1:
								weaponColor = NumberEntity.Color.green;
								weaponTextureRegion = mResource
										.getTextureRegion("tb012.png");
								titleRes = R.string.card_name_food;
								break;
							case 2:
								weaponColor = NumberEntity.Color.orange;
								weaponTextureRegion = mResource
										.getTextureRegion("tb013.png");
								titleRes = R.string.card_name_gold;
								// 200 gold drawn 3 times credits 600 at once.
								GameResourceProxy.getInstance().offset(
										GameResourceType.gold,
										(int) param * times[i]);
								GameContext.getGameEventDispatcher()
										.dispatchEvent(
												GameEvent.game_resource_update);
								break;
							case 3:
								weaponColor = NumberEntity.Color.pink;
								weaponTextureRegion = mResource
										.getTextureRegion("tb025.png");
								titleRes = R.string.card_name_exp;
								mExtraExp += param * times[i];
								break;
							case 4:
								weaponColor = NumberEntity.Color.blue;
								weaponTextureRegion = mResource
										.getTextureRegion("tb011.png");
								titleRes = R.string.card_name_army;
								break;
							}

							AndviewContainer prizeEggTitle = UiTools
									.getWhiteGray3Rect(63, 34);
							prizeEggTitle.setPosition(8, 6);

							Text prizeEggTitleText = new Text(0, 0,
									ResourceFacade.font_white_22,
									International.getString(titleRes));
							prizeEggTitleText
									.setPosition(prizeEggTitle.getX()
											+ prizeEggTitle.getWidth() / 2
											- prizeEggTitleText.getWidth() / 2,
											prizeEggTitle.getY()
													+ prizeEggTitle
															.getHeight() / 2
													- prizeEggTitleText
															.getHeight() / 2);

							Sprite wg = new Sprite(0, 0,
									mResource.getTextureRegion("tb_052.png"));

							NumberEntity number = new NumberEntity(
									weaponColor, (int) param, true);

							Sprite weapon = new Sprite(0, 0,
									weaponTextureRegion);
							weapon.setPosition(
									(mPrizeEggs[i].getWidth() - weapon
											.getWidth()) / 2,
									mPrizeEggs[i].getHeight() / 2
											- weapon.getHeight() / 2);
							number.setPosition((mPrizeEggs[i].getWidth() - number.getWidth()) / 2, 103);

							mPrizeEggs[i].attachChild(wg);
							mPrizeEggs[i].attachChild(prizeEggTitle);
							mPrizeEggs[i].attachChild(prizeEggTitleText);
							mPrizeEggs[i].attachChild(number);
							mPrizeEggs[i].attachChild(weapon);

							// Eggs are laid out left to right from x = mSpace: with 120 px eggs, x
							// = 23, 166, 309, 452 and 595, all at y = 138.
							mPrizeEggs[i].setPosition(
									mSpace + (mPrizeEggs[i].getWidth() + mSpace)
											* (i), 138);

							attachChild(mPrizeEggs[i]);

							// Count label for each egg, built on first use and scaled to 0.8.
							if (mTimesEntity[i] == null) {
								mTimesEntity[i] = new NumberEntity(NumberEntity.Color.pink, 0, false);
								mTimesEntity[i].setScale((float) 0.8);
							}
							if (mXText[i] == null) {
								mXText[i] = new Text(0, 0,ResourceFacade.font_white_22, "X");
							}
							mTimesEntity[i].setNumber(NumberEntity.Color.pink, times[i]);
							// The X and the count are centered together under the egg, starting 5
							// px above its bottom edge.
							mXText[i].setPosition(mPrizeEggs[i].getX() + mPrizeEggs[i].getWidth() /2 -(mXText[i].getWidth() + mTimesEntity[i].getWidth()) /2, mPrizeEggs[i].getY()+ mPrizeEggs[i].getHeight() - 5);
							mTimesEntity[i].setPosition(mXText[i].getX() + mXText[i].getWidth() + 5, mXText[i].getY() + 3);

							// Prizes that were never drawn get no count label.
							if ((times[i] != 0)) {
								attachChild(mXText[i]);
								attachChild(mTimesEntity[i]);
							}
							

						}
					} else {
						// Normal win: eggs are laid out closed and made tappable; the reward is
						// chosen when one is opened.
						for (int i = 0; i < mPrizeEggs.length; i++) {
							mPrizeEggs[i].setPosition(
									mSpace + (mPrizeEggs[i].getWidth() + mSpace)
											* (i), 138);
							registerTouchArea(mPrizeEggs[i]);
							attachChild(mPrizeEggs[i]);
							mEggStates[i] = false;
						}
					}
				}
			} else {

				// Escort and foodie wins show the same enemy hurt text and enemy cards as a loss.
				int enemyTotalArmy = mFightingScene.getEnemyMaxArmy();
				int enemyCurrentArmy = mFightingScene.getEnemyTotalArmy();

				int enemyArmyPercentage = (int) ((float) (enemyCurrentArmy) * 100 / enemyTotalArmy);

				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");
				attachChild(enemyHurText);
				// Rob win message with the defender's name and grade suffix, centered on x = 400.
				if (mFightingScene.getFromEscortOrRob() == 2) {
					RobMapplayer mapPlayer = (RobMapplayer) (mFightingScene.getMapPlayer());

					String robType = "";
					robType = getRobType(mapPlayer.getUser().getNickName());

					mRobMiddleText
							.setText(International
									.getString(
											R.string.jiebiao_fighting_prize_win,
											mapPlayer.getmEscortNickName(),
											mapPlayer.getUser().getNickName()
													+ robType));
					mRobMiddleText.setPosition(400
							- mRobMiddleText.getWidth() / 2, 240);
					attachChild(mRobMiddleText);
				}

				int num = mBattleReport.enemyAvatars.size();

				ArrayList<FlopBattleHeroCard> array = FlopBattleAndViewContainer
						.getInstance().getHeroCards(false);

				for (int i = 0; i < num; i++) {

					// 敌方卡片
					if (mEnemyHeroCards[i] != null) {
						mEnemyHeroCards[i].detachSelf();
					}

					mEnemyHeroCards[i] = array.get(i);
					mEnemyHeroCards[i].setPosition(257 - num * 90 / 2 + 90 * i,
							81);

					mEnemyHeroCards[i].setPosition(
							400 - num * 90 / 2 - 20
									* (num - 1) + 130 * i, 136);
					mEnemyHeroCards[i].changeFightingState(AvatarAction.none);
					mEnemyHeroCards[i].detachSelf();
					attachChild(mEnemyHeroCards[i]);
					if (mEnemyHeroCards[i].getLife() <= 0) {
						mEnemyHeroCards[i].heroDie();
					}
				}
			}
		}
	}

	/**
	 * Maps four specific nicknames to the grade suffixes "(C)", "(B)", "(A)" and "(S)"; any other
	 * name gets an empty suffix.
	 */
	private String getRobType(String nickName) {
		if(nickName.equals("董公主"))
			return "(C)";
		if(nickName.equals("张太妃"))
			return "(B)";
		if(nickName.equals("甘夫人"))
			return "(A)";
		if(nickName.equals("郭皇后"))
			return "(S)";
		return "";
	}

	/**
	 * Builds the refight cost body: the message centered on x = 216, half the 433 px width, with a
	 * currency icon and the cost number centered as a pair at y = 155.
	 */
	private AndviewContainer getReattackDialogContent(int moneyCost) {
		AndviewContainer content = new AndviewContainer(433, 289);
		Text revive_need_to_pay_text = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.revive_need_to_pay));
		String yuanbao_image = "tb014.png";
		final Sprite yuanbao = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(yuanbao_image));
		final NumberEntity cost = new NumberEntity(NumberEntity.Color.green, moneyCost, false);
		revive_need_to_pay_text.setPosition(216-revive_need_to_pay_text.getWidth()/2, 80);
		// The icon is shifted left by half the number's width so icon and number together center
		// on 216.
		yuanbao.setPosition(216-yuanbao.getWidth()/2 - cost.getWidth()/2 - 8, 155);
		cost.setPosition(yuanbao.getX() + yuanbao.getWidth() + 16, yuanbao.getY() + yuanbao.getHeight()/2 - cost.getHeight()/2);
		content.attachChild(yuanbao);
		content.attachChild(cost);
		content.attachChild(revive_need_to_pay_text);
		return content;
	}
	
	/**
	 * Fills the bottom band and decides when closing is allowed. Branches are tested in order:
	 * batch stage fight, escort or rob, armory, foodie, gold or peach activity, climb tower, then
	 * all other fights. Each branch ends by building the result banner; most also enable and
	 * register the confirm button and the background.
	 */
	private void initBottom() {
		
		// Batch stage fight: the three expPrize amounts get their own rows and closing is allowed
		// at once.
		if(mFightingScene.getMapPlayer().getIsFromStage() && mBattleReport.IsQuickFight && mBattleReport.mIsFightDrastically)
		{
			if(expBonusText!=null)
			{
				expBonusText.detachSelf();
			}
			if(mExpBonusNumberEntity!=null)
			{
				mExpBonusNumberEntity.detachSelf();
			}
			if(mExpPrizeNumberEntity!=null)
			{
				mExpPrizeNumberEntity.detachSelf();
			}
			if(mExpVipNumberEntity!=null)
			{
				mExpVipNumberEntity.detachSelf();
			}
			// Rows are built once at y 340, 380 and 420, and each number is placed 30 px right of
			// the exp label.
			if(mExpAwardText == null){
				mExpAwardText = new Text(30,340, ResourceFacade.font_white_22, International.getString(R.string.exp_prize));
			}
			if(mFightWinText == null){
				mFightWinText = new Text(30,340+40, ResourceFacade.font_white_22, International.getString(R.string.win_bonus));
			}
			if(mVipAwardText == null){
				mVipAwardText = new Text(30,340+80, ResourceFacade.font_white_22, International.getString(R.string.vip_bonus));
			}
			if(mExpAwardEntity == null){
				mExpAwardEntity = new NumberEntity(NumberEntity.Color.pink, 0, true);
				mExpAwardEntity.setPosition(mExpAwardText.getX() + mExpAwardText.getWidth() + 30, mExpAwardText.getY());
			}
			if(mFightWinEntity == null){
				mFightWinEntity = new NumberEntity(NumberEntity.Color.pink, 0, true);
				mFightWinEntity.setPosition(mExpAwardText.getX() + mExpAwardText.getWidth() + 30, mFightWinText.getY());
			}
			if(mVipAwardEntity == null){
				mVipAwardEntity = new NumberEntity(NumberEntity.Color.pink, 0, true);
				mVipAwardEntity.setPosition(mExpAwardText.getX() + mExpAwardText.getWidth() + 30, mVipAwardText.getY());
			}

			mExpAwardEntity.setNumber(NumberEntity.Color.pink, expPrize[0]);
			mFightWinEntity.setNumber(NumberEntity.Color.pink, expPrize[1]);
			mVipAwardEntity.setNumber(NumberEntity.Color.pink, expPrize[2]);
			attachChild(mExpAwardText);
			attachChild(mFightWinText);
			attachChild(mVipAwardText);
			attachChild(mExpAwardEntity);
			attachChild(mFightWinEntity);
			attachChild(mVipAwardEntity);
			// Enabled at once, since onManagedUpdate runs no countdown for drastic fights.
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();	
		}
		else if (mFightingScene.getFromEscortOrRob() != 0) {
			// Escort and rob bottom: gold gained on a win or the fail text on a loss, plus army
			// lost.
			mEscortGoldText = new ChangeableText(53, 337,ResourceFacade.font_white_22, International.getString(R.string.gold_prize));
			mArmyLossText = new ChangeableText(53, 397,ResourceFacade.font_white_22, International.getString(R.string.army_loss));
			mRobArmyLossNumberEntity = new NumberEntity(NumberEntity.Color.blue, 0, false);
			if (mBattleReport.Result == 2) {
				mEscortGoldText
						.setText(International.getString(R.string.jiebiao_fail_tip));
				// Rob loss (modes 2 and 3): the army loss is only shown here; closePrize deducts
				// mRobConsumeArmyNum later.
				if (mFightingScene.getFromEscortOrRob() == 2
						|| mFightingScene.getFromEscortOrRob() == 3) {

					int defendId = (int) mFightingScene.getMapPlayer()
							.getUser().getID();
					int level = GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level);
					GameContext.getZhujiangQuality(defendId);

					float loseArmy = GameContext.getRobConsumeArmy(level);
					int armyNum = Math.round(loseArmy);

					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				} else if (mFightingScene.getFromEscortOrRob() == 1) {
					// Recapture loss (mode 1): the army cost is deducted here, not in closePrize.
					int zhujiangId = mFightingScene.getUserID();
					int quality = GameContext.getZhujiangQuality(zhujiangId);
					AndLog.d("FightingPrize", "quality=" + quality);
					int level = GameContext.getUserAttribDatabase().getAttrib(
							Player.Attrib.level);
					float loseArmy = GameContext.getRecaptureConsumeArmy(level);
					GameResourceProxy.getInstance().offset(
							GameResourceType.army, (int) -loseArmy);
					AndLog.d("FightingPrize", "Offset Army:" + loseArmy);
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update, -loseArmy, 0, 0, 0);
					int armyNum = Math.round(loseArmy);
					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				}
			} else {
				// Win: gold reward number at (186, 336).
				mEscortGoldNumberEntity = new NumberEntity(NumberEntity.Color.orange, 0, false);
				mEscortGoldNumberEntity.setPosition(186, 336);
				if (mFightingScene.getFromEscortOrRob() == 2
						|| mFightingScene.getFromEscortOrRob() == 3) {
					int defendId = (int) mFightingScene.getMapPlayer()
							.getUser().getID();
					int defendLevel = mFightingScene.getMapPlayer().getUser()
							.getAvatarFigure().getAttrib(Player.Attrib.level);
					int myLevel = GameContext.getUserAttribDatabase().getAttrib(
							Player.Attrib.level);
					int quality = GameContext.getZhujiangQuality(defendId);
					// Rob reward uses the defender's level and quality - 1, with quality looked up
					// by defender ID; the float is rounded into reward for closePrize.
					float getGold = GameContext.getRobReward(defendLevel,
							quality - 1);
					reward = Math.round(getGold);
					mEscortGoldNumberEntity.setNumber(NumberEntity.Color.orange, reward);

					float loseArmy = GameContext.getRobConsumeArmy(myLevel);
					int armyNum = Math.round(loseArmy);

					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				} else if (mFightingScene.getFromEscortOrRob() == 1) {
					int zhujiangId = mFightingScene.getUserID();
					int quality = GameContext.getZhujiangQuality(zhujiangId);
					AndLog.d("FightingPrize", "quality=" + quality);
					int myLevel = GameContext.getUserAttribDatabase()
							.getAttrib(Player.Attrib.level);

					float getGold = GameContext.getRobReward(myLevel,
							quality - 1);
					reward = Math.round(getGold);
					mEscortGoldNumberEntity.setNumber(NumberEntity.Color.orange, reward);
					// A recapture win also deducts army at once; a rob win leaves that to
					// closePrize.
					float loseArmy = GameContext.getRecaptureConsumeArmy(myLevel);
					GameResourceProxy.getInstance().offset(
							GameResourceType.army, (int) -loseArmy);
					AndLog.d("FightingPrize", "Offset Army:" + loseArmy);
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update, -loseArmy, 0, 0, 0);
					int armyNum = Math.round(loseArmy);
					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				}

				attachChild(mEscortGoldNumberEntity);
			}
			mRobArmyLossNumberEntity.setPosition(186, 397);
			attachChild(mEscortGoldText);
			attachChild(mArmyLossText);
			attachChild(mRobArmyLossNumberEntity);
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();
		}

		else if (mFightingScene.getMapPlayer().getIsFromArmory()) {
			
			AndLog.d("FightingPrize", "FromArmoryIsArmoryGuide:" + GuideSystem.getInstance().isArmoryGuide());
			// Armory: the two number widgets get their corn counts when requestArmoryPrize's reply
			// arrives, and that callback places the corn icons beside them.
			mExpOrArmyPrize.setText(International.getString(R.string.soft_sister_corn_prize));
			attachChild(mExpOrArmyPrize);
			expBonusText.setText(International.getString(R.string.vip_bonus));
			attachChild(expBonusText);
			if(mBattleReport.Result == 2){
				attachChild(mExpPrizeNumberEntity);
				attachChild(mExpBonusNumberEntity);
			}
			else{
				attachChild(mExpPrizeNumberEntity);
				attachChild(mExpBonusNumberEntity);
			}
			if(mSoftSisterCornSprites[0] == null){
				mSoftSisterCornSprites[0] = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb072.png"));
			}
			if(mSoftSisterCornSprites[1] == null){
				mSoftSisterCornSprites[1] = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb072.png"));
			}
			attachChild(mSoftSisterCornSprites[0]);
			attachChild(mSoftSisterCornSprites[1]);
			// Help texts go 80 and 40 px below the corn label.
			if(softBonusTipText == null){
				softBonusTipText = new Text(mExpOrArmyPrize.getX(),mExpOrArmyPrize.getY() + 80,ResourceFacade.font_white_22,International.getString(R.string.softbonus_tip));
			}
			attachChild(softBonusTipText);
			if(softBounsTipText2 == null){
				softBounsTipText2 = new Text(mExpOrArmyPrize.getX(),mExpOrArmyPrize.getY() + 40,ResourceFacade.font_white_22,International.getString(R.string.softbonus_tip2));
			}
			attachChild(softBounsTipText2);
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			
			createResult();
			
		} else if(mFightingScene.getMapPlayer().getIsFromFoodie()){
			// Foodie loss: a message and a climb tower button; confirm is hidden, so the panel
			// closes through that button or the background.
			if(mBattleReport.Result == 2){
				mArmoryPrizeText1 = new ChangeableText(53, 337,ResourceFacade.font_white_22,"抢夺失败……请再接再厉吧！" + International.getString(R.string.climb_tower_can_get_cake));
				attachChild(mArmoryPrizeText1);
				if(mClimbTowerButton == null){
					Sprite btnBg = new Sprite(0, 0, mResource
							.getTextureRegion("jm_button.png"));
					Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.goto_climb_tower));
					mClimbTowerButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
						@Override
						protected void onClick(AndButton3 pButton) {
							gotoClimbTowerView();
						}
					};
					mClimbTowerButton.setNormalBg(btnBg);
					mClimbTowerButton.setContent(btnOk);
					mClimbTowerButton.setPosition(btnOkPosition[0],
							btnOkPosition[1]);
				}
				attachChild(mClimbTowerButton);
				registerTouchArea(mClimbTowerButton);
				mBtnOk.setVisible(false);
			}else{
				// Foodie win with a cake: shows the cake won and two buttons, continue robbing
				// (which calls closePrize) and the assistant view; confirm is hidden.
				if(GameContext.getAssistantScene().getFoodieView().getIfHaveCakeWhileWin()){
										
					String cakeTypeString = "S";
					// Cake type code 0..3 maps to S, A, B and C; any other value keeps S.
					switch(mFightingScene.getMapPlayer().getFoodieFightCakeTyp()){
					case 0:
						cakeTypeString = "S";
						break;
					case 1:
						cakeTypeString = "A";
						break;
					case 2:
						cakeTypeString = "B";
						break;
					case 3:
						cakeTypeString = "C";
						break;
					}
						if(mPrizeBalance == null){
							mPrizeBalance = new Text(35, 312, ResourceFacade.font_white_22, "奖励结算：");
						}
						attachChild(mPrizeBalance);
	
						mCakeSprite.setTextureRegion(mResource.getTextureRegion("chihuo"+cakeTypeString+".png"));
						mCakeSprite.setPosition(134, 308);
						attachChild(mCakeSprite);
	
						mArmoryPrizeText1 = new ChangeableText(mCakeSprite.getX() + mCakeSprite.getWidth() + 4, 337,ResourceFacade.font_white_22,"恭喜你抢到了" + mFightingScene.getMapPlayer().getUser().getNickName() + "的吃货蛋糕"+ cakeTypeString +" X" + mFightingScene.getMapPlayer().ifWinGetCakeNum() + " !");
						attachChild(mArmoryPrizeText1);
						
						if(mGotoLevelUpForceInFoodie == null){
							mGotoLevelUpForceInFoodie = new ChangeableText(mCakeSprite.getX() + mCakeSprite.getWidth() + 4, mArmoryPrizeText1.getY() + mArmoryPrizeText1.getHeight() + 5,ResourceFacade.font_white_22,International.getString(R.string.goto_levelUp_your_force));
						}
						attachChild(mGotoLevelUpForceInFoodie);
						
					// The continue-robbing button sits just left of the confirm spot, 4 px apart,
					// sharing the row with the assistant button placed at the confirm position.
					if(mChangeAssistantButton == null){
						Sprite btnBg = new Sprite(0, 0, mResource
								.getTextureRegion("jm_button.png"));
						Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
								International.getString(R.string.go_on_robbing));
						mChangeAssistantButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
							@Override
							protected void onClick(AndButton3 pButton) {
								closePrize();
							}
						};
						mChangeAssistantButton.setNormalBg(btnBg);
						mChangeAssistantButton.setContent(btnOk);
						mChangeAssistantButton.setPosition(btnOkPosition[0] - btnBg.getWidth() - 4,
								btnOkPosition[1]);
					}
					attachChild(mChangeAssistantButton);
					registerTouchArea(mChangeAssistantButton);
					
					if(mTeachSkillButton == null){
						Sprite btnBg = new Sprite(0, 0, mResource
								.getTextureRegion("jm_button.png"));
						Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
								International.getString(R.string.please_assistant));
						mTeachSkillButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
							@Override
							protected void onClick(AndButton3 pButton) {
								// Builds the avatar info scene on a new thread the first time;
								// afterwards it reuses the cached one with a fresh back scene.
								if(GameContext.mAvatarInfoScene == null){
									UiTools.showLoadingView(true);
									new Thread(new Runnable() {
			
										@Override
										public void run() {
											
											AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(GameContext.getEngine().getScene());
											
											GameContext.setAvatarInfoScene(mAvatarInfoScene);
											UiTools.showLoadingView(false);
												
											mAvatarInfoScene.goToAssistantView(1);
											GameContext.setCurrentScene(mAvatarInfoScene);
											
										}
									}).start();
								}else{
									GameContext.mAvatarInfoScene.setBackScene(GameContext.getEngine().getScene());
									GameContext.mAvatarInfoScene.goToAssistantView(1);
									GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
								}
								
							}
						};
						mTeachSkillButton.setNormalBg(btnBg);
						mTeachSkillButton.setContent(btnOk);
						mTeachSkillButton.setPosition(btnOkPosition[0],
								btnOkPosition[1]);
					}
					attachChild(mTeachSkillButton);
					registerTouchArea(mTeachSkillButton);
					mBtnOk.setVisible(false);				
				}else{
					// Foodie win without a cake: a message and the climb tower button.
					mArmoryPrizeText1 = new ChangeableText(53, 337,ResourceFacade.font_white_22,"对方趁你不注意，抱着蛋糕哭着跑掉了，没能抢到蛋糕……" + International.getString(R.string.climb_tower_can_get_cake));
					attachChild(mArmoryPrizeText1);
					if(mClimbTowerButton == null){
						Sprite btnBg = new Sprite(0, 0, mResource
								.getTextureRegion("jm_button.png"));
						Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
								International.getString(R.string.goto_climb_tower));
						mClimbTowerButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
							@Override
							protected void onClick(AndButton3 pButton) {
								gotoClimbTowerView();
							}
						};
						mClimbTowerButton.setNormalBg(btnBg);
						mClimbTowerButton.setContent(btnOk);
						mClimbTowerButton.setPosition(btnOkPosition[0],
								btnOkPosition[1]);
					}
					attachChild(mClimbTowerButton);
					registerTouchArea(mClimbTowerButton);
					mBtnOk.setVisible(false);
				}
			}
			// The background close stays available in every foodie layout.
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();	

		}else if (mFightingScene.getMapPlayer().getIsFromGoldOrPearchActivity()) {
			// Detaching is deferred to the engine update thread, so these widgets stay attached
			// until that runnable runs.
			GameContext.getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run(){
					expBonusText.detachSelf();
					mExpBonusNumberEntity.detachSelf();
					mExpPrizeNumberEntity.detachSelf();
				}
			});
			// A win shows hint texts and a 5-step countdown, and onManagedUpdate enables confirm
			// when it reaches 0; a loss enables confirm at once.
			if (mBattleReport.Result != 2) {				
				if(mFightingScene.getMapPlayer().ismIsInGoldJehad()){
					mText1 = new Text(50,340, ResourceFacade.font_white_22,"黄金圣战将随机产出各类装备的强化材料！");
				}else if(mFightingScene.getMapPlayer().ismIsInPearchGarden()){
					mText1 = new Text(50,340, ResourceFacade.font_white_22,"桃园激战将产出海量金币！");
				}	
				attachChild(mText1);
				mText2 = new Text(50,400, ResourceFacade.font_white_22,"每天每个难度的活动可以挑战5次哦！");
				attachChild(mText2);
				mClock.setPosition(630, 330);
				mClock.setNumber(5);
				mClock.setVisible(true);
			} else {
				mBtnOk.setNormalBg(btnBackgroundEnable);
				registerTouchArea(mBtnOk);
				registerTouchArea(mBackground);
				mText1 = new Text(50,340, ResourceFacade.font_white_22,"别气馁，提升实力后继续挑战吧！");
				attachChild(mText1);
			}
		createResult();
		}else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
			
			// Climb tower bottom: a win shows the star breakdown, a loss shows cashed gold, cake
			// counts and the exchange button.
			if(mPrizeBalance == null){
				mPrizeBalance = new Text(35, 312, ResourceFacade.font_white_22, "本次共获得:");
			}
			attachChild(mPrizeBalance);
			
			
			if(mBattleReport.Result != 2){

				if(mGetStarBase == null){
					mGetStarBase = new Text(150, 321, ResourceFacade.font_white_18, "得星基础：");
				}
				
				if (mWinAllAddition==null) {
					mWinAllAddition = new Text(368, 321, ResourceFacade.font_white_18, "完胜加成：");
				}
				
				if(mFinalStar == null){
					mFinalStar = new Text(237,362, ResourceFacade.font_white_22, "最终得星：");
				}
				
				if (mCurrentStar==null) {
					mCurrentStar = new Text(237,398, ResourceFacade.font_white_22, "当前累计：");
				}
				
				if(diamond1 == null){
					diamond1 = new Sprite(245,316, 
							mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(diamond2 == null){
					diamond2 = new Sprite(356,362, 
							mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(diamond3 == null){
					diamond3 = new Sprite(356,398, 
							mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(mGetStarBaseNum == null){
					mGetStarBaseNum = new Text(282,321, ResourceFacade.font_white_18, "1");
				}
				
				if (mWinAllAdditionText==null) {
					mWinAllAdditionText = new ChangeableText(455, 321, ResourceFacade.font_white_18, "", 30);
				}
				
				if (mFinalStarText==null) {
					mFinalStarText = new ChangeableText(392,364, ResourceFacade.font_white_22, "", 30);
				}
				
				
				if (mCurrentStarText==null) {
					mCurrentStarText = new ChangeableText(392,400, ResourceFacade.font_white_22, "", 30);
				}
				
				// Result 0 doubles the star (1X2) and Result 1 keeps it (1X1); the total is stars
				// + 2 or + 1, so 7 stars and a Result 0 win show 9.
				if (mBattleReport.Result == 0) {
					mWinAllAdditionText.setText("达成X2");
					mFinalStarText.setText("1X2");
					mCurrentStarText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar()+2));
				}else if(mBattleReport.Result == 1){
					mWinAllAdditionText.setText("未达成X1");
					mFinalStarText.setText("1X1");
					mCurrentStarText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar()+1));
				}
				
			attachChild(mClimbTowerBalance);
			attachChild(mGetStarBase);
			attachChild(mWinAllAddition);
			attachChild(mFinalStar);
			attachChild(mCurrentStar);
			attachChild(diamond1);
			attachChild(diamond2);
			attachChild(diamond3);
			attachChild(mGetStarBaseNum);
			attachChild(mWinAllAdditionText);
			attachChild(mFinalStarText);
			attachChild(mCurrentStarText);
			}else{
				
				// Loss: mCakeNumText and mVipText were created in init for climb tower losses, so
				// init must have reached that step first.
				if (mFinalGetGold == null) {
					mFinalGetGold = new Text(174, 322, ResourceFacade.font_white_22, "金币：");
				}	
				
				if(mGoldSprite2 == null){
					mGoldSprite2 = new Sprite(231.0f, 307.0f, mResource.getTextureRegion("tb036.png"));
					mGoldSprite2.setScale(0.6f);
				}
				
				if (mFinalGetGoldText == null) {
					mFinalGetGoldText = new ChangeableText(269,322, ResourceFacade.font_white_22,"",50);
				}
				
				// Shows the gold init credited, stars * 1000.
				mFinalGetGoldText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar() * mCurrencyExchange));
				// Formats the current mCakeNum values; the callback in requestClimbTowerPrize
				// rewrites this text with the counts it reads.
				mCakeNumText.setText(International.getString(R.string.prize_bottom_climb_tower_cakenum_text, mCakeNum[0],mCakeNum[1],mCakeNum[2],mCakeNum[3]));
				mVipText.setText(International.getString(R.string.prize_bottom_climb_tower_vip_text, LRSGUtil.getCakeVipAddition(GameContext.mCurrentVipGrade)));
				
				attachChild(mVipText);
				attachChild(mCakeNumText);
				attachChild(mFinalGetGold);
				attachChild(mGoldSprite2);
				attachChild(mFinalGetGoldText);
				
				if(mGetCakeBtn == null){
                    mGetCakeBtn = new AnimButton(127, 50) {
                        @Override
                        protected void onClick(AndButton3 pButton) {
                            doGetCakeBtnClicked();
                        }
                    };
                    mGetCakeBtn.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("jm_button.png")));
                    mGetCakeBtn.setContent(new Text(0,0,ResourceFacade.font_white_22,"蛋糕兑换"));
				}
                mGetCakeBtn.setPosition(512, 
                		400);
                attachChild(mGetCakeBtn);
                registerTouchArea(mGetCakeBtn);
        
			}
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();
			// Climb tower closes without opening an egg, so isFirstOpen is forced true for
			// closePrize.
			isFirstOpen  =true;
			
		} else { 
			// All other fights (NPC, ordinary player, stage, friend): base and bonus amounts are
			// shown, then a 5-step countdown starts on a win.
			int userLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
			// Friend gold per part: (0.03 * L * L + 2.6 * L + 51) / 2, truncated; level 10 gives
			// (3 + 26 + 51) / 2 = 40.
			int userExpPrize =(int) ((0.03f * userLevel * userLevel + 2.6f * userLevel + 51.0f)/2);
			mExpOrArmyPrize.setText(International.getString(R.string.exp_prize));
			attachChild(mExpOrArmyPrize);
			attachChild(mExpVipPrize);
			
			// Friend: shows gold, with userExpPrize as base and the same again as bonus, or a
			// bonus of 0 on a loss.
			if(mFightingScene.getMapPlayer().getIsFromFriend()){
				mExpOrArmyPrize.setText(International.getString(R.string.gold_prize));
				mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange, userExpPrize);
				if (mBattleReport.Result == 2) {
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, 0);
				}
				else{
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, userExpPrize);
				}
			}else if (mFightingScene.getMapPlayer().getIsFromStage()) {
				AndLog.d("exp","fighting_prize: " + mBattleReport.PrizeNumbers[0]+"   "+ mBattleReport.PrizeNumbers[1]+"   "+ mBattleReport.PrizeNumbers[2]);
				expBonusText.setText(International.getString(R.string.win_bonus));
				int monsterExp = GameContext.getConfigTableFacade().MonsterPrizeDataTable.getExpPrize(mFightingScene.getMapPlayer().getUser().getAvatarFigure().getAttrib(Player.Attrib.level));
				
				int []factors = GameContext.getStageConfigDatabase().getFightPrizeFactor(
						mFightingScene.getMapPlayer().getBattleInfo().getChapterIndex(),
						mFightingScene.getMapPlayer().getBattleInfo().getBattleIndex(),
						mFightingScene.getMapPlayer().getFightDifficulty(),
						mFightingScene.getMapPlayer().getFightIndex());
				// Same VIP tiers as the batch path: 0, 0.25 or 0.5 times monster exp times the
				// first stage factor.
				float expExtra=0;
				if(GameContext.mCurrentVipGrade<15){
					expExtra=0;
				}
				else if(GameContext.mCurrentVipGrade>=15 && GameContext.mCurrentVipGrade<19){
					expExtra=0.25f;
				}
				else if(GameContext.mCurrentVipGrade>=19){
					expExtra=0.5f;
				}
				// Monster exp 100, tier 0.5 and factor 2 give mExtraExp = 100, which closePrize
				// pays.
				mExtraExp=(int) (monsterExp*expExtra*factors[0]);
				AndLog.d("FightingPrize", "ExtraExpBottom:"+mExtraExp);
				// Splits PrizeNumbers[0] for display: Result 0 shows a third as base and two
				// thirds as bonus (300 gives 100 and 200), Result 1 halves it (150 and 150),
				// Result 2 shows it all as base with 0 bonus. closePrize pays PrizeNumbers[0]
				// whole.
				switch (mBattleReport.Result) {
				case 0:
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink, (int)(mBattleReport.PrizeNumbers[0] / 3.0f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink, (int)(mBattleReport.PrizeNumbers[0] / 3.0f * 2.0f));
					mExpVipNumberEntity.setNumber(NumberEntity.Color.pink, mExtraExp);
					break;
				case 1:
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink, (int) (mBattleReport.PrizeNumbers[0] * 0.5f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink, (int) (mBattleReport.PrizeNumbers[0] * 0.5f));
					mExpVipNumberEntity.setNumber(NumberEntity.Color.pink, mExtraExp);
					break;
				case 2:
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink, mBattleReport.PrizeNumbers[0]);
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink, 0);
					mExpVipNumberEntity.setNumber(NumberEntity.Color.pink, mExtraExp);
					break;
				default:
					break;
				}
			} else {
				// Ordinary fights show gold from PrizeNumbers[2] and store the amount to pay in
				// goldNums.
				mExpOrArmyPrize.setText(International.getString(R.string.gold_prize));
				AndLog.d("exp","fighting_prize: " + mBattleReport.PrizeNumbers[0]+"   "+ mBattleReport.PrizeNumbers[1]+"   "+ mBattleReport.PrizeNumbers[2]);
				switch (mBattleReport.Result) {
				case 0:
					// With PrizeNumbers[2] = 200: Result 0 shows 100 and 200 and goldNums = 300;
					// Result 1 shows 100 and 100 and goldNums = 200; Result 2 shows 100 and 0 and
					// goldNums = 100.
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 0.5f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 1.0f));
					goldNums = (int)(mBattleReport.PrizeNumbers[2] * 0.5f) + (int) (mBattleReport.PrizeNumbers[2] * 1.0f);
					
					break;
				case 1:
					
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 0.5f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 0.5f));
					  goldNums = (int)(mBattleReport.PrizeNumbers[2] * 0.5f)*2;
					
					break;
				case 2:
					  mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange,  (int)(mBattleReport.PrizeNumbers[2] * 0.5f));
					  mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, 0);
					  AndLog.d("FightingPrize","mBattleReport.PrizeNumbers[2]-="+mBattleReport.PrizeNumbers[2]);
					  goldNums = (int)(mBattleReport.PrizeNumbers[2] * 0.5f);
					
					break;
				default:
					break;
				}
			}
			
			if(!mFightingScene.getMapPlayer().getIsFromStage()){
				mFightingScene.getMapPlayer().getIsFromFriend();
			}
			// Friend gold is added into PrizeNumbers[2] so closePrize's friend path pays it: at
			// level 10, 40 on a loss and 80 otherwise.
			if(mFightingScene.getMapPlayer().getIsFromFriend()){
				if (mBattleReport.Result == 2) {
					mBattleReport.PrizeNumbers[2] += userExpPrize;
				}
				else{
					mBattleReport.PrizeNumbers[2] += userExpPrize * 2;
				}
			}
			
			
			createResult();
			// A win starts the 5-step countdown; a loss hides the clock and allows closing at
			// once.
			if (mBattleReport.Result != 2) {
				mClock.setNumber(5);
				mClock.setVisible(true);
			} else {
				mClock.setNumber(0);
				mClock.setVisible(false);
				mBtnOk.setNormalBg(btnBackgroundEnable);
				registerTouchArea(mBtnOk);
				registerTouchArea(mBackground); 
			}
			mClock.setPosition(clockPosition[0], clockPosition[1]);

			// The countdown is timed from here.
			startTime = System.currentTimeMillis();
		}

	}

    /**
     * Builds the result banner for this report at scale 0.47, centered on x = 400 and scaled from
     * its top center; doDraw draws it by hand.
     */
    private void createResult() {
        final float SCALE = 0.47F;
        mResult = new FinalResult(mBattleReport.Result);
        mResult.setScale(SCALE);
        mResult.setPosition(400.0F - mResult.getWidth() * 0.5F, 0);
        mResult.setScaleCenter(mResult.getWidth() * 0.5F, 0);
    }

    /**
     * Handles an egg tap. The clock is hidden; if no egg was opened yet, a loss only toasts and
     * marks the panel opened, while a win marks this egg opened and reveals it as the rewarded
     * one. Later taps change nothing.
     */
    private void clickCard(int i) {
        LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 12);
        mClock.setVisible(false);
        if (!isFirstOpen) {
            if (mBattleReport.Result == 2) {
                GameContext.toast("抱歉，战败不可抽取奖励。");
                isFirstOpen = true;
                // A loss also clears QuestManager's killed bosses.
                QuestManager.getInstance().clearKilledBosses(false);
            } else {
                mEggStates[i] = true;
                isFirstOpen = true;
                mIsPrize = true;
                changeEgg(i);
            }
        }
    }

    /**
     * Reveals the egg at index. With mIsPrize set, it first draws one row from the drop package
     * and swaps that row's prize data into this slot, so the player gets the table's draw wherever
     * they tapped, and the slot that held it takes the tapped slot's old prize. Types 1-4 go
     * through updateEgg; 5-7 build and grant an equip, assistant or building.
     */
    private void changeEgg(final int index) {
        if (mIsPrize) {
            final DropedPrizeTable mDropedPrizeTable = GameContext.getConfigTableFacade().DropedPrizeTable;
            // If no slot holds the drawn row, tempIndex stays 0, so slot 0's prize is swapped in.
            final ArrayList<Integer> indexs = mDropedPrizeTable.getRandomIndexs(1, mDropPackageBox);
            int tempIndex = 0;
            for (int i = 0; i < 5; i++) {
                if (mRandomEggIndex.get(i) == indexs.get(0)) {
                    tempIndex = i;
                    break;
                }
            }
            byte tempType = mEggPrizeType[index];
            mEggPrizeType[index] = mEggPrizeType[tempIndex];
            mEggPrizeType[tempIndex] = tempType;

            String tempID = mEggPrizeID[index];
            mEggPrizeID[index] = mEggPrizeID[tempIndex];
            mEggPrizeID[tempIndex] = tempID;

            int tempLevel = mEggPrizeLevel[index];
            mEggPrizeLevel[index] = mEggPrizeLevel[tempIndex];
            mEggPrizeLevel[tempIndex] = tempLevel;

            int tempNum = mEggPrizeNum[index];
            mEggPrizeNum[index] = mEggPrizeNum[tempIndex];
            mEggPrizeNum[tempIndex] = tempNum;
        }
        // The title switches to the after-click text, except for armory, foodie and climb tower.
        if (mFightingScene.getMapPlayer().getIsFromFriend()) {
            AndLog.d("FightingPrize", "from friend changeegg");
            mTitleText.setVisible(true);
            mTitleText.setText(new StringBuilder().append(International.getString(R.string.prize_title_after_click_egg)).append(International.getString(R.string.one_friend_fight_once)).toString());
        } else if (mFightingScene.getMapPlayer().getIsFromArmory() || mFightingScene.getMapPlayer().getIsFromFoodie() || mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
        } else {
            mTitleText.setVisible(true);
            mTitleText.setText(International.getString(R.string.prize_title_after_click_egg));
        }

        // An unknown type only logs an error and leaves the egg closed.
        byte type = mEggPrizeType[index];
        long param = mEggPrizeNum[index];
        switch (type) {
            case 1:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 2:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 3:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 4:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 5: {
                // The equip is built from the prize ID; a level above 0 replaces the generated
                // level.
                final Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEggPrizeID[index], false);
                int level = mEggPrizeLevel[index];
                AndLog.d("EquipLevel:", "" + level);
                if (level > 0) {
                    equip.setLevel(level);
                }

                final EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);

                // Saved, added to the package and announced at once, before the flip animation
                // ends.
                if (mIsPrize) {
                    GameContext.getEquipDatabase().saveEquip(equip);
                    GameContext.getUser().getGamePackage().addEquip(equip);

                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, equip);
                }

                // Flip: modifier01 squeezes X from 0.8 to 0.05 while Y grows from 0.8 to 1.2 over
                // 0.2 s around (66, 76); modifier02 then opens X from 0.05 to 1 and brings Y from
                // 1.2 back to 1.0. The new face is attached between the two, so it appears as the
                // egg turns.
                final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
                modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {
                        // mIsPrize is read when the animation ends, not when it starts, so the
                        // highlight and toast apply only if it is still set then.
                        if (mIsPrize) {
                            mPrizeEggs[index].registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                            showCongratulation(equip.getName());
                        }
                    }
                });

                final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
                modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {
                        // The attach and the second modifier are posted through the engine
                        // runnable dispatcher instead of running inside the finish callback.
                        GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                            @Override
                            public void run() {
                                mPrizeEggs[index].attachChild(equippedThumbnails);
                                mPrizeEggs[index].registerEntityModifier(modifier02);
                            }
                        });
                    }
                });

                mPrizeEggs[index].registerEntityModifier(modifier01);
                break;
            }
            case 6: {
                // Type 6 IDs are parsed as ints, so a non-numeric ID throws NumberFormatException.
                int id = Integer.parseInt(mEggPrizeID[index]);
                getAssistant(index, id);
                break;
            }
            case 7: {
                // Building prize: the image name is the prize ID plus ".png".
                final String buildingPng = new StringBuilder().append(mEggPrizeID[index]).append(".png").toString();
                final BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng, false, 10000);
                if (mIsPrize) {
                    // The new row ID is the current maximum plus 1.
                    int cid = GameContext.getBuildingDatabase().getMaxCid() + 1;
                    GameContext.getBuildingDatabase().saveBuildingEquip(cid, bThumnails.getPngName(), bThumnails.getType(), "notusing", (byte) 2);
                    GameContext.getUser().getGamePackage().addBuildingPng(bThumnails.getPngName());
                    bThumnails.setUseStatus(10000);
                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_building_equip, bThumnails);
                }
                final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
                modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {
                        if (mIsPrize) {
                            mPrizeEggs[index].registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                        }
                    }
                });

                final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
                modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {

                        GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                            @Override
                            public void run() {
                                mPrizeEggs[index].attachChild(bThumnails);
                                mPrizeEggs[index].registerEntityModifier(modifier02);
                            }
                        });
                    }
                });

                mPrizeEggs[index].registerEntityModifier(modifier01);

                break;
            }
            default:
                AndLog.e("FightingPrize", "unknown prize type: " + type);
                break;
        }
    }

    /**
     * Reveals a resource egg (types 1-4): picks icon, number color and label, flips the egg and
     * attaches the prize face. When the flip ends and mIsPrize still holds, food and gold are
     * credited and exp is stored in mEggExpNum; army is only shown.
     */
    private void updateEgg(final AndviewContainer egg, final byte type, final int param) {
        NumberEntity.Color color = null;
        TextureRegion iconRegion = null;
        int resourceName = R.string.card_name_army;
        switch (type) {
            case 1:
                color = NumberEntity.Color.green;
                iconRegion = mResource.getTextureRegion("tb012.png");
                resourceName = R.string.card_name_food;
                break;
            case 2:
                color = NumberEntity.Color.orange;
                iconRegion = mResource.getTextureRegion("tb013.png");
                resourceName = R.string.card_name_gold;
                break;
            case 3:
                color = NumberEntity.Color.pink;
                iconRegion = mResource.getTextureRegion("tb025.png");
                resourceName = R.string.card_name_exp;
                break;
            case 4:
                color = NumberEntity.Color.blue;
                iconRegion = mResource.getTextureRegion("tb011.png");
                resourceName = R.string.card_name_army;
                break;
        }

        final AndviewContainer nameBg = UiTools.getWhiteGray3Rect(63, 34);
        nameBg.setPosition(8, 6);

        final Text resourceNameText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(resourceName));
        resourceNameText.setPosition(nameBg.getX() + nameBg.getWidth() / 2 - resourceNameText.getWidth() / 2,
                nameBg.getY() + nameBg.getHeight() / 2 - resourceNameText.getHeight() / 2);
        final Sprite bg = new Sprite(0, 0, mResource.getTextureRegion("tb_052.png"));
        // The number is centered horizontally at y = 103 under the icon.
        final NumberEntity number = new NumberEntity(color, param, true);
        final Sprite icons = new Sprite(0, 0, iconRegion);
        icons.setPosition((egg.getWidth() - icons.getWidth()) / 2, egg.getHeight() / 2 - icons.getHeight() / 2);
        number.setPosition((egg.getWidth() - number.getWidth()) / 2, 103);

        final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
        modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                if (mIsPrize) {
                    egg.registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                    switch (type) {
                        case 1:
                            GameResourceProxy.getInstance().offset(GameResourceType.food, param);
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, param, 0, 0, 0);
                            break;
                        case 2:
                            GameResourceProxy.getInstance().offset(GameResourceType.gold, param);
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, param, 0, 0, 0);
                            showCongratulation("金币");
                            break;
                        case 3:
                            // Experience is not granted here; closePrize and reattack add
                            // mEggExpNum.
                            mEggExpNum = param;
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
        modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                    @Override
                    public void run() {
                        egg.attachChild(bg);
                        egg.attachChild(nameBg);
                        egg.attachChild(resourceNameText);
                        egg.attachChild(number);
                        egg.attachChild(icons);
                        egg.registerEntityModifier(modifier02);
                    }
                });
            }
        });

        egg.registerEntityModifier(modifier01);
    }

    private void showCongratulation(String type) {
        GameContext.toast("恭喜你得到" + type + "，请到[主将更换装备] 中查看");
    }

    /**
     * Reveals an assistant egg: loads the figure by ID, dresses it in the table's default equips,
     * flips the egg, then replaces the egg container with an assistant card that keeps the same
     * tap handling. When the flip ends and mIsPrize holds, either the level-up complete dialog or
     * the assistant dialog is queued.
     */
    private void getAssistant(final int eggIndex, final int id) {
        AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
        if (assistantFigure == null) {
            AndLog.d("Assistant", "can not find assistant figure by id=" + id);
        }

        AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
        // Default equip entries map to slots: [0] to slot 0, [1] and [2] to slot 1, [3] to slot 3
        // and [4] to slot 2.
        String[] defaultEquips = mTable.getAssistantDefaultEquip((int) assistantFigure.getUser().getID());
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, "", defaultEquips[0], ""));
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, "", defaultEquips[1], defaultEquips[2]));
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, "", defaultEquips[3], ""));
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, "", defaultEquips[4], ""));

        final AssistantsTable table = GameContext.getConfigTableFacade().AssistantsTable;
        String messageString = "";
        // The message uses the first-time text for quality 0 and otherwise the second-time text
        // with quality + 1.
        if (mIsPrize) {
            showCongratulation(assistantFigure.getNickName());
            if (assistantFigure.getQuanlity() == 0) {
                messageString = International.getString(R.string.fight_prize_get_assistant_first, assistantFigure.getNickName());
            } else {
                messageString = International.getString(R.string.fight_prize_get_assistant_second, assistantFigure.getNickName(), assistantFigure.getQuanlity() + 1);

            }
        }

        final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
        final String messageText = messageString;
        modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                if (mIsPrize) {
                    mPrizeEggs[eggIndex].registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                    AssistantFigure mAssistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
                    // The figure is read again from the database: if its quality has reached the
                    // player's level, the level-up complete dialog shows; otherwise the assistant
                    // dialog shows for the figure loaded above.
                    if (mAssistantFigure.getQuanlity() >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) {
                        showLevelUpCompleteDialog(mAssistantFigure);
                    } else {
                        showAssistantDialog(assistantFigure, messageText);
                    }
                }
            }
        });

        final FriendsThumbnails assistantThumbnails = new FriendsThumbnails();
        assistantThumbnails.setAssistantThumbnailsInfo(assistantFigure);
        assistantThumbnails.setNationAndRank(assistantFigure);
        assistantThumbnails.setPosition(0, 0);

        final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
        modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                // The old container stops receiving touches before it is replaced.
                unRegisterTouchArea(mPrizeEggs[eggIndex]);
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                    @Override
                    public void run() {
                        // The swap runs on the update thread: the old container is emptied and
                        // detached, and the card takes its position and its slot in mPrizeEggs, so
                        // later code such as clear and openAllEggs works on the card.
                        GameContext.getEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                mPrizeEggs[eggIndex].detachChildren();
                                mPrizeEggs[eggIndex].detachSelf();

                                assistantThumbnails.setPosition(mPrizeEggs[eggIndex]);
                                attachChild(assistantThumbnails);
                                mPrizeEggs[eggIndex] = assistantThumbnails;
                                mPrizeEggs[eggIndex].registerEntityModifier(modifier02);
                                registerTouchArea(mPrizeEggs[eggIndex]);
                                // Same 2 s debounced tap handling as the original egg.
                                mPrizeEggs[eggIndex].setTouchEventListener(new TouchEventListener() {

                                    @Override
                                    public boolean handleTouchEvent(final TouchEvent pSceneTouchEvent,
                                                                    final float pTouchAreaLocalX, final float pTouchAreaLocalY, AndView view) {
                                        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                                            MyMusicManager.getInstance().play(MyMusicManager.LOTTERY);
                                            if (isCanClickCard) {
                                                isCanClickCard = false;
                                                clickCard(eggIndex);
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
                        });
                    }
                });
            }
        });

        mPrizeEggs[eggIndex].registerEntityModifier(modifier01);
    }

    /**
     * Builds the new-assistant dialog with card, message, skill line and four stat rows; closing
     * it either way saves the assistant.
     */
    private void showAssistantDialog(final AssistantFigure assistantFigure, String mContentStr) {
        SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
        AndviewContainer content = new AndviewContainer(515, 331);
        
        FriendsThumbnails avatarCard = new FriendsThumbnails();
        avatarCard.setAssistantThumbnailsInfo(assistantFigure);
        avatarCard.setPosition(35, 66);
        content.attachChild(avatarCard);
        
        Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, mContentStr);
        
        messageText.setPosition(
                (content.getWidth() - messageText.getWidth()) / 2, 220);
        content.attachChild(messageText);
        
        AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
        mAttribBg.setPosition(170, 66);
        content.attachChild(mAttribBg);
        
        // A CG entry of "-" shows the no-skill text; otherwise the skill name with the current
        // quality as its level.
        if (!mAssistantsTable.getAssistantCG((int) assistantFigure.getUser().getID()).equals("-")) {
            Text skillInfo = new Text(4, 3,
                    ResourceFacade.font_white_22,
                    "技能："
                            + mSkillAndPropTable.getName(mAssistantsTable.getAssistantSkill((int) assistantFigure.getUser()
                                    .getID()))[0] + " LV " + assistantFigure.getQuanlity());
            skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 174);
            content.attachChild(skillInfo);
        } else {
            Text skillInfo = new Text(154, 3,
                    ResourceFacade.font_white_22,
                    International.getString(R.string.have_no_skill));
            skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 174);
            content.attachChild(skillInfo);
        }
        Sprite armyIcon = new Sprite(190, 77, mResource.getTextureRegion("army32.png"));
        Sprite hpIcon = new Sprite(armyIcon.getX() + 134, armyIcon.getY(),
                mResource.getTextureRegion("hp32.png"));
        Sprite atkIcon = new Sprite(armyIcon.getX(), armyIcon.getY() + 48,
                mResource.getTextureRegion("atk32.png"));
        Sprite defIcon = new Sprite(atkIcon.getX() + 134, atkIcon.getY(),
                mResource.getTextureRegion("def32.png"));
        content.attachChild(armyIcon);
        content.attachChild(hpIcon);
        content.attachChild(atkIcon);
        content.attachChild(defIcon);
        // Quality 1 reads stats from the figure; other qualities read the second entry of the
        // table's arrays for that assistant.
        if(assistantFigure.getQuanlity() == 1){
            Text armyText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.army))).toString());
            armyText.setPosition(armyIcon.getX() + armyIcon.getWidth() + 4,
                    armyIcon.getY() + armyIcon.getHeight() / 2 - armyText.getHeight() / 2);
            Text hpText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.life))).toString());
            hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4,
                    hpIcon.getY() + hpIcon.getHeight() / 2 - hpText.getHeight() / 2);
            Text atkText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.atk))).toString());
            atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4,
                    atkIcon.getY() + atkIcon.getHeight() / 2 - atkText.getHeight() / 2);
            Text defText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.def))).toString());
            defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4,
                    defIcon.getY() + defIcon.getHeight() / 2 - defText.getHeight() / 2);
            content.attachChild(armyText);
            content.attachChild(hpText);
            content.attachChild(atkText);
            content.attachChild(defText);
        }else{
            Text armyText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantArmyInfo((int) assistantFigure.getUser().getID())[1] + "");
            armyText.setPosition(armyIcon.getX() + armyIcon.getWidth() + 4,
                    armyIcon.getY() + armyIcon.getHeight() / 2 - armyText.getHeight() / 2);
            Text hpText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantHpInfo((int) assistantFigure.getUser().getID())[1] + "");
            hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4,
                    hpIcon.getY() + hpIcon.getHeight() / 2 - hpText.getHeight() / 2);
            Text atkText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantAtkInfo((int) assistantFigure.getUser().getID())[1] + "");
            atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4,
                    atkIcon.getY() + atkIcon.getHeight() / 2 - atkText.getHeight() / 2);
            Text defText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantDefInfo((int) assistantFigure.getUser().getID())[1] + "");
            defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4,
                    defIcon.getY() + defIcon.getHeight() / 2 - defText.getHeight() / 2);
            content.attachChild(armyText);
            content.attachChild(hpText);
            content.attachChild(atkText);
            content.attachChild(defText);
        }
        
        final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky), content,
                International.getString(R.string.confirm), 515, 331);
        final LightEffect  mLightEffect = new LightEffect(10);
        mLightEffect.setPosition(400, 240);
        // OK and dismiss both save, so the assistant is stored however the dialog closes.
        dialog.setListener(new LRSGDialog.DialogListener() {
            
            @Override
            public void onOkClicked() {
                mLightEffect.detachSelf();
                saveNewAssistantData(assistantFigure);
            }
            
            @Override
            public void onDismissed2() {
                mLightEffect.detachSelf();
                saveNewAssistantData(assistantFigure);
            }
        });
        DialogQueue.enqueue(dialog);
    }
    
    /**
     * Dialog for an assistant whose quality has reached the player's level; its listeners have
     * empty bodies, so this path saves no assistant data.
     */
    private void showLevelUpCompleteDialog(final AssistantFigure assistantFigure) {
        AndviewContainer mContent = new AndviewContainer(515 , 331);
        FriendsThumbnails avatarCard = new FriendsThumbnails();
        avatarCard.setAssistantThumbnailsInfo(assistantFigure);
        avatarCard.setNationAndRank(assistantFigure);
        avatarCard.setPosition(35, 66);
        mContent.attachChild(avatarCard);
        Text mText = new Text(0, 0, ResourceFacade.font_brown_24, 
                International.getString(R.string.assistant_levelup_complete_content2,
                assistantFigure.getNickName()));
        mText.setPosition(190, 100);
        mContent.attachChild(mText);
        
        final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky),
                mContent, International.getString(R.string.confirm),515, 331);
        LightEffect  mLightEffect = new LightEffect(10);
        mLightEffect.setPosition(400, 240);
        dialog.setListener(new LRSGDialog.DialogListener() {
            @Override
            public void onOkClicked() {
            }
            
            @Override
            public void onDismissed() {
                
            }
        });
        DialogQueue.enqueue(dialog);
    }
    
    /**
     * Applies a won assistant. A new one (quality 0) becomes quality 1 with skill level 1 and
     * joins the war lineup if fewer than 5 are in it; an owned one gains one step of skill
     * experience. Both are saved with state 2, copies on the user for lineup orders 0..4 are
     * synced, and get_new_assistant is dispatched.
     */
    private void saveNewAssistantData(AssistantFigure prizeFigure) {
        AssistantsDatabase mDatabase = GameContext.getAssistantsDatabase();
        int id = (int) prizeFigure.getUser().getID();
        AssistantFigure assistantFigure = mDatabase.getAssistantFigureById(id);
        boolean isNewAssistant = false;
        if(assistantFigure.getQuanlity() == 0) {
            assistantFigure.setQuanlity(1);
            assistantFigure.setmSkillLevel(1);
            isNewAssistant = true;
            int assistantsNum = GameContext.getUser().getHerosInWarNum();
            // With 3 in war, the new one gets order 3 and is passed to switchOrder together with
            // the figure getAvatarFigure(2) returns.
            if(assistantsNum < 5){
                assistantFigure.setOrderInWar(assistantsNum);              
                GameContext.getUser().addAssistant(
                        assistantFigure.getOrderInWar(), assistantFigure);
                GameContext.getUser().switchOrder(assistantFigure,
                        GameContext.getUser().getAvatarFigure(assistantsNum - 1));
            } else {
                // With a full lineup it is stored with order -1, outside the war order.
                assistantFigure.setOrderInWar(-1);
                GameContext.getUser().addAssistant(
                        assistantFigure.getOrderInWar(), assistantFigure);
            }
            mDatabase.saveAssistant(assistantFigure);
            mDatabase.changeAssistantState(assistantFigure, (byte) 2);
        } else {
            AndLog.d("FightingPrize", "AssistantQuanty:" + assistantFigure.getQuanlity());
            AndLog.d("FightingPrize", "AssistantOrder:" + assistantFigure.getOrderInWar());
            // getNewSkillLevelInfo(figure, 1) returns the new skill level at [1] and the skill
            // experience at [2].
            int[] skillInfo = GameContext.getConfigTableFacade().skillExperenceTable.
                    getNewSkillLevelInfo(assistantFigure, 1);
            assistantFigure.setmSkillLevel(skillInfo[1]);
            assistantFigure.setmCurrentSkillExperence(skillInfo[2]);
            mDatabase.saveAssistant(assistantFigure);
            mDatabase.changeAssistantState(assistantFigure, (byte) 2);
            GameContext.getGameEventDispatcher().dispatchEvent(
                    GameEvent.assistant_level_up_success, assistantFigure, false);
        }
        // Only orders 0..4 have a copy on the user, so only those get quality and the four stats
        // copied across.
        if(assistantFigure.getOrderInWar() >= 0 &&
                assistantFigure.getOrderInWar() < 5){
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setQuanlity(assistantFigure.getQuanlity());
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life));
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.atk, assistantFigure.getAttrib(Player.Attrib.atk));
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
        }
        AndLog.d("FightingPrize", "IsNewAssistant:" + isNewAssistant);
        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant, id,
                mAssistantsTable.getAssistantCountry(id),
                isNewAssistant, false , assistantFigure);
    }

    /**
     * Reports an armory fight result (0, 1 or 2) with the player's ID in field 10 and the
     * opponent's in 11. When robbing a rank, the fight ends and any result other than 2 refreshes
     * the friend rank and stores the new place; otherwise the reply's fight times (11), gold (12)
     * and rank (15) plus its lists form ArmoryDatas for refresh_armory_view.
     */
    private void sendFightResultRequest(byte result) {
        UiTools.showLoadingView(true);
        LRSGClient client = GameContext.getClient();
        Request mrequest =
                RequestFactory.createRequest(CommandID.armory_fight_result_request);
        AndLog.d("FightingPrize", "ID=" + (int) mFightingScene.getMapPlayer()
                .getUser().getID());
        mrequest.addField(new Field(
                (byte) 10,
                GameConfigs.getUserId()));
        mrequest.addField(new Field((byte) 11,
                (int) mFightingScene.getMapPlayer().getUser().getID()));
        mrequest.addField(new Field((byte) 12, result));
        mrequest.setStateObject(false);
        mrequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
                GameContext.toast("发送战斗结果失败！");
                AndLog.i("FightingPrize", "发送战斗结果失败！");
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    if(mFightingScene.getMapPlayer().getIsRobingArmoryRank()){
                        mFightingScene.over();
                        unLoadTextureRegion();
                        UiTools.showLoadingView(false);
                        if(mBattleReport.Result != 2){
                            ((FriendHomeScene)mFightingScene.getBackScene()).requestFriendNewRank();
                            GameContext.setArmoryRank(mFightingScene.getMapPlayer().getPlace());
                        }
                    }else{
                        int muchLeftFightTimes = response.getField((byte) 11).getInt();
                        int muchGoldCanBeGet = response.getField((byte) 12).getInt();
                        int playerRank = response.getField((byte) 15).getInt();
                        AndLog.d("FightingPrize", "leftFightTimes" + muchLeftFightTimes);
                        AndLog.d("FightingPrize", "goldCanBeGet" + muchGoldCanBeGet);
                        AndLog.d("FightingPrize", "playerRank" + playerRank);
                        final ArmoryDatas armoryDatas = new ArmoryDatas();
                        armoryDatas.setMapPlayers(GameContext.mLrsgProcedure
                                .getArmoryPlayerList(response));
                        armoryDatas.setFightRecord(GameContext.mLrsgProcedure
                                .getArmoryFightRecord(response));
                        armoryDatas.setAnnouceSystem(GameContext.mLrsgProcedure
                                .getArmoryFightAnnoucement(response));
                        armoryDatas.setLeftFightTimes(muchLeftFightTimes);
                        armoryDatas.setGoldCanBeGet(muchGoldCanBeGet);
                        armoryDatas.setPlayerRank(playerRank);
                        AndLog.d("FightingPrize", "armoryDatas" + (armoryDatas == null ? false : true));
                        mFightingScene.over();
                        unLoadTextureRegion();
                        // The event is dispatched from a new thread, which also hides the loading
                        // view.
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                GameContext.getGameEventDispatcher().dispatchEvent(
                                        GameEvent.refresh_armory_view, armoryDatas);
                                UiTools.showLoadingView(false);
                            }
                        }).start();
                    }
                    
                    AndLog.i("FightingPrize", "发送战斗结果成功！");
                } else {
                    UiTools.showLoadingView(false);
                    GameContext.toast("发送战斗结果失败！");
                    AndLog.i("FightingPrize", "发送战斗结果失败！");
                }
            }
        };
        // If not connected, the loading view is hidden and a network-failure toast shows.
        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
            GameContext.toast("网络连接失败");
            UiTools.showLoadingView(false);
        }
    }
    
    /**
     * Sends the same armory result request as sendFightResultRequest and handles success the same
     * way as its non-rank path.
     */
    private void sendRobCakeFightResult(byte result) {
        UiTools.showLoadingView(true);
        LRSGClient client = GameContext.getClient();
        Request mrequest =
                RequestFactory.createRequest(CommandID.armory_fight_result_request);
        AndLog.d("FightingPrize", "ID=" + (int) mFightingScene.getMapPlayer()
                .getUser().getID());
        mrequest.addField(new Field(
                (byte) 10,
                GameConfigs.getUserId()));
        mrequest.addField(new Field((byte) 11,
                (int) mFightingScene.getMapPlayer().getUser().getID()));
        mrequest.addField(new Field((byte) 12, result));
        mrequest.setStateObject(false);
        mrequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
                GameContext.toast("发送战斗结果失败！");
                AndLog.i("FightingPrize", "发送战斗结果失败！");
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    
                        int muchLeftFightTimes = response.getField((byte) 11).getInt();
                        int muchGoldCanBeGet = response.getField((byte) 12).getInt();
                        int playerRank = response.getField((byte) 15).getInt();
                        AndLog.d("FightingPrize", "leftFightTimes" + muchLeftFightTimes);
                        AndLog.d("FightingPrize", "goldCanBeGet" + muchGoldCanBeGet);
                        AndLog.d("FightingPrize", "playerRank" + playerRank);
                        final ArmoryDatas armoryDatas = new ArmoryDatas();
                        armoryDatas.setMapPlayers(GameContext.mLrsgProcedure
                                .getArmoryPlayerList(response));
                        armoryDatas.setFightRecord(GameContext.mLrsgProcedure
                                .getArmoryFightRecord(response));
                        armoryDatas.setAnnouceSystem(GameContext.mLrsgProcedure
                                .getArmoryFightAnnoucement(response));
                        armoryDatas.setLeftFightTimes(muchLeftFightTimes);
                        armoryDatas.setGoldCanBeGet(muchGoldCanBeGet);
                        armoryDatas.setPlayerRank(playerRank);
                        AndLog.d("FightingPrize", "armoryDatas" + (armoryDatas == null ? false : true));
                        mFightingScene.over();
                        unLoadTextureRegion();
                        new Thread(new Runnable() {
                             
                             @Override
                             public void run() {
                                 GameContext.getGameEventDispatcher().dispatchEvent(
                                         GameEvent.refresh_armory_view, armoryDatas);
                                 UiTools.showLoadingView(false);
                             }
                         }).start();
                    
                    AndLog.i("FightingPrize", "发送战斗结果成功！");
                } else {
                    UiTools.showLoadingView(false);
                    GameContext.toast("发送战斗结果失败！");
                    AndLog.i("FightingPrize", "发送战斗结果失败！");
                }
            }
        };
        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
        }
    }

	// Closing the prize window: granting experience, gold and army rewards, and sending
	// fight results to the server for the different fight sources.
	private void closePrize(){
		if(!isFirstOpen){  //没有打开窗口（相当于刚刚被构造好）时，不进行事件响应
			// Zeroing the clock stops doDraw from drawing it.
			mClock.setNumber(0);
			return;
		}
		
		// A batch stage fight pays its whole experience: 1000 + 1000 + 500 plus mExtraExp 300 adds
		// 2800 to both the database and the avatar.
		if(mFightingScene.getMapPlayer().getIsFromStage() && mBattleReport.IsQuickFight && mBattleReport.mIsFightDrastically){
			AndLog.d("FightingPrize", "Fight Drastically Exp:" + expPrize[0] + "   " + expPrize[1] + "   " + expPrize[2] + "   " + mExtraExp);
			
			int totalExpPrize = expPrize[0] + expPrize[1] + expPrize[2] + mExtraExp;
			UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
			userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp) + totalExpPrize);
			
			//update the exp of character
			GameContext.getUser().
				getAvatarFigure().setAttrib(Player.Attrib.exp, 
					GameContext.getUser().
					getAvatarFigure().getAttrib(Player.Attrib.exp) + totalExpPrize);
			
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
		}
		
		// Non-batch fights outside armory and foodie are paid here. Friend, stage and gold or
		// peach activity get PrizeNumbers[2] gold and PrizeNumbers[0] + egg exp + extra exp; the
		// rest get goldNums gold.
		if(!mFightingScene.getMapPlayer().getIsFromArmory() && 
		   !mFightingScene.getMapPlayer().getIsFromFoodie() &&
		   !mBattleReport.mIsFightDrastically){
			//update the number of the golds
			if(mFightingScene.getMapPlayer().getIsFromFriend() || 
			   mFightingScene.getMapPlayer().getIsFromStage() || 
			   mFightingScene.getMapPlayer().getIsFromGoldOrPearchActivity()){
				GameResourceProxy.getInstance().offset(GameResourceType.gold, mBattleReport.PrizeNumbers[2]);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				
				//在关卡战斗中我们的经验是从这里加的
				UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
				userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp) + mBattleReport.PrizeNumbers[0] + mEggExpNum + mExtraExp);
				//update the exp of character
				GameContext.getUser().
					getAvatarFigure().setAttrib(Player.Attrib.exp, 
						GameContext.getUser().
						getAvatarFigure().getAttrib(Player.Attrib.exp) + mBattleReport.PrizeNumbers[0] + mEggExpNum + mExtraExp);
			} else {
				GameResourceProxy.getInstance().offset(GameResourceType.gold, goldNums);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, goldNums, 0, 0, 0);
			}
		}
		
		// Friend results go to the server whatever the outcome.
		if(mFightingScene.getMapPlayer().getIsFromFriend()){
			GameContext.mLrsgProcedure.sendFightResultWithFriendToServer((int)mFightingScene.getMapPlayer().getUser().getID(), 
				mFightingScene.getMapPlayer().getIfActive(), mBattleReport.Result);
		}
		if(mBattleReport.Result == 2){ //如果和怪物战斗失败
			// A loss ends the fight here, except armory, foodie and climb tower, which end further
			// down.
			if(!mFightingScene.getMapPlayer().getIsFromArmory() && 
			   !mFightingScene.getMapPlayer().getIsFromFoodie() &&
			   !mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				mFightingScene.over();
				unLoadTextureRegion();
				//update the exp of character
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
			}
			
			// Rob loss (mode 2): the mode is reset to 0, the army cost deducted, and for getUserID
			// above 30000 result 0 goes to the server; otherwise a toast shows and the self rob
			// view refreshes from a new thread.
			if(mFightingScene.getFromEscortOrRob() == 2){
				mFightingScene.setFromEscortOrRob(0);
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2291");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
				AndLog.d("FightingPrize", "mFightingScene.getUserID()=" + mFightingScene.getUserID());
				AndLog.d("FightingPrize", "mFightingScene.getMapPlayer.getUserID()=" + mFightingScene.getMapPlayer().getUser().getID());
				
				if(mFightingScene.getUserID() > 30000){
					//send the request to server
					GameContext.mLrsgProcedure.requestRobFightResult(mFightingScene.getUserID(), (byte)0, 
						mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
				} else {
					GameContext.toast("劫镖失败！");
					GameContext.isCanClick = true;
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(GameContext.getEngine().getScene() instanceof SelfMapScene){
								GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view);
							}
						}
					}).start();
				}
			}
			
			// Recapture loss (mode 1): the mode is reset, and result 0 is reported when the
			// opponent's ID is above 30000.
			if(mFightingScene.getFromEscortOrRob() == 1){
				mFightingScene.setFromEscortOrRob(0);
				
				if(mFightingScene.getMapPlayer().getUser().getID() > 30000){
					//send the request to server
					GameContext.mLrsgProcedure.requestRecaptureFightResult((int)mFightingScene.getMapPlayer().getUser().getID(), 
						(byte)0, mFightingScene.getTentID(), mFightingScene.getUserID());
				}
			}
			
			// Mode 3 loss: deducts the army cost, allows clicks again and refreshes the rob view
			// with player, tent and opponent IDs.
			if(mFightingScene.getFromEscortOrRob() == 3)
			{
				mFightingScene.setFromEscortOrRob(0);
				
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2341");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
				//开启刷新界面的线程
				GameContext.isCanClick = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(GameContext.getEngine().getScene() instanceof SelfMapScene){
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view, 
								mFightingScene.getUserID(), mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
						}
					}
				}).start();
				
				GameContext.toast("劫镖失败！");
			}
			
			//战斗失败时清空QuestManager中已杀死的boss
			QuestManager.getInstance().clearKilledBosses(false);	
			
			//给兵营服务器告知结果
			if(mFightingScene.getMapPlayer().getIsFromArmory()){
				sendFightResultRequest((byte)2);
			}
			//小吃点的结果已在init中告知服务器
			if(mFightingScene.getMapPlayer().getIsFromFoodie()){
				mFightingScene.over();
				unLoadTextureRegion();
			}
			if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				mFightingScene.over();
				unLoadTextureRegion();
			}
		} 
		else{
			// Win: ordinary fights end here and refresh exp; NPC wins are recorded as killed
			// bosses.
			if(!mFightingScene.getMapPlayer().getIsFromArmory() && 
			   !mFightingScene.getMapPlayer().getIsFromFoodie() &&
			   !mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				mFightingScene.over();
				unLoadTextureRegion();
				//update the exp of character
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
			}
			
			MapPlayer mPlayer = mFightingScene.getMapPlayer();
			//如果杀死的是NPC，则保存本次地图对应的杀死的NPC
			if(mPlayer.getUser() instanceof User){
				User user = mPlayer.getUser();
				if(user.isNPC()){
					String bossId = user.getNpcFigure().getmNpcID();
					QuestManager.getInstance().addKilledBoss(bossId);
				}
			}
			//清空已经杀死怪物奖励的任务奖励
			QuestManager.getInstance().clearAllDelayAwards();
			
			// Mode 3 win: deducts army, credits the reward from a new thread together with the
			// view refresh, then returns after dispatching close_prize_result_window.
			if(mFightingScene.getFromEscortOrRob() == 3){
				mFightingScene.setFromEscortOrRob(0);
				
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2397");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
				//开启刷新界面的线程
				GameContext.isCanClick = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						//update the number of the golds
						GameResourceProxy.getInstance().offset(GameResourceType.gold, reward);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
						
						if(GameContext.getEngine().getScene() instanceof SelfMapScene){
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view , 
								mFightingScene.getUserID(), mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
						}
					}
				}).start();
				
				AndLog.d("FightingPrize", "1 Reward:" + reward);
				GameContext.toast("劫镖成功奖励" + reward + "金币");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
				return;
			}
			
			//如果从劫镖跳转过来
			if(mFightingScene.getFromEscortOrRob() == 2){
				// Rob win (mode 2): army deducted and reward credited; for getUserID above 30000
				// it sends 2 when Result is 0 and 1 otherwise, else it toasts and refreshes.
				// Returns early after dispatching close_prize_result_window.
				mFightingScene.setFromEscortOrRob(0);
				
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2427");
				
				//update the number of the golds
				GameResourceProxy.getInstance().offset(GameResourceType.gold, reward);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				AndLog.d("FightingPrize", "mFightingScene.getUserID()=" + mFightingScene.getUserID());
				AndLog.d("FightingPrize", "mFightingScene.getMapPlayer.getUserID()=" + mFightingScene.getMapPlayer().getUser().getID());
				
				if(mBattleReport.Result == 0){ //如果劫镖成功
					if(mFightingScene.getUserID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRobFightResult(
								mFightingScene.getUserID(), (byte)2, 
							mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
					} else {
						AndLog.d("FightingPrize", "2 Reward:" + reward);
						GameContext.toast("劫镖成功奖励" + reward + "金币");
						//开启刷新界面的线程
						GameContext.isCanClick = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(GameContext.getEngine().getScene() instanceof SelfMapScene){
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view);
								}
							}
						}).start();
					}
				} else {
					if(mFightingScene.getUserID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRobFightResult(
								mFightingScene.getUserID(), (byte)1, 
							mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
					} else {
						AndLog.d("FightingPrize", "3 Reward:" + reward);
						GameContext.toast("劫镖成功奖励" + reward + "金币");
						//开启刷新界面的线程
						GameContext.isCanClick = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(GameContext.getEngine().getScene() instanceof SelfMapScene){
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view);
								}
							}
						}).start();
					}
				}
				
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
				
				return;
			}
			// Recapture win (mode 1): for opponent IDs above 30000 it sends 2 or 1 as rob does,
			// else it toasts and fires recapture_escort_refresh_event; this block credits no gold.
			if(mFightingScene.getFromEscortOrRob() == 1){
				mFightingScene.setFromEscortOrRob(0);
				
				if(mBattleReport.Result == 0){ //如果夺回成功
					if(mFightingScene.getMapPlayer().getUser().getID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRecaptureFightResult((int)mFightingScene.getMapPlayer().getUser().getID(), 
							(byte)2, mFightingScene.getTentID(), mFightingScene.getUserID());
					} else {
						GameContext.toast("夺回金币奖励" + reward + "金币");
						
						//更新界面
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.recapture_escort_refresh_event);
					}
				} else {
					if(mFightingScene.getMapPlayer().getUser().getID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRecaptureFightResult((int)mFightingScene.getMapPlayer().getUser().getID(), 
							(byte)1, mFightingScene.getTentID(), mFightingScene.getUserID());
					} else {
						GameContext.toast("夺回金币奖励" + reward + "金币");
						
						//更新界面
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.recapture_escort_refresh_event);
					}
				}
				
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
				
				return;
			}
			// Stage win marks this fight won and the next fight open; armory sends 0 or 1 to the
			// server; foodie and climb tower end the fight.
			if(!mFightingScene.getMapPlayer().getIsFromFriend()){
				if(mFightingScene.getMapPlayer().getIsFromStage()){
					MapPlayer mapPlayer = mFightingScene.getMapPlayer();
					StageBattleInfo stageBattleInfo = mapPlayer.getBattleInfo();
					
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.stage_fight_over, 
							stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(),
							mapPlayer.getFightDifficulty(), mapPlayer.getFightIndex());
					
					GameContext.getStageInfoDatabase().setFightWin(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(),
							mapPlayer.getFightDifficulty(), mapPlayer.getFightIndex(), (byte)1);	//将小关设为通关
					GameContext.getStageInfoDatabase().setFightIsOpened(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(),
							mapPlayer.getFightDifficulty(), mapPlayer.getFightIndex() + 1, (byte)1);	//将下一小关设为开启
					
					/*
					 * 如果新通过了一个大关，则将宝箱状态保存为可领状态
					 */
					StageConfigDatabase configDatabase = GameContext.getStageConfigDatabase();
					// If this was the last fight of the chapter's last battle and the chapter box
					// is not in state 2, the box is set to state 1. With 4 battles and 6 fights,
					// battle index 3 and fight index 5 qualify.
					if(configDatabase.getBattlesNum(stageBattleInfo.getChapterIndex()) == (stageBattleInfo.getBattleIndex() + 1) &&
							configDatabase.getFightsNum(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(), 
									mapPlayer.getFightDifficulty()) == (mapPlayer.getFightIndex() + 1) &&
							GameContext.getStageInfoDatabase().getChapterPrizeBoxState(stageBattleInfo.getChapterIndex(), mapPlayer.getFightDifficulty()) !=
							2){ 
						 GameContext.getStageInfoDatabase().setChapterPrizeBoxStage(stageBattleInfo.getChapterIndex(), mapPlayer.getFightDifficulty(), (byte)1);
						
					}
				} else if(mFightingScene.getMapPlayer().getIsFromArmory()){
					
					if(mBattleReport.Result == 0){ 
						sendFightResultRequest((byte)0);
					} else {
						sendFightResultRequest((byte)1);
					}
				} else if(mFightingScene.getMapPlayer().getIsFromFoodie()){
					mFightingScene.over();
					unLoadTextureRegion();
				} else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
					mFightingScene.over();
					unLoadTextureRegion();	
				}
			}	
		}

		// Reached by every path that did not return earlier.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
	}
	
	/**
	 * Sends the foodie result (0 or 1) in field 10. On success it reads four cake counts from
	 * field 12 and the remaining rob times from field 11 into the foodie view; without a
	 * connection it shows the network dialog.
	 */
	private void sendFightResultInFoodie(int result){
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.send_rob_cake_result);
			request.addField(new Field((byte)10, result));
			
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.response();
					
					if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
						// Field 12 holds four ints in a row.
						ByteStreamReader br = new ByteStreamReader(mResponse.getField((byte)12).getValue());
						int[] mCurrentCakeNumbers = new int[4];
						for(int i = 0; i < 4; i++){
							mCurrentCakeNumbers[i] = br.getInt();
						}
						
						GameContext.getAssistantScene().getFoodieView().setLeftTimesOfRob(mResponse.getField((byte)11).getInt());
						GameContext.getAssistantScene().getFoodieView().setCurrentCakeNums(mCurrentCakeNumbers, null);
					} else {
						GameContext.toast("同步战斗结果失败！");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("同步战斗结果失败");
					AndLog.d("FightingPrize", "同步战斗结果失败");
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d("FightingPrize", "联网不成");
				e.printStackTrace();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	private void unLoadTextureRegion(){
	}
	

	/**
	 * Refight after paying: credits this fight's gold and exp first, then sends the result with
	 * the money cost and enemy life data and waits until the send is resolved. On success the
	 * money is deducted and reattack_player is dispatched from a new thread; on failure the fight
	 * ends.
	 */
	private void reattack(final int moneyCost) {
		AndLog.d("FightingPrize", "Offset Army:2611");

		GameResourceProxy.getInstance().offset(GameResourceType.gold,
				mBattleReport.PrizeNumbers[2]);

		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.game_resource_update, 0, 0, 0, 0);
	
		UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
	
		userDb.setAttrib(Player.Attrib.exp,
				userDb.getAttrib(Player.Attrib.exp)
						+ mBattleReport.PrizeNumbers[0]
						+ mEggExpNum);
		GameContext
				.getUser()
				.getAvatarFigure()
				.setAttrib(
						Player.Attrib.exp,
						GameContext.getUser().getAvatarFigure().getAttrib(
								Player.Attrib.exp)
								+ mBattleReport.PrizeNumbers[0]
								+ mEggExpNum);
		// The calling thread blocks on this semaphore until a request callback, or the send error
		// handler below, releases it, so reattack does not return before the send is resolved.
		final Semaphore semaphore = new Semaphore(0);

		LRSGClient client = GameContext.getClient();

		// NPC opponents use the boss result command, all others the player result command.
		CommandID ReqCommID = null;
		boolean isNpc = mFightingScene.getMapPlayer().getIsNPC();
		if (isNpc)
			ReqCommID = CommandID.attack_boss_result;
		else
			ReqCommID = CommandID.attack_player_result;
		Request mrequest = RequestFactory.createRequest(ReqCommID);

		// Fields: 20 = 0, 10 opponent ID, 11 opponent life, 12 enemy army left, 13 = 1, 14 money
		// cost.
		mrequest.addField(new Field((byte) 20, (byte) 0));
		mrequest.addField(new Field((byte) 10, (int) mFightingScene
				.getMapPlayer().getUser().getID()));
		mrequest.addField(new Field((byte) 11, 
				mFightingScene.getMapPlayer().getUser().getAvatarFigure().getAttrib(Player.Attrib.life)));
		mrequest.addField(new Field((byte) 12,
				mFightingScene.getEnemyTotalArmy()));
		mrequest.addField(new Field((byte) 13,
				(byte) 1));
		mrequest.addField(new Field((byte) 14, moneyCost));
			// One field 62 per enemy avatar: the bytes ArrayUtil.getBytesFromInt gives for its
			// life, then the low byte of its ID, in a 6-byte buffer. An exception while filling is
			// ignored and the buffer is still sent.
			for (int i = 0; i < mBattleReport.enemyAvatars.size(); i++) {
				AvatarFigure avatarFigure = mBattleReport.enemyAvatars.get(i);
				
				ByteBuffer mBuffer = ByteBuffer.allocate(6);

				try {
					mBuffer.put(ArrayUtil.getBytesFromInt(avatarFigure
							.getAttrib(Player.Attrib.life)));
					mBuffer.put((byte) (int) avatarFigure.getUser().getID());
				} catch (Exception e) {
				}
				mrequest.addField(new Field((byte) 62, mBuffer
						.array()));
			}
	
			mrequest.setStateObject(Boolean.FALSE);

		mrequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i("FightingPrize", "花费美钞失败！");

				semaphore.release();

				mFightingScene.over();
				unLoadTextureRegion();

			}

			@Override
			public void onResponseReceived(Transaction transaction) {

				Response response = transaction.response();

				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					// Money is deducted only after the server accepts, on a new thread.
					new Thread(new Runnable() {
						@Override
						public void run() {

							MyMusicManager.getInstance().play(
									MyMusicManager.CONSUME_SUCCESS);
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.reattack_player);

							GameContext.getLuanShiPlayersDatabase()
									.updateMapPlayerAttrib(
											mFightingScene.getMapPlayer(),
											mFightingScene.getEnemyTotalArmy());
							GameResourceProxy.getInstance().offset(
									GameResourceType.money, moneyCost * -1);

							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.game_resource_update, 0, 0, 0, 0);

						}
					}).start();

				} else {

					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast("花费美钞失败！");

					mFightingScene.over();
					unLoadTextureRegion();
				}
				semaphore.release();
			}
		};

		try {
			client.sendRequest(mrequest);
			AndLog.d("FightingPrize", "get map data from server send request");
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();
			semaphore.release();

			mFightingScene.over();
			unLoadTextureRegion();
		}

		try {
			semaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			AndLog.w("FightingPrize", "", e1);

			mFightingScene.over();
			unLoadTextureRegion();
		}
	}
	/**
	 * Reveals every egg not yet opened. mIsPrize is cleared first, so changeEgg swaps nothing and
	 * none of these reveals grants a reward.
	 */
	private void openAllEggs(){
		mIsPrize = false;
		for (int i = 0; i < mPrizeEggs.length; i++){
			if (mEggStates[i]){
				continue;
			}
			changeEgg(i);
			mEggStates[i] = true;
		}
		allEggsOpened = true;
	}
	
	/**
	 * Draws random slots until it hits a closed one, so at least one egg must be closed for it to
	 * return.
	 */
	private int getIndex(){
		int index = getRandom(mEggStates.length);
		while(mEggStates[index]){
			index = getRandom(mEggStates.length);
		}
		return index;
	}
	
	/**
	 * Random value in 0..max-1: the remainder of nextInt lies in -(max-1)..max-1 and abs folds it
	 * into range.
	 */
	private int getRandom(int max){
		return Math.abs(mRandom.nextInt() % max);
	}

	/**
	 * Fills the five egg slots from a drop package: five row indices are drawn, reordered through
	 * RandomUtil.randomSerial(5, 5) into mRandomEggIndex, and each slot copies type, ID, level and
	 * count from its row.
	 */
	public void generateEggPrize(String packageName){
		mDropPackageBox = packageName;
		isFirstOpen = false;
		mIsPrize = false;
		DropedPrizeTable mDropedPrizeTable = GameContext.getConfigTableFacade().DropedPrizeTable;
		ArrayList<Integer> randIndx = mDropedPrizeTable
		.getRandomIndexs(5,packageName);

		for (int i = 0; i < randIndx.size(); i++) {
			AndLog.d("FightingPrize", "RandomIndex:" + String.valueOf(randIndx.get(i)));
		}
		
		if (mRandomEggIndex == null) {
			mRandomEggIndex = new ArrayList<Integer>();
		} else
			mRandomEggIndex.clear();
		
		// Each value from randomSerial picks which of the five drawn rows goes into the next slot,
		// so randIndx must hold at least 5 entries.
		int[] rSerial = RandomUtil.randomSerial(5, 5);
		for(int i:rSerial){
			AndLog.d("FightingPrize", "RandomIndex  S:" + i);
			mRandomEggIndex.add(randIndx.get(i));
		}
		
		byte[] mPrizeType = mDropedPrizeTable.getPrizeType(packageName);
		String[] mPrizeId = mDropedPrizeTable.getPrizeID(packageName);
		int[] mPrizeNum = mDropedPrizeTable.getPrizeNum(packageName);
		int[] mPrizeLevel = mDropedPrizeTable.getPrizeLevel(packageName);

		/* 将表中随机产生的奖励复制到本地 */
		for (int i = 0; i < mRandomEggIndex.size(); i++) {
			mEggPrizeType[i] = mPrizeType[mRandomEggIndex.get(i)];
			mEggPrizeID[i] = mPrizeId[mRandomEggIndex.get(i)];
			mEggPrizeLevel[i] = mPrizeLevel[mRandomEggIndex.get(i)];
			mEggPrizeNum[i] = mPrizeNum[mRandomEggIndex.get(i)];
		}
		
	}

	/**
	 * Draws the fixed layers by hand: background, title when allowed, middle and bottom panels,
	 * result banner, clock while above 0, confirm button and announcement. super.doDraw then draws
	 * the attached children over them.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		mBackground.onDraw(pGL, pCamera);
		// Title visibility is recomputed every frame: on a win it is drawn unless the fight was
		// armory, escort or rob, or foodie; on a loss only in climb tower.
		if(mBattleReport.Result != 2)
		{
			if(!mFightingScene.getMapPlayer().getIsFromArmory() &&
					mFightingScene.getFromEscortOrRob() == 0 && !mFightingScene.getMapPlayer().getIsFromFoodie()) {
				mTitleText.setVisible(true);
				mTitleText.onDraw(pGL, pCamera);
			} else {
				mTitleText.setVisible(false);
			}
				
		}else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
			mTitleText.setVisible(true);
			
			mTitleText.onDraw(pGL, pCamera);
			
			
		}
		if(mFightingScene.getMapPlayer().getIsFromArmory() ||
				mFightingScene.getMapPlayer().getIsFromFriend() ||
				mFightingScene.getMapPlayer().getIsFromStage()){
			
			
		}
		if (mMiddleBackground != null) {
			mMiddleBackground.onDraw(pGL, pCamera);
		}
		mBottomBackground.onDraw(pGL, pCamera);

		if (mResult != null) {
			mResult.onDraw(pGL, pCamera);
		}
		// A zero clock is not drawn; closePrize's early return and the loss layouts rely on this
		// to hide it.
		if (mClock.getNumber() > 0) {

			mClock.onDraw(pGL, pCamera);
		}
		mBtnOk.onDraw(pGL, pCamera);

		GameContext.showAnnouncement();

		super.doDraw(pGL, pCamera);
	}
	
	//发送宝塔信息请求 
	private void requestClimbTowerPrize(
			final byte result ,int sCakeNum,int aCakeNum,int bCakeNum,int cCakeNum) {
		// Reports the climb tower result and cake counts in fields 10 to 14. After a win the reply
		// gives rank and history (10), stars (12), messages (13) and suggested level (14) for
		// button_clicked_in_Climb_tower_init; after a loss it gives the ranking list (10), history
		// (11), buy and left times (61, 62) for climb_tower_lose_to_init, and cake counts (12).
		AndLog.d("FightingPrize","FithtResult:"  + result);
		UiTools.showLoadingView(true);
		Request mRequest = RequestFactory.createRequest(CommandID.request_activity_climb_tower_prize);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, result));
		mRequest.addField(new Field((byte) 11, sCakeNum));
		mRequest.addField(new Field((byte) 12, aCakeNum));
		mRequest.addField(new Field((byte) 13, bCakeNum));
		mRequest.addField(new Field((byte) 14, cCakeNum));
		mRequest.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
				UiTools.showLoadingView(false);
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.d("FightingPrize", "获取开始爬塔信息成功");
					if(result != 2){
						AndLog.d("FightingPrize","jump to fight");
						// Field 10 holds four ints in order: rank, highest level, highest star
						// count, current level.
						Field mField2 = mResponse.getField((byte) 10);
						ByteStreamReader reader = new ByteStreamReader(mField2.getValue());
						final int mCurrentRank = reader.getInt();
						final int mHistoryMaxLevel = reader.getInt();
						final int mHistoryMaxStar = reader.getInt();
						int mCurrentLevel = reader.getInt();
						AndLog.d("FightingPrize", "" + mCurrentRank + "    " + mHistoryMaxLevel + "   " + mHistoryMaxStar
								+ "    " + mCurrentLevel);
						AndLog.d("FightingPrize", "CurrentLevel:" + mCurrentLevel);
						
						Field mField4 = mResponse.getField((byte) 12);
						ByteStreamReader reader2 = new ByteStreamReader(mField4.getValue());
						// Field 12 holds a byte of stars won followed by an int running total.
						int mWinGetStarNum = reader2.getByte();
						int mCurrentStarNum = reader2.getInt();
						AndLog.d("FightingPrize", "WinGetStarNum:" + mWinGetStarNum + "   CurrentStarNum:" + mCurrentStarNum);
						
						ArrayList<Field> mFields2 = mResponse.getFields((byte) 13);
						final ArrayList<ClimbingMsgInfo> msgInfos = new ArrayList<ClimbingMsgInfo>(20);
						for(Field field : mFields2){
							ByteStreamReader reader1 = new ByteStreamReader(field.getValue());
							int time = reader1.getInt();
							String nickName = reader1.getString();
							int level = reader1.getInt();
							AndLog.d("FightingPrize", "Time:" + time + "NickName:" + nickName + "Level:" + level);
							ClimbingMsgInfo mClimbingMsgInfo = new ClimbingMsgInfo(time,nickName,level);
							msgInfos.add(mClimbingMsgInfo);
						}
						
						int mSuggestLevel = mResponse.getField((byte) 14).getInt();
						AndLog.d("FightingPrize", "SuggestLevel:" + mSuggestLevel);
						GameContext.getGameEventDispatcher().
						dispatchEvent(GameEvent.button_clicked_in_Climb_tower_init,
								mCurrentRank,mHistoryMaxLevel,mHistoryMaxStar,mCurrentLevel,mWinGetStarNum,
								mCurrentStarNum,msgInfos,mSuggestLevel);
						
					}else{
						AndLog.d("FightingPrize","jump to init");
						ArrayList<Field> mArmoryFields = mResponse.getFields((byte) 10);
						final ArrayList<ClimbTowerArmoryInfo> mArmoryInfos = new ArrayList<ClimbTowerArmoryInfo>(20);
						for(Field field : mArmoryFields){
							ByteStreamReader reader = new ByteStreamReader(field.getValue());
							int rank = reader.getInt();
							String nickName = reader.getString();
							int maxLevel = reader.getInt();
							int maxStar = reader.getInt();
							AndLog.d("FightingPrize", "Rank:" + rank + "  Name:" + nickName + "  Level:" + maxLevel + "    StarNum:"
									+ maxStar);
							ClimbTowerArmoryInfo mArmoryInfo = new ClimbTowerArmoryInfo(rank,nickName,maxLevel,maxStar);
							mArmoryInfos.add(mArmoryInfo);
						}
						
						Field mField = mResponse.getField((byte) 11);
						ByteStreamReader reader = new ByteStreamReader(mField.getValue());
						final int mHasLoseTimes = reader.getInt();
						final int mHistoryMaxLevel = reader.getInt();
						final int mHistoryMaxStar = reader.getInt();
						final int mCurrentRank = reader.getInt();
						AndLog.d("FightingPrize", "LoseTimes:" + mHasLoseTimes + "  HistoryMaxLevel:" + mHistoryMaxLevel + "  HistoryMaxStar:" +
								mHistoryMaxStar + "  CurrentRank:" + mCurrentRank);
						
						final int mHasBuyTimes = mResponse.getField((byte) 61).getInt();
						final int mLeftTimes = mResponse.getField((byte) 62).getInt();

						AndLog.d("FightingPrize", "LeftTimes:" + mLeftTimes + "   HasBuyTimes:" + mHasBuyTimes);
				
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.climb_tower_lose_to_init, mArmoryInfos,
								mHasLoseTimes, mLeftTimes, mHistoryMaxLevel,
								mHistoryMaxStar, mCurrentRank, mHasBuyTimes);
						
						// The four counts fill mCakeNum and replace the text initBottom built from
						// the earlier values.
						ByteStreamReader mCakeReader = new ByteStreamReader(mResponse.getField((byte) 12).getValue());
						
						for(int i = 0; i < mCakeNum.length;i++){
							mCakeNum[i] = mCakeReader.getInt();
							AndLog.d("FightingPrize", "CakeNum :" + i + "   " + mCakeNum[i]);
						}
						mCakeNumText.setText(International.getString(R.string.prize_bottom_climb_tower_cakenum_text,mCakeNum[0],mCakeNum[1]
					                     ,mCakeNum[2],mCakeNum[3]));
						
						
					}
					UiTools.showLoadingView(false);
				}else {
					AndLog.d("FightingPrize", "获取开始爬塔信息失败");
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

    /**
     * Asks for armory rewards with the opponent ID (11), the result (12), and 0 in field 13 when
     * robbing a rank, else 1. The reply's base (10) and VIP (11) corn counts fill the two number
     * widgets, and the corn icons are placed 3 px to the right of the numbers, centered on the
     * label rows.
     */
    private void requestArmoryPrize(final byte fightResult) {
        AndLog.d("FightingPrize", "FithtResult:" + fightResult);

        UiTools.showLoadingView(true);

        Request mRequest = RequestFactory
                .createRequest(CommandID.request_activity_armory_fight_prize);
        mRequest.setStateObject(Boolean.FALSE);
        mRequest.addField(new Field((byte) 11, (int) mFightingScene.getMapPlayer()
                .getUser().getID()));
        mRequest.addField(new Field((byte) 12, fightResult));
        if (mFightingScene.getMapPlayer().getIsRobingArmoryRank()) {
            mRequest.addField(new Field((byte) 13, 0));
        } else {
            mRequest.addField(new Field((byte) 13, 1));
        }
        mRequest.Callback = new Request.Callback() {

            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response mResponse = transaction.getResponse();

                if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                    AndLog.d("FightingPrize", "获取开始爬塔信息成功");

                    int cornNumber = mResponse.getField((byte) 10).getInt();
                    int vipCornNumber = mResponse.getField((byte) 11).getInt();
                    AndLog.d("FightingPrize", "CornNumber:" + cornNumber
                            + "  VipCorn:" + vipCornNumber);

                    mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink,
                            cornNumber);
                    mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink,
                            vipCornNumber);

                    if (mSoftSisterCornSprites[1] == null) {
                        mSoftSisterCornSprites[1] = new Sprite(
                                0,
                                0,
                                GameContext.getResourceFacade()
                                        .getTextureRegion("tb072.png"));
                    }
                    mSoftSisterCornSprites[1].setPosition(mExpPrizeNumberEntity
                            .getX() + mExpPrizeNumberEntity.getWidth() + 3,
                            expBonusText.getY() + expBonusText.getHeight() / 2f
                                    - mSoftSisterCornSprites[1].getHeight() / 2);

                    if (mSoftSisterCornSprites[0] == null) {
                        mSoftSisterCornSprites[0] = new Sprite(
                                0,
                                0,
                                GameContext.getResourceFacade()
                                        .getTextureRegion("tb072.png"));
                    }
                    mSoftSisterCornSprites[0]
                            .setPosition(mExpBonusNumberEntity.getX()
                                    + mExpBonusNumberEntity.getWidth() + 3,
                                    mExpOrArmyPrize.getY()
                                            + mExpOrArmyPrize.getHeight() / 2f
                                            - mSoftSisterCornSprites[0]
                                                    .getHeight() / 2);

                    UiTools.showLoadingView(false);
                } else {
                    AndLog.d("FightingPrize", "获取开始爬塔信息失败");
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

    /*
     * 点击领取烤柿饼
     */
    private void doGetCakeBtnClicked() {
        // Checks for a connection, then for level 14, then opens the assistant scene on tab 5 with
        // the activity scene as back scene, building it on a new thread the first time.
        if (!GameContext.getClient().isConnected()) {
            GameContext.showNetWorkConnectionDialog();
        } else if (GameContext.getUser().getAvatarFigure()
                .getAttrib(Player.Attrib.level) < 14) {
            GameContext.toast("该功能14级开启");
        } else {
            AssistantScene assistantScene = GameContext.getAssistantScene();
            if (GameContext.getEngine().getScene().getChildScene() != null) {
                GameContext.getEngine().getScene().getChildScene().back();
            }
            if (assistantScene == null && !GameContext.mLoadingAssistant) {
                UiTools.showLoadingView(true);

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        AssistantScene assistantScene = new AssistantScene(
                                GameContext.getEngine().getScene());
                        GameContext.setAssistantScene(assistantScene);
                        assistantScene.setBackScene(GameContext
                                .getActivityScene());
                        UiTools.showLoadingView(false);
                        GameContext.toast("loading");

                        GameContext.setCurrentScene(assistantScene);
                        assistantScene.tabClicked((byte) 5);
                    }
                }).start();
            } else if (GameContext.mLoadingAssistant) {
                UiTools.showLoadingView(true, (byte) 1);
            } else {
                assistantScene.setBackScene(GameContext.getActivityScene());
                GameContext.setCurrentScene(assistantScene);
                assistantScene.tabClicked((byte) 5);
            }
        }
    }

    /**
     * Per-frame countdown for ordinary wins, so not climb tower, batch or loss. Every 500 ms the
     * clock drops by one; at 0 the confirm button is enabled, then one random egg is opened as the
     * prize if none was, and on the following step every remaining egg is revealed.
     */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {

        if (!mFightingScene.getMapPlayer().getIsFromClimbTowerActivity() &&
                !(mBattleReport.mIsFightDrastically || (mBattleReport.Result == 2))) {
            // From 5 this takes about 2.5 s to reach 0.
            if (System.currentTimeMillis() - startTime >= 500) {
                if (mClock.getNumber() > 0) {
                    mClock.setNumber(mClock.getNumber() - 1);
                    startTime = System.currentTimeMillis();
                } else if (!allEggsOpened) {
                    mBtnOk.setNormalBg(btnBackgroundEnable);
                    registerTouchArea(mBtnOk);
                    registerTouchArea(mBackground);
                    if (!isFirstOpen) {
                        isFirstOpen = true;
                        mIsPrize = true;
                        int idx = getIndex();
                        mEggStates[idx] = true;
                        AndLog.d("FightingPrize", "idx=" + idx);
                        changeEgg(idx);
                        // now + 1000 - 500 makes the next 500 ms check pass after 1000 ms, longer
                        // than the 0.4 s flip, so the prize egg's finish listeners still see
                        // mIsPrize set before openAllEggs clears it.
                        startTime = System.currentTimeMillis() + 1000 - 500l;
                    } else {
                        // Second pass after the prize egg is open: the rest are revealed without
                        // rewards.
                        openAllEggs();
                    }
                }
            }
        }
        super.onManagedUpdate(pSecondsElapsed);
    }

    /**
     * Checks for a connection, then level 13, then shows the climb tower view of the activity
     * scene. Without a cached scene it first requests activity info, parsing field 10 entries of
     * 13 values each and field 80 announcements of 9 values each to build one.
     */
    private void gotoClimbTowerView() {
        if (!GameContext.getClient().isConnected()) {
            GameContext.showNetWorkConnectionDialog();
        } else if (GameContext.getUser().getAvatarFigure()
                .getAttrib(Player.Attrib.level) < 13) {
            GameContext.toast("【爬塔玩法】13级开放");
        } else if (GameContext.getActivityScene() == null) {
            UiTools.showLoadingView(true);
            Request mRequest = RequestFactory
                    .createRequest(CommandID.request_activity_info);
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("FightingPrize", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("FightingPrize", "获取活动信息成功");

                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        for (Field field : fields) {
                            ByteStreamReader reader = new ByteStreamReader(field
                                    .getValue());
                            int mActivityType;
                            int mNormalFreeLeftTimes;
                            int mHeroFreeLeftTimes;
                            int mLengendFreeLeftTimes;
                            int mNormalCostLeftTimes;
                            int mHeroCostLeftTimes;
                            int mLengendCostLeftTimes;
                            int mTabType;
                            int mGroupId;
                            int start;
                            int end;
                            int current;
                            byte state;
                            mActivityType = reader.getInt();
                            mNormalFreeLeftTimes = reader.getInt();
                            mHeroFreeLeftTimes = reader.getInt();
                            mLengendFreeLeftTimes = reader.getInt();
                            mNormalCostLeftTimes = reader.getInt();
                            mHeroCostLeftTimes = reader.getInt();
                            mLengendCostLeftTimes = reader.getInt();

                            mTabType = reader.getInt();
                            mGroupId = reader.getInt();
                            start = reader.getInt();
                            end = reader.getInt();
                            current = reader.getInt();
                            state = reader.getByte();

                            ActivityInfo activityInfo = new ActivityInfo(
                                    mActivityType, mNormalFreeLeftTimes,
                                    mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes,
                                    mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            mActivityInfos.add(activityInfo);

                            AndLog.d("FightingPrize", "Normal:"
                                    + mNormalFreeLeftTimes + "   "
                                    + mNormalCostLeftTimes + "  Hero:"
                                    + mHeroFreeLeftTimes + "   "
                                    + mHeroCostLeftTimes + "  Lengend"
                                    + mLengendFreeLeftTimes + "   "
                                    + mLengendCostLeftTimes);
                            AndLog.d("FightingPrize", "ActivityType:"
                                    + mActivityType + "TabType:" + mTabType
                                    + "GroupId:" + mGroupId + "  start_time:"
                                    + start + "  end_time:" + end + " current:"
                                    + current + "  state:" + state);
                        }
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        for (Field field : fields2) {
                            ByteStreamReader reader = new ByteStreamReader(field
                                    .getValue());
                            int id;
                            String titleName;
                            int Start;
                            int End;
                            String ActivitySummary;
                            String CurrentProgress;
                            int SkipIndex;
                            String IconName;
                            int State;

                            id = reader.getInt();
                            titleName = reader.getString();
                            Start = reader.getInt();
                            End = reader.getInt();
                            ActivitySummary = reader.getString();
                            CurrentProgress = reader.getString();
                            SkipIndex = reader.getInt();
                            IconName = reader.getString();
                            State = reader.getInt();

                            AndLog.d("FightingPrize", "Id" + id
                                    + "   TitleName:" + titleName + "   Start:"
                                    + Start + "   End:" + End
                                    + "   ActivitySummary:" + ActivitySummary
                                    + "   CurrentProgress:" + CurrentProgress
                                    + "SkipIndex:" + SkipIndex
                                    + "   IconName:" + IconName + "   State:"
                                    + State);
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
                                    id, titleName, Start, End,
                                    ActivitySummary, CurrentProgress,
                                    SkipIndex, IconName, State);
                            mActivityAnnounceInfos.add(activityAnnounceInfo);
                        }

                        ActivityScene mActivityScene = GameContext
                                .getActivityScene();
                        // The scene is built only if it is still missing when the reply arrives;
                        // if one was set in the meantime, this path does not switch to it.
                        if (mActivityScene == null) {
                            mActivityScene = new ActivityScene(mActivityInfos,
                                    mActivityAnnounceInfos);
                            mActivityScene.setBackScene(GameContext.mHomeScene);
                            GameContext.setActivityScene(mActivityScene);
                            GameContext.setCurrentScene(GameContext
                                    .getActivityScene());

                            mActivityScene.setJiDouTagSelected();
                            mActivityScene.setClimbTowerSelected();
                            mActivityScene.initClimbTowerView();
                        }

                        UiTools.showLoadingView(false);
                    } else {

                        AndLog.d("FightingPrize", "获取活动信息失败");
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
            // Cached scene: its back scene becomes home and the climb tower tab is selected before
            // switching to it.
            GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
            GameContext.getActivityScene().setJiDouTagSelected();
            GameContext.getActivityScene().setClimbTowerSelected();
            GameContext.getActivityScene().initClimbTowerView();
            GameContext.setCurrentScene(GameContext.getActivityScene());
        }
    }
}
