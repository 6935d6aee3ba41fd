/*
 * Lists the award ids for one award type: it selects every row whose type column matches and
 * collects each row's id column in the order select returns them.
 */
package com.valmetor.game.uc.persistance;

/**
 * 砸蛋情况
 */
public class LuckyEggAwardTable extends Table {
	private static byte INDEX = 0;

	/**
	 * 砸蛋奖励道具的ID
	 */
	private final byte COLUMN_INDEX_ID = INDEX++;

	/**
	 * 砸蛋奖励类型
	 */
	private final byte COLUMN_INDEX_TYPE = INDEX++;

	public String[] getSid(byte type) {
		// The type is matched as decimal text; if no row matches, the result is an empty array.
		Record[] records = select(COLUMN_INDEX_TYPE, String.valueOf(type));
		String[] results = new String[records.length];

		for (int i = 0; i < results.length; i++) {
			results[i] = records[i].getString(COLUMN_INDEX_ID);
		}
		return results;
	}
}
