/*
 * Reads assistant configuration rows by numeric id. Every getter finds the row through getRecord,
 * which calls selectOne on the ID column, and then reads one or more columns, parsing text to int
 * or float where needed. Row 0 is special: its country column holds the number of assistants, and
 * the bulk methods walk ids 1 to that count. The type column maps to AssistantFigure.Type, and
 * that type sets the maximum skill level, the cake increment and the cake name. Skill names and
 * descriptions are looked up in SkillAndPropTable, reached through GameContext.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;

/**
 ** 僚机数据配置表
 */
public class AssistantsTable extends Table {

	/**
	 * The counter is static and never reset, so each new instance keeps counting from where the
	 * last one stopped.
	 */
	private static byte INDEX = 0;

	/**
	 * Indices follow declaration order. For the first instance, ID is 0, NAME 1, TYPE 15, HP_BASE
	 * 16, CG 24, D_PICK 27, PRICE 28 and D_PICK2 29. Inserting or moving a field shifts every
	 * index after it.
	 */
	private final byte COLUMN_INDEX_ID = INDEX++;// ID
	private final byte COLUMN_INDEX_NAME = INDEX++;// 名字
	private final byte COLUMN_INDEX_COUNTRY = INDEX++;// 国家
	private final byte COLUMN_INDEX_HAIR = INDEX++;// 发型
	private final byte COLUMN_INDEX_EYE = INDEX++;// 眉毛 眼睛
	private final byte COLUMN_INDEX_MOUTH = INDEX++;// 嘴
	private final byte COLUMN_INDEX_DEFAULT_HEAD = INDEX++;// 默认 头
	private final byte COLUMN_INDEX_DEFAULT_CLOTH = INDEX++;// 默认 身体 鞋子
	private final byte COLUMN_INDEX_DEFAULT_WEAPON = INDEX++;// 默认武器
	private final byte COLUMN_INDEX_DEFAULT_HORSE = INDEX++;// 默认坐骑
	private final byte COLUMN_INDEX_HEAD = INDEX++;// 头
	private final byte COLUMN_INDEX_CLOTH = INDEX++;// 身体 鞋子
	private final byte COLUMN_INDEX_WEAPON = INDEX++;// 武器
	private final byte COLUMN_INDEX_HORSE = INDEX++;// 坐骑
	private final byte COLUMN_INDEX_SKILL = INDEX++;// 怒气技
	private final byte COLUMN_INDEX_TYPE = INDEX++;// 类型

	private final byte COLUMN_INDEX_HP_BASE = INDEX++;// 初始生命值
	private final byte COLUMN_INDEX_HP_INCREASE = INDEX++;// 生命值递增
	private final byte COLUMN_INDEX_ARMY_BASE = INDEX++;// 初始兵力
	private final byte COLUMN_INDEX_ARMY_INCREASE = INDEX++;// 兵力递增
	private final byte COLUMN_INDEX_ATK_BASE = INDEX++;// 初始攻击
	private final byte COLUMN_INDEX_ATK_INCREASE = INDEX++;// 攻击递增
	private final byte COLUMN_INDEX_DEF_BASE = INDEX++;// 初始防御
	private final byte COLUMN_INDEX_DEF_INCREASE = INDEX++;// 防御递增
	private final byte COLUMN_INDEX_CG = INDEX++;// CG图名字
	private final byte COLUMN_INDEX_CG_X = INDEX++;// CG图X坐标
	private final byte COLUMN_INDEX_CG_Y = INDEX++;// CG图Y坐标
	/**
	 * canGetThisAssistant reads this cell with Integer.parseInt, so it parses only when the cell
	 * is an integer; getPossibilityToPick reads the same cell as a float.
	 */
	private final byte COLUMN_INDEX_D_PICK = INDEX++;// 护送获得时的概率

	private final byte COLUMN_INDEX_PRICE = INDEX++;// 价格
	private final byte COLUMN_INDEX_D_PICK2 = INDEX++;// 护送获得时的概率2
	
	/**
	 * 获得僚机价格
	 * 
	 * @param who
	 * @return
	 */
	public int getPrice(int who) {
		// The price is stored as text and parsed here, so a non-numeric cell throws
		// NumberFormatException.
		String record = getRecord(who).getString(COLUMN_INDEX_PRICE);
		AndLog.d("AssistantsTable", "(id, price)=(" + who + ", " + record + ")");
		return Integer.parseInt(record);
	}
	
	
	/**
	 * 是否可以获得某僚机
	 * 
	 * @param who
	 * @return
	 */
	public boolean canGetThisAssistant(int who) {
		String dpick = getRecord(who).getString(COLUMN_INDEX_D_PICK);
		int dp = Integer.parseInt(dpick);
		AndLog.d("AssistantsTable", "(id, dpick)=(" + who + ", " + dpick + ")");
		// Any positive value counts as obtainable; 0 or a negative value does not.
		if(dp>0)
			return true;
		else 
			return false;
	}

	/**
	 * 获得护送获得某僚机的概率
	 * 
	 * @param who
	 * @return
	 */
	public float getPossibilityToPick(int who) {
		String dpick = getRecord(who).getString(COLUMN_INDEX_D_PICK);
		float dp = Float.parseFloat(dpick);
		AndLog.d("AssistantsTable", "(id, dpick)=(" + who + ", " + dpick + ")");
		return dp;
	}
	
	/**
	 * 是否可以获得某僚机2
	 * 
	 * @param who
	 * @return
	 */
	public boolean canGetThisAssistant2(int who) {
		// Same rule as canGetThisAssistant, but it reads the second pick column.
		String dpick = getRecord(who).getString(COLUMN_INDEX_D_PICK2);
		int dp = Integer.parseInt(dpick);
		AndLog.d("AssistantsTable", "(id, dpick2)=(" + who + ", " + dpick + ")");
		if(dp>0)
			return true;
		else 
			return false;
	}

	/**
	 * 获得护送获得某僚机的概率2
	 * 
	 * @param who
	 * @return
	 */
	public float getPossibilityToPick2(int who) {
		String dpick = getRecord(who).getString(COLUMN_INDEX_D_PICK2);
		float dp = Float.parseFloat(dpick);
		AndLog.d("AssistantsTable", "(id, dpick2)=(" + who + ", " + dpick + ")");
		return dp;
	}

	/**
	 * This is the only getter that checks for a null record; it falls back to the literal
	 * "unknow".
	 */
	public String getAssistantName(int index) {
		Record rc = getRecord(index);
		return rc != null ? rc.getString(COLUMN_INDEX_NAME) : "unknow";
	}

	public int getAssistantCountry(int index) {
		return getRecord(index).getInt(COLUMN_INDEX_COUNTRY);
	}

	public String[] getAssistantHairEyeBrowsMouth(int index) {
		// The EYE cell holds two comma-separated parts that become elements 1 and 2 of the result:
		// [hair, part0, part1, mouth]. A cell without a comma makes tmps[1] throw.
		String[] tmps = getRecord(index).getString(COLUMN_INDEX_EYE).split("\\,");
		return new String[] { getRecord(index).getString(COLUMN_INDEX_HAIR), tmps[0], tmps[1],
				getRecord(index).getString(COLUMN_INDEX_MOUTH) };
	}

	public String[] getAssistantDefaultEquip(int index) {
		// The default cloth cell is split the same way, giving [head, part0, part1, weapon,
		// horse]. The non-default CLOTH cell in getAssistantEquip is not split.
		String[] tmps = getRecord(index).getString(COLUMN_INDEX_DEFAULT_CLOTH).split("\\,");
		return new String[] { getRecord(index).getString(COLUMN_INDEX_DEFAULT_HEAD), tmps[0], tmps[1],
				getRecord(index).getString(COLUMN_INDEX_DEFAULT_WEAPON),
				getRecord(index).getString(COLUMN_INDEX_DEFAULT_HORSE) };
	}

	public String[] getAssistantEquip(int index) {
		return new String[] { getRecord(index).getString(COLUMN_INDEX_HEAD),
				getRecord(index).getString(COLUMN_INDEX_CLOTH),
				getRecord(index).getString(COLUMN_INDEX_WEAPON),
				getRecord(index).getString(COLUMN_INDEX_HORSE) };
	}

	public String getAssistantSkill(int index) {
		return getRecord(index).getString(COLUMN_INDEX_SKILL);
	}

	/**
	 * 通过索引获取对应的僚/飞/鸟/机 的类型
	 * 
	 * @param index
	 * @return
	 */
	public AssistantFigure.Type getAssistantType(int index) {
		// Stored codes map 0 to common, 1 to famous, 2 to murder and 3 to chief; any other code
		// throws.
		int type = getRecord(index).getInt(COLUMN_INDEX_TYPE);
		AssistantFigure.Type mType;
		switch (type) {
		case 0:
			mType = AssistantFigure.Type.common;
			break;
		case 1:
			mType = AssistantFigure.Type.famous;
			break;
		case 2:
			mType = AssistantFigure.Type.murder;
			break;
		case 3:
			mType = AssistantFigure.Type.chief;
			break;
		default:
			throw new RuntimeException("npc type is not correct!type is " + type);
		}
		return mType;
	}

	/**
	 * Returns the raw code without the range check that getAssistantType applies.
	 */
	public int getType(int index) {
		return getRecord(index).getInt(COLUMN_INDEX_TYPE);
	}

	/**
	 * This and the next three getters return {base, increase} for one stat, both read from the
	 * same row.
	 */
	public int[] getAssistantHpInfo(int index) {
		return new int[] { getRecord(index).getInt(COLUMN_INDEX_HP_BASE),
				getRecord(index).getInt(COLUMN_INDEX_HP_INCREASE) };
	}

	public int[] getAssistantArmyInfo(int index) {
		return new int[] { getRecord(index).getInt(COLUMN_INDEX_ARMY_BASE),
				getRecord(index).getInt(COLUMN_INDEX_ARMY_INCREASE) };
	}

	public int[] getAssistantAtkInfo(int index) {
		return new int[] { getRecord(index).getInt(COLUMN_INDEX_ATK_BASE),
				getRecord(index).getInt(COLUMN_INDEX_ATK_INCREASE) };
	}

	public int[] getAssistantDefInfo(int index) {
		return new int[] { getRecord(index).getInt(COLUMN_INDEX_DEF_BASE),
				getRecord(index).getInt(COLUMN_INDEX_DEF_INCREASE) };
	}

	public int getAssistantAtkBase(int index) {
		return getRecord(index).getInt(COLUMN_INDEX_ATK_BASE);
	}

	public int getAssistantDefBase(int index) {
		return getRecord(index).getInt(COLUMN_INDEX_DEF_BASE);
	}

	/**
	 * Each call runs a new lookup, so getters that read several columns repeat the lookup once per
	 * column.
	 */
	private Record getRecord(int index) {
		return selectOne(COLUMN_INDEX_ID, String.valueOf(index));
	}

	public String getAssistantCG(int index) {
		return getRecord(index).getString(COLUMN_INDEX_CG);
	}

	public int getAssistantCGX(int index) {
		return getRecord(index).getInt(COLUMN_INDEX_CG_X);
	}

	public int getAssistantCGY(int index) {
		return getRecord(index).getInt(COLUMN_INDEX_CG_Y);
	}

	/**
	 * 僚机数目存于数据库此手段比较丑
	 * 
	 * @return
	 */
	public int getAssistantNum() {
		// Row 0 is not an assistant; its country column stores the count. With a count of 12, the
		// bulk methods read ids 1 to 12.
		return getRecord(0).getInt(COLUMN_INDEX_COUNTRY);
	}

	/**
	 * 所有僚机名字
	 * 
	 * @return
	 */
	public String[] getAllNames() {
		// Slot i holds assistant id i+1, because id 0 is the count row.
		String[] mNames = new String[getAssistantNum()];
		for (int i = 0; i < mNames.length; i++) {
			mNames[i] = getAssistantName(i + 1);
		}
		return mNames;
	}

	/**
	 * 所有僚机技能名字
	 * 
	 * @return
	 */
	public String[] getAllSkillName() {
		SkillAndPropTable mTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		String[] mSkills = new String[getAssistantNum()];
		for (int i = 0; i < mSkills.length; i++) {
			// The skill cell is used as the key into SkillAndPropTable, and only the first element
			// of the returned names is kept.
			mSkills[i] = mTable.getName(getAssistantSkill(i + 1))[0];
		}
		return mSkills;
	}

	/**
	 * 所有僚机技能描述
	 * 
	 * @return
	 */
	public String[] getAllSkillDescribe() {
		SkillAndPropTable mTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		String[] mSkills = new String[getAssistantNum()];
		for (int i = 0; i < mSkills.length; i++) {
			// Same id mapping as getAllSkillName, but it keeps the first description element.
			mSkills[i] = mTable.getDescribe(getAssistantSkill(i + 1))[0];
		}
		return mSkills;
	}

	/**
	 * 获得僚机类型获得最高技能等级
	 * 
	 * @return maxSkillLevel
	 */
	public int getAssistantMaxSkillLevel(AssistantFigure.Type assistantType) {
		// The cap is 7 for common and famous, 10 for murder and 15 for chief. The initial 7 is
		// returned for any constant not listed.
		int result = 7;
		switch (assistantType) {
		case common:
			result = 7;
			break;
		case famous:
			result = 7;
			break;
		case murder:
			result = 10;
			break;
		case chief:
			result = 15;
			break;
		}
		return result;
	}

	/**
	 * Resolves the type from the row first, so an invalid type code throws before any level is
	 * chosen.
	 */
	public int getAssistantMaxSkillLevel(int assistantID) {
		AssistantFigure.Type assistantType = getAssistantType(assistantID);
		return getAssistantMaxSkillLevel(assistantType);
	}

	/**
	 * 每次增长的蛋糕数目
	 * 
	 * @return cakeNumChangedBySkill
	 */
	public int getCakeNumChangedBySkillLevel(AssistantFigure.Type assistantType) {
		// The per-level cake step is 5 for common and famous and 30 for murder and chief.
		int result = 30;
		switch (assistantType) {
		case common:
			result = 5;
			break;
		case famous:
			result = 5;
			break;
		case murder:
			result = 30;
			break;
		case chief:
			result = 30;
			break;
		}
		return result;
	}

	/**
	 * Resolves the type from the row first, so an invalid type code throws before any cake step is
	 * chosen.
	 */
	public int getCakeNumChangedBySkillLevel(int assistantID) {
		AssistantFigure.Type assistantType = getAssistantType(assistantID);
		return getCakeNumChangedBySkillLevel(assistantType);
	}

	/**
	 * 通过人物类型获取对应的蛋糕名字
	 * 
	 * @param assistantType
	 * @return cakeName
	 */
	public String getCakeNameByAssistantType(AssistantFigure.Type assistantType) {
		// The cake suffix follows the type: common gives C, famous B, murder A and chief S.
		String result = "吃货蛋糕A";
		switch (assistantType) {
		case common:
			result = "吃货蛋糕C";
			break;
		case famous:
			result = "吃货蛋糕B";
			break;
		case murder:
			result = "吃货蛋糕A";
			break;
		case chief:
			result = "吃货蛋糕S";
			break;
		}
		return result;
	}
}
