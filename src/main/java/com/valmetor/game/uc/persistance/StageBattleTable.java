/*
 * Reads stage battle rows keyed by the text of their index column and returns their numeric and
 * text fields as arrays. getIntInfo and getStringInfo each fill a single array owned by the table
 * and return it, so every call overwrites the previous result and callers must copy what they need
 * before calling again. getNum reads the chapter column of the row whose index is 0.
 */
package com.valmetor.game.uc.persistance;

public class StageBattleTable extends Table {
	private static byte INDEX = 0;
	/**
	 * These are static final, so the counter is read once at class load and the columns stay fixed
	 * at 0 to 14.
	 */
	private static final byte COLUMN_INDEX_INDEX = INDEX++;
	private static final byte COLUMN_INDEX_CHAPTER_INDEX = INDEX++;
	private static final byte COLUMN_INDEX_BATTLE_INDEX = INDEX++;
	private static final byte COLUMN_INDEX_BATTLE_DIFFICULTY = INDEX++;
	private static final byte COLUMN_INDEX_FIGHT_INDEX = INDEX++;
	private static final byte COLUMN_INDEX_MONSTER_ID = INDEX++;
	private static final byte COLUMN_INDEX_ASSISTANT1_ID = INDEX++;
	private static final byte COLUMN_INDEX_ASSISTANT2_ID = INDEX++;
	private static final byte COLUMN_INDEX_ASSISTANT3_ID = INDEX++;
	private static final byte COLUMN_INDEX_ASSISTANT4_ID = INDEX++;
	private static final byte COLUMN_INDEX_DP = INDEX++;
	private static final byte COLUMN_INDEX_EXP_FACTOR = INDEX++;
	private static final byte COLUMN_INDEX_GOLD_FACTOR = INDEX++;
	private static final byte COLUMN_INDEX_FOOD_FACTOR = INDEX++;
	private static final byte COLUMN_INDEX_DROP_PACKAGE = INDEX++;

	private int[] mIntResults = new int[8];
	private String[] mStringResults = new String[6];

	public int getNum() {
		Record rs = getRecord(0);
		return rs.getInt(COLUMN_INDEX_CHAPTER_INDEX);
	}

	/**
	 * Slots: 0 chapter, 1 battle, 2 difficulty, 3 fight, 4 DP, 5 experience factor, 6 gold factor,
	 * 7 food factor; an index with no row throws NullPointerException.
	 */
	public int[] getIntInfo(int index) {
		Record rs = getRecord(index);
		mIntResults[0] = rs.getInt(COLUMN_INDEX_CHAPTER_INDEX);
		mIntResults[1] = rs.getInt(COLUMN_INDEX_BATTLE_INDEX);
		mIntResults[2] = rs.getInt(COLUMN_INDEX_BATTLE_DIFFICULTY);
		mIntResults[3] = rs.getInt(COLUMN_INDEX_FIGHT_INDEX);
		mIntResults[4] = rs.getInt(COLUMN_INDEX_DP);
		mIntResults[5] = rs.getInt(COLUMN_INDEX_EXP_FACTOR);
		mIntResults[6] = rs.getInt(COLUMN_INDEX_GOLD_FACTOR);
		mIntResults[7] = rs.getInt(COLUMN_INDEX_FOOD_FACTOR);

		return mIntResults;
	}

	/**
	 * Slots: 0 monster ID, 1 to 4 the four assistant IDs, 5 drop package.
	 */
	public String[] getStringInfo(int index) {

		Record rs = getRecord(index);
		mStringResults[0] = rs.getString(COLUMN_INDEX_MONSTER_ID);
		mStringResults[1] = rs.getString(COLUMN_INDEX_ASSISTANT1_ID);
		mStringResults[2] = rs.getString(COLUMN_INDEX_ASSISTANT2_ID);
		mStringResults[3] = rs.getString(COLUMN_INDEX_ASSISTANT3_ID);
		mStringResults[4] = rs.getString(COLUMN_INDEX_ASSISTANT4_ID);
		mStringResults[5] = rs.getString(COLUMN_INDEX_DROP_PACKAGE);
		return mStringResults;
	}

	private Record getRecord(int index) {
		return selectOne(COLUMN_INDEX_INDEX, String.valueOf(index));
	}
}
