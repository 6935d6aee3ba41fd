/*
 * Looks up skill and prop rows by their SID text and builds SkillOrProp objects from them. Each
 * getter selects every row whose SID column equals the given text and returns one value per match,
 * in table order, or an empty array when nothing matches. generateSkillOrProp combines the name,
 * appearance, target, type and describe getters with a new ID taken from the SkillOrProp database
 * held by GameContext, and fills the remaining fields with fixed values.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.assistants.SkillOrProp;

public class SkillAndPropTable extends Table {
	/**
	 * The static counter hands out column positions in field declaration order as the instance
	 * fields initialize; counting from 0, SID is column 0 and DESCRIBE is column 11.
	 */
	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_SID = INDEX++;
	private final byte COLUMN_INDEX_NAME = INDEX++;
	private final byte COLUMN_INDEX_APPEARANCE = INDEX++;
	private final byte COLUMN_INDEX_ANI1 = INDEX++;
	private final byte COLUMN_INDEX_ANI2 = INDEX++;
	private final byte COLUMN_INDEX_TYPE = INDEX++;
	private final byte COLUMN_INDEX_TARGET = INDEX++;
	private final byte COLUMN_INDEX_READ_TYPE = INDEX++;
	private final byte COLUMN_INDEX_BASE = INDEX++;
	private final byte COLUMN_INDEX_INCREASE = INDEX++;
	private final byte COLUMN_INDEX_CONSUME = INDEX++;
	private final byte COLUMN_INDEX_DESCRIBE = INDEX++;

	/**
	 * The sid must match at least one row, because the name, appearance and describe lookups take
	 * element [0] and an empty result throws ArrayIndexOutOfBoundsException. The ID is one above
	 * what getMaxID returns, so a maximum of 41 gives the new object 42.
	 */
	public SkillOrProp generateSkillOrProp(String sid) {
		String name = getName(sid)[0];
		int id = GameContext.getSkillOrPropDatabase().getMaxID() + 1;
		SkillOrProp sp = new SkillOrProp(id, sid, name);
		sp.setAppearance(getAppearance(sid)[0]);
		sp.setState((byte) 0);
		// Targets and types keep one entry per matching row rather than only the first.
		sp.setTargets(getTarget(sid));
		sp.setTypes(getType(sid));

		// 描述超过8个字符时，在第8个字符后插入换行符
		String describe = getDescribe(sid)[0];
		sp.setDescribe(describe);
		// Example: a 10-character text ABCDEFGHIJ becomes ABCDEFGH, a newline, then IJ; texts of 8
		// or fewer characters keep the value set above.
		if (describe.length() > 8) {
			sp.setDescribe(describe.substring(0, 8) + "\n"
					+ describe.substring(8, describe.length()));
		}

		// Animation names, base numbers, growths and read types are fixed values here and are not
		// read from the table's ANI, BASE, INCREASE or READ_TYPE columns.
		sp.setAni1("aaa");
		sp.setAni2("bbb");

		sp.setBaseNums(new int[] { 50 });
		sp.setGrowths(new int[] { 1 });
		sp.setIsTaken(false);
		sp.setReadTypes(new int[] { 1 });
		return sp;
	}

	public String[] getName(String sid) {
		Record[] records = getRecords(sid);
		String[] rst = new String[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getString(COLUMN_INDEX_NAME);
		}
		return rst;
	}

	public String[] getAppearance(String sid) {
		Record[] records = getRecords(sid);
		String[] rst = new String[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getString(COLUMN_INDEX_APPEARANCE);
		}
		return rst;
	}

	/**
	 * Unlike getAni2, this reads its column as an int.
	 */
	public int[] getAni1(String sid) {
		Record[] records = getRecords(sid);
		int[] rst = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getInt(COLUMN_INDEX_ANI1);
		}
		return rst;
	}

	public String[] getAni2(String sid) {
		Record[] records = getRecords(sid);
		String[] rst = new String[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getString(COLUMN_INDEX_ANI2);
		}
		return rst;
	}

	public int[] getType(String sid) {
		Record[] records = getRecords(sid);
		int[] rst = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getInt(COLUMN_INDEX_TYPE);
		}
		return rst;
	}

	public int[] getTarget(String sid) {
		Record[] records = getRecords(sid);
		int[] rst = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getInt(COLUMN_INDEX_TARGET);
		}
		return rst;
	}

	public int[] getReadType(String sid) {
		Record[] records = getRecords(sid);
		int[] rst = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getInt(COLUMN_INDEX_READ_TYPE);
		}
		return rst;
	}

	public int[] getBase(String sid) {
		Record[] records = getRecords(sid);
		int[] rst = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getInt(COLUMN_INDEX_BASE);
		}
		return rst;
	}

	public int[] getIncrease(String sid) {
		Record[] records = getRecords(sid);
		int[] rst = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getInt(COLUMN_INDEX_INCREASE);
		}
		return rst;
	}
	/**
	 * Reads the CONSUME column.
	 */
	public int[] getStarCost(String sid) {
		Record[] records = getRecords(sid);
		int[] rst = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = records[i].getInt(COLUMN_INDEX_CONSUME);
		}
		return rst;
	}

	public String[] getDescribe(String sid) {
		Record[] records = getRecords(sid);
		String[] rst = new String[records.length];
		for (int i = 0; i < records.length; i++) {
			rst[i] = (records[i].getString(COLUMN_INDEX_DESCRIBE));
		}
		return rst;
	}

	/**
	 * Matching compares the SID column's text for exact equality.
	 */
	private Record[] getRecords(String sid) {
		return select(COLUMN_INDEX_SID, sid);
	}
}
