/*
 * Reads NPC definition rows from a Table. Each getter looks up a row by matching its id column
 * against the decimal text of the given id, then returns one or a few cells. Appearance parts come
 * back as cell text with ".ani" appended, and attack, defence, life and army are scaled by level
 * through one shared formula. getInitParams instead fetches a row by position and packs the same
 * values, all as strings, into one reused array. Column positions are fixed by the order in which
 * the index fields are declared.
 */
package com.valmetor.game.uc.persistance;

public class NpcTable extends Table {
	/**
	 * Counter shared by all instances and never reset. Each index field below takes its current
	 * value and then bumps it when an NpcTable is built, so for the first instance NPC_ID is 0,
	 * NPC_SID 1, NPC_NAME 2, and so on up to PROP_RATE at 36.
	 */
	private static byte INDEX = 0;
	/**
	 * Inserting, removing or reordering any of these fields shifts every later index, and so
	 * changes which cell each getter reads.
	 */
	private final byte COLUMN_INDEX_NPC_ID = INDEX++;
	private final byte COLUMN_INDEX_NPC_SID = INDEX++;
	private final byte COLUMN_INDEX_NPC_NAME = INDEX++;
	
	private final byte COLUMN_INDEX_NPC_HEADWARE = INDEX++;
	private final byte COLUMN_INDEX_NPC_HANDGUARD = INDEX++;
	private final byte COLUMN_INDEX_NPC_WEAPON = INDEX++;
	private final byte COLUMN_INDEX_NPC_MOUNT = INDEX++;
	
	private final byte COLUMN_INDEX_NPC_HAIR = INDEX++;
	private final byte COLUMN_INDEX_NPC_EYE = INDEX++;
	private final byte COLUMN_INDEX_NPC_MOUTH = INDEX++;
	private final byte COLUMN_INDEX_NPC_HANDWEAR = INDEX++;
	private final byte COLUMN_INDEX_NPC_EYEBROW = INDEX++;
	
	private final byte COLUMN_INDEX_NPC_CG = INDEX++;
	private final byte COLUMN_INDEX_CG_X = INDEX++;
	private final byte COLUMN_INDEX_CG_Y = INDEX++;
	private final byte COLUMN_INDEX_NPC_TYPE = INDEX++;
	private final byte COLUMN_INDEX_NPC_GROUP = INDEX++;
	private final byte COLUMN_INDEX_NPC_LEVEL = INDEX++;
	private final byte COLUMN_INDEX_NPC_HP = INDEX++;
	private final byte COLUMN_INDEX_NPC_HP_INCREASE = INDEX++;
	private final byte COLUMN_INDEX_NPC_HP_AMEND = INDEX++;
	private final byte COLUMN_INDEX_NPC_ATK = INDEX++;
	private final byte COLUMN_INDEX_NPC_ATK_INCREASE = INDEX++;
	private final byte COLUMN_INDEX_NPC_ATK_AMEND = INDEX++;
	
	private final byte COLUMN_INDEX_NPC_DEF = INDEX++;
	private final byte COLUMN_INDEX_NPC_DEF_INCREASE = INDEX++;
	private final byte COLUMN_INDEX_NPC_DEF_AMEND = INDEX++;
	private final byte COLUMN_INDEX_NPC_ARMY = INDEX++;
	private final byte COLUMN_INDEX_NPC_ARMY_INCREASE = INDEX++;
	private final byte COLUMN_INDEX_NPC_ARMY_AMEND = INDEX++;
	
	private final byte COLUMN_INDEX_NPC_SKILL_ID = INDEX++;
	private final byte COLUMN_INDEX_NPC_SKILL_INIAL_STAR = INDEX++;
	private final byte COLUMN_INDEX_NPC_SKILL_CONDITION = INDEX++;
	private final byte COLUMN_INDEX_NPC_SKILL_RATE = INDEX++;	
	private final byte COLUMN_INDEX_NPC_PROP_ID = INDEX++;	
	private final byte COLUMN_INDEX_NPC_PROP_CONDITION = INDEX++;
	private final byte COLUMN_INDEX_NPC_PROP_RATE =INDEX++;
	/**
	 * Output buffer for getInitParams: every call writes into this same array and returns it, so a
	 * caller that keeps a result must copy it before the next call.
	 */
	private String[] mInitParams = new String[29];

	/**
	 * Takes the count from data rather than by counting rows: it is the SID cell of the row whose
	 * id column is "0", read as an int.
	 */
	public int getNpcNum(){
		Record record = getRecord(0);
		return record.getInt(COLUMN_INDEX_NPC_SID);
	}
	
	public String getNpcSid(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_SID);
	}
	
	public String getCGID(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_CG);
	}	
	
	public String getPropID(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_PROP_ID);
	}
	
	/**
	 * Returns {initial star, condition, rate} in that order; the skill id itself is a string and
	 * comes from getSkillId.
	 */
	public int[] getSkillInfo(int npcId){
		Record record = getRecord(npcId);
		int[] skillInfo = {
		record.getInt(COLUMN_INDEX_NPC_SKILL_INIAL_STAR),
		record.getInt(COLUMN_INDEX_NPC_SKILL_CONDITION),
		record.getInt(COLUMN_INDEX_NPC_SKILL_RATE)};
		return skillInfo;
	}	

	/**
	 * Returns {condition, rate}; the prop id comes separately from getPropID.
	 */
	public int[] getPropInfo(int npcId){
		Record record = getRecord(npcId);
		int[] propInfo = {
		record.getInt(COLUMN_INDEX_NPC_PROP_CONDITION),
		record.getInt(COLUMN_INDEX_NPC_PROP_RATE)};
		return propInfo;
	}	
	/**
	 * Returns {x, y} for the CG whose id getCGID gives for the same row.
	 */
	public int[] getCGPosition(int npcID){
		Record record = getRecord(npcID);
		int[] positions = {
		record.getInt(COLUMN_INDEX_CG_X),
		record.getInt(COLUMN_INDEX_CG_Y)};
		return positions;
	}
	
	
	/**
	 * Unlike the other getters, i is a row position handed to getRecordFromIndex, not a value
	 * matched against the id column.
	 */
	public String[] getInitParams(int i){
		Record record = getRecordFromIndex(i);
		mInitParams[0] = record.getString(COLUMN_INDEX_NPC_SID);
		
		mInitParams[1] = record.getString(COLUMN_INDEX_NPC_NAME);
		// Slots 2 to 10 hold part file names in the order hair, eye, mouth, headware, handguard,
		// handwear, weapon, eyebrow, mount. That order differs from column order, so callers must
		// index by slot.
		mInitParams[2] = record.getString(COLUMN_INDEX_NPC_HAIR)+".ani";
		mInitParams[3] = record.getString(COLUMN_INDEX_NPC_EYE)+".ani";

		mInitParams[4] = record.getString(COLUMN_INDEX_NPC_MOUTH)+".ani";
		mInitParams[5] = record.getString(COLUMN_INDEX_NPC_HEADWARE)+".ani";
		mInitParams[6] = record.getString(COLUMN_INDEX_NPC_HANDGUARD)+".ani";
		mInitParams[7] = record.getString(COLUMN_INDEX_NPC_HANDWEAR)+".ani";
		mInitParams[8] = record.getString(COLUMN_INDEX_NPC_WEAPON)+".ani";
		mInitParams[9] = record.getString(COLUMN_INDEX_NPC_EYEBROW)+".ani";
		mInitParams[10] = record.getString(COLUMN_INDEX_NPC_MOUNT)+".ani";
		
		// Numeric cells are turned back into text so the whole result fits in one String array.
		mInitParams[11] = String.valueOf(record.getInt(COLUMN_INDEX_NPC_TYPE));
		mInitParams[12] = String.valueOf(record.getInt(COLUMN_INDEX_NPC_GROUP));
		mInitParams[13] = String.valueOf(record.getInt(COLUMN_INDEX_NPC_LEVEL));
		
		// Slots 14 to 17 are life, army, attack and defence, which is not column order. Each is
		// computed as in getLife, getArmy, getAtk and getDef, then written as float text such as
		// "169.2".
		mInitParams[14] = String.valueOf((record.getInt(COLUMN_INDEX_NPC_HP)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getFloat(COLUMN_INDEX_NPC_HP_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_HP_AMEND));
		mInitParams[15] = String.valueOf((record.getInt(COLUMN_INDEX_NPC_ARMY)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getInt(COLUMN_INDEX_NPC_ARMY_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_ARMY_AMEND));
		mInitParams[16] = String.valueOf((record.getInt(COLUMN_INDEX_NPC_ATK)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getInt(COLUMN_INDEX_NPC_ATK_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_ATK_AMEND));
		mInitParams[17] = String.valueOf((record.getInt(COLUMN_INDEX_NPC_DEF)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getInt(COLUMN_INDEX_NPC_DEF_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_DEF_AMEND));
		
		mInitParams[18] = record.getString(COLUMN_INDEX_NPC_SKILL_ID);
		mInitParams[19] = String.valueOf(record.getInt(COLUMN_INDEX_NPC_SKILL_INIAL_STAR));
		mInitParams[20] =  String.valueOf(record.getInt(COLUMN_INDEX_NPC_SKILL_CONDITION));
		mInitParams[21] =  String.valueOf(record.getInt(COLUMN_INDEX_NPC_SKILL_RATE));
		mInitParams[22] = record.getString(COLUMN_INDEX_NPC_PROP_ID);
		mInitParams[23] =  String.valueOf(record.getInt(COLUMN_INDEX_NPC_PROP_CONDITION));
		mInitParams[24] =  String.valueOf(record.getInt(COLUMN_INDEX_NPC_PROP_RATE));
		mInitParams[25] = record.getString(COLUMN_INDEX_NPC_CG);
		mInitParams[26] =  String.valueOf(record.getInt(COLUMN_INDEX_CG_X));
		mInitParams[27] =  String.valueOf(record.getInt(COLUMN_INDEX_CG_Y));
		return mInitParams;
	}
	
	public String getNpcName(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_NAME);
	}
	
	/**
	 * Narrows the int to a byte, so stored types must lie in -128..127; a stored 200, for example,
	 * would wrap to -56.
	 */
	public byte getNpcType(int npcId){
		Record record = getRecord(npcId);
		int type = record.getInt(COLUMN_INDEX_NPC_TYPE);
		return (byte)type ;
	}
	
	public int getNpcGroup(int npcID){
		Record record = getRecord(npcID);
		return record.getInt(COLUMN_INDEX_NPC_GROUP);
	}
	
	public int getNpcLevl(int npcID){
		Record record = getRecord(npcID);
		return record.getInt(COLUMN_INDEX_NPC_LEVEL);
	}
	
	/**
	 * Level-scaled stat: (base + (level - 1) * increase) * amend. With base 50, level 4, increase
	 * 5 and amend 1.5, that is (50 + 3 * 5) * 1.5 = 97.5; at level 1 it is just base * amend. The
	 * bracket is integer arithmetic, because the increase cell is read as an int.
	 */
	public float getAtk(int npcID){
		Record record = getRecord(npcID);
		return (record.getInt(COLUMN_INDEX_NPC_ATK)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getInt(COLUMN_INDEX_NPC_ATK_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_ATK_AMEND) ;
	}
	
	public float getDef(int npcID){
		Record record = getRecord(npcID);
		return (record.getInt(COLUMN_INDEX_NPC_DEF)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getInt(COLUMN_INDEX_NPC_DEF_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_DEF_AMEND) ;
	}
	
	/**
	 * Same formula as getAtk, but the HP increase is read as a float, so fractional growth counts:
	 * base 100, level 3, increase 20.5 and amend 1.2 give (100 + 2 * 20.5) * 1.2 = 169.2.
	 */
	public float getLife(int npcID){
		Record record = getRecord(npcID);
		return (record.getInt(COLUMN_INDEX_NPC_HP)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getFloat(COLUMN_INDEX_NPC_HP_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_HP_AMEND);
	}
	
	/**
	 * Same integer-bracket formula as getAtk and getDef, applied to the army columns.
	 */
	public float getArmy(int npcID){
		Record record = getRecord(npcID);
		return (record.getInt(COLUMN_INDEX_NPC_ARMY)+(record.getInt(COLUMN_INDEX_NPC_LEVEL)-1)*record.getInt(COLUMN_INDEX_NPC_ARMY_INCREASE))*record.getFloat(COLUMN_INDEX_NPC_ARMY_AMEND);
	}	
	
	public String getSkillId(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_SKILL_ID);
	}	
	
	/**
	 * Part getters append ".ani" to the cell text, so "hat01" becomes "hat01.ani"; a null cell
	 * would give "null.ani" through Java string concatenation.
	 */
	public String getHeadware(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_HEADWARE)+".ani";
	}
	
	/**
	 * Returns {handguard, handwear} in that order, doing a separate row lookup for each entry.
	 */
	public String[] getCloth(int npcId){
		String[] clothString ={
				getRecord(npcId).getString(COLUMN_INDEX_NPC_HANDGUARD)+".ani",
				getRecord(npcId).getString(COLUMN_INDEX_NPC_HANDWEAR)+".ani"
		};
		return clothString ;
	}
	
	public String getMount(int npcId){
		Record record = getRecord(npcId);
		return 	record.getString(COLUMN_INDEX_NPC_MOUNT)+".ani";
	}
	
	public String getEyeBrow(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_EYEBROW)+".ani";
	}
	
	public String getWeapon(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_WEAPON)+".ani";
	}	

	public String getHair(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_HAIR)+".ani";
	}
	
	public String getEye(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_EYE)+".ani";
	}
	
	public String getMouth(int npcId){
		Record record = getRecord(npcId);
		return record.getString(COLUMN_INDEX_NPC_MOUTH)+".ani";
	}
	
	
	/**
	 * Matches the id column against the id's decimal text, so 12 becomes "12". Every per-id getter
	 * goes through here, so each call does a fresh selectOne.
	 */
	private Record getRecord(int npcID){
		return selectOne(COLUMN_INDEX_NPC_ID, String.valueOf(npcID));
	}
 }
