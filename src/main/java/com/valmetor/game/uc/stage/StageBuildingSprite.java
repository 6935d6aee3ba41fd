/*
 * Draws one campaign building on the stage map: a name plate, a ribbon of stars showing which
 * difficulties are cleared, a lock overlay while the battle is closed, and up to three difficulty
 * bubbles that open a StageBattleSprite for difficulty 1, 2 or 3. The constructor builds the
 * background before the bubbles, because the bubble setup reads saved progress from the stage
 * databases and draws stars onto the ribbon made in initBg. Touching the building either enters
 * the easy battle directly or reveals the bubbles flagged in mDifficultyIsOpened, and it
 * dispatches a click event so other instances hide their bubbles. As a game event listener it
 * redraws stars, opens difficulties and fades out the lock when battles are cleared or opened, or
 * when the player levels up. Static flags shared by all instances gate repeated bubble taps and
 * report whether an unlock fade is running.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import java.lang.ref.SoftReference;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * One tile per battle, a 267 by 209 container holding the plate, art, ribbon, optional lock and
 * bubbles, and receiving game events once registered in the constructor.
 */
public class StageBuildingSprite extends AndviewContainer implements
		GameEventListener {
	private static final String TAG = "StageBuildingSprite";

	/**
	 * Bubbles for difficulty 1, 2 and 3 in that order; each is attached and registered as a touch
	 * area only while shown, and makeBubblesGone removes all three together.
	 */
	private SplashAnimButton mLeftBubble;
	private SplashAnimButton mMidBubble;
	private SplashAnimButton mRightBubble;
	/**
	 * Button laid over the lower part of the building art; its click is the entry point into
	 * buildingClicked.
	 */
	private SplashAnimButton mTouchAreAndButton3;
	/**
	 * Lock overlay. Non-null means the battle is still locked, and buildingClicked and the unlock
	 * checks branch on that; it becomes null only when the fade-out modifier finishes.
	 */
	private Sprite mBlockSprite;
	/**
	 * Level requirement drawn on the lock; created only when the chapter needs a level above 1
	 * that the player has not reached.
	 */
	private Text mLevelRestrictText;

	private AndviewContainer mBuildingAppearance;
	private StageBattleInfo mStageBattleInfo;
	/**
	 * Cached battle screens for difficulty 1, 2 and 3. Soft references let the collector free them
	 * under memory pressure, so every use checks get() for null and builds and caches a new screen
	 * when it was cleared.
	 */
	private SoftReference<StageBattleSprite> mStageBattleSprite0;
	private SoftReference<StageBattleSprite> mStageBattleSprite1;
	private SoftReference<StageBattleSprite> mStageBattleSprite2;

	private ResourceFacade mResource;
	private Sprite flagSprite;

	/**
	 * Index 0 to 2 stands for difficulty 1 to 3; the value 1 marks that the bubble for that
	 * difficulty may be shown, 0 keeps it hidden.
	 */
	private byte mDifficultyIsOpened[] = new byte[3];
	/**
	 * Per difficulty, whether the ribbon shows that difficulty as starred; updateBubbleEffect
	 * reads indices 0 and 1 to pick the flashing bubble.
	 */
	private boolean mIsGoldStar[] = new boolean[3];
	/**
	 * Shared by every building: false while a lock fade-out runs, back to true when it ends.
	 */
	public static boolean isAnimationOver = true;
	/**
	 * Shared gate for bubble taps: each bubble handler opens a battle only while this is true and
	 * clears it first, so later taps on any building open nothing; this class never sets it back
	 * to true.
	 */
	public static boolean isClickBubble = true;
	/**
	 * Cleared together with isClickBubble whenever a bubble opens a battle.
	 */
	public static boolean isCanClickGoHome = true;

	public static boolean isClickBubbleToGuide = false;


	private StageInfoDatabase mStageInfoDatabase;
	private StageConfigDatabase mStageConfigDatabase;

	/**
	 * Order matters: initBg creates flagSprite, which initBubble draws stars onto, and the
	 * listener is registered only after every sprite that onEvent touches exists.
	 */
	public StageBuildingSprite(StageBattleInfo stageBattleInfo) {
		// 267 by 209 is the tile size; the centring formulas below use 133, about half of 267, as
		// the horizontal middle.
		super(267, 209);
		mStageBattleInfo = stageBattleInfo;
		mResource = GameContext.getResourceFacade();
		mStageInfoDatabase = GameContext.getStageInfoDatabase();
		mStageConfigDatabase = GameContext.getStageConfigDatabase();
		initBg();
		initBubble();

		GameContext.getGameEventDispatcher().registerListener(this);

	}

	/** 显示对应难度的泡泡 */
	public void showDifficultyBubble(byte difficulty) {
		// Hides all bubbles first so none is attached twice. Difficulty 2 shows left and middle, 3
		// shows all three, and any other value, 1 included, leaves no bubble visible.
		makeBubblesGone();
		switch (difficulty) {
		case 2:
			this.attachChild(mLeftBubble);
			this.registerTouchArea(mLeftBubble);

			this.attachChild(mMidBubble);
			this.registerTouchArea(mMidBubble);
			break;
		case 3:
			this.attachChild(mLeftBubble);
			this.registerTouchArea(mLeftBubble);

			this.attachChild(mMidBubble);
			this.registerTouchArea(mMidBubble);

			this.attachChild(mRightBubble);
			this.registerTouchArea(mRightBubble);
			break;
		}
	}

	/**
	 * 战役建筑物所在底板
	 */
	private void initBg() {		
		// The text sits 6 px in and 3 px down inside a plate 16 px wider and 4 px taller, so 6 px
		// of margin on the left and 10 on the right; text 100 px wide gives a 116 px plate at x =
		// 133 - 58 = 75, y = 179.
		Text nameText = new Text(6, 3, ResourceFacade.font_white_22,
				mStageBattleInfo.getBattleName());
		AndviewContainer nameBg = UiTools.getWhiteGray3Rect(
				nameText.getWidth() + 16, nameText.getHeight() + 4);
		nameBg.attachChild(nameText);
		nameBg.setPosition(133 - nameBg.getWidth() / 2, 179);
		this.attachChild(nameBg);
		
		// Art and ribbon share one 165 by 98 container at (54, 78), while the button is a separate
		// 165 by 70 child at (54, 108), so it covers roughly the lower 70 px of the art rather
		// than the whole picture.
		mBuildingAppearance = new AndviewContainer(165, 98);
		mTouchAreAndButton3 = new SplashAnimButton(165, 70) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				buildingClicked();
			}
		};
		// buildingSprite 大小为135*98
		Sprite buildingSprite = new Sprite(16, 0, 135, 98,
				mResource.getTextureRegion("ls232_enemycamp2.png"));
		mBuildingAppearance.attachChild(buildingSprite);
		// flag 大小为165*55
		flagSprite = new Sprite(1, 45, 165, 55,
				mResource.getTextureRegion("fb_caidai.png"));
		// The ribbon, at y 45 inside the container, is the parent of every star sprite; the star
		// code detaches its children before attaching a new set, so it holds only the current
		// stars.
		mBuildingAppearance.attachChild(flagSprite);
		mBuildingAppearance.setPosition(54, 78);
		mTouchAreAndButton3.setPosition(54, 108);
		this.attachChild(mBuildingAppearance);
		this.attachChild(mTouchAreAndButton3);
		// The building button is a touch area from the start; bubbles become touch areas only
		// while attached.
		this.registerTouchArea(mTouchAreAndButton3);
	}

	// 点击建筑会显示泡泡并响应动画
	public void buildingClicked() {
		// Locked branch: nothing opens here, it only picks a message. For battle 0 it checks the
		// last easy fight of the last battle of the preceding chapter index: won but below the
		// chapter's level restriction gives the level message, not won gives the previous-battle
		// message, and won with enough level only logs. Any later battle gets the previous-battle
		// message directly.
		if (mBlockSprite != null) {
			int mCurrentLevel = GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level);
			int openLv = GameContext.getConfigTableFacade().stageChapterTable
					.getLevelRestrict(mStageBattleInfo.getChapterIndex());

			// getBattlesNum and getFightsNum return counts, so subtracting 1 gives the last index;
			// a chapter with 3 battles whose last battle has 5 easy fights leads to battle 2,
			// fight 4.
			int mBattleNum = GameContext.getStageConfigDatabase()
					.getBattlesNum(mStageBattleInfo.getChapterIndex() - 1);
			int mFightNum = GameContext.getStageConfigDatabase().getFightsNum(
					mStageBattleInfo.getChapterIndex() - 1, mBattleNum - 1, 1);

			if (mStageBattleInfo.getBattleIndex() == 0) {
				boolean isWin = GameContext.getStageInfoDatabase()
						.getFightIsWin(mStageBattleInfo.getChapterIndex() - 1,
								mBattleNum - 1, (byte) 1, mFightNum - 1);
				if (isWin && mCurrentLevel < openLv) {
					GameContext.toast("等级需求不足");
				} else if (!isWin) {
					GameContext.toast("战役未解锁，请先通关前一战役！");
				} else {
					AndLog.d(TAG, "BuildingClicked:" + isWin);
				}
			} else {
				GameContext.toast("战役未解锁，请先通关前一战役！");
			}
		} else {
			// Unlocked branch. While normal is not yet open for this battle there is nothing to
			// choose, so the tap goes straight into the easy battle screen; once normal is open it
			// works with the bubbles instead.
			MyMusicManager.getInstance().play(MyMusicManager.CLICK_CITY);
			if (!mStageInfoDatabase.getBattleIsOpened(
					mStageBattleInfo.getChapterIndex(),
					mStageBattleInfo.getBattleIndex(),
					(byte) 2)) {
				if (mStageBattleInfo.getChapterIndex() == 0
						&& mStageBattleInfo.getBattleIndex() == 0) {
					// Only for chapter 0, battle 0: passes the player's nickname and the byte 4 to
					// LRSGUtil before entering.
					LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
							.getNickName(), (byte) 4);
				}

				// Reuses the cached easy screen while the soft reference still holds it, otherwise
				// builds a new one and caches it; both paths end in show(). Each bubble handler
				// repeats this pattern for its own difficulty.
				if (mStageBattleSprite0 == null) {
					AndLog.d(
							TAG,
							"Chapter" + mStageBattleInfo.getChapterIndex()
									+ "  Battle:"
									+ mStageBattleInfo.getBattleIndex());
					AndLog.d(
							TAG,
							"FightNum:"
									+ mStageConfigDatabase.getFightsNum(
											mStageBattleInfo.getChapterIndex(),
											mStageBattleInfo.getBattleIndex(),
											1));
					StageBattleSprite stageBattleSprite = new StageBattleSprite(
							mStageBattleInfo, (byte) 1);
					mStageBattleSprite0 = new SoftReference<StageBattleSprite>(
							stageBattleSprite);
					stageBattleSprite.show();
				} else {
					StageBattleSprite stageBattleSprite = mStageBattleSprite0
							.get();// get the battlesprite
					if (stageBattleSprite != null) {
						stageBattleSprite.show();
					} else {
						StageBattleSprite stageBattleSprite1 = new StageBattleSprite(
								mStageBattleInfo, (byte) 1);
						mStageBattleSprite0 = new SoftReference<StageBattleSprite>(
								stageBattleSprite1);
						stageBattleSprite1.show();
					}
				}
			} else {
				// 当前场景无泡泡显示时
				if (!mRightBubble.hasParent() && !mMidBubble.hasParent()
						&& !mLeftBubble.hasParent()) {
					// No bubble attached means a fresh reveal. The event goes out first: other
					// buildings see different indices in onEvent and hide their bubbles, while
					// this one ignores its own indices. Then each difficulty flagged in
					// mDifficultyIsOpened is attached.
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.stage_battle_building_clicked,
							mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex());
					if (mDifficultyIsOpened[0] == 1) {
						attachChild(mLeftBubble);
						registerTouchArea(mLeftBubble);
					}
					if (mDifficultyIsOpened[1] == 1) {
						attachChild(mMidBubble);
						registerTouchArea(mMidBubble);
					}
					if (mDifficultyIsOpened[2] == 1) {
						attachChild(mRightBubble);
						registerTouchArea(mRightBubble);
					}
				} else {
					// Bubbles already showing: they pulse instead of being attached again.
					showScaleDownUpAnim();
				}
				// The grow-in is registered on all three bubbles whether or not they were attached
				// above.
				showScaleAnim(mLeftBubble);
				showScaleAnim(mMidBubble);
				showScaleAnim(mRightBubble);
			}
		}
	}

	/**
	 * Reveals bubbles without entering a battle: locked buildings only show a message and attached
	 * bubbles pulse. Unlike buildingClicked, the left bubble needs both easy and normal open, each
	 * bubble gets its grow-in as it is attached, and no click event is dispatched.
	 */
	public void buildingShowBubble() {
		if (mBlockSprite != null) { // 该建筑物未解锁
			GameContext.toast("战役未解锁，请先通关前一战役！");
		} else if (!mRightBubble.hasParent() && !mMidBubble.hasParent()
				&& !mLeftBubble.hasParent()) {
			if (mDifficultyIsOpened[0] == 1 && mDifficultyIsOpened[1] == 1) {
				attachChild(mLeftBubble);
				registerTouchArea(mLeftBubble);
				showScaleAnim(mLeftBubble);
			}
			if (mDifficultyIsOpened[1] == 1) {
				attachChild(mMidBubble);
				registerTouchArea(mMidBubble);
				showScaleAnim(mMidBubble);
			}
			if (mDifficultyIsOpened[2] == 1) {
				attachChild(mRightBubble);
				registerTouchArea(mRightBubble);
				showScaleAnim(mRightBubble);
			}
		} else {
			// 泡泡已显示时，泡泡一伸一缩
			showScaleDownUpAnim();
		}
	}

	/** 根据泡泡的左中右执行一伸一缩动画 */
	private void showScaleDownUpAnim() {
		// For i = 0, 1, 2 the loop takes left, middle, right. Each gets a 0.1 s shrink from 1.0 to
		// 0.8 whose finish listener registers a 0.1 s grow back to 1.0, one 0.2 s squeeze. The
		// pivot (width / 2, height) is the bottom centre, so the base stays put.
		SplashAnimButton btn = null;
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				btn = mLeftBubble;
			}
			if (i == 1) {
				btn = mMidBubble;
			}
			if (i == 2) {
				btn = mRightBubble;
			}
			IEntityModifier modifier = new SequenceEntityModifier(
					new ParallelEntityModifier(new ScaleAtModifier(0.1f, 1.0f,
							0.8f, btn.getWidth() / 2, btn.getHeight())));
			// Final so the anonymous listener can register it on the same target once the shrink
			// ends.
			final IEntityModifier modifier1 = new SequenceEntityModifier(
					new ParallelEntityModifier(new ScaleAtModifier(0.1f, 0.8f,
							1.0f, btn.getWidth() / 2, btn.getHeight())));
			modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

				@Override
				public void onModifierStarted(
						IModifier<IEntity> finishedModifier, IEntity target) {
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> finishedModifier, IEntity target) {
					target.registerEntityModifier(modifier1);
				}
			});
			btn.registerEntityModifier(modifier);
		}
	}

	/**
	 * Grow-in from scale 0 to 1 over 0.3 s about the bottom centre, so the bubble rises from its
	 * base; both listener callbacks are empty.
	 */
	private void showScaleAnim(SplashAnimButton btn) {
		IEntityModifier modifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new ScaleAtModifier(0.3f, 0.0f,
						1.0f, btn.getWidth() / 2, btn.getHeight())));
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(
					IModifier<IEntity> finishedModifier, IEntity target) {
			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> finishedModifier, IEntity target) {
			}
		});
		btn.registerEntityModifier(modifier);
	}

	private void initBubble() {
		// Each handler writes its difficulty to GameContext.mStageDifficulty and plays the sound
		// before the isClickBubble check, so a blocked tap still overwrites the stored difficulty.
		mLeftBubble = new SplashAnimButton(95, 95) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_HARDSHIP_BUBBLE);
				GameContext.mStageDifficulty = 1;
				if (isClickBubble) {
					isClickBubble = false;
					isCanClickGoHome = false;
					if (mStageBattleSprite0 == null) {
						StageBattleSprite stageBattleSprite = new StageBattleSprite(
								mStageBattleInfo, (byte) 1);
						mStageBattleSprite0 = new SoftReference<StageBattleSprite>(
								stageBattleSprite);
						stageBattleSprite.show();
					} else {
						StageBattleSprite stageBattleSprite = mStageBattleSprite0
								.get();// get the battlesprite
						if (stageBattleSprite != null) {
							stageBattleSprite.show();
						} else {
							StageBattleSprite stageBattleSprite1 = new StageBattleSprite(
									mStageBattleInfo, (byte) 1);
							mStageBattleSprite0 = new SoftReference<StageBattleSprite>(
									stageBattleSprite1);
							stageBattleSprite1.show();
						}
					}
				}
			}
		};
		// The left background uses the same texture name as the right one, flipped horizontally on
		// the region returned here.
		TextureRegion leftBg = mResource.getTextureRegion("tb016.png");
		leftBg.setFlippedHorizontal(true);
		mLeftBubble.setNormalBg(new Sprite(0, 0, 90, 90, leftBg));
		Sprite leftNormal = new Sprite(0, 0,
				mResource.getTextureRegion("normal.png"));
		// Icons are centred horizontally with width / 2 - icon width / 2 and placed 46 px down;
		// the star row above sits 37 px higher, at y 9.
		leftNormal.setPosition(mLeftBubble.getWidth() / 2
				- leftNormal.getWidth() / 2, 46);
		mLeftBubble.attachChild(leftNormal);
		//----------------泡泡里面添加五角星
		Sprite goldStarSprite = new Sprite(0, 0,
				mResource.getTextureRegion("zd_star.png"));
		// Left gets one star, middle two and right three, the same counts the ribbon uses for
		// difficulty 1, 2 and 3; every star is drawn at 0.75 scale.
		goldStarSprite.setScale(0.75f, 0.75f);
		goldStarSprite.setPosition(mLeftBubble.getWidth() / 2
				- goldStarSprite.getWidth() / 2, 46-37);
		mLeftBubble.attachChild(goldStarSprite);	
		//-------------------星级结束
		mLeftBubble.setPosition(6, 16);
		// Each bubble is added to EffectManager and stopped at once, so none flashes until
		// updateBubbleEffect picks one; every path through the rest of this method ends in that
		// call.
		EffectManager.getInstance().addEffect(mLeftBubble);
		mLeftBubble.stopEffect();

		mMidBubble = new SplashAnimButton(95, 95) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_HARDSHIP_BUBBLE);
				// The middle and right handlers differ from the left only in difficulty and cache:
				// 2 with mStageBattleSprite1, 3 with mStageBattleSprite2.
				GameContext.mStageDifficulty = 2;
				if (isClickBubble) {
					isClickBubble = false;
					isCanClickGoHome = false;
					if (mStageBattleSprite1 == null) {
						StageBattleSprite stageBattleSprite = new StageBattleSprite(
								mStageBattleInfo, (byte) 2);
						mStageBattleSprite1 = new SoftReference<StageBattleSprite>(
								stageBattleSprite);
						stageBattleSprite.show();
					} else {
						StageBattleSprite stageBattleSprite = mStageBattleSprite1
								.get();// get the battlesprite
						if (stageBattleSprite != null) {
							stageBattleSprite.show();
						} else {
							StageBattleSprite stageBattleSprite1 = new StageBattleSprite(
									mStageBattleInfo, (byte) 2);
							mStageBattleSprite1 = new SoftReference<StageBattleSprite>(
									stageBattleSprite1);
							stageBattleSprite1.show();
						}
					}
				}
			}
		};
		mMidBubble.setNormalBg(new Sprite(0, 0, 90, 90, mResource
				.getTextureRegion("tb028.png")));
		Sprite middleHero = new Sprite(0, 0,
				mResource.getTextureRegion("hero.png"));
		middleHero.setPosition(mMidBubble.getWidth() / 2
				- middleHero.getWidth() / 2, 43);
		mMidBubble.attachChild(middleHero);
		//----------------泡泡里面添加五角星
		Sprite goldStarSprite01 = new Sprite(0, 0,
				mResource.getTextureRegion("zd_star.png"));
		goldStarSprite01.setScale(0.75f, 0.75f);
		// The first middle star starts at centre - star width + 6 and the second at centre - 6, so
		// their boxes overlap by 12 px about the centre; with a 30 px star and centre 47.5 they
		// start at 23.5 and 41.5.
		goldStarSprite01.setPosition(mMidBubble.getWidth() / 2
				- goldStarSprite01.getWidth() + 6, 46-37);
		mMidBubble.attachChild(goldStarSprite01);
		Sprite goldStarSprite02 = new Sprite(0, 0,
				mResource.getTextureRegion("zd_star.png"));
		goldStarSprite02.setScale(0.75f, 0.75f);
		goldStarSprite02.setPosition(mMidBubble.getWidth() / 2
				- 6, 46-37);
		mMidBubble.attachChild(goldStarSprite02);
		//-------------------星级结束
		mMidBubble.setPosition(90, -10);
		EffectManager.getInstance().addEffect(mMidBubble);
		mMidBubble.stopEffect();
		// Only the middle and right bubbles get setMax(1.2f) and setStep(0.02f); the left one
		// keeps the button's own values.
		mMidBubble.setMax(1.2f);
		mMidBubble.setStep(0.02f);

		mRightBubble = new SplashAnimButton(95, 95) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_HARDSHIP_BUBBLE);
				GameContext.mStageDifficulty = 3;
				if (isClickBubble) {
					isClickBubble = false;
					isCanClickGoHome = false;
					if (mStageBattleSprite2 == null) {
						StageBattleSprite stageBattleSprite = new StageBattleSprite(
								mStageBattleInfo, (byte) 3);
						mStageBattleSprite2 = new SoftReference<StageBattleSprite>(
								stageBattleSprite);
						stageBattleSprite.show();
					} else {
						StageBattleSprite stageBattleSprite = mStageBattleSprite2
								.get();// get the battlesprite
						if (stageBattleSprite != null) {
							stageBattleSprite.show();
						} else {
							StageBattleSprite stageBattleSprite1 = new StageBattleSprite(
									mStageBattleInfo, (byte) 3);
							mStageBattleSprite2 = new SoftReference<StageBattleSprite>(
									stageBattleSprite1);
							stageBattleSprite1.show();
						}
					}
				}
			}
		};
		mRightBubble.setNormalBg(new Sprite(0, 0, 90, 90, mResource
				.getTextureRegion("tb016.png")));
		Sprite rightLegend = new Sprite(0, 0,
				mResource.getTextureRegion("legend.png"));
		rightLegend.setPosition(mRightBubble.getWidth() / 2
				- rightLegend.getWidth() / 2, 46);
		mRightBubble.attachChild(rightLegend);
		//----------------泡泡里面添加五角星
		Sprite goldStarSprite1 = new Sprite(0, 0,
				mResource.getTextureRegion("zd_star.png"));
		goldStarSprite1.setScale(0.75f, 0.75f);
		// Right stars start at centre - 1.5 * width + 18, centre - width / 2 and centre + width /
		// 2 - 18, with the middle one 5 px higher; for a 30 px star that is 20.5, 32.5 and 44.5,
		// 12 px apart.
		goldStarSprite1.setPosition(mRightBubble.getWidth() / 2
				- goldStarSprite1.getWidth() / 2 - goldStarSprite1.getWidth()+18, 46-36);
		mRightBubble.attachChild(goldStarSprite1);
		Sprite goldStarSprite2 = new Sprite(0, 0,
				mResource.getTextureRegion("zd_star.png"));
		goldStarSprite2.setScale(0.75f, 0.75f);
		goldStarSprite2.setPosition(mRightBubble.getWidth() / 2
				- goldStarSprite2.getWidth() / 2, 46-41);
		mRightBubble.attachChild(goldStarSprite2);
		Sprite goldStarSprite3 = new Sprite(0, 0,
				mResource.getTextureRegion("zd_star.png"));
		goldStarSprite3.setScale(0.75f, 0.75f);
		goldStarSprite3.setPosition(mRightBubble.getWidth() / 2
				+ goldStarSprite3.getWidth() / 2 - 18, 46-36);
		mRightBubble.attachChild(goldStarSprite3);
		//-------------------星级结束
		mRightBubble.setPosition(174, 19);
		EffectManager.getInstance().addEffect(mRightBubble);
		mRightBubble.stopEffect();
		mRightBubble.setMax(1.2f);
		mRightBubble.setStep(0.02f);

		/* 根据已有数据更新显示 */
		int mLevelRestrict = GameContext.getConfigTableFacade().stageChapterTable
				.getLevelRestrict(mStageBattleInfo.getChapterIndex());

		// From here saved progress sets the ribbon and mDifficultyIsOpened. A difficulty d counts
		// as starred when the next battle has d open, or, on the chapter's last battle, when
		// battle 0 of this chapter index has d + 1 open; hard on the last battle checks a fight
		// instead. Locked means easy is not open here or the level is below the chapter
		// restriction.
		if (!mStageInfoDatabase.getBattleIsOpened(
				mStageBattleInfo.getChapterIndex(),
				mStageBattleInfo.getBattleIndex(), (byte) 1)/* 该战役未开启 */
				|| GameContext.getUser().getAvatarFigure()
						.getAttrib(Player.Attrib.level) < mLevelRestrict /* 等级不足 */
		) {
			// Single star at (ribbon width / 2 - 10, ribbon height / 2 + 6), which is (72.5, 33.5)
			// on the 165 by 55 ribbon. Two stars use x offsets -20 and 0 at +5; three use -30, -10
			// and +10, the middle one 2 px lower.
			Sprite grayStarSprite = new Sprite(flagSprite.getWidth() / 2 - 10,
					flagSprite.getHeight() / 2 + 6,
					mResource.getTextureRegion("fb_graystar.png"));
			mIsGoldStar[0] = false;
			flagSprite.detachChildren();
			flagSprite.attachChild(grayStarSprite);
			// Locked outcome: gray star, lock centred at x 133 over the building top at y 78, and
			// nothing flagged open, so with no starred difficulty updateBubbleEffect flashes the
			// left bubble.
			mBlockSprite = new Sprite(0, 0,
					mResource.getTextureRegion("tb051.png"));
			mBlockSprite.setPosition(133 - mBlockSprite.getWidth() / 2, 78);
			this.attachChild(mBlockSprite);

			/* 锁，给出开启等级给玩家看 */
			int openLv = GameContext.getConfigTableFacade().stageChapterTable
					.getLevelRestrict(mStageBattleInfo.getChapterIndex());
			// openLv > 1 skips the text for chapters whose requirement is 1; the text puts LV and
			// the level on its first line and is centred on the lock at y 34.
			if (openLv > 1 && GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level) < openLv) {
				mLevelRestrictText = new Text(0, 0,
						ResourceFacade.font_white_18, "LV" + openLv + "\n开启");
				mLevelRestrictText.setPosition(mBlockSprite.getWidth() / 2
						- mLevelRestrictText.getWidth() / 2, 34);
				mBlockSprite.attachChild(mLevelRestrictText);
			}

			updateBubbleEffect();
		} else {
			// 处理简单
			if (mStageBattleInfo.getChapterIndex() == 0
					&& mStageBattleInfo.getBattleIndex() == 0) {
				Sprite grayStarSprite = new Sprite(flagSprite.getWidth() / 2
						- 10, flagSprite.getHeight() / 2 + 6,
						mResource.getTextureRegion("fb_graystar.png"));
				mIsGoldStar[0] = false;
				flagSprite.detachChildren();
				flagSprite.attachChild(grayStarSprite);
			}
			// The last battle has no next battle, so its easy star depends on battle 0 of this
			// chapter index having normal open.
			if (mStageConfigDatabase.getBattlesNum(mStageBattleInfo
					.getChapterIndex()) - 1 == mStageBattleInfo.getBattleIndex()) {
				if (!mStageInfoDatabase.getBattleIsOpened(
						mStageBattleInfo.getChapterIndex(),
						0,
						(byte) 2)) {
					// 显示一个灰色五角星
					Sprite grayStarSprite = new Sprite(flagSprite.getWidth() / 2 - 10,
							flagSprite.getHeight() / 2 + 6,
							mResource.getTextureRegion("fb_graystar.png"));
					mIsGoldStar[0] = false;
					flagSprite.detachChildren();
					flagSprite.attachChild(grayStarSprite);
					// Easy stays playable without its star: the flag is set before returning, and
					// the higher difficulties stay closed.
					mDifficultyIsOpened[0] = 1;
					// 更新泡泡上的闪烁效果
					updateBubbleEffect();

					return;
				} else { // 显示一颗黄色五角星
					goldStarSprite = new Sprite(flagSprite.getWidth() / 2 - 10,
							flagSprite.getHeight() / 2 + 6,
							mResource.getTextureRegion("fb_yellowstar.png"));
					mIsGoldStar[0] = true;
					flagSprite.detachChildren();
					flagSprite.attachChild(goldStarSprite);
				}
			} else {
				// Otherwise the easy star is earned once the next battle has easy open.
				if (!mStageInfoDatabase.getBattleIsOpened(
						mStageBattleInfo.getChapterIndex(),
						mStageBattleInfo.getBattleIndex() + 1, (byte) 1)) { // 下一战役简单难度未开启
					// 显示一个灰色五角星
					Sprite grayStarSprite = new Sprite(flagSprite.getWidth() / 2 - 10,
							flagSprite.getHeight() / 2 + 6,
							mResource.getTextureRegion("fb_graystar.png"));
					mIsGoldStar[0] = false;
					flagSprite.detachChildren();
					flagSprite.attachChild(grayStarSprite);
					mDifficultyIsOpened[0] = 1;
					// 更新泡泡上的闪烁效果
					updateBubbleEffect();

					return;
				} else { // 下一战役简单难度已开启,显示1颗黄色五角星
					goldStarSprite = new Sprite(flagSprite.getWidth() / 2 - 10,
							flagSprite.getHeight() / 2 + 6,
							mResource.getTextureRegion("fb_yellowstar.png"));
					mIsGoldStar[0] = true;
					flagSprite.detachChildren();
					flagSprite.attachChild(goldStarSprite);
				}
			}
			// Reaching here means the easy star is earned; the later difficulties are checked in
			// order, and the method stops at the first one not open for this battle.
			mDifficultyIsOpened[0] = 1;
			// 中间泡泡处理开始
			if (!mStageInfoDatabase.getBattleIsOpened(
					mStageBattleInfo.getChapterIndex(),
					mStageBattleInfo.getBattleIndex(), (byte) 2)) {
				// Normal not open: only easy is offered, and since mIsGoldStar[0] is true
				// updateBubbleEffect flashes the middle bubble.
				updateBubbleEffect();
				return;
			} else {
				// 处理普通
				if (mStageConfigDatabase.getBattlesNum(mStageBattleInfo
						.getChapterIndex()) - 1 == mStageBattleInfo
						.getBattleIndex()) {
					if (!mStageInfoDatabase.getBattleIsOpened(
							mStageBattleInfo.getChapterIndex(),
							0,
							(byte) 3)) {
						// 显示一颗黄色、一颗灰色五角星
						Sprite grayStarSprite200 = new Sprite(flagSprite.getWidth() / 2 - 20,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite grayStarSprite20 = new Sprite(flagSprite.getWidth() / 2,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_graystar.png"));
						// The ribbon now shows a yellow star for easy at -20 and a gray one for
						// normal at 0; normal is still flagged as playable.
						mIsGoldStar[1] = false;
						flagSprite.detachChildren();
						flagSprite.attachChild(grayStarSprite200);
						flagSprite.attachChild(grayStarSprite20);
						mDifficultyIsOpened[1] = 1;
						// 更新泡泡上的闪烁效果
						updateBubbleEffect();
						return;
					} else { // 显示两颗黄色五角星
						Sprite goldStarSprite200 = new Sprite(flagSprite.getWidth() / 2 - 20,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite goldStarSprite20 = new Sprite(flagSprite.getWidth() / 2,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_yellowstar.png"));
						mIsGoldStar[1] = true;
						flagSprite.detachChildren();
						flagSprite.attachChild(goldStarSprite200);
						flagSprite.attachChild(goldStarSprite20);
					}
				} else {
					if (!mStageInfoDatabase.getBattleIsOpened(
							mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex() + 1, (byte) 2)) { // 下一战役普通难度未开启
						// 显示一颗黄色、一颗灰色五角星
						Sprite grayStarSprite200 = new Sprite(flagSprite.getWidth() / 2 - 20,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite grayStarSprite20 = new Sprite(flagSprite.getWidth() / 2,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_graystar.png"));
						mIsGoldStar[1] = false;
						flagSprite.detachChildren();
						flagSprite.attachChild(grayStarSprite200);
						flagSprite.attachChild(grayStarSprite20);
						mDifficultyIsOpened[1] = 1;
						// 更新泡泡上的闪烁效果
						updateBubbleEffect();
						return;
					} else { // 下一战役普通难度已开启,显示两颗黄色五角星
						Sprite goldStarSprite200 = new Sprite(flagSprite.getWidth() / 2 - 20,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite goldStarSprite20 = new Sprite(flagSprite.getWidth() / 2,
								flagSprite.getHeight() / 2 + 5,
								mResource.getTextureRegion("fb_yellowstar.png"));
						mIsGoldStar[1] = true;
						flagSprite.detachChildren();
						flagSprite.attachChild(goldStarSprite200);
						flagSprite.attachChild(goldStarSprite20);
					}
				}
				// Normal star earned and normal flagged open; hard is checked next in the same
				// way.
				mDifficultyIsOpened[1] = 1;
			}
			// 右边泡泡处理开始
			if (!mStageInfoDatabase.getBattleIsOpened(
					mStageBattleInfo.getChapterIndex(),
					mStageBattleInfo.getBattleIndex(), (byte) 3)) {
				updateBubbleEffect();
				return;
			} else {
				// 处理困难
				if (mStageConfigDatabase.getBattlesNum(mStageBattleInfo
						.getChapterIndex()) - 1 == mStageBattleInfo
						.getBattleIndex()) {
					// On the last battle the hard star depends on getFightIsOpened for this battle
					// at difficulty 3, with the hard fight count passed as the fight index.
					if (mStageInfoDatabase.getFightIsOpened(
							mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex(), (byte) 3,
							mStageConfigDatabase.getFightsNum(
									mStageBattleInfo.getChapterIndex(),
									mStageBattleInfo.getBattleIndex(),
									3))) {
						Sprite goldStarSprite300 = new Sprite(flagSprite.getWidth() / 2 - 30,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite goldStarSprite301 = new Sprite(flagSprite.getWidth() / 2 - 10,
								flagSprite.getHeight() / 2 + 6,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite goldStarSprite30 = new Sprite(flagSprite.getWidth() / 2 + 10,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_yellowstar.png"));

						// Three yellow stars at -30, -10 and +10; hard is flagged open in both
						// outcomes of this check.
						mIsGoldStar[2] = true;
						flagSprite.detachChildren();
						flagSprite.attachChild(goldStarSprite300);
						flagSprite.attachChild(goldStarSprite301);
						flagSprite.attachChild(goldStarSprite30);
					} else { // 显示两颗黄色、一颗灰色五角星
						Sprite grayStarSprite300 = new Sprite(flagSprite.getWidth() / 2 - 30,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite grayStarSprite301 = new Sprite(flagSprite.getWidth() / 2 - 10,
								flagSprite.getHeight() / 2 + 6,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite grayStarSprite30 = new Sprite(flagSprite.getWidth() / 2 + 10,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_graystar.png"));
						mIsGoldStar[2] = false;
						flagSprite.detachChildren();
						flagSprite.attachChild(grayStarSprite300);
						flagSprite.attachChild(grayStarSprite301);
						flagSprite.attachChild(grayStarSprite30);
					}
					mDifficultyIsOpened[2] = 1;
				} else {
					if (mStageInfoDatabase.getBattleIsOpened(
							mStageBattleInfo.getChapterIndex(),
							mStageBattleInfo.getBattleIndex() + 1, (byte) 3)) { // 下一战役困难难度已开启,显示三颗黄色五角星
						Sprite goldStarSprite300 = new Sprite(flagSprite.getWidth() / 2 - 30,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite goldStarSprite301 = new Sprite(flagSprite.getWidth() / 2 - 10,
								flagSprite.getHeight() / 2 + 6,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite goldStarSprite30 = new Sprite(flagSprite.getWidth() / 2 + 10,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_yellowstar.png"));
						mIsGoldStar[2] = true;
						flagSprite.detachChildren();
						flagSprite.attachChild(goldStarSprite300);
						flagSprite.attachChild(goldStarSprite301);
						flagSprite.attachChild(goldStarSprite30);
					} else { // 下一战役困难难度未开启
						Sprite grayStarSprite300 = new Sprite(flagSprite.getWidth() / 2 - 30,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite grayStarSprite301 = new Sprite(flagSprite.getWidth() / 2 - 10,
								flagSprite.getHeight() / 2 + 6,
								mResource.getTextureRegion("fb_yellowstar.png"));
						Sprite grayStarSprite30 = new Sprite(flagSprite.getWidth() / 2 + 10,
								flagSprite.getHeight() / 2 + 4,
								mResource.getTextureRegion("fb_graystar.png"));
						mIsGoldStar[2] = false;
						flagSprite.detachChildren();
						flagSprite.attachChild(grayStarSprite300);
						flagSprite.attachChild(grayStarSprite301);
						flagSprite.attachChild(grayStarSprite30);
					}
					mDifficultyIsOpened[2] = 1;
				}
				// Here mIsGoldStar[1] is true, so the right bubble flashes whether or not the hard
				// star was earned.
				updateBubbleEffect();
			}
		}
	}

	private void updateBubbleEffect() {
		// Exactly one bubble flashes: right when the normal star is earned, otherwise middle when
		// the easy star is earned, otherwise left. Example: easy cleared but normal not gives
		// stars {true, false, false} and the middle bubble flashes.
		mLeftBubble.stopEffect();
		mRightBubble.stopEffect();
		mMidBubble.stopEffect();
		// 根据已获得的金星决定哪个泡泡闪烁
		if (mIsGoldStar[1]) {
			mRightBubble.startEffect();
		} else if (mIsGoldStar[0]) {
			mMidBubble.startEffect();
		} else if (!mIsGoldStar[0]) {
			mLeftBubble.startEffect();
		}
	}

	// 处理战役结束、建筑点击、战役开启、玩家升级事件
	@Override
	public void onEvent(GameEvent event, Object... params) {
		GameEvent starToNextLevel;
		if (event != GameEvent.STAGE_FIRST_FIGHT_CLICK_ICON_GUIDE) {
			starToNextLevel = GameEvent.FIGHTWITH_ZHANGLIANG_ICON_CLICK;
		}
		GameEvent taskFinish = GameEvent.FIGHTWITH_ZHANGLIANG_TASK_FINISH;
		// Carries three Integer params: chapter, battle and the difficulty just cleared. Every
		// building hides its bubbles first, so the later attachChild calls for the middle and
		// right bubbles start from a detached state.
		if (event == GameEvent.stage_battle_over) {
			int chapterIndex = ((Integer) params[0]).intValue();
			int battleIndex = ((Integer) params[1]).intValue();
			int difficulty = ((Integer) params[2]).intValue();
			AndLog.d(TAG, "chapter:" + chapterIndex + "  battle:" + battleIndex);
			makeBubblesGone();
			// =======该战役通关,更新旗帜上的五角星
			if (mStageBattleInfo.getChapterIndex() == ((Integer) params[0])
					.intValue()
					&& mStageBattleInfo.getBattleIndex() == ((Integer) params[1])
							.intValue()) {
				// Three yellow sprites are made up front; the switch positions only those the
				// difficulty needs and sets temp to difficulty - 1. With difficulty 2,
				// goldStarSprite is the one at offset 0, so the right-hand star gets the pop
				// below.
				Sprite goldStarSprite = new Sprite(0, 0,
						mResource.getTextureRegion("fb_yellowstar.png"));
				Sprite goldStarSprite2 = new Sprite(0, 0,
						mResource.getTextureRegion("fb_yellowstar.png"));
				Sprite goldStarSprite3 = new Sprite(0, 0,
						mResource.getTextureRegion("fb_yellowstar.png"));
				int temp = 0;
				switch (difficulty/* 通关的难度 */) {
				case 1:
					goldStarSprite.setPosition(flagSprite.getWidth() / 2 - 10,
							flagSprite.getHeight() / 2 + 6);
					temp = 0;
					break;
				case 2:
					goldStarSprite2.setPosition(flagSprite.getWidth() / 2 - 20,
							flagSprite.getHeight() / 2 + 5);
					goldStarSprite.setPosition(flagSprite.getWidth() / 2,
							flagSprite.getHeight() / 2 + 5);
					temp = 1;
					break;
				case 3:
					goldStarSprite.setPosition(flagSprite.getWidth() / 2 - 30,
							flagSprite.getHeight() / 2 + 4);
					goldStarSprite2.setPosition(flagSprite.getWidth() / 2 - 10,
							flagSprite.getHeight() / 2 + 6);
					goldStarSprite3.setPosition(flagSprite.getWidth() / 2 + 10,
							flagSprite.getHeight() / 2 + 4);
					temp = 2;
					break;
				}
				// The ribbon and the pop change only on the first clear at this difficulty; a
				// repeat clear leaves them as they are. The pop scales goldStarSprite from 4 to 1
				// over 1 s about its centre.
				if (!mIsGoldStar[temp])/* 该难度还不是金星 */
				{
					mIsGoldStar[temp] = true;
					switch (difficulty/* 通关的难度 */) {
					case 1:
						flagSprite.detachChildren();
						flagSprite.attachChild(goldStarSprite);
						break;
					case 2:
						flagSprite.detachChildren();
						flagSprite.attachChild(goldStarSprite);
						flagSprite.attachChild(goldStarSprite2);
						break;
					case 3:
						flagSprite.detachChildren();
						flagSprite.attachChild(goldStarSprite);
						flagSprite.attachChild(goldStarSprite2);
						flagSprite.attachChild(goldStarSprite3);
						break;
					}
					goldStarSprite.registerEntityModifier(new ScaleAtModifier(
							1.0f, 4, 1, goldStarSprite.getWidth() / 2,
							goldStarSprite.getHeight() / 2));
				}
				// Flashing is recomputed even after a repeat clear.
				updateBubbleEffect();
				// For chapter index 3 the cleared battle flags its own next difficulty: clearing
				// easy flags normal, clearing normal flags hard. The bubbles are not attached
				// here.
				if (mStageBattleInfo.getChapterIndex() == 3) {
					switch (difficulty/* 通关的难度 */) {
					case 1:
						mDifficultyIsOpened[1] = 1;
						break;
					case 2:
						mDifficultyIsOpened[2] = 1;
						break;
					}
				}
			} else if (mStageBattleInfo.getChapterIndex() == ((Integer) params[0])
					.intValue()) {
				// Another battle of the same chapter finished: if that battle's path is the string
				// "-" and this is battle 0, this building flags the next difficulty as in the
				// chapter 3 case.
				String pathName = mStageConfigDatabase.getBattlePath(
						((Integer) params[0]).intValue(),
						((Integer) params[1]).intValue());
				AndLog.d(TAG, pathName);
				if (pathName.equals("-")
						&& mStageBattleInfo.getBattleIndex() == 0) {
					switch (difficulty/* 通关的难度 */) {
					case 1:
						mDifficultyIsOpened[1] = 1;
						break;
					case 2:
						mDifficultyIsOpened[2] = 1;
						break;
					}
				}
			}
			// =======下一战役是否开启相应难度
			if (mStageBattleInfo.getChapterIndex() == ((Integer) params[0])
					.intValue()
					&& mStageBattleInfo.getBattleIndex() == (((Integer) params[1])
							.intValue() + 1)
					&& difficulty == 1) {
				// 下一战役简单难度是否开启
				if (mBlockSprite != null) {
					// This building is the battle right after the cleared one and easy was
					// cleared: the lock, if present, plays its fade-out, whose finish listener
					// flags easy and clears mBlockSprite.
					mBlockSprite
							.registerEntityModifier(getBlockSpriteFadeOutModifier());
				}
			} else {
				// 该战役2，3难度下一战役是否开启
				if (mStageBattleInfo.getChapterIndex() == ((Integer) params[0])
						.intValue()
						&& mStageBattleInfo.getBattleIndex() == (((Integer) params[1])
								.intValue() + 1)
						&& (difficulty/* 通关的难度 */) == 2) {

					// Normal cleared on the previous battle: the middle bubble is flagged and
					// attached at once, without its grow-in.
					mDifficultyIsOpened[1] = 1;
					attachChild(mMidBubble);
					registerTouchArea(mMidBubble);

				}else if (mStageBattleInfo.getChapterIndex() == ((Integer) params[0])
						 .intValue()&& 
						 mStageBattleInfo.getBattleIndex() == (((Integer) params[1])
								 .intValue() + 1)&&difficulty/* 通关的难度*/==3) 
				{
					// Hard cleared on the previous battle: the right bubble is handled the same
					// way.
					mDifficultyIsOpened[2] = 1;
					attachChild(mRightBubble);
					registerTouchArea(mRightBubble);
				}

			}
			// ========下一章节简单难度是否开启
			if (mStageBattleInfo.getChapterIndex() == ((Integer) params[0])
					.intValue() + 1
					&& mStageBattleInfo.getBattleIndex() == 0
					&& mStageConfigDatabase.getBattlePath(
							((Integer) params[0]).intValue(),
							((Integer) params[1]).intValue()).equals("-")
					&& difficulty == 1) {
				// Battle 0 of the chapter after the cleared one, whose path is "-", with easy
				// cleared: the lock fades only if the player already meets this chapter's level;
				// otherwise the player_upgrade branch may remove it later.
				int mCurrentChiefLevel = GameContext.getUser()
						.getAvatarFigure().getAttrib(Player.Attrib.level);
				int mLevelRestrict = GameContext.getConfigTableFacade().stageChapterTable
						.getLevelRestrict(mStageBattleInfo.getChapterIndex());
				if (mBlockSprite != null
						&& mCurrentChiefLevel >= mLevelRestrict) {
					mBlockSprite
							.registerEntityModifier(getBlockSpriteFadeOutModifier());
				}
			}
		} else if (event == GameEvent.stage_battle_building_clicked) {
			// The first param must be an Integer and the second a Byte, or the casts throw. Every
			// building other than the clicked one hides its bubbles.
			int chapterIndex = ((Integer) params[0]).intValue();
			byte battleIndex = ((Byte) params[1]).byteValue();
			if (battleIndex != mStageBattleInfo.getBattleIndex()
					|| chapterIndex != mStageBattleInfo.getChapterIndex()) {
				makeBubblesGone();
			}
		} else if (event == GameEvent.battle_is_opened) {
			// Params are chapter as Integer, battle and difficulty as Byte. For this battle at
			// difficulty 2 or 3 the ribbon is redrawn with yellow stars for the lower difficulties
			// and a gray star for the new one, which pops from scale 4 to 1 over 1 s.
			int chapterIndex = ((Integer) params[0]).intValue();
			byte battleIndex = ((Byte) params[1]).byteValue();
			byte difficulty = ((Byte) params[2]).byteValue();
			if (chapterIndex == mStageBattleInfo.getChapterIndex()
					&& battleIndex == mStageBattleInfo.getBattleIndex()
					&& difficulty != 1) {
				Sprite grayStarSprite = new Sprite(0, 0,
						mResource.getTextureRegion("fb_graystar.png"));
				Sprite goldStarSprite2 = new Sprite(0, 0,
						mResource.getTextureRegion("fb_yellowstar.png"));
				Sprite goldStarSprite3 = new Sprite(0, 0,
						mResource.getTextureRegion("fb_yellowstar.png"));
				int tempIndex = 1;
				switch (difficulty/* 开启的难度 */) {
				case 2:
					goldStarSprite2.setPosition(flagSprite.getWidth() / 2 - 20,
							flagSprite.getHeight() / 2 + 5);
					grayStarSprite.setPosition(flagSprite.getWidth() / 2,
							flagSprite.getHeight() / 2 + 5);
					tempIndex = 1;
					break;
				case 3:
					goldStarSprite3.setPosition(flagSprite.getWidth() / 2 - 30,
							flagSprite.getHeight() / 2 + 4);
					goldStarSprite2.setPosition(flagSprite.getWidth() / 2 - 10,
							flagSprite.getHeight() / 2 + 6);
				
					grayStarSprite.setPosition(flagSprite.getWidth() / 2 + 10,
							flagSprite.getHeight() / 2 + 4);

					tempIndex = 2;
					break;
				}

				// The newly opened difficulty is marked as not starred; mDifficultyIsOpened is not
				// changed here.
				mIsGoldStar[tempIndex] = false;
				switch (difficulty) {
				case 2:
					flagSprite.detachChildren();
					flagSprite.attachChild(goldStarSprite2);
					flagSprite.attachChild(grayStarSprite);
					break;
				case 3:
					flagSprite.detachChildren();
					flagSprite.attachChild(goldStarSprite2);
					flagSprite.attachChild(goldStarSprite3);
					flagSprite.attachChild(grayStarSprite);
					break;
				}
				grayStarSprite.registerEntityModifier(new ScaleAtModifier(1.0f,
						4, 1, grayStarSprite.getWidth() / 2,
						grayStarSprite.getHeight() / 2));
			}
		} else if (event == GameEvent.player_upgrade) {
			// Level-up check for battle 0 of a locked chapter. getLastestOpenChapter() - 1 is the
			// chapter looked back at, and the result of the last easy fight of its last battle
			// decides whether it counts as finished.
			int mCurrentChiefLevel = GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level);
			int mLevelRestrict = GameContext.getConfigTableFacade().stageChapterTable
					.getLevelRestrict(mStageBattleInfo.getChapterIndex());
			int mLatestChapterIndex = mStageInfoDatabase
					.getLastestOpenChapter() - 1;
			int battleIndex = mStageConfigDatabase
					.getBattlesNum(mLatestChapterIndex) - 1;
			int fightIndex = mStageConfigDatabase.getFightsNum(
					mLatestChapterIndex, battleIndex, 1) - 1;
			AndLog.d(TAG,
					"LatestChapterIndex"
							+ mStageInfoDatabase.getLastestOpenChapter());
			AndLog.d(TAG, "  " + (mCurrentChiefLevel >= mLevelRestrict));
			AndLog.d(TAG, "  " + (mBlockSprite != null));
			AndLog.d(TAG, "  " + (mStageBattleInfo.getBattleIndex() == 0));
			AndLog.d(TAG,
					"  "
							+ (mStageBattleInfo.getChapterIndex() == mLatestChapterIndex + 1));
			AndLog.d(TAG,
					"  "
							+ mStageInfoDatabase.getFightResult(
									mLatestChapterIndex, battleIndex,
									(byte) 1, fightIndex));
			// All must hold: level meets this chapter's restriction, still locked, battle 0, this
			// chapter right after that one, and that fight result true. Example: latest open
			// chapter 3 gives index 2, so the chapter 3, battle 0 building saves easy as opened
			// and starts its fade.
			if (mCurrentChiefLevel >= mLevelRestrict && mBlockSprite != null
					&& mStageBattleInfo.getBattleIndex() == 0
					&& mStageBattleInfo.getChapterIndex() == mLatestChapterIndex + 1
					&& mStageInfoDatabase.getFightResult(mLatestChapterIndex,
							battleIndex, (byte) 1, fightIndex)) {
				mStageInfoDatabase.setBattleIsOpened(
						mStageBattleInfo.getChapterIndex(), 0, (byte) 1,
						(byte) 1);
				mBlockSprite
						.registerEntityModifier(getBlockSpriteFadeOutModifier());
			}
			// The level text goes as soon as the level suffices, even if the lock stays;
			// detachSelf is queued with runOnUpdateThread so the scene graph changes on the
			// engine's update thread.
			if (mCurrentChiefLevel >= mLevelRestrict
					&& mLevelRestrictText != null) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						mLevelRestrictText.detachSelf();
					}
				});
			}
		}
	}

	/**
	 * Detaches each bubble and drops its touch area, so hidden bubbles stop taking taps; callers
	 * use it to start from a state with no bubble attached before showing any.
	 */
	public void makeBubblesGone() {
		mRightBubble.detachSelf();
		unRegisterTouchArea(mRightBubble);
		mLeftBubble.detachSelf();
		unRegisterTouchArea(mLeftBubble);
		mMidBubble.detachSelf();
		unRegisterTouchArea(mMidBubble);
	}

	private IEntityModifier getBlockSpriteFadeOutModifier() {
		// A 2.2 s MoveBy of (0, 0) acts as a wait, then for 1 s the lock fades from alpha 1 to 0
		// while growing to scale 3 about its centre, 3.2 s in all. The centre comes from
		// mBlockSprite when this is built, so callers build it only while mBlockSprite is
		// non-null.
		IEntityModifier modifier = new SequenceEntityModifier(
				new MoveByModifier(2.2f, 0, 0), new ParallelEntityModifier(
						new AlphaModifier(1.0f, 1.0f, 0.0f),
						new ScaleAtModifier(1.0f, 1.0f, 3,
								mBlockSprite.getWidth() / 2,
								mBlockSprite.getHeight() / 2)));
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(
					IModifier<IEntity> finishedModifier, IEntity target) {
				// The unlock sound plays and isAnimationOver turns false when the wait begins, not
				// when the fade begins.
				MyMusicManager.getInstance().play(MyMusicManager.UNLOCKING);
				isAnimationOver = false;

			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> finishedModifier, IEntity target) {
				// On finish the lock leaves the scene, easy is flagged, the left bubble is
				// detached, and mBlockSprite becomes null, so buildingClicked and the event
				// handlers treat the building as unlocked from then on.
				target.detachSelf();
				mDifficultyIsOpened[0] = 1;
				mLeftBubble.detachSelf();
				mBlockSprite = null;
				isAnimationOver = true;
			}
		});
		return modifier;
	}
}
