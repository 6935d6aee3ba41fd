/*
 * Holds the outcome of one battle: round count, result flag, per-step team indexes, armies, HP
 * losses, attack and defence values, and the prizes. The constructor stores the passed arrays as
 * references without copying them, so later changes by the caller show up here. skillId and
 * winRecord are only logged and are not kept. The equipment map, army totals, enemy avatars,
 * quick-fight flags and star count are not set by the constructor and keep their defaults until a
 * caller assigns them.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AvatarFigure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BattleReport {
	private final String TAG = "BattleReport";
	public ArrayList<AvatarFigure> enemyAvatars;
	/**
	 * Created empty for each report; nothing in this class fills it.
	 */
	public HashMap<Long, short[]> EquipInfo = new HashMap<Long, short[]>();
	public int SelfCurrentArmy, SelfTotalArmy, EnemyCurrentArmy, EnemyTotalArmy;
	public byte RoundNum, Result;
	public byte[] PlayerIndexs, EnemyIndexs, PrizeTypes, Results;
	public int[] PlayerArmys, EnemyArmys, PlayerHps, EnemyHps, PlayerAtks, EnemyAtks, PlayerDefs, EnemyDefs,
			PrizeNumbers;
	public long[] PrizeParams;
	public boolean IsQuickFight = false;
	/**
	 * The fields from here down to mEnemyStarNum are plain public flags and counters that the
	 * constructor leaves at their defaults, apart from isOnline and TempLevel.
	 */
	public boolean mIsFightDrastically = false;
	public int mFightTimes = 0;
	public boolean isOnline;
	public int TempLevel;
	public ArrayList<SkillOrProp> mProps;
	public int mEnemyStarNum = 0;

	/**
	 * @param roundNums
	 *            战斗回合数
	 * @param result
	 *            胜败标记
	 * @param playerIndex
	 *            操作顺序中玩家所属队伍
	 * @param enemyIndx
	 *            操作顺序中敌人所属队伍
	 * @param results
	 *            操作结果中伤害类型
	 * @param winRecord
	 *            胜败记录
	 * @param playerArmys
	 *            操作顺序中玩家兵力
	 * @param enemyArmys
	 *            操作顺序中敌人兵力
	 * @param playerHps
	 *            操作结果中玩家掉血绝对量
	 * @param enemyHps
	 *            操作结果中敌方掉血绝对量
	 * @param playerAtk
	 *            战前玩家攻击力
	 * @param enemyAtk
	 *            战前敌人攻击力
	 */
	public BattleReport(long skillId, byte roundNums, byte result, byte[] playerIndex, byte[] enemyIndx,
			byte[] results, byte[] winRecord, int[] playerArmys, int[] enemyArmys, int[] playerHps, int[] enemyHps,
			int[] playerAtk, int[] enemyAtk, int[] playerDef, int[] enemyDef, int[] prizeNumbers,
			ArrayList<SkillOrProp> propPrizes, byte[] prizeTypes, long[] prizeParams, boolean isOnline, int tempLevel) {

		// The concatenated labels have no separators, so the values run straight into the next
		// label in the log.
		AndLog.d(TAG, "skillId = " + skillId + "roundNums = " + roundNums + "result = " + result + "playerIndex = "
				+ Arrays.toString(playerIndex) + "enemyIndx = " + Arrays.toString(enemyIndx) + "results = "
				+ Arrays.toString(results) + "winRecords = " + Arrays.toString(winRecord));
		
		this.mProps=propPrizes;
		this.RoundNum = roundNums;
		this.Result = result;
		this.PlayerIndexs = playerIndex;
		this.EnemyIndexs = enemyIndx;
		this.Results = results;
		this.PlayerArmys = playerArmys;
		this.EnemyArmys = enemyArmys;
		this.PlayerHps = playerHps;
		this.EnemyHps = enemyHps;
		this.PlayerAtks = playerAtk;
		this.EnemyAtks = enemyAtk;
		this.PlayerDefs = playerDef;
		this.EnemyDefs = enemyDef;

		this.PrizeNumbers = prizeNumbers;
		this.PrizeTypes = prizeTypes;
		this.PrizeParams = prizeParams;
		this.isOnline = isOnline;
		this.TempLevel = tempLevel;
	}

	/**
	 * Zero until setEnemyStarNum or a direct write to the public field changes it.
	 */
	public int getEnemyStarNum() {
		return mEnemyStarNum;
	}

	public void setEnemyStarNum(int mEnemyStarNum) {
		this.mEnemyStarNum = mEnemyStarNum;
	}
}
