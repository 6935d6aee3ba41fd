/*
 * Reads assistant-group rows from a table by id: each getter selects the record whose id column
 * matches and then reads one or more of its columns. Column positions come from a counter that
 * goes up once per field in declaration order, so the fields must stay in the same order as the
 * table's columns.
 */
package com.valmetor.game.uc.persistance;

public class AssistantGroupTable extends Table {

	/**
	 * Static and never reset; instance fields are set in the order they are written, so the first
	 * instance gets ID 0, NAME 1 and so on up to INCREASE_VALUE at 16.
	 */
	private static byte INDEX=0;
	
	private final byte COLUMN_INDEX_ID = INDEX++;

	private final byte COLUMN_INDEX_NAME = INDEX++;

	private final byte COLUMN_INDEX_ASSISTANT_NUM = INDEX++;

	private final byte COLUMN_INDEX_RARE = INDEX++;

	/**
	 * ASSISTANT1 is 4 and CG1 is 5; the pairs run on to ASSISTANT5 at 12 and CG5 at 13, with
	 * SKILL_TYPE at 14.
	 */
	private final byte COLUMN_INDEX_ASSISTANT1 = INDEX++;
	
	private final byte COLUMN_INDEX_CG1 = INDEX++;
	
	private final byte COLUMN_INDEX_ASSISTANT2 = INDEX++;
	
	private final byte COLUMN_INDEX_CG2 = INDEX++;
	
	private final byte COLUMN_INDEX_ASSISTANT3 = INDEX++;
	
	private final byte COLUMN_INDEX_CG3 = INDEX++;
	
	private final byte COLUMN_INDEX_ASSISTANT4 = INDEX++;
	
	private final byte COLUMN_INDEX_CG4 = INDEX++;
	
	private final byte COLUMN_INDEX_ASSISTANT5 = INDEX++;
	
	private final byte COLUMN_INDEX_CG5 = INDEX++;

	private final byte COLUMN_INDEX_SKILL_TYPE = INDEX++;

	private final byte COLUMN_INDEX_BASE_VALUE = INDEX++;

	private final byte COLUMN_INDEX_INCREASE_VALUE = INDEX++;

	/**
	 * Compares the id column as text, so the int id is first turned into its decimal string.
	 */
	private Record getRecord(int id) {
		return selectOne(COLUMN_INDEX_ID, String.valueOf(id));
	}

	public int getAssistantGroupNum() {
		// The row with id 0 keeps the number of groups in its rare column.
		return getRecord(0).getInt(COLUMN_INDEX_RARE);
	}

	public int getGroupRare(int groupId) {
		return getRecord(groupId).getInt(COLUMN_INDEX_RARE);
	}

	public int[] getAssistantIDs(int groupId) {
		int assistantNum = getRecord(groupId).getInt(COLUMN_INDEX_ASSISTANT_NUM);
		int[] IDs = new int[assistantNum];
		
		// 英雄与CG列交替排列，英雄列每隔两列一个
		for (int i = 0; i < assistantNum; i++) {
			// Reads column ASSISTANT1 plus 2*i: with ASSISTANT1 at 4, i = 0, 1 and 2 give columns
			// 4, 6 and 8, skipping each CG column between them; the row is fetched again for every
			// column.
			IDs[i] = getRecord(groupId).getInt(COLUMN_INDEX_ASSISTANT1+i*2);
		
		}
		return IDs;
	}

	public String[] getAssistantCGs(int groupId) {
		int assistantNum = getRecord(groupId).getInt(COLUMN_INDEX_ASSISTANT_NUM);
		String[] CGs = new String[assistantNum];
		for (int i = 0; i < assistantNum; i++) {
			// Uses the same stride starting at CG1 = 5, so three assistants give columns 5, 7 and
			// 9.
			CGs[i] = getRecord(groupId).getString(COLUMN_INDEX_CG1+i*2);
		}
		return CGs;
	}

	public String getGroupName(int groupID) {
		return getRecord(groupID).getString(COLUMN_INDEX_NAME);
	}

	public int getAssistantNum(int groupID) {
		return getRecord(groupID).getInt(COLUMN_INDEX_ASSISTANT_NUM);
	}

	public int getSkillType(int groupID) {
		return getRecord(groupID).getInt(COLUMN_INDEX_SKILL_TYPE);
	}

	public int[] getHarmBaseAndIncrease(int groupId) {
		// Fetches the row once; entry 0 of the result is the base value and entry 1 is the
		// increase value.
		Record record = getRecord(groupId);
		int[] attrib = { record.getInt(COLUMN_INDEX_BASE_VALUE),
				record.getInt(COLUMN_INDEX_INCREASE_VALUE) };
		return attrib;
	}
}
