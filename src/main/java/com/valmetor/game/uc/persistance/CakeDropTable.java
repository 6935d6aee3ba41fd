/*
 * Maps a level to a cake prize {type, count}. Levels up to 55 come from the table; higher levels
 * follow a five-level cycle of single cakes.
 */
package com.valmetor.game.uc.persistance;

/**
 * 蛋糕掉落表
 */
public class CakeDropTable extends Table {

	/**
	 * Indices follow declaration order for the first instance: LEVEL 0, TYPE 1, NUM 2.
	 */
	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_LEVEL = INDEX++;
	private final byte COLUMN_INDEX_TYPE = INDEX++;
	private final byte COLUMN_INDEX_NUM = INDEX++;

	public String[] getCakePrize(int currentLevel) {
		String mCakeType = null;
		String mCakeNum;
		
		// The row is looked up for every level, but above 55 it is not read.
		Record record = selectOne(COLUMN_INDEX_LEVEL, String.valueOf(currentLevel));
		// Above 55 the count is fixed at 1 and the type cycles with level mod 5. For example, 56
		// gives C, 57 C, 58 B, 59 A and 60 S. All five remainders are covered, so the type is
		// never null there.
		if (currentLevel <= 55) {
			mCakeType = record.getString(COLUMN_INDEX_TYPE);
			mCakeNum = record.getString(COLUMN_INDEX_NUM);
		} else {
			mCakeNum = "1";
			if (currentLevel % 5 == 1) {
				mCakeType = "C";
			} else if (currentLevel % 5 == 2) {
				mCakeType = "C";
			} else if (currentLevel % 5 == 3) {
				mCakeType = "B";
			} else if (currentLevel % 5 == 4) {
				mCakeType = "A";
			} else if (currentLevel % 5 == 0) {
				mCakeType = "S";
			}
		}
		
		return new String[]{mCakeType,mCakeNum};
	}

}
