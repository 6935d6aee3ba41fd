/*
 * Reads treasure-hunt reward rows from a config table whose columns are position, tab, rank, type,
 * award id and award level. Most methods filter on position, rank and type with fixed values and
 * copy the award id and level out of each matching row as strings or ints. Single-row lookups go
 * by tab or by position alone. Rank rewards are turned into Equip objects through the shared
 * config table facade.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.Equip;

import java.util.ArrayList;
import java.util.List;

public class TreasureHuntAwardTable extends Table {
	private static byte INDEX = 0;
	private final byte COLUMN_INDEX_POSITION = INDEX++;
	private final byte COLUMN_INDEX_TAB = INDEX++;
	private final byte COLUMN_INDEX_RANK = INDEX++;
	private final byte COLUMN_INDEX_TYPE = INDEX++;
	private final byte COLUMN_INDEX_AWARD_ID = INDEX++;
	private final byte COLUMN_INDEX_AWARD_LEVEL = INDEX++;

	/**
	 * Returns type, award id and level, in that order, as raw strings from the one row whose tab
	 * column equals id.
	 */
	public String[] getAward(int id) {
		Record record = selectOne(COLUMN_INDEX_TAB, String.valueOf(id));
		String type = record.getString(COLUMN_INDEX_TYPE);
		String awardId = record.getString(COLUMN_INDEX_AWARD_ID);
		String level = record.getString(COLUMN_INDEX_AWARD_LEVEL);
		return new String[] { type, awardId, level };

	}

	/**
	 * Filters on position 5, rank 4 and type 5 and returns one {awardId, level} string pair per
	 * matching row, in the order select returns them.
	 */
	public List<String[]> getEquipAward() {
		Record[] records = select(new int[] { COLUMN_INDEX_POSITION,
				COLUMN_INDEX_RANK, COLUMN_INDEX_TYPE }, new String[] { "5",
				"4", "5" });
		List<String[]> list = new ArrayList<String[]>();
		String sId = null;
		String level = null;
		for (int i = 0; i < records.length; i++) {
			sId = records[i].getString(COLUMN_INDEX_AWARD_ID);
			level = records[i].getString(COLUMN_INDEX_AWARD_LEVEL);
			list.add(new String[] { sId, level });

		}

		return list;
	}

	/**
	 * Same filter shape with type 2; only the award id column is read and parsed as an int, so the
	 * result length equals the match count and is empty when nothing matches.
	 */
	public int[] getGoldAward() {
		Record[] records = select(new int[] { COLUMN_INDEX_POSITION,
				COLUMN_INDEX_RANK, COLUMN_INDEX_TYPE }, new String[] { "5",
				"4", "2" });
		int[] awards = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			awards[i] = records[i].getInt(COLUMN_INDEX_AWARD_ID);
		}

		return awards;
	}

	/**
	 * Filters on position 5, rank 1 and type 8, collecting each row's award id as an int.
	 */
	public int[] getMoneyAward() {
		Record[] records = select(new int[] { COLUMN_INDEX_POSITION,
				COLUMN_INDEX_RANK, COLUMN_INDEX_TYPE }, new String[] { "5",
				"1", "8" });
		int[] awards = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			awards[i] = records[i].getInt(COLUMN_INDEX_AWARD_ID);
		}

		return awards;
	}

	/**
	 * Filters on position 5, rank 2 and type 10, collecting each row's award id as an int.
	 */
	public int[] getSoftCoinAward() {
		Record[] records = select(new int[] { COLUMN_INDEX_POSITION,
				COLUMN_INDEX_RANK, COLUMN_INDEX_TYPE }, new String[] { "5",
				"2", "10" });
		int[] awards = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			awards[i] = records[i].getInt(COLUMN_INDEX_AWARD_ID);
		}

		return awards;
	}

	/**
	 * Filters on position 5, rank 3 and type 9; each row's award id and award level are both read
	 * as ints and kept as a {num, level} pair.
	 */
	public List<int[]> getCakeAward() {
		Record[] records = select(new int[] { COLUMN_INDEX_POSITION,
				COLUMN_INDEX_RANK, COLUMN_INDEX_TYPE }, new String[] { "5",
				"3", "9" });
		int num = 0;
		int level = 0;
		List<int[]> list = new ArrayList<int[]>();
		for (int i = 0; i < records.length; i++) {
			num = records[i].getInt(COLUMN_INDEX_AWARD_ID);
			level = records[i].getInt(COLUMN_INDEX_AWARD_LEVEL);
			list.add(new int[] { num, level });
		}

		return list;
	}

	/**
	 * Rows are chosen by position only (1 here, 2 and 3 in the next two methods), and the first
	 * match supplies the {awardId, level} strings.
	 */
	public String[] getJingpinAward() {
		Record record = selectOne(COLUMN_INDEX_POSITION, "1");

		return new String[] { record.getString(COLUMN_INDEX_AWARD_ID),
				record.getString(COLUMN_INDEX_AWARD_LEVEL) };
	}

	public String[] getShishiAward() {
		Record record = selectOne(COLUMN_INDEX_POSITION, "2");

		return new String[] { record.getString(COLUMN_INDEX_AWARD_ID),
				record.getString(COLUMN_INDEX_AWARD_LEVEL) };
	}

	public String[] getXishiAward() {
		Record record = selectOne(COLUMN_INDEX_POSITION, "3");

		return new String[] { record.getString(COLUMN_INDEX_AWARD_ID),
				record.getString(COLUMN_INDEX_AWARD_LEVEL) };
	}

	/**
	 * Filters on position 4, the given rank and type 5, and uses only the first matching row.
	 */
	public Equip getRankAward(int rank) {
		Record[] records = select(new int[] { COLUMN_INDEX_POSITION,
				COLUMN_INDEX_RANK, COLUMN_INDEX_TYPE }, new String[] { "4",
				String.valueOf(rank), "5" });
		String sId = records[0].getString(COLUMN_INDEX_AWARD_ID);
		String level = records[0].getString(COLUMN_INDEX_AWARD_LEVEL);
		// The equip is built from the award id alone, then given the row's level, which is parsed
		// from its string form with Integer.parseInt.
		Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable
				.generateEquip2(sId, false);
		equip.setLevel(Integer.parseInt(level));
		return equip;
	}

	/**
	 * Lists every position-4, type-5 row across all ranks as {awardId, level} strings, the same
	 * rows getRankAward picks from one rank at a time.
	 */
	public List<String[]> getRankAwards() {
		Record[] records = select(new int[] { COLUMN_INDEX_POSITION,
				COLUMN_INDEX_TYPE }, new String[] { "4", "5" });
		List<String[]> list = new ArrayList<String[]>();
		String sId = null;
		String level = null;
		for (int i = 0; i < records.length; i++) {
			sId = records[i].getString(COLUMN_INDEX_AWARD_ID);
			level = records[i].getString(COLUMN_INDEX_AWARD_LEVEL);
			list.add(new String[] { sId, level });

		}

		return list;
	}
}
