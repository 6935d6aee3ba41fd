package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.analysis.NpcAnalysis;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.persistance.CakeDropTable;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.StageBattleInfo;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * Result panel shown after a fight. One instance is reused across fights: init() resets it with
 * clear() and then fills it in for the kind of fight recorded in the map player.
 */
public class FightingPrize extends AndviewContainer {

	private FightScene mFightingScene;
	private BattleReport mBattleReport;
	private int mEggExpNum = 0;
	private boolean mEggStates[] = new boolean[5];
	private boolean allEggsOpened;
	private AndviewContainer[] mPrizeEggs;
	private Sprite[] eggSprites;
	private FlopBattleHeroCard[] mEnemyHeroCards;
	private int[] expPrize;
	private LevelNumber mClock;
	
	private ColorfulNumber mPlace;
	private int mExtraExp;

	private Sprite mRankSprite1;
	private Sprite mRankSprite2;
	private Text mXText[];
	private AndviewContainer mMiddleBackground;

	/**
	 * Detaches every result element so the next init() starts from an empty panel. Null-guarded
	 * fields may never have been created for some fight kinds. The unguarded ones (title, buttons,
	 * clock, number entities, egg arrays) must exist before the first call.
	 */
	private void clear() {

		mExtraExp = 0;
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

		if (mGetCakeBtn != null) {
			// Detaching alone leaves the button touchable, so its touch area is removed too.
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

		// This text is only detached when it is attached, so a second clear() is harmless.
		if (mRobMiddleText != null && mRobMiddleText.hasParent()) {
			mRobMiddleText.detachSelf();
		}

		// Cards become clickable again for every new result screen.
		isCanClickCard = true;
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
			// Modifiers are cleared before the scale reset, so a running open animation cannot
			// change the scale afterwards.
			mPrizeEggs[i].clearEntityModifiers();
			mPrizeEggs[i].setScale(1.0f);
			// The egg's children are replaced by its original closed sprite, so opened-prize
			// content from the last fight is dropped.
			mPrizeEggs[i].detachChildren();
			mPrizeEggs[i].attachChild(eggSprites[i]);
			// mEggStates has 5 slots, so mPrizeEggs must not hold more than 5 eggs.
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
		// mXText is indexed with the same i, so it must be at least as long as mTimesEntity.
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
		
		mBtnOk.setVisible(true);

	}

	/**
	 * Order matters. The fields are set before clear(), and clear() runs before anything is
	 * attached, so no entity is attached twice. initFightingPrize() runs last and reads the state
	 * set here.
	 */
	public void init(FightScene fightingScene, BattleReport battleReport) {

		mEggExpNum = 0;
		mFightingScene = fightingScene;
		mBattleReport = battleReport;
		clear();

		// Quick fights with mIsFightDrastically from a stage get experience scaled by the number
		// of fights. For example, expPrizeNum 100, mFightTimes 3 and factor 2 give 100 * 0.5 * 3 *
		// 2 = 300 for each of expPrize[0] and expPrize[1].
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

			// The float result is truncated toward zero by the int cast.
			expPrize[0] = (int) (expPrizeNum * 0.5f * mBattleReport.mFightTimes * prizeFactors[0]);
			expPrize[1] = (int) (expPrizeNum * 0.5f * mBattleReport.mFightTimes * prizeFactors[0]);
			
			// VIP grade below 15 gives no bonus, 15 to 18 gives 0.25 and 19 or more gives 0.5.
			// With the numbers above and grade 16, expPrize[2] = 100 * 0.25 * 3 * 2 = 150.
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
		
		
		if (mFightingScene.getMapPlayer().getIsFromFoodie()) {
			// Result 2 always reports 0. Any other result reports 1 only when the foodie view says
			// a cake is held on a win.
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
		// The first battle never generates egg prizes.
		if (!fightingScene.isFirstBattle()) {
			int enemyLevel = mFightingScene.getMapPlayer().getUser()
					.getAvatarFigure().getAttrib(Player.Attrib.level);
			if (mFightingScene.getMapPlayer().getIsFromStage()) {
				AndLog.d("Task System", "is from stage(map.fight)");
				StageBattleInfo stageBattleInfo = mFightingScene.getMapPlayer()
						.getBattleInfo();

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
				String prizeBox = GameContext.getStageConfigDatabase()
						.getLuanShiBossPrizeBox(
								(int) mFightingScene.getMapPlayer().getUser().getID(),
								mFightingScene.getMapPlayer().getUser()
										.getAvatarFigure()
										.getAttrib(Player.Attrib.level));
				mFightingScene.getFightingPrize().generateEggPrize(prizeBox);
			} else if(!mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				// The package name follows enemyLevel / 20 + 1 with integer division. Level 45
				// gives "luanshi03", and levels 0 to 19 give "luanshi01". Climb tower fights
				// generate no eggs here.
				mFightingScene.getFightingPrize().generateEggPrize(
						"luanshi0" + (enemyLevel / 20 + 1));
			}
		}

		// Experience numbers are shown only for fights outside armory, foodie and climb tower
		// where getFromEscortOrRob() is 0. The VIP number is attached only for stage or friend
		// fights. Other fights relabel the bonus text instead.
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
				// Only on Result 2, stars are converted to gold at mCurrencyExchange each and
				// credited right away. For example, 12 stars at 50 each give 600 gold. The update
				// event lets other views refresh their totals.
				int mGoldNum = mFightingScene.getMapPlayer().getCurrentStar()
						* mCurrencyExchange;
				GameResourceProxy.getInstance().offset(GameResourceType.gold,
						mGoldNum);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update, mGoldNum, 0, 0, 0);

			}
			int[] cakeNum = new int[4];
			CakeDropTable cakeDropTable = GameContext.getConfigTableFacade().cakeDropTable;
			// The drop table is looked up for the next level (current + 1). result[0] is the cake
			// grade and result[1] its count, which must parse as an int.
			String[] result = cakeDropTable.getCakePrize(mFightingScene.getMapPlayer().getCurrentLevel() + 1);
			int mCakeVipAddition = LRSGUtil.getCakeVipAddition(GameContext.mCurrentVipGrade);
			AndLog.d("FightingPrize", "CurrentLevel:"+(mFightingScene.getMapPlayer().getCurrentLevel() + 1)+"CakeType:"+result[0]+"    CakeNum:"+Integer.parseInt(result[1]) * mCakeVipAddition);
			// Grades S, A, B and C fill slots 0 to 3. Any other grade leaves all four counts at 0.
			// For example, "A" with count 3 and VIP addition 2 gives cakeNum[1] = 6.
			if (result[0].equals("S")) {			
				cakeNum[0] = Integer.parseInt(result[1]) * mCakeVipAddition;
			} else if (result[0].equals("A")) {	
				cakeNum[1] = Integer.parseInt(result[1]) * mCakeVipAddition;
			} else if (result[0].equals("B")) {			
				cakeNum[2] = Integer.parseInt(result[1]) * mCakeVipAddition;
			} else if (result[0].equals("C")) {			
				cakeNum[3] = Integer.parseInt(result[1]) * mCakeVipAddition;
			}
			requestClimbTowerPrize(mBattleReport.Result,cakeNum[0],cakeNum[1],cakeNum[2],cakeNum[3]);
		}
		
		if (mFightingScene.getMapPlayer().getIsFromArmory()) {
			requestArmoryPrize(mBattleReport.Result);
		}

		initFightingPrize();
	}

	/**
	 * Builds the visible panel for the current fight. It must run after init() has cleared the
	 * panel and computed the prizes.
	 */
	private void initFightingPrize() {
		
		isFirstOpen = false;
		// Up to 5 enemy cards from the previous fight are removed. Empty slots are skipped.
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
				// Every fifth level (current + 1 divisible by 5) earns a cake. Otherwise the title
				// shows how many levels remain. For example, current level 6 gives 7 % 5 = 2, so 3
				// more.
				if ((mFightingScene.getMapPlayer().getCurrentLevel() + 1) % 5
						 == 0) {
					mTitleText.setText(International
							.getString(R.string.prize_title_climb_tower_win_get_cake));
				} else {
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
		
		// Only Result 0 against an NPC advances quest type "16" for that NPC id.
		if (mBattleReport.Result == 0) {
			AndLog.d("Task System", "更新任务系统: 16-战斗评价（完胜）某怪物?");
			User user = mFightingScene.getMapPlayer().getUser();
			if (user.isNPC()) {
				String sid = user.getNpcFigure().getmNpcID();
				QuestManager.getInstance().checkQuests(new String[] { "16",
						sid });
			}
		}
		
		User user = mFightingScene.getMapPlayer().getUser();
		if (user.isNPC()) {
			String sid = user.getNpcFigure().getmNpcID();
			NpcAnalysis npc = new NpcAnalysis();
			npc.mNpcID = sid;
			// The byte cast keeps only the low 8 bits, so levels above 127 are stored as negative
			// values.
			npc.mUserLevel = (byte) GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
			npc.mSuccess = mBattleReport.Result;
			npc.mDifficulty = GameContext.mStageDifficulty;
			
			GameContext.getAnalysisDatabase().addNpcAnalysis(npc);
		}
	}

	
	
	private boolean isFirstOpen = false;
	private Sprite[] mSoftSisterCornSprites;
	private Text enemyWeaked;
	private Text softBonusTipText;
	private Text softBounsTipText2;
	private ChangeableText enemyHurText;
	private ChangeableText enhanceForce;
	private boolean isCanClickCard;
	private ChangeableText mExpOrArmyPrize;
	private ChangeableText mExpVipPrize;

	private Sprite mDiamondSprite1;
	private Sprite mDiamondSprite2;
	
	private Sprite btnBackgroundEnable;
	private Sprite btnBackgroundDisable;
	
	private Text mText1;
	private Text mText2;
	private ChangeableText mRobMiddleText;

	private ChangeableText mEscortGoldText;
	private NumberEntity mEscortGoldNumberEntity;
	private ChangeableText mArmyLossText;
	private NumberEntity mRobArmyLossNumberEntity;
	
	private Text goldPrize;
	private ChangeableText expBonusText;

	private NumberEntity mExpPrizeNumberEntity;
	private NumberEntity mExpBonusNumberEntity;
	private NumberEntity mExpVipNumberEntity;
	private Text mExpAwardText;
	private Text mFightWinText;
	private Text mVipAwardText;
	private NumberEntity mExpAwardEntity;
	private NumberEntity mFightWinEntity;
	private NumberEntity mVipAwardEntity;
	private Sprite mGoldSprite1;

	private Sprite mGoldSprite2;
	private Text mWinAllAddition;
	private ChangeableText mWinAllAdditionText;;
	private Text mFinalStar;
	private ChangeableText mFinalStarText;
	private Text mCurrentStar;
	private ChangeableText mCurrentStarText;;
	private Text mPrizeBalance;
	private ChangeableText mBottomText;
	private Sprite diamond1;

	private Sprite diamond2;

	private Sprite diamond3;
	
	private Text mGetStarBase;
	private Text mGetStarBaseNum;

	private NumberEntity[] mGoldOrArmyNumberEntitys;
	
	private ChangeableText mTitleText;
	private ChangeableText mArmoryPrizeText1;
	private ChangeableText mArmoryPrizeText2;
	private ChangeableText mGotoLevelUpForceInFoodie;
	
	private Text mClimbTowerBalance;
	private Text mAccumulateLevel;
	private ChangeableText mAccumulateLevelText;
	private Text mAccumulateStar;
	private ChangeableText mAccumulateStarText;
	private Text mCurrentRank;
	private ChangeableText mCurrentRankText;
	private Text mFinalGetGold;
	private ChangeableText mFinalGetGoldText;
	private Text mExchange1;
	private Text mExchange2;
	private ChangeableText mVipText;
	private ChangeableText mCakeNumText;
	private ChangeableTextureSprite mCakeSprite;
	private int mCurrencyExchange;
	private NumberEntity[] mTimesEntity;
	
	private AnimButton mBtnOk;
	private AnimButton mAttackContinueBtn;
	private AnimButton equipSynthetizeBtn;
	private AnimButton mChangeAssistantButton;
	private AnimButton mTeachSkillButton;
	private AnimButton mClimbTowerButton;
	
	private AnimButton mGetCakeBtn;

}
