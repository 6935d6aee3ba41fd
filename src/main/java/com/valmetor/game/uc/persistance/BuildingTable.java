/*
 * Serves building configuration rows keyed by the pair (building type, level). getRecord selects
 * on both columns, keeps the first match and throws if there is none. Values that vary per level
 * are read from the caller's current level. Values shared by the whole type, such as the income
 * resource and the building id, are always read from the level-1 row. Column positions are fixed
 * constants; columns 0, 6, 10 and 14 are never read.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.gameResource.GameResourceType;

/**
 * 建筑物.
 * 
 */
public class BuildingTable extends Table {

	public final String TAG = "BuildingTable";

	/**
	 * 搜索用的列。建筑种类。
	 */
	private static final byte COLUMN_INDEX_BUILDING_TYPE = 1;
	/**
	 * 搜索用的列。建筑的当前等级。<br>
	 * 此属性只用于查找，无具体意义。
	 */
	private static final byte COLUMN_INDEX_BUILDING_LEVEL = 2;
	/**
	 * 读取用的列。建筑的最大等级。
	 */
	private static final byte COLUMN_INDEX_BUILDING_MAX_lEVEL = 3;
	/**
	 * 读取用的列。建筑的升级所需金币。
	 */
	private static final byte COLUMN_INDEX_BUILDING_LEVELUP_GOLD_COST = 4;
	/**
	 * 读取用的列。建筑的升级所需货币。
	 */
	private static final byte COLUMN_INDEX_BUILDING_LEVELUP_MONEY_COST = 5;
	/**
	 * 读取用的列。收益资源的种类。
	 */
	private static final byte COLUMN_INDEX_INCOME_TYPE = 7;
	/**
	 * 读取用的列。自动收益的时间间隔，单位：分钟。
	 */
	private static final byte COLUMN_INDEX_AUTO_INCOME = 8;
	/**
	 * 读取用的列。手动收益的时间间隔，单位：分钟。
	 */
	private static final byte COLUMN_INDEX_MANUAL_INCOME_INTERVAR = 9;
	/**
	 * 读取用的列。手动收益的数额
	 */
	private static final byte COLUMN_INDEX_MANUAL_INCOME = 11;
	/**
	 * 用于获取建筑物外观的UI标识。
	 */
	private static final byte COLUMN_INDEX_BUILDING_ID = 12;
	/**
	 * 读取用的列。加速建筑的时间所需要的货币价格
	 */
	private static final byte COLUMN_INDEX_BUILDING_CLEAR_TIME_MONEY_COST = 13;
	/**
	 * 读取用的列。建筑升级需要的用户等级
	 */
	private static final byte COLUMN_INDEX_LEVELUP_USERLEVEL = 15;

	/**
	 * 建筑的最高等级
	 * 
	 * @param type
	 * @param currentLevel
	 * @return
	 */
	public byte getMaxLevel(BuildingType type, int currentLevel) {
		// The value is narrowed to byte, so the cell must stay within -128..127 to come back
		// unchanged.
		return (byte) (getRecord(type, currentLevel).getInt(COLUMN_INDEX_BUILDING_MAX_lEVEL));
	}

	/**
	 * 建筑物升级所需的游戏金币
	 * 
	 * @param b
	 * @param currentLevel
	 * @return
	 */
	public int getLevelUpGoldCost(BuildingType b, int currentLevel) {
		return getRecord(b, currentLevel).getInt(COLUMN_INDEX_BUILDING_LEVELUP_GOLD_COST);
	}

	/**
	 * 建筑物升级所需货币
	 * 
	 * @param b
	 * @param currentLevel
	 * @return
	 */
	public int getLevelUpMoneyCost(BuildingType b, int currentLevel) {
		return getRecord(b, currentLevel).getInt(COLUMN_INDEX_BUILDING_LEVELUP_MONEY_COST);
	}

	/**
	 * 每隔MANUAL_INCOME_INTERVAR分钟获得MANUAL_INCOME金币
	 * 
	 * @param b
	 * @param currentLevel
	 * @return
	 */
	public int getManualIncome(BuildingType b, int currentLevel) {
		// Paired with getManualIncomeInterver on the same row: this amount is granted once per
		// that many minutes.
		return getRecord(b, currentLevel).getInt(COLUMN_INDEX_MANUAL_INCOME);
	}
	/**
	 * 每隔AUTO_INCOME分钟获得1个货币
	 * 
	 * @param b
	 * @param currentLevel
	 * @return
	 */
	public int getAutoIncome(BuildingType b, int currentLevel) {
		return getRecord(b, currentLevel).getInt(COLUMN_INDEX_AUTO_INCOME);
	}
	/**
	 * 收益资源种类
	 * 
	 * @param type
	 * @return
	 */
	public GameResourceType getResourceType(BuildingType type) {
		// The resource type is read from the level-1 row whatever the building's level, and then
		// decoded from a byte code by GameResourceType.get.
		return GameResourceType.get((byte) getRecord(type, 1).getInt(COLUMN_INDEX_INCOME_TYPE));
	}

	/**
	 * 获取建筑物外观的UI标识。
	 * 
	 * @return
	 */
	public String getBuildingId(BuildingType type) {
		// Reads the same column as getAppearanceId, but always at level 1. Use getAppearanceId
		// when the look changes with level.
		return getRecord(type, 1).getString(COLUMN_INDEX_BUILDING_ID);
	}

	/**
	 *每隔多少分钟能手动收取MANUAL_INCOME金币
	 * 
	 * @param type
	 * @return
	 */
	public int getManualIncomeInterver(BuildingType type, int currentLevel) {
		return getRecord(type, currentLevel).getInt(COLUMN_INDEX_MANUAL_INCOME_INTERVAR);
	}

	/**
	 * 建筑物加速时间所需价格
	 * 
	 * @param type
	 * @param currentLevel
	 * @return
	 */
	public int getBuildingClearTimeMoneyCost(BuildingType type, int currentLevel) {
		return getRecord(type, currentLevel).getInt(COLUMN_INDEX_BUILDING_CLEAR_TIME_MONEY_COST);
	}
	
	/**
	 * 建筑升级需要的用户等级
	 * 
	 * @param type
	 * @param currentLevel
	 * @return
	 */
	public int getBuildingUpUserLevel(BuildingType type, int currentLevel) {
		return getRecord(type, currentLevel).getInt(COLUMN_INDEX_LEVELUP_USERLEVEL);
	}
	
	/**
	 * 获取建筑物外观的UI标识。
	 * 
	 * @return
	 */
	public String getAppearanceId(BuildingType type, int currentLevel) {
		return getRecord(type, currentLevel).getString(COLUMN_INDEX_BUILDING_ID);
	}

	private Record getRecord(BuildingType type, int level) {
		// Both keys are matched as text, so type.getType() and level are converted with
		// String.valueOf.
		Record[] records = select(new int[] { COLUMN_INDEX_BUILDING_TYPE, COLUMN_INDEX_BUILDING_LEVEL }, new String[] {
				String.valueOf(type.getType()), String.valueOf(level) });
		// An empty match throws, so callers never receive a null record from this path.
		if (records.length <= 0) {
			throw new RuntimeException("Can not find record!BuildingType=" + type + ",level=" + level);
		}
		
		// If several rows share the same type and level, only the first returned is used.
		return records[0];
	}

}
