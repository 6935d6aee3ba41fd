/*
 * Reads per-level limits from a table keyed by level. Each public getter finds the single row
 * whose level column matches the given level and reads one integer column from it.
 */
package com.valmetor.game.uc.persistance;

public class LevelUpTable extends Table {
	/**
	 * Shared counter for the field initializers below: each field takes the current value and
	 * advances it, so column numbers follow declaration order.
	 */
	public static byte INDEX = 0;
	public final byte COLUMN_INDEX_LEVEL = INDEX++;
	public final byte COLUMN_INDEX_NEXT_LEVEL_EXP = INDEX++;
	public final byte COLUMN_INDEX_MAX_ARMY = INDEX++;
	public final byte COLUMN_INDEX_MAX_FOOD = INDEX++;
	public final byte COLUMN_INDEX_MAX_BUILDING_LEVEL = INDEX++;

	public int getNextLevelExp(int level) {
		return getRecord(level).getInt(COLUMN_INDEX_NEXT_LEVEL_EXP);
	}

	public int getMaxArmy(int level) {
		return getRecord(level).getInt(COLUMN_INDEX_MAX_ARMY);
	}

	public int getMaxFood(int level) {
		return getRecord(level).getInt(COLUMN_INDEX_MAX_FOOD);
	}

	public byte getMaxBuildingLevel(int level) {
		// The value is stored as an int and narrowed to a byte, so anything outside -128..127
		// wraps.
		return (byte) getRecord(level).getInt(COLUMN_INDEX_MAX_BUILDING_LEVEL);
	}

	private Record getRecord(int level) {
		// The level is matched as decimal text, e.g. level 7 is looked up as "7".
		return selectOne(COLUMN_INDEX_LEVEL, String.valueOf(level));
	}
}
