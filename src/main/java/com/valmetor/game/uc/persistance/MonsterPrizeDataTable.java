/*
 * Reads monster reward and cost values per level. Each getter selects the single row whose level
 * column matches, reads a float column, and truncates it to an int.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.andengine.ext.AndLog;

public class MonsterPrizeDataTable extends Table {

	public static byte INDEX = 0;

	// / index :
	public final byte COLUMN_INDEX_LEVEL = INDEX++;
	/**
	 * Column numbers follow declaration order, drawn from the static INDEX counter.
	 */
	public final byte COLUMN_INDEX_EXP_PRIZE = INDEX++;
	public final byte COLUMN_INDEX_GOLD_PRIZE = INDEX++;
	public final byte COLUMN_INDEX_NEED_FOOD = INDEX++;

	public int getExpPrize(int level) {
		// The cast truncates toward zero, so a stored 12.9 yields 12.
		return (int) getRecord(level).getFloat(COLUMN_INDEX_EXP_PRIZE);
	}

	public int getGoldPrize(int level) {

		// Logs the requested level on every call before the lookup.
		AndLog.d("MonsterPrizeDataTable", "Level:" + level);
		return (int) getRecord(level).getFloat(COLUMN_INDEX_GOLD_PRIZE);
	}

	public int getNeedFood(int level) {
		// The value is truncated like the other getters, so 3.5 food becomes 3.
		return (int) getRecord(level).getFloat(COLUMN_INDEX_NEED_FOOD);
	}

	/**
	 * 获取一条记录 :
	 * 
	 * @param level
	 *            等级
	 * @return
	 */
	private Record getRecord(int level) {
		// The level is matched as decimal text, e.g. 20 becomes "20".
		return selectOne(COLUMN_INDEX_LEVEL, String.valueOf(level));
	}
}
