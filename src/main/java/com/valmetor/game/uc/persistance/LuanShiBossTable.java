/*
 * Reads boss NPC definitions from a table keyed by NPC id. Every getter first fetches the one row
 * whose id column matches the id, then reads one or more columns from it. Appearance getters add
 * an ".ani" suffix to the stored name. Multi-column getters pack values into arrays in a fixed
 * order that callers index by position. Column numbers come from a static counter that the field
 * initializers advance in declaration order, so reordering or inserting a field shifts every
 * column after it.
 */
package com.valmetor.game.uc.persistance;

public class LuanShiBossTable extends Table {
	/**
	 * Counter consumed by the column fields below; the declaration order of those fields fixes
	 * each column's number.
	 */
	private static byte INDEX = 0;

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

	private final byte COLUMN_INDEX_NPC_SKILL_ID = INDEX++;
	private final byte COLUMN_INDEX_NPC_SKILL_INIAL_STAR = INDEX++;
	private final byte COLUMN_INDEX_NPC_SKILL_CONDITION = INDEX++;
	private final byte COLUMN_INDEX_NPC_SKILL_RATE = INDEX++;

	private final byte COLUMN_INDEX_NPC_PROP_ID = INDEX++;
	private final byte COLUMN_INDEX_NPC_PROP_CONDITION = INDEX++;
	private final byte COLUMN_INDEX_NPC_PROP_RATE = INDEX++;
	
	private final byte FIELD_ASSISTANT1_ID = INDEX++;
	private final byte FIELD_ASSISTANT2_ID = INDEX++;
	private final byte FIELD_ASSISTANT3_ID = INDEX++;
	private final byte FIELD_ASSISTANT4_ID = INDEX++;

	private final byte COLUMN_INDEX_BOX_00 = INDEX++;
	private final byte COLUMN_INDEX_BOX_01 = INDEX++;
	private final byte COLUMN_INDEX_BOX_02 = INDEX++;
	private final byte COLUMN_INDEX_BOX_03 = INDEX++;
	private final byte COLUMN_INDEX_BOX_04 = INDEX++;
	private final byte COLUMN_INDEX_BOX_05 = INDEX++;
	private final byte COLUMN_INDEX_BOX_06 = INDEX++;
	private final byte COLUMN_INDEX_BOX_07 = INDEX++;
	private final byte COLUMN_INDEX_BOX_08 = INDEX++;
	private final byte COLUMN_INDEX_BOX_09 = INDEX++;

	public int getNpcNum() {
		// Reads the row with id 0 and parses its sid column as an integer, unlike getNpcSid, which
		// returns that column as text.
		return getRecord(0).getInt(COLUMN_INDEX_NPC_SID);
	}
	
	public String getNpcSid(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_SID);
	}
	
	public String getCGID(int npcId){
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_CG);
	}
	
	public String getPropID(int npcId){
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_PROP_ID);
	}
	
	public int[] getSkillInfo(int npcId){
		Record record = getRecord(npcId);
		// The result holds initial star at [0], condition at [1] and rate at [2]; the skill id
		// itself comes from getSkillId.
		int[] skillInfo =new int[3];
		skillInfo[0]=record.getInt(COLUMN_INDEX_NPC_SKILL_INIAL_STAR);
		skillInfo[1]=record.getInt(COLUMN_INDEX_NPC_SKILL_CONDITION);
		skillInfo[2]=record.getInt(COLUMN_INDEX_NPC_SKILL_RATE);
		return skillInfo;
	}
	
	public int[] getPropInfo(int npcId){
		Record record = getRecord(npcId);
		// The result holds condition at [0] and rate at [1]; the prop id comes from getPropID.
		int[] propInfo =new int[2];
		propInfo[0]=record.getInt(COLUMN_INDEX_NPC_PROP_CONDITION);
		propInfo[1]=record.getInt(COLUMN_INDEX_NPC_PROP_RATE);
		return propInfo;
	}
	
	public String[] getAssistants(int npcID) {
		Record record = getRecord(npcID);
		// There are four assistant slots, read in column order into indexes 0 to 3, as text.
		String[] assistantInfo = new String[4];
		assistantInfo[0] = record.getString(FIELD_ASSISTANT1_ID);
		assistantInfo[1] = record.getString(FIELD_ASSISTANT2_ID);
		assistantInfo[2] = record.getString(FIELD_ASSISTANT3_ID);
		assistantInfo[3] = record.getString(FIELD_ASSISTANT4_ID);
		return assistantInfo;
	}

	
	
	public String[] getDropPackages(int npcID) {
		Record record = getRecord(npcID);
		// There are ten drop-box columns, returned in column order, so packageInfo[i] is box
		// column i.
		String[] packageInfo = new String[10];
		packageInfo[0] = record.getString(COLUMN_INDEX_BOX_00);
		packageInfo[1] = record.getString(COLUMN_INDEX_BOX_01);
		packageInfo[2] = record.getString(COLUMN_INDEX_BOX_02);
		packageInfo[3] = record.getString(COLUMN_INDEX_BOX_03);
		packageInfo[4] = record.getString(COLUMN_INDEX_BOX_04);
		packageInfo[5] = record.getString(COLUMN_INDEX_BOX_05);
		packageInfo[6] = record.getString(COLUMN_INDEX_BOX_06);
		packageInfo[7] = record.getString(COLUMN_INDEX_BOX_07);
		packageInfo[8] = record.getString(COLUMN_INDEX_BOX_08);
		packageInfo[9] = record.getString(COLUMN_INDEX_BOX_09);
		return packageInfo;
	}
	
	/**
	 * Returns the CG position as {x, y}.
	 * @param npcID
	 * @return
	 */
	public int[] getCGPosition(int npcID) {
		int[] positions = new int[2];
		Record record = getRecord(npcID);
		positions[0] = record.getInt(COLUMN_INDEX_CG_X);
		positions[1] = record.getInt(COLUMN_INDEX_CG_Y);
		return positions;
	}
	
	public String getNpcName(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_NAME);
	}

	public byte getNpcType(int npcId) {
		// The value is stored as an int and narrowed to a byte, so values above 127 wrap to
		// negatives.
		int type = getRecord(npcId).getInt(COLUMN_INDEX_NPC_TYPE);
		return (byte) type;
	}

	public int getNpcGroup(int npcID) {
		return getRecord(npcID).getInt(COLUMN_INDEX_NPC_GROUP);
	}
	
	public String getSkillId(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_SKILL_ID);
	}

	public String getHeadware(int npcId) {
		// The suffix is always appended, so a stored "helm" comes back as "helm.ani".
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_HEADWARE) + ".ani";
	}

	public String[] getCloth(int npcId) {
		// This looks up the row twice and returns hand guard first and hand wear second, each with
		// the ".ani" suffix.
		return new String[] { (getRecord(npcId).getString(COLUMN_INDEX_NPC_HANDGUARD)) + ".ani", (getRecord(npcId).getString(COLUMN_INDEX_NPC_HANDWEAR)) + ".ani" };
	}

	public String getMount(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_MOUNT) + ".ani";
	}

	public String getEyeBrow(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_EYEBROW) + ".ani";
	}

	public String getWeapon(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_WEAPON) + ".ani";
	}

	public String getHair(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_HAIR) + ".ani";
	}

	public String getEye(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_EYE) + ".ani";
	}

	public String getMouth(int npcId) {
		return getRecord(npcId).getString(COLUMN_INDEX_NPC_MOUTH) + ".ani";
	}

	private Record getRecord(int npcID) {
		// The id is matched as decimal text, e.g. 12 becomes "12"; every getter in this class goes
		// through here.
		return selectOne(COLUMN_INDEX_NPC_ID, String.valueOf(npcID));
	}
}
