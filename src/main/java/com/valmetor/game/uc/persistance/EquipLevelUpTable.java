/*
 * Reads equipment level-up data keyed by level: per-rarity experience and gold cost columns. Rows
 * are found by the level column holding level minus one, and rarity 1–4 selects the white, green,
 * blue or purple column.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.andengine.ext.AndLog;

public class EquipLevelUpTable extends Table {
	private static byte INDEX = 0;

	private final byte COLUMN_INDEX_LEVEL = INDEX++;

	private final byte COLUMN_INDEX_WHITE_EXP = INDEX++;
	private final byte COLUMN_INDEX_GREEN_EXP = INDEX++; 
	private final byte COLUMN_INDEX_BLUE_EXP = INDEX++;
	private final byte COLUMN_INDEX_PURPLE_EXP = INDEX++;
	
	private final byte COLUMN_INDEX_WHITE_COST_GOLD = INDEX++; 		// 白色升级花费金币
	private final byte COLUMN_INDEX_GREEN_COST_GOLD = INDEX++; 		// 绿色升级花费金币
	private final byte COLUMN_INDEX_BLUE_COST_GOLD = INDEX++; 		// 蓝色升级花费金币
	private final byte COLUMN_INDEX_PURPLE_COST_GOLD = INDEX++; 	// 紫色升级花费金币
	
	/**
	 * 
	 * @param level  
	 * @return 白色升级花费金币
	 */
	@Deprecated
	public int getCostIncrease(int level) {
		Record record = getRecord(level);
		return record.getInt(COLUMN_INDEX_WHITE_COST_GOLD);
	}
	
	/**
	 * Returns the same white gold cost column as getCostIncrease.
	 */
	@Deprecated
	public int getPropertyIncrease(int level) {
		Record record = getRecord(level);
		return record.getInt(COLUMN_INDEX_WHITE_COST_GOLD);
	}
	
	/**
	 * 
	 * @param level
	 * @param rare
	 * @return 升级所花费的金币
	 */
	public int getSyntheticCost(int level, int rare) {
		// A rarity outside 1–4 keeps column index 1, which in this layout is the white experience
		// column.
		int column_index = 1;
		switch(rare) {
		case 1:
			column_index = COLUMN_INDEX_WHITE_COST_GOLD;
			break;
		case 2:
			column_index = COLUMN_INDEX_GREEN_COST_GOLD;
			break;
		case 3:
			column_index = COLUMN_INDEX_BLUE_COST_GOLD;
			break;
		case 4:
			column_index = COLUMN_INDEX_PURPLE_COST_GOLD;
			break;
		}
		
		// The cost is stored as a float and truncated, so 12.9 becomes 12.
		int val = (int) getRecord(level).getFloat(column_index);
		AndLog.d("Synthetic", "level=" + level + " rare=" + rare + " inc-cost=" + val);
		return val;
	}
	
	/**
	 * 
	 * @param level
	 * @param rare
	 * @return 该等级在表中对应的经验值
	 */
	public int getExpVal(int level, int rare){
		int column_index = 1;
		switch(rare) {
		case 1:
			column_index = COLUMN_INDEX_WHITE_EXP;
			break;
		case 2:
			column_index = COLUMN_INDEX_GREEN_EXP;
			break;
		case 3:
			column_index = COLUMN_INDEX_BLUE_EXP;
			break;
		case 4:
			column_index = COLUMN_INDEX_PURPLE_EXP;
			break;
		}
		AndLog.d("Synthetic", "get exp, by level=" + level + " rare=" + rare);
		return (int) getRecord(level).getFloat(column_index);
	}
	
	/**
	 * 
	 * @param level
	 * @param rare
	 * @return the total exp value to levelup
	 */
	public int getExpValue(int level, int rare) {
		int exp = 0;
		// Above level 1 the total sums rows for levels 1 through level inclusive, e.g. level 3
		// sums rows keyed "0", "1" and "2". At level 1 or below the total equals the rarity for
		// 1–4 and is 0 otherwise.
		if(level > 1) {
			for(int i = 1; i <= level; i++)
				exp += getExpVal(i, rare);
		}
		else {
			switch(rare) {
			case 1:
				exp = 1;
				break;
			case 2:
				exp = 2;
				break;
			case 3:
				exp = 3;
				break;
			case 4:
				exp = 4;
				break;
			}
		}
		return exp;
	}
	
	private Record getRecord(int level) {
		// Level 1 maps to the row keyed "0".
		return selectOne(COLUMN_INDEX_LEVEL, String.valueOf(level - 1));
	}
}
