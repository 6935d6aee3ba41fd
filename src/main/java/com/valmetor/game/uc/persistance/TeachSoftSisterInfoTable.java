/*
 * Looks up teach bonuses and costs in a config table whose rows are keyed by one combined level
 * number, currentLevel * 101 + teachLevel, and returns the int in the column picked for the
 * request.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.map.fight.Player;

public class TeachSoftSisterInfoTable extends Table {

	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_LEVEL = INDEX++;
	private final byte COLUMN_INDEX_HP = INDEX++;
	private final byte COLUMN_INDEX_ATK = INDEX++;
	private final byte COLUMN_INDEX_DEF = INDEX++;
	private final byte COLUMN_INDEX_ARMY = INDEX++;
	private final byte COLUMN_INDEX_COST = INDEX++;

	public TeachSoftSisterInfoTable() {
	}

	/**
	 * Maps attrib to a column, with life and any unmatched value both landing on the HP column,
	 * then reads the row for key currentLevel * 101 + teachLevel; for example, 2 and 3 give key
	 * 205. When no row has that key the bonus is 0.
	 */
	public int getAttribAddition(int currentLevel, int teachLevel, Player.Attrib attrib) {
		int column_index = COLUMN_INDEX_HP;
		
		switch (attrib) {
		case atk:
			column_index = COLUMN_INDEX_ATK;
			break;
		case def:
			column_index = COLUMN_INDEX_DEF;
			break;
		case life:
			column_index = COLUMN_INDEX_HP;
			break;
		case army:
			column_index = COLUMN_INDEX_ARMY;
			break;
			
		default:
			break;
		}
		AndLog.d("TeachSoftSisterInfoTable","TeachLevel:" + (currentLevel * 101 + teachLevel));
		Record record = this.getRecord(currentLevel * 101 + teachLevel);
		return record == null ? 0 : this.getRecord(currentLevel * 101 + teachLevel).getInt(column_index);
	}

	/**
	 * Reads the row one key past the current one, so currentLevel 2 and teachLevel 3 read the cost
	 * column of key 206, the row for teachLevel + 1.
	 */
	public int getCostCorn(int currentLevel, int teachLevel) {
		return this.getRecord(currentLevel * 101 + teachLevel + 1).getInt(
				COLUMN_INDEX_COST);
	}

	private Record getRecord(int level) {
		return this.selectOne(COLUMN_INDEX_LEVEL, String.valueOf(level));
	}
}
