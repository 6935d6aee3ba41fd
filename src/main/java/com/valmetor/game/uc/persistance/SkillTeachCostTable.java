/*
 * Looks up how many of each of four cake kinds teaching a skill costs at a given level, from the
 * row whose level column equals the level's text.
 */
package com.valmetor.game.uc.persistance;

public class SkillTeachCostTable extends Table {
	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_LEVEL = INDEX++;
	private final byte COLUMN_INDEX_CAKE_S = INDEX++;
	private final byte COLUMN_INDEX_CAKE_A = INDEX++;
	private final byte COLUMN_INDEX_CAKE_B = INDEX++;
	private final byte COLUMN_INDEX_CAKE_C = INDEX++;

	public int getCakeCost(int skillLevel, int cakeID) {
		byte columnIndex = COLUMN_INDEX_CAKE_S;
		// cakeID 0 to 3 selects columns S, A, B and C; any other ID falls back to S.
		switch (cakeID) {
		case 0:
			columnIndex = COLUMN_INDEX_CAKE_S;
			break;
		case 1:
			columnIndex = COLUMN_INDEX_CAKE_A;
			break;
		case 2:
			columnIndex = COLUMN_INDEX_CAKE_B;
			break;
		case 3:
			columnIndex = COLUMN_INDEX_CAKE_C;
			break;
		}
		Record re = getRecord(skillLevel);
		// A level with no row costs 0 instead of throwing.
		if(re==null)
			return 0;
		return getRecord(skillLevel).getInt(columnIndex);
	}

	private Record getRecord(int level) {
		return selectOne(COLUMN_INDEX_LEVEL, String.valueOf(level));
	}
}
