/*
 * Gives typed access to a quest table whose column positions are assigned at construction from a
 * static counter. Each field initializer takes the counter's current value and then increments it,
 * so the 18 column indices follow declaration order. Inserting or moving a field shifts every
 * later index. Lookups either find one record by quest id or read a column from the record at a
 * given list position.
 */
package com.valmetor.game.uc.persistance;

public class QuestTable extends Table {
	/**
	 * Public and static, so all instances share its value and code outside the class can see it;
	 * each field initializer below advances it by one.
	 */
	public static byte INDEX = 0;
	
	public final byte COLUMN_INDEX_QUEST_ID = INDEX++;
	public final byte COLUMN_INDEX_QUEST_TYPE = INDEX++;
	public final byte COLUMN_INDEX_QUEST_FINISH_VALUE = INDEX++;
	public final byte COLUMN_INDEX_QUEST_PARENT_ID = INDEX++;
	public final byte COLUMN_INDEX_QUEST_NAME = INDEX++;
	public final byte COLUMN_INDEX_QUEST_AWARD_TYPE_1 = INDEX++;
	public final byte COLUMN_INDEX_QUEST_AWARD_VALUE_1 = INDEX++;
	public final byte COLUMN_INDEX_QUEST_AWARD_TYPE_2 = INDEX++;
	public final byte COLUMN_INDEX_QUEST_AWARD_VALUE_2 = INDEX++;
	public final byte COLUMN_INDEX_QUEST_AWARD_TYPE_3 = INDEX++;
	public final byte COLUMN_INDEX_QUEST_AWARD_VALUE_3 = INDEX++;
	public final byte COLUMN_INDEX_QUEST_SECTION = INDEX++;
	public final byte COLUMN_INDEX_QUEST_TRIGGER_TYPE = INDEX++;
	public final byte COLUMN_INDEX_QUEST_TRIGGER_VALUE = INDEX++;
	public final byte COLUMN_INDEX_QUEST_ONLINE = INDEX++;
	public final byte COLUMN_INDEX_QUEST_GUIDE_TYPE = INDEX++;
	public final byte COLUMN_INDEX_QUEST_DESC = INDEX++;
	public final byte COLUMN_INDEX_QUEST_DAILY = INDEX++;
	
	/**
	 * Finds a quest by its id; the id is turned into decimal text because records hold every
	 * column as a string.
	 */
	public Record getRecord(int instanceID) {
		return selectOne(COLUMN_INDEX_QUEST_ID, String.valueOf(instanceID));
	}
	/**
	 * These position getters index getRecords() by list position, not by quest id, and numeric
	 * columns that fail to parse come back as -1 through Record.getInt.
	 */
	public int getQuestID(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_ID);
	}
	public int getQuestType(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_TYPE);
	}
	public String getQuestFinishValue(int recordnum){
		return getRecords().get(recordnum).getString(COLUMN_INDEX_QUEST_FINISH_VALUE);
	}
	
	
	public int getParrentID(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_PARENT_ID);
	}
	public String getQuestName(int recordnum){
		return getRecords().get(recordnum).getString(COLUMN_INDEX_QUEST_NAME);
	}
	public int getQuestAwardType1(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_AWARD_TYPE_1);
	}
	/**
	 * Award value 1 is returned as raw text, while award values 2 and 3 are parsed as ints.
	 */
	public String getQuestAwardValue1(int recordnum){
		return getRecords().get(recordnum).getString(COLUMN_INDEX_QUEST_AWARD_VALUE_1);
	}
	public int getQuestAwardType2(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_AWARD_TYPE_2);
	}
	public int getQuestAwardValue2(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_AWARD_VALUE_2);
	}
	public int getQuestAwardType3(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_AWARD_TYPE_3);
	}
	public int getQuestAwardValue3(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_AWARD_VALUE_3);
	}
	public int getQuestSection(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_SECTION);
	}
	public int getQuestTriggerType(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_TRIGGER_TYPE);
	}
	public int getQuestTriggerValue(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_TRIGGER_VALUE);
	}
	public int getQuestOnline(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_ONLINE);
	}
	public int getQuestGuideType(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_GUIDE_TYPE);
	}
	public String getQuestDesc(int recordnum){
		return getRecords().get(recordnum).getString(COLUMN_INDEX_QUEST_DESC);
	}
	/**
	 * True only when the column parses to exactly 1; a non-numeric value reads as -1 and so counts
	 * as not daily.
	 */
	public boolean isDailyQuest(int recordnum){
		return getRecords().get(recordnum).getInt(COLUMN_INDEX_QUEST_DAILY) == 1;
	}
	
}
