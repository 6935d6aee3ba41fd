/*
 * Builds and runs the full-screen panel for one stage battle at one difficulty: a titled
 * background, one column per fight with an NPC preview, a lock sprite and a food cost, and a DP
 * progress bar with a prize-box button. The constructor lays all of this out from the stage config
 * and the saved stage progress. show() attaches the panel to the engine's current scene, and
 * closeIt() or close() take it down again. Results arrive as game events: a finished fight sends a
 * DP icon into the bar, adds and saves DP and unlocks the next column. Finishing the last fight
 * marks the battle, so that closing opens the next battle or difficulty and dispatches
 * stage_battle_over. The isClosed flag, the one-second isCanClickAvatar gate and the public static
 * tip containers keep clicks, events and overlays from acting while the panel is hidden or busy.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashPreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/**
 * Sized to the whole screen and registered as a game event listener in its constructor; onEvent
 * returns at once whenever isClosed is set.
 */
public class StageBattleSprite extends AndviewContainer implements
		GameEventListener {
	private static final String TAG = "StageBattleSprite";

	/**
	 * Public static flag; both closeIt and close set it back to false.
	 */
	public static boolean isHasCloseGuide = false;

	/**
	 * Public static tip overlay; avatarSpriteClicked detaches and nulls it, and closeIt detaches
	 * and nulls it on the update thread.
	 */
	public static AndviewContainer containerTipMenu = null;

	/**
	 * Public static tip overlay; avatarSpriteClicked detaches it but keeps the reference, and
	 * closeIt detaches and nulls it on the update thread.
	 */
	public static AndviewContainer containerTipFight = null;

	/** 关闭按钮引导 */
	public static AndviewContainer closeContainerTip = null;

	/** 资源设施 */
	private ResourceFacade mResource;

	/** 战役详细信息 */
	private StageBattleInfo mStageBattleInfo;

	/** 关卡配置数据库 */
	private StageConfigDatabase mStageConfigDatabase;

	/** 关卡自身数据 */
	private StageInfoDatabase mStageInfoDatabase;

	/**
	 * Its content is swapped between three textures: fb_lihe.png while DP is below the total,
	 * fb_openlihe.png when DP equals the total, and fb_graylihe.png once three prize claims are
	 * recorded.
	 */
	private AnimButton prizeBoxAnimButton;

	/** 战役难度 */
	private byte mDifficulty;

	/**
	 * Built and positioned in initMaskTouchArea; its click passes (byte) 0 to the stage scene's
	 * quickBuyGameResourceClicked.
	 */
	private AndButton3 mArmyInfoTouchArea;

	/** 点击打开兵粮对话框的接触区 */
	private AndButton3 mFoodInfoTouchArea;

	/** 战役可获得的总DP */
	private int mTotalDP = 0;

	/** 已获得的DP */
	private int mCurrentDP = 0;

	/**
	 * Text shown in place of the numeric DP widgets when setIfShowDpNum(false) runs; show() and
	 * the clear_battle_dp handler put the run-out message into it.
	 */
	private ChangeableText mCurrentDpText;

	/** 是否增加下一场战役 */
	private boolean mShouldOpenNextBattle = false;

	/** 每个战役最多只能拿3次限量DP战功 */
	private boolean mHavePrize3Times = false;

	/** -----| 内部控件 */
	private ColorfulNumber mCurrentDpNumber;

	/**
	 * Total DP digits, placed by updateDPBar right after mDpDivisor.
	 */
	private ColorfulNumber mFulDpNumber;

	/**
	 * mDpText, mDpColon, mCurrentDpNumber, mDpDivisor and mFulDpNumber are laid out left to right,
	 * each starting at the previous one's right edge, so a change in one width shifts the rest.
	 */
	private Sprite mDpColon;

	private Sprite mDpDivisor;

	private Sprite mDpText;

	/**
	 * Clips the 382-pixel yellow bar; updateDPBar sets its width to the filled share of DP.
	 */
	private Viewport mDPBarViewport;

	/** 阻挡用的图片 */
	private Sprite[] mBlockSprites;

	/** 战斗物品位置确定 ------- */
	private int startX = 143;

	/**
	 * Column i starts at x = startX + i * 150 + gap * i; initAvatarSprite replaces both values by
	 * fight count, and fightOver reuses them to find where a column's DP icon starts.
	 */
	private int gap = 57;

	/** 消耗兵粮 */
	private NumberEntity[] foodEntitys;

	/** 每场战斗所需兵粮 */
	private int[] mAttackNeedFood;

	/** 预览人物Sprite */
	private SplashPreviewAvatarSprite[] mPreviewAvatars;

	/** 战斗菜单 */
	private AvatarFightingMenu mAvatarFightingMenu;

	/** 战役NPC，长度为fightNum */
	private NpcFigure[] mNpcFigures;

	/** 防止阻挡重复按下 */
	private boolean isCanClickAvatar = true;

	/** 防止重复打开兵粮对话框 */
	private boolean isCanClickFood = true;

	/** 玩家点击预览人物响应 */
	private AndButton3[] mTouchAreas;

	/**
	 * Set in show() and used by closeIt to unregister this container; closeIt returns early
	 * through isClosed until show() has set it.
	 */
	private Scene mCurrentScene = null;

	/**
	 * Starts true so closeIt does nothing until show() has run. show() clears it and closeIt or
	 * close sets it again, so a second close click is ignored, and so are events while closed.
	 */
	private boolean isClosed = true;

	/**
	 * Soft reference, so the prize dialog may be reclaimed under memory pressure; the prize button
	 * rebuilds it when get() returns null.
	 */
	private SoftReference<StageBattlePrizeBox> mBattlePrizeBox;

	/**
	 * The init order matters: initBg creates mAvatarFightingMenu before it calls initAvatarSprite,
	 * whose auto-select branches call avatarSpriteClicked, and initMaskTouchArea runs last so its
	 * full-screen button is added after every other child.
	 */
	public StageBattleSprite(StageBattleInfo info, byte difficulty) {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		mDifficulty = difficulty;
		mStageBattleInfo = info;

		mResource = GameContext.getResourceFacade();
		mStageConfigDatabase = GameContext.getStageConfigDatabase();
		mStageInfoDatabase = GameContext.getStageInfoDatabase();

		initBg();
		initName();
		initDPBar();
		initMaskTouchArea();

		// Registered right away, but onEvent ignores every event until show() clears isClosed.
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	/***
	 * 关闭战役界面
	 */
	public void closeIt() {
		if (!isClosed) {
			isClosed = true;

			AndLog.d("Fighting", "circle but clicked");

			MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);

			// Sets both static StageBuildingSprite flags back to true, the same as close() does.
			StageBuildingSprite.isClickBubble = true;
			StageBuildingSprite.isCanClickGoHome = true;

			// The menu's touch areas are removed from this container and from the menu itself
			// before the menu is detached, so none stay registered after the panel closes.
			unRegisterTouchArea(mAvatarFightingMenu);
			mAvatarFightingMenu.unregsiterAllTouchArea();
			mAvatarFightingMenu.detachSelf();

			detachSelf();

			mCurrentScene.unregisterTouchArea(this);

			isHasCloseGuide = false;

			AndLog.d(TAG, "ShouleOpenNext:" + mShouldOpenNextBattle);

			// Set only by stage_fight_over for the last fight of this battle. It is cleared before
			// the checks, so the progress update runs at most once per completion.
			if (mShouldOpenNextBattle) {
				mShouldOpenNextBattle = false;
				int battle = mStageBattleInfo.getBattleIndex();
				int chapter = mStageBattleInfo.getChapterIndex();
				// A battle path of "-" marks the last battle of the chapter. The check then looks
				// at battle 0 of the next difficulty instead of the next battle, e.g. chapter 2,
				// last battle, difficulty 1 checks (2, 0, 2).
				String path = mStageConfigDatabase.getBattlePath(chapter,
						battle);

				AndLog.d(TAG, "battle:" + battle + "  chapter:" + chapter
						+ "  battlePath:" + path + " difficulty:"
						+ mDifficulty);

				if (!path.equals("-")) {
					AndLog.d(
							TAG,
							"2   "
									+ mStageInfoDatabase.getBattleIsOpened(
											chapter, battle + 1, mDifficulty));
					// When the target is already opened, the method returns here, which also skips
					// the tip removal queued on the update thread below.
					if (mStageInfoDatabase.getBattleIsOpened(chapter,
							battle + 1, mDifficulty)) {
						return;
					}
				} else {
					AndLog.d(
							TAG,
							"3  "
									+ mStageInfoDatabase.getBattleIsOpened(
											chapter, 0,
											(byte) (mDifficulty + 1)));
					if (mStageInfoDatabase.getBattleIsOpened(chapter, 0,
							(byte) (mDifficulty + 1))) {
						return;
					}
				}

				// Announces the finished battle with chapter, battle and difficulty as ints, and
				// only when the next battle or difficulty was not opened yet.
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.stage_battle_over,
						mStageBattleInfo.getChapterIndex(),
						(int) mStageBattleInfo.getBattleIndex(),
						(int) mDifficulty);

				updateStageProgress(mStageBattleInfo.getChapterIndex(),
						mStageBattleInfo.getBattleIndex(), mDifficulty);
			}

			// The three static tip containers are detached and nulled on the update thread, so
			// later null checks in avatarSpriteClicked see them gone.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {

					if (closeContainerTip != null) {
						closeContainerTip.detachSelf();
						closeContainerTip = null;
					}
					if (containerTipFight != null) {
						containerTipFight.detachSelf();
						containerTipFight = null;
					}
					if (containerTipMenu != null) {
						containerTipMenu.detachSelf();
						containerTipMenu = null;
					}

				}
			});

		}
	}

	/**
	 * Adds the background at y 60 and a 55x54 close button at (685, 125), then creates the fight
	 * menu on the engine's current scene. The menu must exist before initAvatarSprite, which may
	 * open it for the current fight.
	 */
	private void initBg() {
		AndviewContainer bg = UiTools.getStageBattleBg();
		bg.setPosition(0, 60);
		attachChild(bg);

		mCloseButton = new AndButton3(55, 54) {
			@Override
			protected void onClick(AndButton3 button) {
				// closeIt is posted to the engine update thread instead of being run inside the
				// click callback.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						closeIt();
					}
				});
			}
		};
		mCloseButton.setContent(new Sprite(0, 0, mResource
				.getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(685, 125);
		attachChild(mCloseButton);

		registerTouchArea(mCloseButton);

		mAvatarFightingMenu = new AvatarFightingMenu(GameContext.getEngine()
				.getScene());

		initAvatarSprite();
	}

	/**
	 * 初始化全屏遮罩接触区
	 * */
	private void initMaskTouchArea() {
		// Sets up the resource touch buttons. Only the food button and the full-screen mask are
		// attached and registered here.
		mArmyInfoTouchArea = new AndButton3(139, 52) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_RESOURCE_TO_BUY);
				GameContext.getStageScene().quickBuyGameResourceClicked(
						(byte) 0);
			}
		};
		mArmyInfoTouchArea.setPosition(6, 0);

		// isCanClickFood allows one food dialog per two-second window: the flag is cleared on
		// open, and a background thread sets it back after sleeping 2000 ms, so taps in between
		// only play the sound.
		mFoodInfoTouchArea = new AndButton3(139, 52) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_RESOURCE_TO_BUY);
				if (isCanClickFood) {
					isCanClickFood = false;
					GameContext.showAddFoodDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isCanClickFood = true;
						}
					}).start();
				}

			}
		};
		mFoodInfoTouchArea.setPosition(1, 0);

		attachChild(mFoodInfoTouchArea);
		registerTouchArea(mFoodInfoTouchArea);

		// A full-screen AnimButton, registered after the food button as the last touch area added
		// here.
		final AndButton3 mask = new AnimButton(LRSGApplication.SCREEN_WIDTH,
				LRSGApplication.SCREEN_HEIGHT);
		attachChild(mask);
		registerTouchArea(mask);
	}

	/**
	 * Writes the opened flag (last argument 1) for what follows this battle. On difficulty 1 at
	 * the chapter's last battle it also opens chapter + 1, battle 0, difficulty 1 once the chief's
	 * level reaches the chapter's level restriction. Example: chapter 0, last battle, difficulty
	 * 1, level 20 against a restriction of 15 opens (1, 0, 1) and (0, 0, 2); a battle that is not
	 * the last, say battle 2 on difficulty 2, opens (0, 3, 2) only.
	 */
	private void updateStageProgress(int chapterIndex, int battleIndex,
			byte difficulty) {
		String battlePath = mStageConfigDatabase.getBattlePath(chapterIndex,
				battleIndex);

		if (difficulty == 1 && battlePath.equals("-")) {
			int mCurrentChiefLevel = GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level);
			int mLevelRestrict = GameContext.getConfigTableFacade().stageChapterTable
					.getLevelRestrict(mStageBattleInfo.getChapterIndex());

			if (mCurrentChiefLevel >= mLevelRestrict) {
				mStageInfoDatabase.setBattleIsOpened(chapterIndex + 1, 0,
						(byte) 1, (byte) 1);
			}

		}
		if (!battlePath.equals("-")) {
			mStageInfoDatabase.setBattleIsOpened(chapterIndex,
					battleIndex + 1, difficulty, (byte) 1);
		} else {
			// 最后一场战役
			mStageInfoDatabase.setBattleIsOpened(chapterIndex, 0,
					(byte) (difficulty + 1), (byte) 1);
		}
	}

	/** 战役名称 */
	private void initName() {

		Sprite battleNameBgSprite = new Sprite(195, 136, mResource
				.getTextureRegion("fb_jz07.png"));
		attachChild(battleNameBgSprite);

		String nameString1 = "", nameString2 = "";
		byte starNum = 0;
		// Difficulty 1, 2 and 3 give 1, 2 and 3 stars and their matching labels; any other value
		// keeps empty strings and zero stars.
		switch (mDifficulty) {
		case 1:
			nameString1 = mStageBattleInfo.getBattleName() + "（普通";
			starNum = 1;
			nameString2 = "可获1倍经验）";
			break;
		case 2:
			nameString1 = mStageBattleInfo.getBattleName() + "（英雄";
			starNum = 2;
			nameString2 = "可获2倍经验）";
			break;
		case 3:
			nameString1 = mStageBattleInfo.getBattleName() + "（传说";
			starNum = 3;
			nameString2 = "可获3倍经验）";
			break;

		default:
			break;
		}

		Text nameText1 = new Text(0, 0, ResourceFacade.font_white_22,
				nameString1);

		// The layout below reads mStarSprites[0] and mStarSprites[starNum - 1], so it needs at
		// least one star, that is mDifficulty 1 to 3.
		Sprite[] mStarSprites = new Sprite[starNum];

		int i = 0;
		for (i = 0; i < starNum; i++) {
			mStarSprites[i] = new Sprite(0, 0, mResource
					.getTextureRegion("tb052.png"));
			mStarSprites[i].setScale(0.8f);
		}

		Text nameText2 = new Text(0, 0, ResourceFacade.font_white_22, ""
				+ nameString2);

		byte jiange = 0;

		// The left edge is 400 minus half of each part's width (star width times starNum, with
		// jiange 0). Example: text 100, stars 2 x 30, note 120 gives 400 - 50 - 30 - 60 = 260, so
		// the line spans 260 to 540.
		nameText1.setPosition(
				(400 - nameText1.getWidth() / 2
						- mStarSprites[0].getWidth() / 2 * starNum
						- nameText2.getWidth() / 2 - jiange * (starNum - 1)),
				battleNameBgSprite.getY() + battleNameBgSprite.getHeight() / 2
						- nameText1.getHeight() / 2);
		attachChild(nameText1);

		// Stars follow the text's right edge one unscaled width apart and sit 2 pixels above the
		// strip's centre line.
		for (i = 0; i < starNum; i++) {
			mStarSprites[i].setPosition(nameText1.getX() + nameText1.getWidth()
					+ i * mStarSprites[0].getWidth() + (i * 2) * jiange,
					battleNameBgSprite.getY() + battleNameBgSprite.getHeight()
							/ 2 - mStarSprites[i].getHeight() / 2 - 2);
			attachChild(mStarSprites[i]);
		}

		nameText2.setPosition(
				mStarSprites[starNum - 1].getX()
						+ mStarSprites[0].getWidth(),
				battleNameBgSprite.getY() + battleNameBgSprite.getHeight() / 2
						- nameText2.getHeight() / 2);
		attachChild(nameText2);

	}

	/** 初始化显示战斗人物Sprite */
	private void initAvatarSprite() {

		int fightNum = mStageConfigDatabase.getFightsNum(
				mStageBattleInfo.getChapterIndex(),
				mStageBattleInfo.getBattleIndex(), mDifficulty);

		mBlockSprites = new Sprite[fightNum];
		mNpcFigures = new NpcFigure[fightNum];
		mAttackNeedFood = new int[fightNum];

		foodEntitys = new NumberEntity[fightNum];
		mTouchAreas = new AndButton3[fightNum];

		mPreviewAvatars = new SplashPreviewAvatarSprite[fightNum];
		// Column x positions by count: 1 fight gives 320; 2 give 187 and 443; 4 give 80, 230, 380
		// and 530; 5 give 60, 200, 340, 480 and 620. Any other count keeps the defaults 143 and
		// 57, e.g. 143, 350 and 557 for three fights.
		switch (fightNum) {

		case 1:
			startX = 320;
			gap = 10;
			break;

		case 2:
			startX = 187;
			gap = 106;
			break;

		case 4:
			startX = 80;
			gap = 0;
			break;

		case 5:
			startX = 60;
			gap = -10;
			break;

		default:
			break;
		}

		// The five-fight layout places the preview without the +20 offset and shifts the name,
		// lock and touch area 10 pixels left; the loop returns at its end.
		if (fightNum == 5) {
			for (int i = 0; i < fightNum; i++) {
				String npcID = mStageConfigDatabase.getNpcIdOneFight(
						mStageBattleInfo.getChapterIndex(),
						mStageBattleInfo.getBattleIndex(), mDifficulty, i);
				mNpcFigures[i] = mStageConfigDatabase.getNpcFigureById(npcID);
				mPreviewAvatars[i] = new SplashPreviewAvatarSprite(
						mNpcFigures[i]);
				mPreviewAvatars[i].setScale(0.4f);
				mPreviewAvatars[i].doAction(AvatarAction.stop);
				mPreviewAvatars[i]
						.setPosition(startX + i * 150 + gap * i, 190);
				mPreviewAvatars[i].setFlippedHorizontal(true);
				attachChild(mPreviewAvatars[i]);

				EffectManager.getInstance().addEffect(mPreviewAvatars[i]);
				mPreviewAvatars[i].stopEffect();

				int monsterLv1 = mNpcFigures[i].getQuanlity();
				Text nameText = new Text(0, 0, ResourceFacade.font_brown_18,
						"Lv" + mNpcFigures[i].getQuanlity() + ":"
								+ mNpcFigures[i].getNickName());
				nameText.setPosition(startX + i * 150 + gap * i + 75
						- nameText.getWidth() / 2 - 10, 308);
				attachChild(nameText);

				// Example: a need-food of 20 for the NPC quality and a factor of 3 give a cost of
				// 60.
				mAttackNeedFood[i] = GameContext.getConfigTableFacade().MonsterPrizeDataTable
						.getNeedFood(mNpcFigures[i].getQuanlity())
						* mStageConfigDatabase.getFightNeedFoodFactor(
								mStageBattleInfo.getChapterIndex(),
								mStageBattleInfo.getBattleIndex(), mDifficulty,
								i);

				// At most one branch applies. A locked fight gets the tb051.png lock, centred 75
				// pixels into its column at y 265. An opened fight counts as current when the next
				// fight here is locked, or when it is the last fight and the next battle's first
				// fight is locked. A last fight of a chapter's last battle also counts when the
				// next chapter's first fight is locked. Example with fights 0 and 1 of 3 opened:
				// fight 1 is current and fight 2 is locked.
				if (!mStageInfoDatabase.getFightIsOpened(
						mStageBattleInfo.getChapterIndex(),
						mStageBattleInfo.getBattleIndex(), mDifficulty, i)) {
					mBlockSprites[i] = new Sprite(0, 0, mResource
							.getTextureRegion("tb051.png"));
					mBlockSprites[i].setPosition(startX + i * 150 + gap * i
							+	75 - mBlockSprites[i].getWidth() / 2 - 10,
							265 - mBlockSprites[i].getHeight() / 2);
					attachChild(mBlockSprites[i]);
				} else if (i + 1 <= fightNum - 1
						&& !mStageInfoDatabase.getFightIsOpened(
								mStageBattleInfo.getChapterIndex(),
								mStageBattleInfo.getBattleIndex(), mDifficulty,
								i + 1)) { // 防止超下标越界
					mPreviewAvatars[i].startEffect();

					if (mAvatarFightingMenu != null) {
						if (mAttackNeedFood[i] <= GameResourceProxy
								.getInstance()
								.getGameResource(GameResourceType.food)) {
							registerTouchArea(mAvatarFightingMenu);
							avatarSpriteClicked(i, monsterLv1);
						}
					}
				} else if (i == fightNum - 1
						&& mStageBattleInfo.getBattleIndex() != mStageConfigDatabase
								.getBattlesNum(mStageBattleInfo
										.getChapterIndex()) - 1
						&& !mStageInfoDatabase.getFightIsOpened(
								mStageBattleInfo.getChapterIndex(),
								mStageBattleInfo.getBattleIndex() + 1,
								mDifficulty, 0)) {
					mPreviewAvatars[i].startEffect();

					if (mAvatarFightingMenu != null) {
						if (mAttackNeedFood[i] <= GameResourceProxy
								.getInstance()
								.getGameResource(GameResourceType.food)) {
							registerTouchArea(mAvatarFightingMenu);
							avatarSpriteClicked(i, monsterLv1);
						}
					}
				} else if (i == fightNum - 1
						&& mStageBattleInfo.getBattleIndex() == mStageConfigDatabase
								.getBattlesNum(mStageBattleInfo
										.getChapterIndex()) - 1
						&& mStageBattleInfo.getChapterIndex() != mStageConfigDatabase
								.getChaptersNum() - 1
						&& !mStageInfoDatabase.getFightIsOpened(
								mStageBattleInfo.getChapterIndex() + 1, 0,
								mDifficulty, 0)) {
					mPreviewAvatars[i].startEffect();

					if (mAvatarFightingMenu != null) {
						if (mAttackNeedFood[i] <= GameResourceProxy
								.getInstance()
								.getGameResource(GameResourceType.food)) {
							registerTouchArea(mAvatarFightingMenu);
							avatarSpriteClicked(i, monsterLv1);
						}
					}
				}

				// After the last column: if the last fight has no lock and its preview reports
				// isPause(), the menu opens for it when food suffices, and is hidden with its
				// touch area removed when it does not.
				if (i == fightNum - 1) {
					if (mBlockSprites[mPreviewAvatars.length - 1] == null) {
						if (mPreviewAvatars[mPreviewAvatars.length - 1]
								.isPause()) {
							int monsterLv = mNpcFigures[mPreviewAvatars.length - 1]
									.getQuanlity();

							if (mAvatarFightingMenu != null
									&& mAttackNeedFood[mPreviewAvatars.length - 1] <= GameResourceProxy
											.getInstance()
											.getGameResource(
													GameResourceType.food)) {
								mAvatarFightingMenu.setVisible(true);
								registerTouchArea(mAvatarFightingMenu);
								avatarSpriteClicked(
										mPreviewAvatars.length - 1,
										monsterLv);
							} else if (mAttackNeedFood[mPreviewAvatars.length - 1] > GameResourceProxy
									.getInstance()
									.getGameResource(
											GameResourceType.food)) {
								mAvatarFightingMenu.setVisible(false);
								unRegisterTouchArea(mAvatarFightingMenu);
							}
						}
					}
				}

				// The cost row at y 334 holds "consume:", a food icon scaled 0.4 and a green
				// number scaled 0.69, both scaled from the top left. Unscaled widths are
				// multiplied by those factors, so the row is centred on the column's middle (x +
				// 75).
				final Text consumeText = new Text(0, 0,
						ResourceFacade.font_brown_18,
						International.getString(R.string.consume) + ":");

				Sprite foodIcon = new Sprite(0, 0,
						mResource.getTextureRegion("tb035.png"));
				foodIcon.setScale(0.4f);
				foodIcon.setScaleCenter(0, 0);

				mStageInfoDatabase.getFightTimesInOneDay(
						mStageBattleInfo.getChapterIndex(),
						mStageBattleInfo.getBattleIndex(), mDifficulty, i);
				mAttackNeedFood[i] = mAttackNeedFood[i] * 1;

				foodEntitys[i] = new NumberEntity(NumberEntity.Color.green,
						mAttackNeedFood[i], false);
				foodEntitys[i].setScale(0.69f);
				foodEntitys[i].setScaleCenter(0, 0);

				consumeText.setPosition(
						startX
								+ i
								* 150
								+ gap
								* i
								+ 75
								- consumeText.getWidth() / 2
								- foodIcon.getWidth() * 0.4f / 2
								- foodEntitys[i].getWidth() * 0.69f / 2 - 10,
						334);

				foodIcon.setPosition(consumeText.getX()
						+ consumeText.getWidth() + 5, 335);

				foodEntitys[i].setPosition(foodIcon.getX() + foodIcon.getWidth()
						* 0.4f, 335);

				attachChild(consumeText);
				attachChild(foodIcon);
				attachChild(foodEntitys[i]);

				// Copied into finals so the click handler captures this column's index and NPC
				// level.
				final int temp = i;
				final int monsterLv = mNpcFigures[i].getQuanlity();

				// The click always goes through avatarSpriteClicked, which rejects locked fights
				// and too little food on its own.
				AndButton3 touchArea = new AndButton3(150, 150) {
					@Override
					protected void onClick(AndButton3 button) {
						MyMusicManager.getInstance().play(
								MyMusicManager.CLICK_STAGE_AVATAR);
						avatarSpriteClicked(temp, monsterLv);
					}
				};
				touchArea.setPosition(startX + i * 150 + gap * i - 10, 190);
				attachChild(touchArea);
				registerTouchArea(touchArea);
				mTouchAreas[i] = touchArea;
			}
			return;
		}

		// Same rules as the five-fight loop above, with the preview 20 pixels right of the column
		// start and the name, lock and touch area not shifted.
		for (int i = 0; i < fightNum; i++) {

			String npcID = mStageConfigDatabase.getNpcIdOneFight(
					mStageBattleInfo.getChapterIndex(),
					mStageBattleInfo.getBattleIndex(), mDifficulty, i);
			AndLog.d(TAG, "NPCID:" + npcID);
			mNpcFigures[i] = mStageConfigDatabase.getNpcFigureById(npcID);
			mPreviewAvatars[i] = new SplashPreviewAvatarSprite(mNpcFigures[i]);
			mPreviewAvatars[i].setScale(0.4f);
			mPreviewAvatars[i].doAction(AvatarAction.stop);
			mPreviewAvatars[i].setPosition(startX + i * 150 + gap * i + 20,
					190);
			mPreviewAvatars[i].setFlippedHorizontal(true);
			attachChild(mPreviewAvatars[i]);

			EffectManager.getInstance().addEffect(mPreviewAvatars[i]);
			mPreviewAvatars[i].stopEffect();

			Text nameText = new Text(0, 0, ResourceFacade.font_brown_18,
					"Lv" + mNpcFigures[i].getQuanlity() + ":"
							+ mNpcFigures[i].getNickName());
			nameText.setPosition(startX + i * 150 + gap * i + 75
					- nameText.getWidth() / 2, 308);

			attachChild(nameText);

			mAttackNeedFood[i] = GameContext.getConfigTableFacade().MonsterPrizeDataTable
					.getNeedFood(mNpcFigures[i].getQuanlity())
					* mStageConfigDatabase.getFightNeedFoodFactor(
							mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex(), mDifficulty, i);

			int monsterLv1 = mNpcFigures[i].getQuanlity();

			if (!mStageInfoDatabase.getFightIsOpened(
					mStageBattleInfo.getChapterIndex(),
					mStageBattleInfo.getBattleIndex(), mDifficulty, i)) {
				mBlockSprites[i] = new Sprite(0, 0, mResource
						.getTextureRegion("tb051.png"));
				mBlockSprites[i].setPosition(startX + i * 150 + gap * i + 75
						- mBlockSprites[i].getWidth() / 2,
						265 - mBlockSprites[i].getHeight() / 2);
				attachChild(mBlockSprites[i]);
			} else if (i + 1 <= fightNum - 1
					&& !mStageInfoDatabase.getFightIsOpened(
							mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex(), mDifficulty,
							i + 1)) { // 防止超下标越界
				mPreviewAvatars[i].startEffect();
				if (mAvatarFightingMenu != null) {
					if (mAttackNeedFood[i] <= GameResourceProxy.getInstance()
							.getGameResource(GameResourceType.food)) {
						registerTouchArea(mAvatarFightingMenu);
						avatarSpriteClicked(i, monsterLv1);
					}
				}
			} else if (i == (fightNum - 1)
					&& mStageBattleInfo.getBattleIndex() != mStageConfigDatabase
							.getBattlesNum(mStageBattleInfo.getChapterIndex()) - 1
					&& !mStageInfoDatabase.getFightIsOpened(
							mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex() + 1, mDifficulty,
							0)) {
				mPreviewAvatars[i].startEffect();
				if (mAvatarFightingMenu != null) {
					if (mAttackNeedFood[i] <= GameResourceProxy.getInstance()
							.getGameResource(GameResourceType.food)) {
						registerTouchArea(mAvatarFightingMenu);
						avatarSpriteClicked(i, monsterLv1);
					}
				}
			} else if (i == fightNum - 1
					&& mStageBattleInfo.getBattleIndex() == mStageConfigDatabase
							.getBattlesNum(mStageBattleInfo.getChapterIndex()) - 1
					&& mStageBattleInfo.getChapterIndex() != mStageConfigDatabase
							.getChaptersNum() - 1
					&& !mStageInfoDatabase.getFightIsOpened(
							mStageBattleInfo.getChapterIndex() + 1, 0,
							mDifficulty, 0)) {
				mPreviewAvatars[i].startEffect();
				if (mAvatarFightingMenu != null) {
					if (mAttackNeedFood[i] <= GameResourceProxy.getInstance()
							.getGameResource(GameResourceType.food)) {
						registerTouchArea(mAvatarFightingMenu);
						avatarSpriteClicked(i, monsterLv1);
					}
				}
			}

			if (i == fightNum - 1) {
				if (mBlockSprites[mPreviewAvatars.length - 1] == null) {
					if (mPreviewAvatars[mPreviewAvatars.length - 1].isPause()) {
						int monsterLv = mNpcFigures[mPreviewAvatars.length - 1]
								.getQuanlity();

						if (mAvatarFightingMenu != null
								&& mAttackNeedFood[mPreviewAvatars.length - 1] <= GameResourceProxy
										.getInstance().getGameResource(
												GameResourceType.food)) {
							mAvatarFightingMenu.setVisible(true);
							registerTouchArea(mAvatarFightingMenu);
							avatarSpriteClicked(
									mPreviewAvatars.length - 1, monsterLv);
						} else if (mAttackNeedFood[mPreviewAvatars.length - 1] > GameResourceProxy
								.getInstance().getGameResource(
										GameResourceType.food)) {
							mAvatarFightingMenu.setVisible(false);
							unRegisterTouchArea(mAvatarFightingMenu);
						}
					}
				}
			}

			final Text consumeText = new Text(0, 0,
					ResourceFacade.font_brown_18,
					International.getString(R.string.consume) + ":");

			Sprite foodIcon = new Sprite(0, 0,
					mResource.getTextureRegion("tb035.png"));
			foodIcon.setScale(0.4f);
			foodIcon.setScaleCenter(0, 0);

			mStageInfoDatabase.getFightTimesInOneDay(
					mStageBattleInfo.getChapterIndex(),
					mStageBattleInfo.getBattleIndex(), mDifficulty, i);

			mAttackNeedFood[i] = mAttackNeedFood[i] * 1;

			foodEntitys[i] = new NumberEntity(NumberEntity.Color.green,
					mAttackNeedFood[i], false);
			foodEntitys[i].setScale(0.69f);
			foodEntitys[i].setScaleCenter(0, 0);

			consumeText.setPosition(
					startX + i * 150 + gap * i + 75 - consumeText.getWidth()
							/ 2 - foodIcon.getWidth() * 0.4f / 2
							- foodEntitys[i].getWidth() * 0.69f / 2, 334);

			foodIcon.setPosition(consumeText.getX() + consumeText.getWidth()
					+ 5, 335);

			foodEntitys[i].setPosition(
					foodIcon.getX() + foodIcon.getWidth() * 0.4f, 335);

			attachChild(consumeText);
			attachChild(foodIcon);
			attachChild(foodEntitys[i]);

			final int temp = i;
			final int monsterLv = mNpcFigures[i].getQuanlity();

			final AndButton3 touchArea = new AndButton3(150, 150) {

				@Override
				protected void onClick(AndButton3 button) {

					MyMusicManager.getInstance().play(
							MyMusicManager.CLICK_STAGE_AVATAR);
					avatarSpriteClicked(temp, monsterLv);

				}
			};
			touchArea.setPosition(startX + i * 150 + gap * i, 190);
			attachChild(touchArea);
			registerTouchArea(touchArea);
			mTouchAreas[i] = touchArea;
		}

	}

	/** 初始化底部DP信息条 */
	private void initDPBar() {
		AndviewContainer mSelfBackgroundCountBar = UiTools
				.getThreePartsAndviewContainer(398, 40, "exp_bg.png",
						"exp_bg_x.png");
		mSelfBackgroundCountBar.setPosition(200, 358);
		attachChild(mSelfBackgroundCountBar);

		AndviewContainer mSelfArmyCountBar = UiTools
				.getThreePartsAndviewContainer(382, 30,
						"gfx/ui/yellowbar.png", "gfx/ui/yellowbar_x.png");
		mDPBarViewport = new Viewport(mSelfArmyCountBar.getWidth(),
				mSelfArmyCountBar.getHeight(), mSelfArmyCountBar, false);
		mDPBarViewport.setPosition(8, 5);
		mSelfBackgroundCountBar.attachChild(mDPBarViewport);

		// If three claims are recorded, only a toast is shown. The first open builds the dialog
		// and calls show() on it directly. Later opens refresh the cached dialog and queue it
		// through DialogQueue, or rebuild it the same way if the soft reference was cleared.
		prizeBoxAnimButton = new AnimButton(66, 63) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);

				// 用SoftReference持有奖励框，被回收后重新加载
				if (mHavePrize3Times) {
					GameContext.toast("每天最多只能抽取3次奖励");
				} else {
					if (mBattlePrizeBox == null) {
						GameContext.toast("加载中");
						StageBattlePrizeBox dialog = new StageBattlePrizeBox(
								mStageBattleInfo.getChapterIndex(),
								mStageBattleInfo.getBattleIndex(), mDifficulty);
						mBattlePrizeBox = new SoftReference<StageBattlePrizeBox>(
								dialog);

						// The argument is true only once the current DP has reached the total.
						dialog.refreshPrizeBox(mCurrentDP < mTotalDP ? false
								: true);

						dialog.show();
					} else {
						StageBattlePrizeBox dialog = mBattlePrizeBox.get();
						if (dialog != null) {
							dialog.refreshPrizeBox(mCurrentDP < mTotalDP ? false
									: true);
							DialogQueue.enqueue(dialog);
						} else {// 被强制清除了，需要再次加载数据
							GameContext.toast("加载中");
							dialog = new StageBattlePrizeBox(
									mStageBattleInfo.getChapterIndex(),
									mStageBattleInfo.getBattleIndex(),
									mDifficulty);
							mBattlePrizeBox = new SoftReference<StageBattlePrizeBox>(
									dialog);
							dialog.refreshPrizeBox(mCurrentDP < mTotalDP ? false
									: true);
							DialogQueue.enqueue(dialog);
						}
					}
				}
			}
		};
		prizeBoxAnimButton.setPosition(mSelfBackgroundCountBar.getX() + 360,
				mSelfBackgroundCountBar.getY() - 12);
		attachChild(prizeBoxAnimButton);
		registerTouchArea(prizeBoxAnimButton);

		Sprite dpIcon = new Sprite(0, 0,
				mResource.getTextureRegion("fb_zj.png"));
		dpIcon.setPosition(115, mSelfBackgroundCountBar.getHeight() / 2
				- dpIcon.getHeight() / 2);
		mSelfBackgroundCountBar.attachChild(dpIcon);

		// The text set here appears only while the numeric widgets are hidden; updateDPBar hides
		// it by calling setIfShowDpNum(true).
		mCurrentDpText = new ChangeableText(0, 0,
				ResourceFacade.font_white_22, International
						.getString(R.string.dp) + ":30/当前战役抽奖次数已满");
		mCurrentDpText.setPosition(155, mSelfBackgroundCountBar.getHeight()
				/ 2 - mCurrentDpText.getHeight() / 2);
		mSelfBackgroundCountBar.attachChild(mCurrentDpText);

		mTotalDP = mStageConfigDatabase.getBattleTotalDP(
				mStageBattleInfo.getChapterIndex(),
				mStageBattleInfo.getBattleIndex(), mDifficulty);
		mCurrentDP = mStageInfoDatabase.getBattleCurrentDP(
				mStageBattleInfo.getChapterIndex(),
				mStageBattleInfo.getBattleIndex(), mDifficulty);

		mDpText = new Sprite(0, 0, mResource
				.getTextureRegion("jm_equipmentlv_zhanji.png"));
		mDpText.setPosition(155, mSelfBackgroundCountBar.getHeight() / 2
				- mDpText.getHeight() / 2);
		mSelfBackgroundCountBar.attachChild(mDpText);

		mDpDivisor = new Sprite(0, 0, mResource
				.getTextureRegion("jm_equipmentlv_gang.png"));

		mDpColon = new Sprite(0, 0, mResource
				.getTextureRegion("jm_equipmentlv_oo.png"));
		mDpColon.setPosition(mDpText.getX() + mDpText.getWidth(),
				mSelfBackgroundCountBar.getHeight() / 2 - mDpColon.getHeight()
						/ 2);
		mSelfBackgroundCountBar.attachChild(mDpColon);

		mSelfBackgroundCountBar.attachChild(mDpDivisor);

		mCurrentDpNumber = new ColorfulNumber("jm_equipmentlv_");
		mFulDpNumber = new ColorfulNumber("jm_equipmentlv_");

		mSelfBackgroundCountBar.attachChild(mCurrentDpNumber);
		mSelfBackgroundCountBar.attachChild(mFulDpNumber);

		// Needs mDpText and mDpColon already positioned, since the numbers are chained from the
		// colon's right edge.
		updateDPBar();

	}

	/** 发起攻击
	 * 
	 * @param index 战斗序号
	 * @param mLv 怪物等级 */

	private void avatarSpriteClicked(final int index, int mLv) {

		if (isCanClickAvatar) {
			isCanClickAvatar = false;

			if (mBlockSprites[index] != null) {
				GameContext.toast(International.getString(R.string.fight_locked));
				isCanClickAvatar = true;
				return;
			}

			// The empty branch lets the method go on when the food cost fits the food on hand.
			if (mAttackNeedFood[index] <= GameResourceProxy.getInstance()
					.getGameResource(GameResourceType.food)) {

			} else {
				QuickBuyResourceDialog quickBuyGameResourceDialog = GameContext
						.getFoodQuickBuyDialog();
				if (quickBuyGameResourceDialog != null) {
					quickBuyGameResourceDialog.show();
				}

				isCanClickAvatar = true;
				return;
			}

			User user = new User((int) mNpcFigures[index].getUser().getID(),
					mNpcFigures[index].getmNickName());
			user.setNpcFigure(mNpcFigures[index]);
			AvatarFigure figure = user.getAvatarFigure();
			figure.setAttrib(Player.Attrib.level, mNpcFigures[index]
					.getQuanlity());
			figure.setAttrib(Player.Attrib.atk, mNpcFigures[index]
					.getAttrib(Player.Attrib.atk));
			figure.setAttrib(Player.Attrib.def, mNpcFigures[index]
					.getAttrib(Player.Attrib.def));
			figure.setAttrib(Player.Attrib.life, mNpcFigures[index]
					.getAttrib(Player.Attrib.life));
			figure.setAttrib(Player.Attrib.army, mNpcFigures[index]
					.getAttrib(Player.Attrib.army));
			for (Equip e : mNpcFigures[index].getEquips()) {
				figure.changeWithoutDatabaseVary(e);
			}

			figure.setGroup(mNpcFigures[index].getGroup());
			figure.setMaxArmy(mNpcFigures[index].getAttrib(Player.Attrib.army));
			figure.setMaxHp(mNpcFigures[index].getAttrib(Player.Attrib.life));

			MapPlayer player = new MapPlayer(user, "");
			player.setAttackNeedFood(mAttackNeedFood[index]);
			player
					.setIsFromStage(true, mStageBattleInfo, mDifficulty,
							(byte) index);

			// The assistant count sets both the chief order and the order in war. Example: two
			// assistants give order 2 and fill assistant slots 0 and 1.
			ArrayList<AssistantFigure> mAssistantFigures = mStageConfigDatabase
					.getAssistantNpcFigure(mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex(), mDifficulty,
							index);
			player.getUser().setChiefOrder(mAssistantFigures.size());
			player.setOrderInWar((byte) mAssistantFigures.size());
			for (int i = 0; i < mAssistantFigures.size(); i++) {
				player.getUser().addAssistant(i, mAssistantFigures.get(i));
			}

			// The menu is attached on first use and kept afterwards; closeIt and close detach it.
			if (!mAvatarFightingMenu.hasParent()) {
				attachChild(mAvatarFightingMenu);
			}

			mAvatarFightingMenu.setVisible(true);

			// The menu is placed 12 pixels right of and 10 pixels below the chosen preview. Its
			// z-index becomes index + 1 and the children are re-sorted, so its drawing order
			// depends on the column.
			mAvatarFightingMenu.setPosition(mPreviewAvatars[index].getX() + 12,
					mPreviewAvatars[index].getY() + 10);
			mAvatarFightingMenu.showMenu(player, mLv);

			mAvatarFightingMenu.setZIndex(index + 1);
			sortChildren();

			// closeContainerTip and containerTipFight are only detached and keep their static
			// references; containerTipMenu is also nulled.
			if (closeContainerTip != null) {
				closeContainerTip.detachSelf();
			}
			if (containerTipFight != null) {
				containerTipFight.detachSelf();
			}
			if (containerTipMenu != null) {
				containerTipMenu.detachSelf();
				containerTipMenu = null;
			}

			mAvatarFightingMenu.setSpriteIndex(index + 1);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isCanClickAvatar = true;
				}
			}).start();

		}
	}

	/** 刷新当前战役的DP条并保存DP */
	private void updateDPBar() {
		mDPBarViewport.setWidth((float) 382 * mCurrentDP / mTotalDP);

		mCurrentDpNumber.setNumber(mCurrentDP);
		mFulDpNumber.setNumber(mTotalDP);

		mCurrentDpNumber.setPosition(mDpColon.getX() + mDpColon.getWidth(),
				mDpText.getY() + 2);
		mDpDivisor.setPosition(
				mCurrentDpNumber.getX() + mCurrentDpNumber.getWidth(), mDpText
						.getY() + 2);
		mFulDpNumber.setPosition(
				mDpDivisor.getX() + mDpDivisor.getWidth(), mDpText.getY() + 2);

		setIfShowDpNum(true);

		mStageInfoDatabase.saveBattleCurrentDp(mStageBattleInfo
				.getChapterIndex(), mStageBattleInfo.getBattleIndex(),
				mDifficulty, mCurrentDP);

		if (mCurrentDP == mTotalDP) {
			prizeBoxAnimButton.setContent(new Sprite(0, 0, mResource
					.getTextureRegion("fb_openlihe.png")));
		} else {
			prizeBoxAnimButton.setContent(new Sprite(0, 0, mResource
					.getTextureRegion("fb_lihe.png")));
		}
		mHavePrize3Times = false;
	}

	/** 切换DP数字与提示文字的显示 */
	private void setIfShowDpNum(boolean ifshow) {
		mCurrentDpNumber.setVisible(ifshow);
		mDpDivisor.setVisible(ifshow);
		mDpColon.setVisible(ifshow);
		mDpText.setVisible(ifshow);
		mFulDpNumber.setVisible(ifshow);

		mCurrentDpText.setVisible(!ifshow);
	}

	/**
	 * Called from show() to reopen the menu for any preview that does not report isPause(), or to
	 * hide the menu when food is short. Because avatarSpriteClicked blocks further opens for one
	 * second after a successful one, at most one open in a single pass takes effect.
	 */
	private void isShowMenu() {
		for (int i = 0; i < mPreviewAvatars.length; i++) {

			if (!mPreviewAvatars[i].isPause()) {
				int monsterLv = mNpcFigures[i].getQuanlity();

				if (mAvatarFightingMenu != null
						&& mAttackNeedFood[i] <= GameResourceProxy.getInstance()
								.getGameResource(GameResourceType.food)) {
					mAvatarFightingMenu.setVisible(true);
					registerTouchArea(mAvatarFightingMenu);
					avatarSpriteClicked(i, monsterLv);
				} else if (mAttackNeedFood[i] > GameResourceProxy
						.getInstance()
						.getGameResource(GameResourceType.food)) {
					mAvatarFightingMenu.setVisible(false);
					unRegisterTouchArea(mAvatarFightingMenu);
				}
			}
		}

		// Guards the length - 1 index for a battle with no fights.
		if (mPreviewAvatars.length != 0) {
			if (mBlockSprites[mPreviewAvatars.length - 1] == null) {
				if (mPreviewAvatars[mPreviewAvatars.length - 1].isPause()) {
					int monsterLv = mNpcFigures[mPreviewAvatars.length - 1]
							.getQuanlity();

					if (mAvatarFightingMenu != null
							&& mAttackNeedFood[mPreviewAvatars.length - 1] <= GameResourceProxy
									.getInstance().getGameResource(
											GameResourceType.food)) {
						mAvatarFightingMenu.setVisible(true);
						registerTouchArea(mAvatarFightingMenu);
						avatarSpriteClicked(mPreviewAvatars.length - 1,
								monsterLv);
					} else if (mAttackNeedFood[mPreviewAvatars.length - 1] > GameResourceProxy
							.getInstance().getGameResource(
									GameResourceType.food)) {
						mAvatarFightingMenu.setVisible(false);
						unRegisterTouchArea(mAvatarFightingMenu);
					}
				}
			}
		}
	}

	/**
	 * Picks the prize button state in this order: three or more claims gives the gray texture, the
	 * run-out text and the blocked flag; DP below the total gives the closed box; otherwise the
	 * open box. It then attaches to the engine's current scene and clears isClosed only after
	 * isShowMenu has run.
	 */
	public void show() {
		MyMusicManager.getInstance().play(
				MyMusicManager.SHOW_CIRCLE_BUTTON);
		AndLog.d(
				TAG,
				"Times:"
						+ mStageInfoDatabase.getBattlePrizeBoxClaimedTimes(
								mStageBattleInfo.getChapterIndex(),
								mStageBattleInfo.getBattleIndex(),
								mDifficulty));
		if (mStageInfoDatabase.getBattlePrizeBoxClaimedTimes(mStageBattleInfo
				.getChapterIndex(), mStageBattleInfo.getBattleIndex(),
				mDifficulty) >= 3) { // 如果三次都抽光了，就把按钮变成灰色
			prizeBoxAnimButton.setContent(new Sprite(0, 0, mResource
					.getTextureRegion("fb_graylihe.png")));
			mCurrentDpText.setText(International
					.getString(R.string.get_prize_num_runout));
			setIfShowDpNum(false);
			mHavePrize3Times = true;
		} else if (mCurrentDP < mTotalDP) {
			prizeBoxAnimButton.setContent(new Sprite(0, 0, mResource
					.getTextureRegion("fb_lihe.png")));
			mHavePrize3Times = false;
		} else {
			prizeBoxAnimButton.setContent(new Sprite(0, 0, mResource
					.getTextureRegion("fb_openlihe.png")));
			mHavePrize3Times = false;
		}

		// Detaching first means a repeated show() does not leave the container under a previous
		// parent before it is attached again.
		detachSelf();
		mAvatarFightingMenu.registerAllTouchArea();
		mCurrentScene = GameContext.getEngine().getScene();
		mCurrentScene.attachChild(this);
		mCurrentScene.registerTouchArea(this);

		isShowMenu();

		isClosed = false;
		GuideSystem.getInstance().show();
	}

	/**
	 * Moves a DP icon over one second, linearly, from the fight's column centre at y 265 to about
	 * (400, 371) near the bar. It is hidden from the start when claims are used up. When the move
	 * ends, DP is added only if fewer than three claims are recorded, clamped at the total.
	 * Reaching the total fires open_battle_dp_dialog; staying below it clears the quest manager's
	 * killed bosses and delayed awards. Example: 25 of 30 plus 10 gives 30 and the dialog event.
	 */
	private void fightOver(final byte fightIndex, final int dpNum) {
		final Sprite dpSprite = new Sprite(50, 0, mResource
				.getTextureRegion("fb_zj.png"));
		IEntityModifier mm = new MoveModifier(1.f, startX + fightIndex * 150
				+ gap * fightIndex + 75 - dpSprite.getWidth() / 2, 400
				- dpSprite.getWidth() / 2, 265 - dpSprite.getHeight() / 2,
				371 - dpSprite.getHeight() / 2,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> modifier,
							IEntity entity) {
						if (mHavePrize3Times) {
							dpSprite.setVisible(false);
						}
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> modifier,
							IEntity entity) {
						GameContext.getEngine().runOnUpdateThread(
								new Runnable() {

									@Override
									public void run() {
										dpSprite.detachSelf();
									}
								});

						if (mStageInfoDatabase
								.getBattlePrizeBoxClaimedTimes(
										mStageBattleInfo
												.getChapterIndex(),
										mStageBattleInfo
												.getBattleIndex(),
										mDifficulty) < 3) {
							AndLog.d(TAG, "fightOver call");
							mCurrentDP += dpNum;
							if (mCurrentDP >= mTotalDP) {
								mCurrentDP = mTotalDP;
								updateDPBar();

								// 弹出DP抽奖界面
								GameContext
										.getGameEventDispatcher()
										.dispatchEvent(
												GameEvent.open_battle_dp_dialog,
												mStageBattleInfo
														.getChapterIndex(),
												mStageBattleInfo
														.getBattleIndex(),
												mDifficulty);
							} else {
								updateDPBar();

								QuestManager.getInstance()
										.clearKilledBosses(true);

								QuestManager.getInstance()
										.clearAllDelayAwards();
							}
							if (mHavePrize3Times) {
								return;
							}

						}

						// The next column is unlocked whatever the claim count.
						blockFadeOut(fightIndex + 1);
					}

				}, EaseLinear
						.getInstance());
		dpSprite.registerEntityModifier(mm);

		attachChild(dpSprite);
	}

	/**
	 * Needs index at least 1, since both branches touch the preview at index - 1. With a lock in
	 * range, the lock fades from alpha 1 to 0 while it scales from 1 to 2 about its centre over
	 * one second, with the unlock sound at the start. Otherwise, at the last fight or an already
	 * open column, only the previous preview's effect is stopped.
	 */
	private void blockFadeOut(final int index) {

		if (index != 0 && index < mBlockSprites.length
				&& mBlockSprites[index] != null) { // 如果还有下一关

			IEntityModifier im = new SequenceEntityModifier(
					new ParallelEntityModifier(new AlphaModifier(1, 1, 0),
							new ScaleAtModifier(1, 1, 2,
									(float) mBlockSprites[index].getWidth() / 2,
									(float) mBlockSprites[index].getHeight() / 2)));
			im.addModifierListener(new IModifier.IModifierListener<IEntity>() {

				@Override
				public void onModifierStarted(
						IModifier<IEntity> modifier, IEntity entity) {

					MyMusicManager.getInstance().play(
							MyMusicManager.UNLOCKING);
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> modifier, IEntity entity) {

					// Runs on a later update pass, after the effect swap below. By then the newly
					// started preview at index is what isPause() is checked on before the menu
					// opens automatically.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							if (mBlockSprites[index] != null) {
								mBlockSprites[index].detachSelf();
								mBlockSprites[index] = null;
							}
							AndLog.d("Battle", "index+---+" + index
									+ "+--npcFigures.legth-+"
									+ mNpcFigures.length);

							if (!mPreviewAvatars[index].isPause()
									&& mAttackNeedFood[index] <= GameResourceProxy
											.getInstance().getGameResource(
													GameResourceType.food)
									&& index < mNpcFigures.length) {
								int monsterLv = mNpcFigures[index]
										.getQuanlity();
								AndLog.d("Battle", "monlv--+" + monsterLv);
								if (mAvatarFightingMenu != null) {
									registerTouchArea(mAvatarFightingMenu);
									avatarSpriteClicked(index, monsterLv);
								}
							}
						}
					});

					mPreviewAvatars[index - 1].stopEffect();
					mPreviewAvatars[index].startEffect();

				}
			});
			mBlockSprites[index].registerEntityModifier(im);
		} else {
			mPreviewAvatars[index - 1].stopEffect();
		}
	}

	/**
	 * Event-driven close. Unlike closeIt it plays no sound, unregisters from the engine's scene
	 * directly, leaves the tip containers alone, and ends by switching to the home scene. Any
	 * early return from the progress checks skips that switch.
	 */
	private void close() {
		isClosed = true;

		StageBuildingSprite.isClickBubble = true;
		StageBuildingSprite.isCanClickGoHome = true;

		unRegisterTouchArea(mAvatarFightingMenu);
		mAvatarFightingMenu.unregsiterAllTouchArea();
		mAvatarFightingMenu.detachSelf();

		detachSelf();

		GameContext.getEngine().getScene().unregisterTouchArea(this);

		isHasCloseGuide = false;
		if (mShouldOpenNextBattle) {
			mShouldOpenNextBattle = false;
			int battle = mStageBattleInfo.getBattleIndex();
			int chapter = mStageBattleInfo.getChapterIndex();
			String path = mStageConfigDatabase
					.getBattlePath(chapter, battle);
			// Progress is skipped when its target is already opened: on difficulty 1 at the last
			// battle, chapter + 1 battle 0 difficulty 1; for other battles, the next battle; at
			// the last battle, battle 0 at the next difficulty. Example: chapter 1, last battle,
			// difficulty 1 returns if (2, 0, 1) is open.
			if ((mDifficulty == 1 && path.equals("-") && mStageInfoDatabase
							.getBattleIsOpened(chapter + 1, 0, (byte)1)) ||

					(!path.equals("-") && mStageInfoDatabase
							.getBattleIsOpened(chapter, battle + 1, mDifficulty)) ||

					(path.equals("-") && mStageInfoDatabase
							.getBattleIsOpened(chapter, 0,
									(byte) (mDifficulty + 1)))) {
				return;
			}

			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.stage_battle_over,
					mStageBattleInfo.getChapterIndex(),
					(int) mStageBattleInfo.getBattleIndex(),
					(int) mDifficulty);

			updateStageProgress(mStageBattleInfo.getChapterIndex(),
					mStageBattleInfo.getBattleIndex(), mDifficulty);
		}

		GameContext.setCurrentScene(GameContext.mHomeScene);
	}

	/**
	 * Assigned in initBg; its click posts closeIt to the update thread.
	 */
	private AndButton3 mCloseButton;

	/** --------| 事件刷新 ---------- */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (isClosed) {
			return;
		}
		if (event == GameEvent.close_stage_battle_sprite) {
			close();
		}

		if (event == GameEvent.food_army_gold_not_enough) {
			close();
		}
		if (event == GameEvent.FIGHTWITH_ZHANGLIANG_POP_CLICK) {
			mStageInfoDatabase.getFightIsOpened(0, 0, (byte) 1, 2);

		}

		if (event == GameEvent.stage_fight_over) {
			int chapterIndex = (Integer) param[0];
			byte battleIndex = (Byte) param[1];
			byte difficulty = (Byte) param[2];
			byte fightIndex = (Byte) param[3];
			// The DP prize is looked up before the battle match is checked.
			int dpNum = mStageConfigDatabase.getFightDpPrize(chapterIndex,
					battleIndex, difficulty, fightIndex);

			if (chapterIndex == mStageBattleInfo.getChapterIndex()
					&& battleIndex == mStageBattleInfo.getBattleIndex()
					&& difficulty == mDifficulty) {

				fightOver(fightIndex, dpNum);
				AndLog.d(TAG, "fightIndex:" + fightIndex + "  NpcFigures-1:"
						+ (mNpcFigures.length - 1));
				// Only the final fight marks the battle as finished; closeIt or close later uses
				// and clears the mark.
				if (fightIndex == mNpcFigures.length - 1
						&& !mShouldOpenNextBattle) {
					mShouldOpenNextBattle = true;
				}
			}
		} else if (event == GameEvent.clear_battle_dp) {
			int chapterIndex = (Integer) param[0];
			byte battleIndex = (Byte) param[1];
			byte difficulty = (Byte) param[2];

			if (chapterIndex == mStageBattleInfo.getChapterIndex()
					&& battleIndex == mStageBattleInfo.getBattleIndex()
					&& difficulty == mDifficulty) {
				// Resets DP to zero and saves it through updateDPBar. The gray state is applied
				// afterwards because updateDPBar clears mHavePrize3Times.
				mCurrentDP = 0;
				updateDPBar();
				if (mStageInfoDatabase.getBattlePrizeBoxClaimedTimes(
						mStageBattleInfo.getChapterIndex(), mStageBattleInfo
								.getBattleIndex(), mDifficulty) >= 3) {
					// 如果三次都抽光了，就把按钮变成灰色
					prizeBoxAnimButton.setContent(new Sprite(0, 0, mResource
							.getTextureRegion("fb_graylihe.png")));
					mCurrentDpText.setText(International
							.getString(R.string.get_prize_num_runout));
					mHavePrize3Times = true;
				}
			}
		} else if (event == GameEvent.open_battle_dp_dialog) {
			int chapterIndex = (Integer) param[0];
			byte battleIndex = (Byte) param[1];
			byte difficulty = (Byte) param[2];
			if (chapterIndex == mStageBattleInfo.getChapterIndex()
					&& battleIndex == mStageBattleInfo.getBattleIndex()
					&& difficulty == mDifficulty) {
				// A fresh dialog replaces the cached soft reference, is refreshed as full, and is
				// queued through DialogQueue rather than shown directly.
				StageBattlePrizeBox dialog = new StageBattlePrizeBox(
						chapterIndex, battleIndex, difficulty);
				mBattlePrizeBox = new SoftReference<StageBattlePrizeBox>(dialog);

				dialog.refreshPrizeBox(true);

				AndLog.d(TAG, "DialogQueue size:"
						+ DialogQueue.getDialogsInQueue());
				DialogQueue.enqueue(dialog);
				// Sends the user's nickname with code 15 to the server through LRSGUtil.
				LRSGUtil
						.sendLosingInfoToServer(GameContext.getUser()
								.getNickName(), (byte) 15);
				AndLog.d(TAG, "DialogQueue size:"
						+ DialogQueue.getDialogsInQueue());
			}
		} else if (event == GameEvent.update_stage_fight_times) {
			int chapterIndex = (Integer) param[0];
			byte battleIndex = (Byte) param[1];
			byte difficulty = (Byte) param[2];
			byte fightIndex = (Byte) param[3];
			int remainFightTimes = (Integer) param[4];

			if (chapterIndex == mStageBattleInfo.getChapterIndex()
					&& battleIndex == mStageBattleInfo.getBattleIndex()
					&& difficulty == mDifficulty) {

				// Recomputes the food cost the same way initAvatarSprite does and updates that
				// fight's green number; mNpcFigures and foodEntitys are indexed directly by
				// fightIndex.
				int attackNeedFood = GameContext.getConfigTableFacade().MonsterPrizeDataTable
						.getNeedFood(mNpcFigures[fightIndex].getQuanlity())
						* mStageConfigDatabase.getFightNeedFoodFactor(
								mStageBattleInfo.getChapterIndex(),
								mStageBattleInfo.getBattleIndex(), mDifficulty,
								fightIndex);

				mAttackNeedFood[fightIndex] = attackNeedFood * 1;
				foodEntitys[fightIndex].setNumber(NumberEntity.Color.green,
						mAttackNeedFood[fightIndex]);
			}
		} else if (event == GameEvent.close_juanzhou_in_stage) {

			// Uses the same path as the close button, including its sound and tip cleanup.
			closeIt();

		}
	}
}
