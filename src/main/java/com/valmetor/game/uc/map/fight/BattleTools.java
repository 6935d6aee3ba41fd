/*
 * Builds the input for one battle and hands it to the shared FightScene. A constructor gathers up
 * to five non-null avatar figures for the enemy, taken from the map player's user, and for the
 * current player. initAttribs then copies each figure's attack, defence, life and army into a
 * table per side and sums the starting army totals. createBattle packs those tables into a
 * BattleReport, so initAttribs must run first. For a quick fight createBattle sets the result and
 * prizes itself and changes the enemy figures in place; otherwise the scene plays the fight out.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.persistance.MonsterPrizeDataTable;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;

public class BattleTools {

	public final static String TAG = "BattleTools";

	/**
	 * Scene handed to FightScene.init along with the report, in both quick and full fights.
	 */
	private Scene mBackScene;
	/** 英雄属性 */
	private ArrayList<AvatarFigure> mSelfAvatarFigures = new ArrayList<AvatarFigure>(5);
	/** 怪物属性 */
	private ArrayList<AvatarFigure> mEnemyAvatarFigures = new ArrayList<AvatarFigure>(5);

	/** 友方属性 */
	private int[][] mSelfAttribs;
	/** 敌方属性 */
	private int[][] mEnemyAttribs;
	/** 每次战斗开始英雄编号 */
	private ArrayList<Byte> mSelfHeroIndexArray = new ArrayList<Byte>();
	/** 每次战斗开始英雄编号 */
	private ArrayList<Byte> mEnemyHeroIndexArray = new ArrayList<Byte>();
	/** 每次战斗结果 */
	private ArrayList<Byte> mRoundResultsArray = new ArrayList<Byte>();
	// 每次战斗之后双方的兵力
	private ArrayList<Integer> mSelfArmyAfterRoundArray = new ArrayList<Integer>();
	/**
	 * As in the self list above, index 0 holds the starting total that initAttribs appends.
	 */
	private ArrayList<Integer> mEnemyArmyAfterRoundArray = new ArrayList<Integer>();
	/** 一次战斗中，多个英雄输赢记录 */
	private byte[] mSelfWinRecourd;

	/**
	 * Both stay at their default 0 here and are passed straight into the BattleReport.
	 */
	private byte mRoundNums, mFinalResult;
	/**
	 * Starts at -1 and is forwarded as the report's skill id.
	 */
	private long mSkillId = -1;
	private int mSelfMaxArmy, mEnemyMaxArmy;
	/**
	 * Three zero-filled prize slots passed to the BattleReport constructor.
	 */
	private int[] mPrizeNumbers = new int[3];
	/** 技能或道具 */
	private ArrayList<SkillOrProp> mProps;
	private int mTempLevel;
	private User mEnemyUser;
	/**
	 * Static, so every BattleTools instance reads the map player stored by the most recently run
	 * constructor.
	 */
	private static MapPlayer mMapPlayer;
	private User mSelfUser;
	// --------------关于扫荡------------//
	private boolean mIsQuickFight = false;
	/**
	 * Chooses between win and loss handling in createBattle; ignored unless mIsQuickFight is set.
	 */
	private boolean mQuickFightWin = false;
	/**
	 * Army spent on the quick fight, reported unchanged as PrizeNumbers[1].
	 */
	private int mQuickFightArmyConsume = 0;

	/**
	 * Source kinds compared against mFromEscort; the default 0 means neither escort nor robbing,
	 * and only the second constructor sets another value.
	 */
	public final static int FROM_ESCORT = 1;
	public final static int FROM_ROB = 2;
	public final static int FROM_ROB_YUJI = 3;
	
	/** 玩家来自护送或掠劫 **/
	private int mFromEscort = 0;
	/** 被抢护送所在帐篷id */
	private int mTentID;
	/** 被劫或被抢护送者id */
	private int mUserID;

	/**
	 * Set to false in every constructor; while false, full fights make the fight scene current
	 * before initialising it.
	 */
	private boolean isFirstBattle = false;
	
	/**
	 * Together with mFightTimes, copied into the report only on quick fights.
	 */
	private boolean mIsFightDrastically = false;
	private int mFightTimes = 0;

	/**
	 * Ordinary fight with no escort or rob context and no drastic-fight data; each setup phase is
	 * bracketed by memory logging.
	 */
	public BattleTools(MapPlayer mapPlayer, Scene backScene, ArrayList<SkillOrProp> props, boolean isQuickFight, boolean quickFightWin,
			int quickFightArmyConsum) {
		isFirstBattle = false;
		mMapPlayer = mapPlayer;
		mProps = props;
		mEnemyUser = mMapPlayer.getUser();
		mBackScene = backScene;

		mIsQuickFight = isQuickFight;
		mQuickFightWin = quickFightWin;
		mQuickFightArmyConsume = quickFightArmyConsum;

		// Slots 0 to 4 are scanned and empty ones skipped, so list positions need not match slot
		// numbers: figures in slots 0 and 3 become entries 0 and 1.
		for (int i = 0; i < 5; i++) {
			AvatarFigure avatarFigure = mEnemyUser.getAvatarFigure(i);
			if (avatarFigure != null) {
				mEnemyAvatarFigures.add(avatarFigure);
			}
		}

		long start = GameContext.logMemoryInfo("1");
		mSelfUser = GameContext.getUser();
		for (int i = 0; i < 5; i++) {
			AvatarFigure avatarFigure = mSelfUser.getAvatarFigure(i);
			if (avatarFigure != null) {
				mSelfAvatarFigures.add(avatarFigure);
			}
		}
		// One win record per present self figure, passed to the report.
		mSelfWinRecourd = new byte[mSelfAvatarFigures.size()];
		AndLog.d("MemoryInfo", String.valueOf(GameContext.logMemoryInfo("1-end") - start));

		start = GameContext.logMemoryInfo("2");
		initAttribs();
		AndLog.d("MemoryInfo", String.valueOf(GameContext.logMemoryInfo("2-end") - start));

		start = GameContext.logMemoryInfo("3");
		createBattle(mapPlayer);
		AndLog.d("MemoryInfo", String.valueOf(GameContext.logMemoryInfo("3-end") - start));

		// Enemy skill-teach level info is cleared unless the fight comes from armory, foodie,
		// friend or armory-rank robbing.
		if (!mMapPlayer.getIsFromArmory() && !mMapPlayer.getIsFromFoodie() && !mMapPlayer.getIsFromFriend()
				&& !mMapPlayer.getIsRobingArmoryRank()) {
			GameContext.clearEnemySkillTeachLevelInfo();
		}
	}

	/**
	 * Escort or rob variant: also stores the source kind, tent id and user id that createBattle
	 * passes to the fight scene. Unlike the other two it neither clears the enemy skill-teach info
	 * nor logs memory.
	 */
	public BattleTools(MapPlayer mapPlayer, Scene backScene, ArrayList<SkillOrProp> props, boolean isQuickFight, boolean quickFightWin,
			int quickFightArmyConsum, int mEscort, int tentID, int userID) {
		isFirstBattle = false;
		mMapPlayer = mapPlayer;
		mProps = props;
		mEnemyUser = mMapPlayer.getUser();
		mBackScene = backScene;

		mIsQuickFight = isQuickFight;
		mQuickFightWin = quickFightWin;
		mQuickFightArmyConsume = quickFightArmyConsum;
		mFromEscort = mEscort;
		mTentID = tentID;
		mUserID = userID;

		for (int i = 0; i < 5; i++) {
			AvatarFigure avatarFigure = mEnemyUser.getAvatarFigure(i);
			if (avatarFigure != null) {
				mEnemyAvatarFigures.add(avatarFigure);
			}
		}

		mSelfUser = GameContext.getUser();
		for (int i = 0; i < 5; i++) {
			AvatarFigure avatarFigure = mSelfUser.getAvatarFigure(i);
			if (avatarFigure != null) {
				mSelfAvatarFigures.add(avatarFigure);
			}
		}
		mSelfWinRecourd = new byte[mSelfAvatarFigures.size()];

		initAttribs();

		createBattle(mapPlayer);
	}

	/**
	 * Drastic-fight variant: the same as the first constructor, but it also stores the drastic
	 * flag and the fight count for quick-fight reports.
	 */
	public BattleTools(MapPlayer mapPlayer, Scene backScene, ArrayList<SkillOrProp> props, boolean isQuickFight, boolean quickFightWin,
			int quickFightArmyConsum, boolean isFightDrastically, int fightTimes) {
		isFirstBattle = false;
		mMapPlayer = mapPlayer;
		mProps = props;
		mEnemyUser = mMapPlayer.getUser();
		mBackScene = backScene;

		mIsQuickFight = isQuickFight;
		mQuickFightWin = quickFightWin;
		mQuickFightArmyConsume = quickFightArmyConsum;
		mIsFightDrastically = isFightDrastically;
		mFightTimes = fightTimes;
		
		for (int i = 0; i < 5; i++) {
			AvatarFigure avatarFigure = mEnemyUser.getAvatarFigure(i);
			if (avatarFigure != null) {
				mEnemyAvatarFigures.add(avatarFigure);
			}
		}

		long start = GameContext.logMemoryInfo("1");
		mSelfUser = GameContext.getUser();
		for (int i = 0; i < 5; i++) {
			AvatarFigure avatarFigure = mSelfUser.getAvatarFigure(i);
			if (avatarFigure != null) {
				mSelfAvatarFigures.add(avatarFigure);
			}
		}
		mSelfWinRecourd = new byte[mSelfAvatarFigures.size()];
		AndLog.d("MemoryInfo", String.valueOf(GameContext.logMemoryInfo("1-end") - start));

		start = GameContext.logMemoryInfo("2");
		initAttribs();
		AndLog.d("MemoryInfo", String.valueOf(GameContext.logMemoryInfo("2-end") - start));
		
		start = GameContext.logMemoryInfo("3");
		createBattle(mapPlayer);
		AndLog.d("MemoryInfo", String.valueOf(GameContext.logMemoryInfo("3-end") - start));

		if (!mMapPlayer.getIsFromArmory() && !mMapPlayer.getIsFromFoodie() && !mMapPlayer.getIsFromFriend()
				&& !mMapPlayer.getIsRobingArmoryRank()) {
			GameContext.clearEnemySkillTeachLevelInfo();
		}
	}
	
	private void initAttribs() {
		// 每个英雄 4 项属性：0 攻击, 1 防御, 2 血量, 3 兵力
		mSelfAttribs = new int[mSelfAvatarFigures.size()][4];
		for (int i = 0; i < mSelfAvatarFigures.size(); i++) {
			AvatarFigure avatarFigure = mSelfAvatarFigures.get(i);
			// Self figures use total attributes, while the enemy figures below use raw attribute
			// values.
			mSelfAttribs[i][0] = avatarFigure.getTotalAttrib(Player.Attrib.atk);
			mSelfAttribs[i][1] = avatarFigure.getTotalAttrib(Player.Attrib.def);
			mSelfAttribs[i][2] = avatarFigure.getTotalAttrib(Player.Attrib.life);
			mSelfAttribs[i][3] = avatarFigure.getTotalAttrib(Player.Attrib.army);
			// The running sum gives the player's starting army, for example 300 + 450 = 750 for
			// two heroes.
			mSelfMaxArmy += mSelfAttribs[i][3];
		}

		mEnemyAttribs = new int[mEnemyAvatarFigures.size()][4];

		for (int i = 0; i < mEnemyAvatarFigures.size(); i++) {
			AvatarFigure enemyAvatarFigure = mEnemyAvatarFigures.get(i);
			mEnemyAttribs[i][0] = enemyAvatarFigure.getAttrib(Player.Attrib.atk);
			mEnemyAttribs[i][1] =enemyAvatarFigure.getAttrib(Player.Attrib.def);
			mEnemyAttribs[i][2] =enemyAvatarFigure.getAttrib(Player.Attrib.life);
			mEnemyAttribs[i][3] =enemyAvatarFigure.getAttrib(Player.Attrib.army);
		}

		// Stage and climb-tower enemies sum their figures' army. Other enemies take the max army
		// of the user's main figure, which a quick fight halves in createBattle.
		if (mMapPlayer.getIsFromStage() || mMapPlayer.getIsFromClimbTowerActivity()) {
			mEnemyMaxArmy = 0;
			for (int i = 0; i < mEnemyAvatarFigures.size(); i++) {
				mEnemyMaxArmy += mEnemyAttribs[i][3];
			}
		} else {
			mEnemyMaxArmy = mMapPlayer.getUser().getAvatarFigure().getMaxArmy();
		}
		
		mSelfArmyAfterRoundArray.add(Integer.valueOf(mSelfMaxArmy));
		mEnemyArmyAfterRoundArray.add(Integer.valueOf(mEnemyMaxArmy));
	}

	/**
	 * Builds a BattleReport from the attribute tables and starts the fight scene. Quick fights get
	 * a precomputed result and return early, while full fights let the scene run.
	 */
	private void createBattle(MapPlayer mapPlayer) {
		byte[] selfHeroIndex = new byte[mSelfHeroIndexArray.size()];
		byte[] enemyHeroIndex = new byte[mEnemyHeroIndexArray.size()];
		byte[] result = new byte[mRoundResultsArray.size()];
		int[] selfArmys = new int[mSelfAvatarFigures.size()];
		int[] enemyArmys = new int[mEnemyAvatarFigures.size()];
		int[] selfHps = new int[mSelfAvatarFigures.size()];
		int[] enemyHps = new int[mEnemyAvatarFigures.size()];
		int[] selfAtks = new int[mSelfAvatarFigures.size()];
		int[] enemyAtks = new int[mEnemyAvatarFigures.size()];
		int[] selfDefs = new int[mSelfAvatarFigures.size()];
		int[] enemyDefs = new int[mEnemyAvatarFigures.size()];
		int i;
		// One index walks all three lists, so the enemy index and result lists must be at least as
		// long as the self index list.
		for (i = 0; i < selfHeroIndex.length; i++) {
			selfHeroIndex[i] = mSelfHeroIndexArray.get(i);
			enemyHeroIndex[i] = mEnemyHeroIndexArray.get(i);
			result[i] = mRoundResultsArray.get(i);

			if (i == selfHeroIndex.length - 1) {
				selfArmys[i] = mSelfArmyAfterRoundArray.get(i);
				enemyArmys[i] = mEnemyArmyAfterRoundArray.get(i);
			}
		}
		// Army, life, attack and defence come from initAttribs columns 3, 2, 0 and 1.
		for (i = 0; i < mSelfAvatarFigures.size(); i++) {
			selfArmys[i] = mSelfAttribs[i][3];
			selfHps[i] = mSelfAttribs[i][2];
			selfAtks[i] = mSelfAttribs[i][0];
			selfDefs[i] = mSelfAttribs[i][1];
		}
		for (i = 0; i < mEnemyAvatarFigures.size(); i++) {
			enemyArmys[i] = mEnemyAttribs[i][3];
			enemyHps[i] = mEnemyAttribs[i][2];

			// A lost quick fight halves each enemy's army and life in the report, truncating, so
			// 1201 becomes 600.
			if (mIsQuickFight && !mQuickFightWin) {
				enemyArmys[i] = (int) (enemyArmys[i] * 0.5f);
				enemyHps[i] = (int) (enemyHps[i] * 0.5f);
			}

			enemyAtks[i] = mEnemyAttribs[i][0];
			enemyDefs[i] = mEnemyAttribs[i][1];
		}

		BattleReport battleReport = new BattleReport(mSkillId, mRoundNums, mFinalResult, selfHeroIndex, enemyHeroIndex, result, mSelfWinRecourd,
				selfArmys, enemyArmys, selfHps, enemyHps, selfAtks, enemyAtks, selfDefs, enemyDefs, mPrizeNumbers, mProps, null, null, false,
				mTempLevel);
		// Only gold or pearl activity fights carry the monster star count.
		if (mapPlayer.getIsFromGoldOrPearchActivity()){
			battleReport.setEnemyStarNum(mapPlayer.getMonsterStarNum());
		}
		battleReport.SelfTotalArmy = mSelfMaxArmy;
		battleReport.EnemyTotalArmy = mEnemyMaxArmy;

		float external = 0;
		// 如果是扫荡，制造一个假的战报数据.
		if (mIsQuickFight) {
			if (mQuickFightWin) { // 胜
				battleReport.Result = 1;
				external = 1;
			} else { // 输
				battleReport.Result = 2;
				external = 0.5f;
				// On a loss the enemy figures' own life attribute is halved as well, so the change
				// outlives this report: life 801 becomes 400.
				for (i = 0; i < mEnemyAvatarFigures.size(); i++) {
					mEnemyAvatarFigures.get(i).setAttrib(Player.Attrib.life, (int)(mEnemyAvatarFigures.get(i).getAttrib(Player.Attrib.life)  * 0.5f) );
				}

			}

			MonsterPrizeDataTable mPrizeDataTable = GameContext.getConfigTableFacade().MonsterPrizeDataTable;
			// Prize factors are looked up by chapter, battle, difficulty and fight index; only the
			// first factor is used here.
			int []prizeFactors = GameContext.getStageConfigDatabase().getFightPrizeFactor(mMapPlayer.getBattleInfo().getChapterIndex(),
					mMapPlayer.getBattleInfo().getBattleIndex(), mMapPlayer.getFightDifficulty(), mMapPlayer.getFightIndex());
			// The exp prize for the enemy's level is scaled by external and truncated before the
			// factor applies: 75 on a loss gives 37, and a factor of 2 then gives 74.
			battleReport.PrizeNumbers[0] = (int) (mPrizeDataTable.getExpPrize(mMapPlayer.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level)) * external) * prizeFactors[0];
			battleReport.PrizeNumbers[1] = mQuickFightArmyConsume;
			// Stage quick fights give no gold; other quick fights give the gold prize for the
			// enemy's level.
			if (mMapPlayer.getIsFromStage()) {
				battleReport.PrizeNumbers[2] = 0;
				// 记录被击败的boss，后面获取成就
				if (mQuickFightWin && mMapPlayer.getUser() instanceof User) {
					User user = mMapPlayer.getUser();
					if (user.isNPC()) {
						String bossId = user.getNpcFigure().getmNpcID();
						QuestManager.getInstance().addKilledBoss(bossId);
					}
				}
			} else {
				battleReport.PrizeNumbers[2] = mPrizeDataTable.getGoldPrize(mMapPlayer.getUser().getAvatarFigure()
						.getAttrib(Player.Attrib.level));
			}

			battleReport.IsQuickFight = true;
			if (mIsFightDrastically) {
				battleReport.mIsFightDrastically = true;
				battleReport.mFightTimes = mFightTimes;
			}
			// Win or loss, the enemy's total army is half its starting total: 1000 becomes 500,
			// however many enemy figures there are. That half is kept as the enemy's max army.
			for (i = 0; i < mEnemyAvatarFigures.size(); i++) {
				battleReport.EnemyTotalArmy = (int) (mEnemyMaxArmy * 0.5f);
				// Writing the value back to the enemy's main figure means a later non-stage
				// BattleTools for the same user reads the halved value in initAttribs.
				mMapPlayer.getUser().getAvatarFigure().setMaxArmy(battleReport.EnemyTotalArmy);
			}
			AndLog.d(TAG, "quick fight start....");
			FightScene fightScene = FightScene.getInstance();
			// The last argument marks the fight as quick; here the scene becomes current only
			// after it is initialised, and the loading view is hidden.
			fightScene.init(mMapPlayer, mSelfUser, mEnemyUser, battleReport, mBackScene, true);
			UiTools.showLoadingView(false);
			GameContext.setCurrentScene(fightScene);

			return;
		} else {
			// Full fights show the loading view and make the scene current before initialising it.
			UiTools.showLoadingView(true);

			FightScene fightScene = FightScene.getInstance();

			if (!isFirstBattle) {
				GameContext.setCurrentScene(fightScene);
				// 判断是否是护送
				if (mFromEscort != 0 ) {
					if(mFromEscort == FROM_ESCORT){
						fightScene.setTentID(mTentID);
						fightScene.setFromEscortOrRob(FROM_ESCORT);
						fightScene.setUserID(mUserID);
					}else if(mFromEscort == FROM_ROB){
						fightScene.setTentID(mTentID);
						fightScene.setFromEscortOrRob(FROM_ROB);
						fightScene.setUserID(mUserID);
						AndLog.d(TAG,"FromEscortOrRob:"+fightScene.getFromEscortOrRob());
					}else if(mFromEscort == FROM_ROB_YUJI){
						fightScene.setTentID(mTentID);
						fightScene.setFromEscortOrRob(FROM_ROB_YUJI);
						fightScene.setUserID(mUserID);
					}
				}
			}
			fightScene.init(mMapPlayer, mSelfUser, mEnemyUser, battleReport, mBackScene, false);
		}
		// Reached only by full fights, because the quick path returns early.
		AndLog.d("exp", "" + mIsQuickFight + "  " + mQuickFightWin + "  " + external);
		AndLog.d("exp", "" + battleReport.PrizeNumbers[0] + "   " + battleReport.PrizeNumbers[1]
				+ "   " + battleReport.PrizeNumbers[2]);

	}
}
