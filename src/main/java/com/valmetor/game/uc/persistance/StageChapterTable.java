/*
 * Reads stage chapter rows: battle positions, connecting line positions and names, and a
 * per-chapter level restriction. Rows are found by the text of the index column, except in
 * getLevelRestrict, which takes the first row whose chapter column matches. The info getters reuse
 * one int array and one String array, overwriting them on every call.
 */
package com.valmetor.game.uc.persistance;

public class StageChapterTable extends Table {
	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_INDEX = INDEX++;
	private final byte COLUMN_INDEX_CHAPTER_INDEX = INDEX++;
	private final byte COLUMN_INDEX_BATTLE_INDEX = INDEX++;
	private final byte COLUMN_INDEX_BATTLE_NAME = INDEX++;
	private final byte COLUMN_INDEX_BATTLE_POSITION_X = INDEX++;
	private final byte COLUMN_INDEX_BATTLE_POSITION_Y = INDEX++;
	private final byte COLUMN_INDEX_LINE_NAME = INDEX++;
	private final byte COLUMN_INDEX_LINE_X = INDEX++;
	private final byte COLUMN_INDEX_lINE_Y = INDEX++;

	private int[] mIntResults = new int[6];
	private String[] mStringResults = new String[2];
	/**
	 * Declared after the result arrays but still takes the next counter value, so it is column 9
	 * when counting starts at 0.
	 */
	private final byte COLUMN_INDEX_LEVEL_RESTRICT = INDEX++;

	public int getLevelRestrict(int chapterIndex) {
		Record re = selectOne(COLUMN_INDEX_CHAPTER_INDEX,
				String.valueOf(chapterIndex));
		return re.getInt(COLUMN_INDEX_LEVEL_RESTRICT);
	}

	public int getNpcNum() {
		Record rs = getRecord(0);
		return rs.getInt(COLUMN_INDEX_CHAPTER_INDEX);
	}

	/**
	 * Slots: 0 chapter, 1 battle, 2 and 3 battle position, 4 and 5 line position.
	 */
	public int[] getIntInfo(int index) {
		Record rs = getRecord(index);
		mIntResults[0] = rs.getInt(COLUMN_INDEX_CHAPTER_INDEX);
		mIntResults[1] = rs.getInt(COLUMN_INDEX_BATTLE_INDEX);
		mIntResults[2] = rs.getInt(COLUMN_INDEX_BATTLE_POSITION_X);
		mIntResults[3] = rs.getInt(COLUMN_INDEX_BATTLE_POSITION_Y);
		mIntResults[4] = rs.getInt(COLUMN_INDEX_LINE_X);
		mIntResults[5] = rs.getInt(COLUMN_INDEX_lINE_Y);

		return mIntResults;
	}

	public String[] getStringInfo(int index) {

		Record rs = getRecord(index);
		mStringResults[0] = rs.getString(COLUMN_INDEX_BATTLE_NAME);
		mStringResults[1] = rs.getString(COLUMN_INDEX_LINE_NAME);
		return mStringResults;
	}

	private Record getRecord(int index) {
		return selectOne(COLUMN_INDEX_INDEX, String.valueOf(index));
	}
}
