/*
 * Reads stage package rows keyed by the text of the index column, exposing chapter and battle
 * numbers, difficulty, total DP, and the chapter name, drop package and boss text. As in the other
 * stage tables, each info getter overwrites and returns one array held by the table, and getNpcNum
 * reads the chapter column of row 0.
 */
package com.valmetor.game.uc.persistance;

public class StagePackageTable extends Table {
	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_INDEX = INDEX++;
	private final byte COLUMN_INDEX_CHAPTER_INDEX = INDEX++;
	private final byte COLUMN_INDEX_CHAPTER_NAME = INDEX++;
	private final byte COLUMN_INDEX_BATTLE_INDEX = INDEX++;
	private final byte COLUMN_INDEX_BATTLE_DIFFICULTY = INDEX++;
	private final byte COLUMN_INDEX_DROP_PACKAGE = INDEX++;
	private final byte COLUMN_INDEX_BATTLE_TOTAL_DP = INDEX++;
	private final byte COLUMN_INDEX_CHAPTER_BOSS = INDEX++;

	private int[] mIntResults = new int[4];
	private String[] mStringResults = new String[3];

	public int getNpcNum() {
		Record rs = getRecord(0);
		return rs.getInt(COLUMN_INDEX_CHAPTER_INDEX);
	}

	/**
	 * Slots: 0 chapter, 1 battle, 2 difficulty, 3 total DP, which skips the drop package column
	 * that lies between them.
	 */
	public int[] getIntInfo(int index) {
		Record rs = getRecord(index);
		mIntResults[0] = rs.getInt(COLUMN_INDEX_CHAPTER_INDEX);
		mIntResults[1] = rs.getInt(COLUMN_INDEX_BATTLE_INDEX);
		mIntResults[2] = rs.getInt(COLUMN_INDEX_BATTLE_DIFFICULTY);
		mIntResults[3] = rs.getInt(COLUMN_INDEX_BATTLE_TOTAL_DP);

		return mIntResults;
	}

	public String[] getStringInfo(int index) {

		Record rs = getRecord(index);
		mStringResults[0] = rs.getString(COLUMN_INDEX_CHAPTER_NAME);
		mStringResults[1] = rs.getString(COLUMN_INDEX_DROP_PACKAGE);
		mStringResults[2] = rs.getString(COLUMN_INDEX_CHAPTER_BOSS);
		return mStringResults;
	}

	private Record getRecord(int index) {
		return selectOne(COLUMN_INDEX_INDEX, String.valueOf(index));
	}
}
