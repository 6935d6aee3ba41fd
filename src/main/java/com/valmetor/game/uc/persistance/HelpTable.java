/*
 * Exposes help entries, each with id, name, parent id, description and link columns. getRecord
 * finds one entry by id, while the index getters read the entry at that position of getRecords(),
 * so their order is the table's record order.
 */
package com.valmetor.game.uc.persistance;

public class HelpTable extends Table {
	/*
	 * column
	 */
	public static byte INDEX = 0;
	// 帮助ID
	public final byte COLUMN_INDEX_HELP_ID = INDEX++;
	// 帮助名称
	public final byte COLUMN_INDEX_HELP_NAME = INDEX++;
	// 帮助父ID
	public final byte COLUMN_INDEX_HELP_PARENT_ID = INDEX++;
	// 帮助描述
	public final byte COLUMN_INDEX_HELP_DESC = INDEX++;
	// 帮助链接
	public final byte COLUMN_INDEX_HELP_LINK = INDEX++;

	public Record getRecord(String id) {
		return selectOne(COLUMN_INDEX_HELP_ID, id);
	}
	
	/**
	 * 根据序号取得帮助ID
	 * @param index
	 */
	public String getHelpID(int index) {
		// Index counts from 0 in getRecords() order, the same order each sibling getter uses, so
		// one index names a single entry across all five.
		return getRecords().get(index).getString(COLUMN_INDEX_HELP_ID);
	}
	
	/**
	 * 根据序号取得帮助名称
	 * @param index
	 */
	public String getHelpName(int index) {
		return getRecords().get(index).getString(COLUMN_INDEX_HELP_NAME);
	}

	/**
	 * 根据序号取得帮助父id
	 * @param index
	 */
	public String getHelpParentID(int index) {
		return getRecords().get(index).getString(COLUMN_INDEX_HELP_PARENT_ID);
	}
	
	/**
	 * 根据序号取得帮助描述
	 * @param index
	 */
	public String getHelpDesc(int index) {
		return getRecords().get(index).getString(COLUMN_INDEX_HELP_DESC);
	}
	
	/**
	 * 根据序号取得帮助链接
	 * @param index
	 */
	public String getHelpLink(int index) {
		return getRecords().get(index).getString(COLUMN_INDEX_HELP_LINK);
	}
	
}
