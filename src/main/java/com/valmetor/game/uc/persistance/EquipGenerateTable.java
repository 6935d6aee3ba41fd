/*
 * Builds Equip objects from equipment template rows looked up by string id, and answers simple
 * field lookups on those rows. Each generateEquip variant reads the row, asks getMainAttrib for a
 * stat chosen by the position column and getSecAttrib for a second stat picked by weighted roll,
 * then passes both into the Equip constructor. The per-stat helpers fetch the row again and each
 * draws from its own new Random, so the main and secondary rolls are independent. When
 * isFromMarket is true the stat helpers return the table's base values unscaled.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.Equip;

import java.util.Random;

/**
 * Column positions come from the static counter in declaration order, so they must match the
 * column order of the loaded table; inserting or reordering a constant shifts every later column.
 */
public class EquipGenerateTable extends Table {
	/*
	 * column
	 */
	private static byte INDEX = 0;
	// xml文件中的ID，与每一个表一一对应
	private static final byte COLUMN_INDEX_STRING_ID = INDEX++;
	// 装备名称
	private static final byte COLUMN_INDEX_NAME = INDEX++;
	// 装备动画id，用'，'分割，包含1-2个数据
	private static final byte COLUMN_INDEX_ANIM = INDEX++;
	// 对应装备的位置
	private static final byte COLUMN_INDEX_POSITION = INDEX++;
	// 装备稀有度
	private static final byte COLUMN_INDEX_RARE = INDEX++;
	// 装备等级
	private static final byte COLUMN_INDEX_LEVEL = INDEX++;
	// hp初始值
	private static final byte COLUMN_INDEX_HP_INIAL = INDEX++;
	// hp成长值
	private static final byte COLUMN_INDEX_HP_INCREASE = INDEX++;
	// hp浮动上限百分比
	private static final byte COLUMN_INDEX_HP_TOP = INDEX++;
	// hp浮动下限百分比
	private static final byte COLUMN_INDEX_HP_BOTTOM = INDEX++;
	// atk初始值
	private static final byte COLUMN_INDEX_ATK_INIAL = INDEX++;
	// atk成长值
	private static final byte COLUMN_INDEX_ATK_INCREASE = INDEX++;
	// atk浮动上限百分比
	private static final byte COLUMN_INDEX_ATK_TOP = INDEX++;
	// atk浮动下限百分比
	private static final byte COLUMN_INDEX_ATK_BOTTOM = INDEX++;
	// def初始值
	private static final byte COLUMN_INDEX_DEF_INIAL = INDEX++;
	// def成长值
	private static final byte COLUMN_INDEX_DEF_INCREASE = INDEX++;
	// def浮动上限百分比
	private static final byte COLUMN_INDEX_DEF_TOP = INDEX++;
	// def浮动下限百分比
	private static final byte COLUMN_INDEX_DEF_BOTTOM = INDEX++;
	// army初始值
	private static final byte COLUMN_INDEX_ARMY_INIAL = INDEX++;
	// army成长值
	private static final byte COLUMN_INDEX_ARMY_INCREASE = INDEX++;
	// army浮动上限百分比
	private static final byte COLUMN_INDEX_ARMY_TOP = INDEX++;
	// army浮动下限百分比
	private static final byte COLUMN_INDEX_ARMY_BOTTOM = INDEX++;
	// 生成时的外部属性血加成，百分比
	private static final byte COLUMN_INDEX_EXTERNAL_HP = INDEX++;
	// 生成时的外部属性ATK加成，百分比
	private static final byte COLUMN_INDEX_EXTERNAL_ATK = INDEX++;
	// 生成时的外部属性DEF加成，百分比
	private static final byte COLUMN_INDEX_EXTERNAL_DEF = INDEX++;
	// 生成时的外部属性ARMY加成，百分比
	private static final byte COLUMN_INDEX_EXTERNAL_ARMY = INDEX++;
	// 装备可使用日数
	private static final byte COLUMN_INDEX_USEFUL_DAY = INDEX++;
	// 仙共初始值
	private static final byte COLUMN_INDEX_XIANGONG_INIAL = INDEX++;
	// 仙共成长值
	private static final byte COLUMN_INDEX_XIANGONG_INCREASE = INDEX++;
	// 仙共浮动上限百分比
	private static final byte COLUMN_INDEX_XIANGONG_TOP = INDEX++;
	// 仙共浮动下限百分比
	private static final byte COLUMN_INDEX_XIANGONG_BOTTOM = INDEX++;
	
	public final String TAG = "BuildingTable";

	/**
	 * @param stringID the id in the xml table
	 */
	private Record getRecord(String stringID) {
		// Finds the row whose id column equals stringID; each helper below calls this again rather
		// than receiving the row from its caller.
		return selectOne(COLUMN_INDEX_STRING_ID, stringID);
	}
	
	/**
	 * 系统自动生成装备
	 * @param stringID
	 * @param isFromMarket 表示是否从市场购买，若true，则等级为20，属性不做随机浮动
	 */
	public Equip generateEquip(String stringID, boolean isFromMarket) {
		Record record = getRecord(stringID);
		
		// The new id is one above the largest id the equipment database reports at the moment of
		// this call.
		int id = GameContext.getEquipDatabase().getMaxID() + 1;
		String name = record.getString(COLUMN_INDEX_NAME);
		int position = record.getInt(COLUMN_INDEX_POSITION);
		int rare = record.getInt(COLUMN_INDEX_RARE);
		int level = 1;
		if (isFromMarket)
			level  = 20;
		// Acquisition time in whole seconds since the epoch, narrowed to int.
		int getTime = (int) (System.currentTimeMillis() / 1000);
		// 主属性attribs[]:[0]：1为atk,2为def,3为hp,4为army,5为仙共
		// [1]:生成的实际成长值
		// [2]:生成的实际初始值
		int[] attribs = getMainAttrib(stringID, isFromMarket);
		if(attribs == null) {
			attribs = new int[3];
			attribs[0] = 0;
			attribs[1] = 0;
			attribs[2] = 0;
		}

		// 次属性subAttrib:[0]：1为atk,2为def,3为hp,4为army
		// [1]:生成的实际成长值
		// [2]:生成的实际初始值
		int[] subAttrib = getSecAttrib(stringID, isFromMarket);
		// getSecAttrib gives null when the rolled secondary is the same stat as the main one or
		// when no secondary is rolled; the secondary is then all zeros.
		if(subAttrib == null) {
			subAttrib = new int[3];
			subAttrib[0] = 0;
			subAttrib[1] = 0;
			subAttrib[2] = 0;
		}
		else {
			// 次属性取主属性的数值
			subAttrib[1] = (int) (attribs[1] * 1.0F);
			if(subAttrib[1] < 1)
				subAttrib[1] = 1;
			subAttrib[2] = (int) (attribs[2] * 1.0F);
		}
		
		int exp = 0;

		int leftday = record.getInt(COLUMN_INDEX_USEFUL_DAY);
		String anim = record.getString(COLUMN_INDEX_ANIM);
		// "a,b" fills both animation slots; a single value leaves the second slot null, and three
		// or more pieces also leave it null because only a length of exactly 2 uses the second
		// piece.
		String[] animArray = anim.split("\\,");
		
		// Stat arrays go in initial first, then growth; position, rarity and type codes are
		// narrowed to byte, and the usable-day count is passed both as a short and as an int.
		return new Equip(id, stringID, (byte) position, level, name, (byte) rare, animArray[0], 
				animArray.length == 2 ? animArray[1] : null, (byte) 0, (byte) attribs[0], attribs[2], attribs[1], 
				(byte) subAttrib[0], subAttrib[2], subAttrib[1], exp, (short) leftday, 10000, (byte) 1, getTime, leftday, (byte)0);
	}
	
	/**
	 * Same steps as generateEquip(String, boolean) except that the level stays 1 even for market
	 * items, so isFromMarket here only decides whether stats are randomised.
	 */
	public Equip generateEquip2(String stringID, boolean isFromMarket) {
		Record record = getRecord(stringID);
		
		int id = GameContext.getEquipDatabase().getMaxID() + 1;
		String name = record.getString(COLUMN_INDEX_NAME);
		int position = record.getInt(COLUMN_INDEX_POSITION);
		int rare = record.getInt(COLUMN_INDEX_RARE);
		int level = 1;
		int getTime = (int) (System.currentTimeMillis() / 1000);
		// 主属性attribs[]:[0]：1为atk,2为def,3为hp,4为army,5为仙共
		// [1]:生成的实际成长值
		// [2]:生成的实际初始值
		int[] attribs = getMainAttrib(stringID, isFromMarket);
		if(attribs == null) {
			attribs = new int[3];
			attribs[0] = 0;
			attribs[1] = 0;
			attribs[2] = 0;
		}

		// 次属性subAttrib:[0]：1为atk,2为def,3为hp,4为army
		// [1]:生成的实际成长值
		// [2]:生成的实际初始值
		int[] subAttrib = getSecAttrib(stringID, isFromMarket);
		if(subAttrib == null) {
			subAttrib = new int[3];
			subAttrib[0] = 0;
			subAttrib[1] = 0;
			subAttrib[2] = 0;
		}
		else {
			// 次属性取主属性的数值
			subAttrib[1] = (int) (attribs[1] * 1.0F);
			if(subAttrib[1] < 1)
				subAttrib[1] = 1;
			subAttrib[2] = (int) (attribs[2] * 1.0F);
		}
		
		int exp = 0;

		int leftday = record.getInt(COLUMN_INDEX_USEFUL_DAY);
		String anim = record.getString(COLUMN_INDEX_ANIM);
		String[] animArray = anim.split("\\,");
		
		return new Equip(id, stringID, (byte) position, level, name, (byte) rare, animArray[0], 
				animArray.length == 2 ? animArray[1] : null, (byte) 0, (byte) attribs[0], attribs[2], attribs[1], 
				(byte) subAttrib[0], subAttrib[2], subAttrib[1], exp, (short) leftday, 10000, (byte) 1, getTime, leftday, (byte)0);
	}
	
	/**
	 * 系统自动生成装备
	 * @param stringID
	 * @param isFromMarket 表示是否从市场购买，若true，则属性不做随机浮动
	 * @param isInStore 若true，则装备id为1
	 */
	public Equip generateEquip(String stringID, boolean isFromMarket, boolean isInStore) {
		Record record = getRecord(stringID);
		
		// A store item takes the fixed id 1 and skips the database lookup; any other item gets one
		// above the current maximum id.
		int id = 1;
		if(!isInStore){
			id = GameContext.getEquipDatabase().getMaxID() + 1;
		}		
		String name = record.getString(COLUMN_INDEX_NAME);
		int position = record.getInt(COLUMN_INDEX_POSITION);
		int rare = record.getInt(COLUMN_INDEX_RARE);
		// Unlike the two-argument form, market items are not raised to level 20 here.
		int level = 1;
		int getTime = (int) (System.currentTimeMillis() / 1000);
		// 主属性attribs[]:[0]：1为atk,2为def,3为hp,4为army,5为仙共
		// [1]:生成的实际成长值
		// [2]:生成的实际初始值
		int[] attribs = getMainAttrib(stringID, isFromMarket);
		if(attribs == null) {
			attribs = new int[3];
			attribs[0] = 0;
			attribs[1] = 0;
			attribs[2] = 0;
		}

		// 次属性subAttrib:[0]：1为atk,2为def,3为hp,4为army
		// [1]:生成的实际成长值
		// [2]:生成的实际初始值
		int[] subAttrib = getSecAttrib(stringID, isFromMarket);
		if(subAttrib == null) {
			subAttrib = new int[3];
			subAttrib[0] = 0;
			subAttrib[1] = 0;
			subAttrib[2] = 0;
		}
		else {
			// 次属性取主属性的数值
			subAttrib[1]=(int) (attribs[1] * 1.0F);
			if(subAttrib[1]<1)
				subAttrib[1]=1;
			subAttrib[2] = (int) (attribs[2] * 1.0F);
		}
		
		int exp = 0;

		int leftday = record.getInt(COLUMN_INDEX_USEFUL_DAY);
		String anim = record.getString(COLUMN_INDEX_ANIM);
		String[] animArray = anim.split("\\,");
		
		return new Equip(id, stringID, (byte) position, level, name, (byte) rare, animArray[0], 
				animArray.length == 2 ? animArray[1] : null, (byte) 0, (byte) attribs[0], attribs[2], attribs[1], 
				(byte) subAttrib[0], subAttrib[2], subAttrib[1], exp, (short) leftday, 10000, (byte) 1, getTime, leftday, (byte)0);
	}
	
	public String getEquipName(String stringID){
		String name="";
		// Null or empty ids return an empty name without touching the table.
		if(stringID==null||stringID.equals("")){
			return name;
		}
		Record record = getRecord(stringID);		
		name = record.getString(COLUMN_INDEX_NAME);
		return name;
	}

	public int getEquipRare(String stringID){
		int rare=1;
		// Null or empty ids fall back to rarity 1 without a lookup.
		if(stringID==null||stringID.equals("")){
			return rare;
		}
		Record record = getRecord(stringID);		
		rare = record.getInt(COLUMN_INDEX_RARE);
		return rare;
	}
	/*
	 * 生成Equip的主属性
	 */
	private int[] getMainAttrib(String stringID, boolean isFromMarket) {
		Record record = getRecord(stringID);
		int position = record.getInt(COLUMN_INDEX_POSITION);
		int[] attribs = new int[3];
		int[] attrib = null;
		// Position 0 gives army (code 4), 1 def (2), 2 hp (3), 3 atk (1), and any other position
		// gives 仙共 (5).
		switch(position) {
		// 主属性为HP
		case 2:
			attribs[0] = 3;
			attrib = getHP(stringID, isFromMarket);
			break;
		// 主属性为DEF
		case 1:
			attribs[0] = 2;
			attrib = getDef(stringID, isFromMarket);
			break;
		// 主属性为army
		case 0:
			attribs[0] = 4;
			attrib = getArmy(stringID, isFromMarket);
			break;
		// 主属性为ATK
		case 3:
			attribs[0] = 1;
			attrib = getAtk(stringID, isFromMarket);
			break;
		// 主属性为仙共
		default:
			attribs[0] = 5;
			attrib = getXianGong(stringID, isFromMarket);
			break;
		}
		// Helpers return [growth, initial]; they are shifted into slots 1 and 2 so slot 0 keeps
		// the type code.
		attribs[1] = attrib[0];
		attribs[2] = attrib[1];
		return attribs;
	}

	/*
	 * 生成Equip的次属性
	 */
	private int[] getSecAttrib(String stringID, boolean isFromMarket) {
		Record record = getRecord(stringID);
		int position = record.getInt(COLUMN_INDEX_POSITION);
		// getExternalIndex uses the same 0–3 numbering as the position column, so equality means
		// the secondary would repeat the main stat; a 仙共 item, whose position lies outside 0–3,
		// can never match.
		int externalIndex = getExternalIndex(stringID);
		int[] attribs = new int[3];
		int[] attrib = null;
		// 如果装备位置与外部属性位置相同，则无次属性生成
		if(position == externalIndex) {
			attribs = null;
		}
		else{
			switch(externalIndex) {
			// 次属性为HP
			case 2:
				attribs[0] = 3;
				attrib = getHP(stringID, isFromMarket);
				break;
			// 次属性为DEF
			case 1:
				attribs[0] = 2;
				attrib = getDef(stringID, isFromMarket);
				break;
			// 次属性为army
			case 0:
				attribs[0] = 4;
				attrib = getArmy(stringID, isFromMarket);
				break;
			// 次属性为ATK
			case 3:
				attribs[0] = 1;
				attrib = getAtk(stringID, isFromMarket);
				break;
			// The -1 "none" result from getExternalIndex lands here.
			default:
				// 无外部属性
				return null;
			}
			attribs[1] = attrib[0];
			attribs[2] = attrib[1];
		}
		return attribs;
	}

	/*
	 * 返回生成的HP，[0]成长值，[1]初始值
	 */
	private int[] getHP(String stringID, boolean isFromMarket){
		Record record = getRecord(stringID);
		// The draw happens even for market items, where its result is not used.
		Random random = new Random();
		// 随机值（百分比）
		Double randomFloat = random.nextDouble();
		// 浮动范围
		int top = record.getInt(COLUMN_INDEX_HP_TOP);
		int bottom = record.getInt(COLUMN_INDEX_HP_BOTTOM);
		
		// Percent offset drawn uniformly between bottom and top and truncated toward zero.
		// Example: bottom 0, top 20 and a draw of 0.5 give 10, so a growth of 40 becomes (int)(40
		// × 1.1) = 44 and an initial of 200 becomes 220.
		int realRandom = (int) (bottom + randomFloat * (top - bottom));
		int[] HP = new int[2];
		if(isFromMarket) {
			HP[0] = record.getInt(COLUMN_INDEX_HP_INCREASE);
			HP[1] = record.getInt(COLUMN_INDEX_HP_INIAL);
		}
		else {
			// Growth and initial scale by the same offset, so within one roll both move up or down
			// together.
			HP[0] = (int) (record.getInt(COLUMN_INDEX_HP_INCREASE) * (1 + realRandom * 0.01f));
			HP[1] = (int) (record.getInt(COLUMN_INDEX_HP_INIAL) * (1 + realRandom * 0.01f));
		}
		return HP;
	}
	
	/*
	 * 返回生成的ATK，[0]成长值，[1]初始值
	 */
	private int[] getAtk(String stringID, boolean isFromMarket){
		Record record = getRecord(stringID);
		Random random = new Random();
		// 随机值（百分比）
		Double randomFloat = random.nextDouble();
		// 浮动范围
		int top = record.getInt(COLUMN_INDEX_ATK_TOP);
		int bottom = record.getInt(COLUMN_INDEX_ATK_BOTTOM);
		
		// Same percent roll as getHP, taken from the atk range columns.
		int realRandom = (int) (bottom + randomFloat * (top - bottom));
		int[] ATK = new int[2];
		if(isFromMarket) {
			ATK[0] = record.getInt(COLUMN_INDEX_ATK_INCREASE);
			ATK[1] = record.getInt(COLUMN_INDEX_ATK_INIAL);
		}
		else {
			ATK[0] = (int) (record.getInt(COLUMN_INDEX_ATK_INCREASE) * (1 + realRandom * 0.01f));
			ATK[1] = (int) (record.getInt(COLUMN_INDEX_ATK_INIAL) * (1 + realRandom * 0.01f));
		}
		return ATK;
	}
	
	/*
	 * 返回生成的DEF，[0]成长值，[1]初始值
	 */
	private int[] getDef(String stringID, boolean isFromMarket){
		Record record = getRecord(stringID);
		Random random = new Random();
		// 随机值（百分比）
		Double randomFloat = random.nextDouble();
		// 浮动范围
		int top = record.getInt(COLUMN_INDEX_DEF_TOP);
		int bottom = record.getInt(COLUMN_INDEX_DEF_BOTTOM);
		
		// Same percent roll as getHP, taken from the def range columns.
		int realRandom = (int) (bottom + randomFloat * (top - bottom));
		int[] DEF = new int[2];
		if(isFromMarket) {
			DEF[0] = record.getInt(COLUMN_INDEX_DEF_INCREASE);
			DEF[1] = record.getInt(COLUMN_INDEX_DEF_INIAL);
		}
		else {
			DEF[0] = (int) (record.getInt(COLUMN_INDEX_DEF_INCREASE) * (1 + realRandom * 0.01f));
			DEF[1] = (int) (record.getInt(COLUMN_INDEX_DEF_INIAL) * (1 + realRandom * 0.01f));
		}
		return DEF;
	}
	
	/*
	 * 返回生成的ARMY，[0]成长值，[1]初始值
	 */
	private int[] getArmy(String stringID, boolean isFromMarket){
		Record record = getRecord(stringID);
		Random random = new Random();
		// 随机值（百分比）
		Double randomFloat = random.nextDouble();
		// 浮动范围
		int top = record.getInt(COLUMN_INDEX_ARMY_TOP);
		int bottom = record.getInt(COLUMN_INDEX_ARMY_BOTTOM);
		
		// Same percent roll as getHP, taken from the army range columns.
		int realRandom = (int) (bottom + randomFloat * (top - bottom));
		int[] ARMY = new int[2];
		if(isFromMarket) {
			ARMY[0] = record.getInt(COLUMN_INDEX_ARMY_INCREASE);
			ARMY[1] = record.getInt(COLUMN_INDEX_ARMY_INIAL);
		}
		else {
			ARMY[0] = (int) (record.getInt(COLUMN_INDEX_ARMY_INCREASE) * (1 + realRandom * 0.01f));
			ARMY[1] = (int) (record.getInt(COLUMN_INDEX_ARMY_INIAL) * (1 + realRandom * 0.01f));
		}
		return ARMY;
	}
	
	/*
	 * 返回生成的仙共，[0]成长值，[1]初始值
	 */
	private int[] getXianGong(String stringID, boolean isFromMarket){
		Record record = getRecord(stringID);
		Random random = new Random();
		// 随机值（百分比）
		Double randomFloat = random.nextDouble();
		// 浮动范围
		int top = record.getInt(COLUMN_INDEX_XIANGONG_TOP);
		int bottom = record.getInt(COLUMN_INDEX_XIANGONG_BOTTOM);
		
		// Same percent roll as getHP, taken from the 仙共 range columns.
		int realRandom = (int) (bottom + randomFloat * (top - bottom));
		int[] DEF = new int[2];
		if(isFromMarket) {
			DEF[0] = record.getInt(COLUMN_INDEX_XIANGONG_INCREASE);
			DEF[1] = record.getInt(COLUMN_INDEX_XIANGONG_INIAL);
		}
		else {
			DEF[0] = (int) (record.getInt(COLUMN_INDEX_XIANGONG_INCREASE) * (1 + realRandom * 0.01f));
			DEF[1] = (int) (record.getInt(COLUMN_INDEX_XIANGONG_INIAL) * (1 + realRandom * 0.01f));
		}
		return DEF;
	}
	
	/*
	 * 返回4种外部属性的随机值
	 * 0为army，1为def，2为hp，3为atk,
	 * -1为无外部属性
	 */
	private int getExternalIndex(String stringID) {
		Record record = getRecord(stringID);
		Random random = new Random();
		// Roll from 0 to 99; a 0 is moved to 1 below, so the effective range is 1–99.
		int randomInt = (int) (random.nextDouble() * 100);
		
		int hp = record.getInt(COLUMN_INDEX_EXTERNAL_HP);
		int atk = record.getInt(COLUMN_INDEX_EXTERNAL_ATK);
		int def = record.getInt(COLUMN_INDEX_EXTERNAL_DEF);
		int army = record.getInt(COLUMN_INDEX_EXTERNAL_ARMY);
		
		// 剔除0和100
		if(randomInt==0)
			randomInt = 1;
		else if(randomInt > 100)
			randomInt = 99;
		
		// The four weights act as cumulative percentages checked in the order hp, atk, def, army.
		// Example: hp 20, atk 30, def 0, army 10: roll 15 gives 2, 45 gives 3, 55 gives 0, 70
		// gives -1. A zero weight skips its stat, and weights summing to 99 or more always yield a
		// stat.
		if(randomInt <= hp){
			return 2;
		}
		else if(randomInt <= hp + atk) {
			return 3;
		}
		else if(randomInt <= hp + atk + def) {
			return 1;
		}
		else if(randomInt <= hp + atk + def + army) {
			return 0;
		}
		else
			return -1;
	}
	
	/**
	 * Unlike getEquipName, there is no null or empty check; the id goes straight to the lookup.
	 */
	public String getNameBySid(String sid) {
		Record record = getRecord(sid);
		return record.getString(COLUMN_INDEX_NAME);
	}
	
	public int getTypeBySid(String sid) {
		return getRecord(sid).getInt(COLUMN_INDEX_POSITION);
	}
	
	public byte getRareBySid(String sid) {
		return (byte) getRecord(sid).getInt(COLUMN_INDEX_RARE);
	}
	
	/**
	 * Returns every comma-separated animation id, not limited to the two that generateEquip uses.
	 */
	public String[] getAnimBySid(String sid) {
		Record record = getRecord(sid);
		String anim = record.getString(COLUMN_INDEX_ANIM);
		return anim.split("\\,");
	}
	
	public int getUserfulDayBySid(String sid) {
		Record record = getRecord(sid);
		return record.getInt(COLUMN_INDEX_USEFUL_DAY);
	}
}
