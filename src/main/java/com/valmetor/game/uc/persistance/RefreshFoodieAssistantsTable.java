/*
 * Reads a four-column table whose column indices come in order from a private static counter. For
 * one type value, it returns either the assistant ids or the open levels of every row with that
 * type.
 */
package com.valmetor.game.uc.persistance;

public class RefreshFoodieAssistantsTable extends Table {
	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_TYPE =INDEX++;
	private final byte COLUMN_INDEX_ASSISTANT_ID = INDEX++;
	private final byte COLUMN_INDEX_CAKE_COST = INDEX++;
	private final byte COLUMN_INDEX_OPEN_LEVEL = INDEX++;
	/**
	 * Builds one int per matching row; a non-numeric cell gives -1 through Record.getInt.
	 */
	public int[] getAssistantsId(int type) {
		Record[] records = select(this.COLUMN_INDEX_TYPE, String.valueOf(type));
		int[] results = new int[records.length];
		for(int i=0;i<records.length;i++) {
			results[i] = records[i].getInt(this.COLUMN_INDEX_ASSISTANT_ID);
		}
		return results;
	}
	
	public int[] getOpenLevels(int type) {
		Record[] records = select(this.COLUMN_INDEX_TYPE, String.valueOf(type));
		int[] results = new int[records.length];
		for(int i=0;i<records.length;i++) {
			results[i] = records[i].getInt(this.COLUMN_INDEX_OPEN_LEVEL);
		}
		return results;
	}
	
	private Record getRecord(int level) {
		return selectOne(COLUMN_INDEX_TYPE,String.valueOf(level));
	}
}
