/*
 * Stores the game's stage configuration in a local SQLite file through Android's SQLiteOpenHelper:
 * NPC figures, per-chapter and per-battle drop packages, per-fight battle rows, chapter map layout
 * and a separate boss table. The init methods bulk-load each table from a table object inside one
 * transaction, and the many getters read single rows or counts back by string id, by numeric _ID,
 * or by chapter, battle, difficulty and fight indices. Three private cursor readers turn
 * NPC-shaped rows into NpcFigure or AssistantFigure objects, rebuilding avatar equipment from the
 * equip columns. A version change drops and recreates all five tables, so data comes back only by
 * calling the init methods again.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAnchor;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.persistance.LuanShiBossTable;
import com.valmetor.game.uc.persistance.NpcTable;
import com.valmetor.game.uc.persistance.StageBattleTable;
import com.valmetor.game.uc.persistance.StageChapterTable;
import com.valmetor.game.uc.persistance.StagePackageTable;
import com.valmetor.game.uc.stage.NpcFigure;
import com.valmetor.game.uc.stage.StageBattleInfo;

import java.util.ArrayList;

/**
 * One helper owns all five tables; each method calls getReadableDatabase or getWritableDatabase,
 * which SQLiteOpenHelper caches, so repeated calls reuse one open connection rather than opening
 * the file each time.
 */
public class StageConfigDatabase extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "npc";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
	 * every table and recreates it empty, so a bump always means the init methods must run again.
	 */
	private static final int DATABASE_VERSION = 31;

	private final String TABLE_NAME = "npc_table";

	/**
	 * Shared integer primary key of every table. No insert here puts it, so SQLite assigns it: one
	 * more than the largest existing value, or 1 in an empty table. Lookups by int (getCG(int),
	 * getNpcName(int), getAssisntantNpcFigureById(int)) match on this column.
	 */
	private final String FIELD_KEY = "_ID";

	/**
	 * String identifier of an NPC or boss row, distinct from the numeric _ID; every String
	 * overload of the lookup methods matches on this column.
	 */
	private final String FIELD_ID = "id";
	private final String FIELD_NAME = "name";
	private final String FIELD_HAIR = "equip_hair";
	private final String FIELD_EYE = "equip_eye";
	private final String FIELD_MOUTH = "equip_mouth";
	private final String FIELD_EQUIP_HEAD = "equip_head";
	private final String FIELD_EQUIP_CLOTH = "equip_cloth";
	private final String FIELD_EQUIP_HANDWEAR = "equip_handwear";
	private final String FIELD_EQUIP_EYEBROW = "equip_eyebrow";
	/**武器*/
	private final String FIELD_EQUIP_WEAPON = "equip_weapon";
	/**坐骑*/
	private final String FIELD_EQUIP_HORSE = "equip_horse";

	/**
	 * Holds a code from 0 to 3, written by getContentValuesFromNpc and read back by the cursor
	 * readers with the same common, famous, murder, chief order.
	 */
	private final String FIELD_TYPE = "type";
	private final String FIELD_COUNTRY = "country";
	/**
	 * Written from the figure's getQuanlity value and read back into setQuanlity, so this column
	 * carries that figure property under the name level.
	 */
	private final String FIELD_LEVEL = "level";

	private final String FIELD_HP = "hp";
	private final String FIELD_ARMY = "army";
	private final String FIELD_ATK = "atk";
	private final String FIELD_DEF = "def";

	private final String FIELD_SKILL_ID = "skill_id";
	private final String FIELD_SKILL_INIAL_STAR = "skill_inial_star";
	private final String FIELD_SKILL_CONDITION = "skill_condition";
	private final String FIELD_SKILL_RATE = "skill_rate";

	private final String FIELD_PROP_ID = "prop_id";
	private final String FIELD_PROP_CONDITION = "prop_condition";
	private final String FIELD_PROP_RATE = "prop_rate";

	private final String FIELD_CG = "cg";
	private final String FIELD_CG_POSITION_X = "cg_position_x";
	private final String FIELD_CG_POSITION_Y = "cg_position_y";
	/*npc掉落包**/
	private final String DROP_BOX_TABLE_NAME = "npc_drop_package";
	/**
	 * The chapter, battle and difficulty columns below are shared by the drop package, battle info
	 * and chapter info tables; rows whose battle_index is 0 carry chapter-level data such as the
	 * chapter name, boss and chapter package.
	 */
	private final String FIELD_CHAPTER_INDEX = "chapter_index";
	private final String FIELD_CHAPTER_NAME = "chapter_name";
	private final String FIELD_BATTLE_INDEX = "battle_index";
	private final String FIELD_BATTLE_DIFFICULTY = "battle_difficulty";
	/**
	 * Appears in both the drop package table and the battle info table, so a package can be set
	 * per battle or per single fight.
	 */
	private final String FIELD_DROP_PACKAGE = "drop_package";
	private final String FIELD_BATTLE_TOTAL_DP = "battle_total_dp";
	private final String FIELD_CHAPTER_BOSS = "chapter_boss";
	/**怪物战斗数据表**/
	private final String BATTLE_INFO_TABLE = "battle_info";
	/**
	 * Together with chapter, battle and difficulty, this forms the lookup key every per-fight
	 * getter in the battle info table queries on.
	 */
	private final String FIELD_FIGHT_INDEX = "fight_index";
	private final String FIELD_MONSTER_ID = "monster_id";
	private final String FIELD_ASSISTANT1_ID = "assistant1_id";
	private final String FIELD_ASSISTANT2_ID = "assistant2_id";
	private final String FIELD_ASSISTANT3_ID = "assistant3_id";
	private final String FIELD_ASSISTANT4_ID = "assistant4_id";
	private final String FIELD_DP = "dp";
	private final String FIELD_EXP_FACTOR = "exp_factor";
	private final String FIELD_GOLD_FACTOR = "gold_factor";
	private final String FIELD_FOOD_FACTOR = "food_factor";
	/**
	 * 章节信息表
	 * */
	private final String CHAPTER_INFO_TABLE = "chapter_info_table";
	private final String FIELD_BATTLE_NAME = "battle_name";
	private final String FIELD_BATTLE_POSITION_X = "battle_position_x";
	private final String FIELD_BATTLE_POSITION_Y = "battle_position_y";
	private final String FIELD_LINE_NAME = "line_name";
	private final String FIELD_LINE_POSITION_X= "line_position_x";
	private final String FIELD_LINE_POSITION_Y = "line_position_y";
	/**
	 * 乱世Boss信息
	 * */
	private final String LUANSHI_BOSS_TABLE = "luanshi_boss_table";
	/**
	 * Set by initLuanShiBossTable to the 1-based loop index, and the key used by every
	 * int-argument boss getter.
	 */
	private final String FIELD_BOSS_ID = "boss_id";
	/**
	 * Ten package columns named package_00 to package_09; getLuanShiBossPrizeBox picks one by
	 * building the column name from the player level divided by 10.
	 */
	private final String FIELD_PACKAGE_00 = "package_00";
	private final String FIELD_PACKAGE_01 = "package_01";
	private final String FIELD_PACKAGE_02 = "package_02";
	private final String FIELD_PACKAGE_03 = "package_03";
	private final String FIELD_PACKAGE_04 = "package_04";
	private final String FIELD_PACKAGE_05 = "package_05";
	private final String FIELD_PACKAGE_06 = "package_06";
	private final String FIELD_PACKAGE_07 = "package_07";
	private final String FIELD_PACKAGE_08 = "package_08";
	private final String FIELD_PACKAGE_09 = "package_09";
	
	
	/**
	 * Log tag used by getNpcIdOneFight; the insert timing logs in initNpcTable use their own
	 * literal tag instead.
	 */
	private String TAG="NPC";

	/**
	 * Passes no cursor factory. The file is not opened here; SQLiteOpenHelper opens it, and runs
	 * onCreate or onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
	 */
	public StageConfigDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, and again from onUpgrade after every
	 * table is dropped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite derives a column's affinity from substrings of its declared type: a name
		// containing CHAR gets TEXT affinity and one containing INT gets INTEGER affinity, and the
		// length in parentheses is not enforced, so these declarations behave as text and integer
		// columns.
		String sql = "Create table "
				+ TABLE_NAME
				+ "("
				+ FIELD_KEY
				+ " integer primary key,"
				+ FIELD_ID
				+ " vachar(13),"
				+ FIELD_NAME
				+ " vachar(10),"
				+ FIELD_HAIR
				+ " vachar(13)," + FIELD_EYE
				+ " vachar(13)," + FIELD_MOUTH
				+ " vachar(13)," + FIELD_EQUIP_HEAD
				+ " vachar(13)," + FIELD_EQUIP_HANDWEAR
				+ " vachar(13)," + FIELD_EQUIP_EYEBROW
				+ " vachar(13)," 
				+ FIELD_EQUIP_CLOTH + " vachar(13),"
				+ FIELD_EQUIP_WEAPON + " vachar(13),"
				+ FIELD_EQUIP_HORSE + " vachar(13),"
				+ FIELD_TYPE + " integer,"
				+ FIELD_COUNTRY + " integer,"
				+ FIELD_LEVEL +" integer,"
				+ FIELD_HP + " integer,"
				+ FIELD_ARMY + " integer,"
				+ FIELD_ATK + " integer,"
				+ FIELD_DEF + " integer,"
				+ FIELD_SKILL_ID + " vachar(10),"
				+ FIELD_SKILL_INIAL_STAR + " integer,"
				+ FIELD_SKILL_CONDITION + " integer,"
				+ FIELD_SKILL_RATE  + " interger,"
				+ FIELD_PROP_ID  + " vachar(10),"
				+ FIELD_PROP_CONDITION + " integer,"
				+ FIELD_PROP_RATE  + " integer,"
				+ FIELD_CG_POSITION_X  + " integer,"
				+ FIELD_CG_POSITION_Y  + " integer,"
				+ FIELD_CG  + " vachar(20)"
				+ ");";
		
		// Drop package table: one row per chapter, battle and difficulty. The battle_index 0 rows
		// hold the chapter name, chapter boss id and chapter package; rows from 1 upward hold
		// per-battle packages and totals.
		String sql1 = "Create table "
			+ DROP_BOX_TABLE_NAME
			+ "("
			+ FIELD_KEY
			+ " integer primary key,"
			+ FIELD_CHAPTER_INDEX
			+ " integer,"
			+ FIELD_CHAPTER_NAME
			+ " vachar(20),"
			+ FIELD_BATTLE_INDEX
			+ " integer,"
			+ FIELD_BATTLE_DIFFICULTY
			+ " integer,"
			+ FIELD_BATTLE_TOTAL_DP
			+ " integer,"
			+ FIELD_CHAPTER_BOSS
			+ " vachar(20),"
			+ FIELD_DROP_PACKAGE + " vachar(20)"
			+ ");";
		
		// Battle info table: one row per single fight, naming the monster, up to four assistant
		// ids (a "-" marks an empty slot for the readers), the DP reward, the exp, gold and food
		// factors, and the fight's drop package.
		String sql2 = "Create table "
			+ BATTLE_INFO_TABLE
			+ "("
			+ FIELD_KEY
			+ " integer primary key,"
			+ FIELD_CHAPTER_INDEX
			+ " integer,"
			+ FIELD_BATTLE_INDEX
			+ " integer,"
			+ FIELD_BATTLE_DIFFICULTY
			+ " integer,"
			+ FIELD_FIGHT_INDEX
			+ " integer,"
			+ FIELD_MONSTER_ID
			+ " vachar(10),"
			+ FIELD_ASSISTANT1_ID
			+ " vachar(10),"
			+ FIELD_ASSISTANT2_ID
			+ " vachar(10),"
			+ FIELD_ASSISTANT3_ID
			+ " vachar(10),"
			+ FIELD_ASSISTANT4_ID
			+ " vachar(10),"
			+ FIELD_DP
			+ " integer,"
			+ FIELD_EXP_FACTOR
			+ " integer,"
			+ FIELD_GOLD_FACTOR
			+ " integer,"
			+ FIELD_FOOD_FACTOR
			+ " integer,"
			+ FIELD_DROP_PACKAGE + " vachar(20)"
			+ ");";
		
		// Chapter info table: map layout, one row per battle in a chapter, with the battle's name
		// and position and the name and position of its path line.
		String sql3 = "Create table "
			+ CHAPTER_INFO_TABLE
			+ "("
			+ FIELD_KEY
			+ " integer primary key,"
			+ FIELD_CHAPTER_INDEX
			+ " integer,"
			+ FIELD_BATTLE_INDEX
			+ " integer,"
			+ FIELD_BATTLE_NAME
			+ " varchar(20),"
			+ FIELD_BATTLE_POSITION_X
			+ " integer,"
			+ FIELD_BATTLE_POSITION_Y
			+ " integer,"
			+ FIELD_LINE_NAME
			+ " varchar(20),"
			+ FIELD_LINE_POSITION_X
			+ " integer,"
			+ FIELD_LINE_POSITION_Y + " integer" 
			+ ");";
		
		// Boss table: it repeats the NPC equipment, type, stat, skill and prop columns, adds
		// boss_id, four assistant ids and ten level-banded package columns, and keeps the CG
		// columns last.
		String sql4 = "Create table "
			+ LUANSHI_BOSS_TABLE
			+ "("
			+ FIELD_KEY
			+ " integer primary key,"
			+ FIELD_ID
			+ " vachar(13),"
			+ FIELD_NAME
			+ " vachar(10),"
			+ FIELD_HAIR
			+ " vachar(13)," + FIELD_EYE
			+ " vachar(13)," + FIELD_MOUTH
			+ " vachar(13)," + FIELD_EQUIP_HEAD
			+ " vachar(13)," + FIELD_EQUIP_HANDWEAR
			+ " vachar(13)," 
			+ FIELD_BOSS_ID
			+ " integer,"
			+ FIELD_EQUIP_EYEBROW
			+ " vachar(13)," 
			+ FIELD_EQUIP_CLOTH + " vachar(13),"
			+ FIELD_EQUIP_WEAPON + " vachar(13),"
			+ FIELD_EQUIP_HORSE + " vachar(13),"
			+ FIELD_TYPE + " integer,"
			+ FIELD_COUNTRY + " integer,"
			+ FIELD_LEVEL +" integer,"
			+ FIELD_HP + " integer,"
			+ FIELD_ARMY + " integer,"
			+ FIELD_ATK + " integer,"
			+ FIELD_DEF + " integer,"
			+ FIELD_SKILL_ID + " vachar(10),"
			+ FIELD_SKILL_INIAL_STAR + " integer,"
			+ FIELD_SKILL_CONDITION + " integer,"
			+ FIELD_SKILL_RATE  + " interger,"
			+ FIELD_PROP_ID  + " vachar(10),"
			+ FIELD_PROP_CONDITION + " integer,"
			+ FIELD_PROP_RATE  + " integer,"
			+ FIELD_ASSISTANT1_ID + " vachar(10),"
			+ FIELD_ASSISTANT2_ID + " vachar(10),"
			+ FIELD_ASSISTANT3_ID + " vachar(10),"
			+ FIELD_ASSISTANT4_ID + " vachar(10),"
			+ FIELD_PACKAGE_00 + " vachar(15),"
			+ FIELD_PACKAGE_01 + " vachar(15),"
			+ FIELD_PACKAGE_02 + " vachar(15),"
			+ FIELD_PACKAGE_03 + " vachar(15),"
			+ FIELD_PACKAGE_04 + " vachar(15),"
			+ FIELD_PACKAGE_05 + " vachar(15),"
			+ FIELD_PACKAGE_06 + " vachar(15),"
			+ FIELD_PACKAGE_07 + " vachar(15),"
			+ FIELD_PACKAGE_08 + " vachar(15),"
			+ FIELD_PACKAGE_09 + " vachar(15),"
			+ FIELD_CG_POSITION_X  + " integer,"
			+ FIELD_CG_POSITION_Y  + " integer,"
			+ FIELD_CG  + " vachar(20)"
			+ ");";
		
		// The tables share no foreign keys, so the creation order has no effect; onUpgrade drops
		// them in its own order and then calls back here.
		db.execSQL(sql4);
		db.execSQL(sql3);
		db.execSQL(sql2);
		db.execSQL(sql1);
		db.execSQL(sql);
	}

	/**
	 * Insert-or-update keyed on the string id: checkNpc decides, then updateNpc rewrites every row
	 * with that id, or addNpc inserts a new row with a fresh _ID.
	 */
	public void saveNpc(NpcFigure npcFigure) {
		if (checkNpc(npcFigure.getmNpcID())) {
			updateNpc(npcFigure);
		} else {
			addNpc(npcFigure);
		}
	}
	/**
	 * 清空表中的所有数据
	 * */
	public void clearDatabase(){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.delete(DROP_BOX_TABLE_NAME, null,null);
		db.delete(BATTLE_INFO_TABLE, null, null);
		db.delete(CHAPTER_INFO_TABLE, null, null);
		db.delete(LUANSHI_BOSS_TABLE, null, null);
	}

	/**
	 * 更新NPC
	 * 
	 * @param npcFigure
	 *            需要更新的npc
	 */
	public void updateNpc(NpcFigure npcFigure) {
		String whereClause = FIELD_ID + " = ?";
		String[] whereArgs = { npcFigure.getmNpcID() };
		ContentValues cv = getContentValuesFromNpc(npcFigure);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	/**
	 * 添加NPC
	 * 
	 * @param npcFigure
	 *            需要加入到数据库的npc
	 */
	private void addNpc(NpcFigure npcFigure) {
		ContentValues cv = getContentValuesFromNpc(npcFigure);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 根据NPC生成ContentValues
	 * 
	 * @param npcFigure
	 *            需要生成ContentValues的npc
	 */
	private ContentValues getContentValuesFromNpc(NpcFigure npcFigure) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(FIELD_ID, npcFigure.getmNpcID());

		for (Equip equip : npcFigure.getEquips()) {
			if (equip.getAvatarAnchor()[0] == AvatarAnchor.headwear) {
				contentValues.put(FIELD_EQUIP_HEAD, equip.getAnimID1());
			} else if (equip.getAvatarAnchor()[0] == AvatarAnchor.horse) {
				contentValues.put(FIELD_EQUIP_HORSE, equip.getAnimID1());
			} else if (equip.getAvatarAnchor()[0] == AvatarAnchor.weapon) {
				contentValues.put(FIELD_EQUIP_WEAPON, equip.getAnimID1());
			} else if (equip.getAvatarAnchor()[0] == AvatarAnchor.cloth) {
				// Cloth keeps its first animation id in equip_cloth and the second in
				// equip_handwear, the pair the cursor readers read back together.
				contentValues.put(FIELD_EQUIP_CLOTH, equip.getAnimID1());
				contentValues.put(FIELD_EQUIP_HANDWEAR, equip.getAnimID2());
			} else if (equip.getAvatarAnchor()[0] == AvatarAnchor.hair) {
				contentValues.put(FIELD_HAIR, equip.getAnimID1());
			} else if (equip.getAvatarAnchor()[0] == AvatarAnchor.eye) {
				contentValues.put(FIELD_EYE, equip.getAnimID1());
			} else if (equip.getAvatarAnchor()[0] == AvatarAnchor.mouth) {
				contentValues.put(FIELD_MOUTH, equip.getAnimID1());
			} 
		}

		// Maps the enum to the same 0 to 3 codes the cursor readers switch on, so changing either
		// side needs changing both.
		byte type = 0;
		switch (npcFigure.getmType()) {
		case common:
			type = 0;
			break;
		case famous:
			type = 1;
			break;
		case murder:
			type = 2;
			break;
		case chief:
			type = 3;
			break;
		}

		contentValues.put(FIELD_NAME, npcFigure.getNickName());
		contentValues.put(FIELD_TYPE, (int) type);
		contentValues.put(FIELD_COUNTRY, npcFigure.getGroup());
		contentValues.put(FIELD_LEVEL, npcFigure.getQuanlity());
		contentValues.put(FIELD_HP, npcFigure.getAttrib(Attrib.life));
		contentValues.put(FIELD_ARMY, npcFigure.getAttrib(Attrib.army));
		contentValues.put(FIELD_ATK, npcFigure.getAttrib(Attrib.atk));
		contentValues.put(FIELD_DEF, npcFigure.getAttrib(Attrib.def));
		contentValues.put(FIELD_SKILL_ID, npcFigure.getSkillID());
		contentValues.put(FIELD_SKILL_INIAL_STAR,
				npcFigure.getmSkillInialStar());
		contentValues.put(FIELD_SKILL_CONDITION,
				npcFigure.getmSkillCondition());
		contentValues.put(FIELD_SKILL_RATE, npcFigure.getmSkillRate());
		contentValues.put(FIELD_PROP_ID, npcFigure.getmPropID());
		contentValues.put(FIELD_PROP_CONDITION, npcFigure.getmPopCondition());
		contentValues.put(FIELD_PROP_RATE, npcFigure.getmPropRate());
		contentValues.put(FIELD_CG, npcFigure.getmCG());
		return contentValues;
	}

	/**
	 * 检查数据库中是否存在指定id的NPC
	 * 
	 * @param id
	 *            NPC的id
	 */
	public boolean checkNpc(String id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID + "=?",
				new String[] { id }, null, null, null);
		boolean result = (cursor.getCount() > 0) ? true : false;
		cursor.close();
		return result;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		String sql1 = "DROP TABLE IF EXISTS " + DROP_BOX_TABLE_NAME;
		String sql2 = "DROP TABLE IF EXISTS " + BATTLE_INFO_TABLE;
		String sql3 = "DROP TABLE IF EXISTS " + CHAPTER_INFO_TABLE;
		String sql4 = "DROP TABLE IF EXISTS " + LUANSHI_BOSS_TABLE;
		db.execSQL(sql4);
		db.execSQL(sql3);
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 获取数据库中的所有NPC
	 * 
	 * @return NPC数据
	 */
	public ArrayList<NpcFigure> getNpcFigures() {
		ArrayList<NpcFigure> npcFigures = new ArrayList<NpcFigure>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		npcFigures = getNpcFiguresFromCursor(cursor);
		cursor.close();
		return npcFigures;
	}
	/**
	 * 获取数据库中NPC数量
	 * */
	public int getNpcNum(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * Row count of the drop package table, covering both its chapter-level rows and its
	 * battle-level rows.
	 */
	public int getDropPackageNum(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, null, null, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * Row count of the boss table, which equals the num passed to initLuanShiBossTable after one
	 * load into an empty table.
	 */
	public int getLuanShiBossNum(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(LUANSHI_BOSS_TABLE, null, null, null, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * Row count of the battle info table, one row per fight.
	 */
	public int getBattleInfoNum(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, null, null, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * Row count of the chapter info table, one row per battle across all chapters.
	 */
	public int getChapterInfoNum(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CHAPTER_INFO_TABLE, null, null, null, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * 根据id获取NPC
	 * 
	 * @param id
	 *            NPC的Id
	 * @return id对应的npc
	 */
	public NpcFigure getNpcFigureById(String id) {
		ArrayList<NpcFigure> npcFigures = new ArrayList<NpcFigure>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID + "=?",
				new String[] { id }, null, null, null);
		npcFigures = getNpcFiguresFromCursor(cursor);
		cursor.close();
		return npcFigures.size() > 0 ? npcFigures.get(0) : null;
	}
	/**
	 * 获取章节的Boss
	 * */
	public NpcFigure getChapterNpcBossFigureById(int chapterIndex){
		NpcFigure figure = null;
		SQLiteDatabase  db = getReadableDatabase();
		// The indices are bound as text, but comparing them with INTEGER-affinity columns makes
		// SQLite convert them to numbers, so '3' matches the stored 3.
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX+"=? and "+FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),"0",String.valueOf(1)}, null, null , null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			String npcID = cursor.getString(cursor.getColumnIndex(FIELD_CHAPTER_BOSS));
			cursor.close();
			figure = getNpcFigureById(npcID);
		}else{
			cursor.close();
		}
		return figure;
	}
	/**
	 * 根据id获取NPC
	 * 
	 * @param id
	 *            NPC的Id
	 * @return id对应的npc
	 */
	public AssistantFigure getAssisntantNpcFigureById(String id) {
		ArrayList<AssistantFigure> npcFigures = new ArrayList<AssistantFigure>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID + "=?",
				new String[] { id }, null, null, null);
		npcFigures = getAssistantFromCursor(cursor);
		cursor.close();
		return npcFigures.size() > 0 ? npcFigures.get(0) : null;
	}
	/**
	 * 根据id获取NPC
	 * 
	 * @param id
	 *            NPC的Id
	 * @return id对应的npc
	 */
	public AssistantFigure getAssisntantNpcFigureById(int id) {
		ArrayList<AssistantFigure> npcFigures = new ArrayList<AssistantFigure>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_KEY + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		npcFigures = getAssistantFromCursor(cursor);
		cursor.close();
		return npcFigures.size() > 0 ? npcFigures.get(0) : null;
	}
	/**
	 * 从游标中获取NpcFigure信息
	 * 
	 * @param cursor
	 *            数据库查询后获得的游标
	 * @return 创建的NpcFigure数组
	 */
	private ArrayList<NpcFigure> getNpcFiguresFromCursor(Cursor cursor) {
		ArrayList<NpcFigure> npcFigures = new ArrayList<NpcFigure>();
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			String sid = cursor.getString(cursor.getColumnIndex(FIELD_ID));
			String name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));

			int group = cursor.getInt(cursor.getColumnIndex(FIELD_COUNTRY));

			int id = cursor.getInt(cursor.getColumnIndex(FIELD_KEY));

			User user = new User(id, name);

			// The (byte) cast keeps only the low 8 bits of the country value, so 200 becomes -56;
			// setGroup below receives the full int.
			NpcFigure assistantFigure = new NpcFigure(user, sid, (byte) group);

			// The cloth Equip takes both the cloth and handwear columns as its two animation ids,
			// the pair getContentValuesFromNpc writes from getAnimID1 and getAnimID2.
			assistantFigure.updateEquip(new Equip((byte) 1, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_CLOTH)),
					cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_HANDWEAR))));
			assistantFigure.updateEquip(new Equip((byte) 4, "", cursor
					.getString(cursor.getColumnIndex(FIELD_HAIR)), ""));

			/*眉毛装备*/
			assistantFigure.updateEquip(new Equip((byte) 7, "", cursor
			.getString(cursor.getColumnIndex(FIELD_EQUIP_EYEBROW)), ""));
			
			assistantFigure.updateEquip(new Equip((byte) 5, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EYE)), ""));
			assistantFigure.updateEquip(new Equip((byte) 6, "", cursor
					.getString(cursor.getColumnIndex(FIELD_MOUTH)), ""));
			assistantFigure.updateEquip(new Equip((byte) 0, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_HEAD)), ""));
			assistantFigure.updateEquip(new Equip((byte) 3, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_WEAPON)), ""));
			assistantFigure.updateEquip(new Equip((byte) 2, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_HORSE)), ""));
			// A stored type outside 0 to 3 matches no case and leaves the type the figure was
			// constructed with.
			switch (cursor.getInt(cursor.getColumnIndex(FIELD_TYPE))) {
			case 0:
				assistantFigure.setmType(NpcFigure.Type.common);
				break;
			case 1:
				assistantFigure.setmType(NpcFigure.Type.famous);
				break;
			case 2:
				assistantFigure.setmType(NpcFigure.Type.murder);
				break;
			case 3:
				assistantFigure.setmType(NpcFigure.Type.chief);
				break;
			}
			assistantFigure.setGroup(cursor
					.getInt(cursor.getColumnIndex(FIELD_COUNTRY)));
			assistantFigure.setQuanlity(cursor.getInt(cursor
					.getColumnIndex(FIELD_LEVEL)));
			assistantFigure.setAttrib(Attrib.life, cursor.getInt(cursor
					.getColumnIndex(FIELD_HP)));
			assistantFigure.setAttrib(Attrib.army, cursor.getInt(cursor
					.getColumnIndex(FIELD_ARMY)));
			assistantFigure.setAttrib(Attrib.atk, cursor.getInt(cursor
					.getColumnIndex(FIELD_ATK)));
			assistantFigure.setAttrib(Attrib.def, cursor.getInt(cursor
					.getColumnIndex(FIELD_DEF)));
			assistantFigure.setSkillID(cursor.getString(cursor
					.getColumnIndex(FIELD_SKILL_ID)));
			assistantFigure.setmSkillInialStar(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_INIAL_STAR)));
			assistantFigure.setmSkillCondition(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_CONDITION)));
			assistantFigure.setmSkillRate(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_RATE)));
			assistantFigure.setmPropID(cursor.getString(cursor
					.getColumnIndex(FIELD_PROP_ID)));
			assistantFigure.setmPopCondition(cursor.getInt(cursor
					.getColumnIndex(FIELD_PROP_CONDITION)));
			assistantFigure.setmPropRate(cursor.getInt(cursor
					.getColumnIndex(FIELD_PROP_RATE)));
			assistantFigure.setmCG(cursor.getString(cursor
					.getColumnIndex(FIELD_CG)));
			npcFigures.add(assistantFigure);
			cursor.moveToNext();
		}
		cursor.close();
		return npcFigures;
	}

	/**
	 * 从游标中获取AssistantFigure信息
	 * 
	 * @param cursor
	 *            数据库查询后获得的游标
	 * @return 创建的AssistantFigure数组
	 */
	private ArrayList<AssistantFigure> getAssistantFromCursor(Cursor cursor) {
		ArrayList<AssistantFigure> npcFigures = new ArrayList<AssistantFigure>();
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			String sid = cursor.getString(cursor.getColumnIndex(FIELD_ID));
			String name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));

			int group = cursor.getInt(cursor.getColumnIndex(FIELD_COUNTRY));

			int id = cursor.getInt(cursor.getColumnIndex(FIELD_KEY));

			User user = new User(id, name);

			// As in the NPC reader, the constructor gets the country cast to a byte, while
			// setGroup later gets the untruncated int.
			AssistantFigure assistantFigure = new AssistantFigure(user, sid,
					(byte) group);

			assistantFigure.updateEquip(new Equip((byte) 1, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_CLOTH)),
					cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_HANDWEAR))));
			assistantFigure.updateEquip(new Equip((byte) 4, "", cursor
					.getString(cursor.getColumnIndex(FIELD_HAIR)), ""));
			
			/*眉毛装备*/
			assistantFigure.updateEquip(new Equip((byte) 7, "", cursor
			.getString(cursor.getColumnIndex(FIELD_EQUIP_EYEBROW)), ""));
			
			assistantFigure.updateEquip(new Equip((byte) 5, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EYE)), ""));
			assistantFigure.updateEquip(new Equip((byte) 6, "", cursor
					.getString(cursor.getColumnIndex(FIELD_MOUTH)), ""));
			assistantFigure.updateEquip(new Equip((byte) 0, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_HEAD)), ""));
			assistantFigure.updateEquip(new Equip((byte) 3, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_WEAPON)), ""));
			assistantFigure.updateEquip(new Equip((byte) 2, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_HORSE)), ""));

			switch (cursor.getInt(cursor.getColumnIndex(FIELD_TYPE))) {
			case 0:
				assistantFigure.setType(AssistantFigure.Type.common);
				break;
			case 1:
				assistantFigure.setType(AssistantFigure.Type.famous);
				break;
			case 2:
				assistantFigure.setType(AssistantFigure.Type.murder);
				break;
			case 3:
				assistantFigure.setType(AssistantFigure.Type.chief);
				break;
			}

			assistantFigure.setGroup(cursor
					.getInt(cursor.getColumnIndex(FIELD_COUNTRY)));
			switch (cursor.getInt(cursor.getColumnIndex(FIELD_TYPE))) {
			case 0:
				assistantFigure.setType(AssistantFigure.Type.common);
				break;
			case 1:
				assistantFigure.setType(AssistantFigure.Type.famous);
				break;
			case 2:
				assistantFigure.setType(AssistantFigure.Type.murder);
				break;
			case 3:
				assistantFigure.setType(AssistantFigure.Type.chief);
				break;
			}
			assistantFigure.setQuanlity(cursor.getInt(cursor
					.getColumnIndex(FIELD_LEVEL)));
			assistantFigure.setAttrib(Attrib.life, cursor.getInt(cursor
					.getColumnIndex(FIELD_HP)));
			assistantFigure.setAttrib(Attrib.army, cursor.getInt(cursor
					.getColumnIndex(FIELD_ARMY)));
			assistantFigure.setAttrib(Attrib.atk, cursor.getInt(cursor
					.getColumnIndex(FIELD_ATK)));
			assistantFigure.setAttrib(Attrib.def, cursor.getInt(cursor
					.getColumnIndex(FIELD_DEF)));
			assistantFigure.setSkillID(cursor.getString(cursor
					.getColumnIndex(FIELD_SKILL_ID)));
			assistantFigure.setmSkillInialStar(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_INIAL_STAR)));
			assistantFigure.setmSkillCondition(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_CONDITION)));
			assistantFigure.setmSkillRate(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_RATE)));
			assistantFigure.setmPropID(cursor.getString(cursor
					.getColumnIndex(FIELD_PROP_ID)));
			assistantFigure.setmPopCondition(cursor.getInt(cursor
					.getColumnIndex(FIELD_PROP_CONDITION)));
			assistantFigure.setmPropRate(cursor.getInt(cursor
					.getColumnIndex(FIELD_PROP_RATE)));
			assistantFigure.setmCG(cursor.getString(cursor
					.getColumnIndex(FIELD_CG)));
			npcFigures.add(assistantFigure);
			cursor.moveToNext();
		}
		cursor.close();
		return npcFigures;
	}
	
	/**
	 * Inserts num rows, taking getInitParams(i) for i from 1 to num, inside one transaction so all
	 * the inserts share one commit. After clearDatabase, the i-th entry gets _ID i. Each params
	 * array must hold at least 28 strings, and any numeric field that fails to parse throws
	 * NumberFormatException out of this method.
	 */
	public void initNpcTable(NpcTable npcTable){
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		long start,middle,end;
		int num = npcTable.getNpcNum();
		db.beginTransaction();
		for(int i=1;i<num+1;i++){
			String[] params = npcTable.getInitParams(i);
			start = System.currentTimeMillis();
			// The params are positional and their order differs from the column order: 6 is cloth,
			// 7 handwear, 8 weapon, 9 eyebrow, 10 horse, 25 CG and 26 to 27 the CG position.
			cv.put(FIELD_ID, params[0]);
			cv.put(FIELD_NAME, params[1]);
			cv.put(FIELD_HAIR, params[2]);
			cv.put(FIELD_EYE, params[3]);
			cv.put(FIELD_MOUTH, params[4]);
			cv.put(FIELD_EQUIP_HEAD, params[5]);
			cv.put(FIELD_EQUIP_CLOTH, params[6]);
			cv.put(FIELD_EQUIP_HANDWEAR, params[7]);
			cv.put(FIELD_EQUIP_WEAPON, params[8]);
			cv.put(FIELD_EQUIP_EYEBROW, params[9]);
			cv.put(FIELD_EQUIP_HORSE, params[10]);
			cv.put(FIELD_TYPE, Integer.parseInt(params[11]));
			cv.put(FIELD_COUNTRY, Integer.parseInt(params[12]));
			cv.put(FIELD_LEVEL, Integer.parseInt(params[13]));
			// These four stats parse as float; INTEGER affinity then stores an integral value such
			// as 120.0 as the integer 120.
			cv.put(FIELD_HP, Float.parseFloat(params[14]));
			cv.put(FIELD_ARMY, Float.parseFloat(params[15]));
			cv.put(FIELD_ATK, Float.parseFloat(params[16]));
			cv.put(FIELD_DEF, Float.parseFloat(params[17]));
			cv.put(FIELD_SKILL_ID, params[18]);
			cv.put(FIELD_SKILL_INIAL_STAR, Integer.parseInt(params[19]));
			cv.put(FIELD_SKILL_CONDITION, Integer.parseInt(params[20]));
			cv.put(FIELD_SKILL_RATE, Integer.parseInt(params[21]));
			cv.put(FIELD_PROP_ID, params[22]);
			cv.put(FIELD_PROP_CONDITION, Integer.parseInt(params[23]));
			cv.put(FIELD_PROP_RATE, Integer.parseInt(params[24]));
			cv.put(FIELD_CG, params[25]);
			cv.put(FIELD_CG_POSITION_X, Integer.parseInt(params[26]));
			cv.put(FIELD_CG_POSITION_Y, Integer.parseInt(params[27]));
			middle = System.currentTimeMillis();
			// Logs the milliseconds spent filling the values, and the next log logs the time the
			// insert took, both under the tag NPCINSERT.
			AndLog.d("NPCINSERT","插入之前:"+String.valueOf(middle-start));
			db.insert(TABLE_NAME, null, cv);
			end = System.currentTimeMillis();
			AndLog.d("NPCINSERT","插入之后:"+String.valueOf(end-middle));
			// The same ContentValues object is reused for every row, so clearing it keeps one
			// row's values from carrying into the next.
			cv.clear();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Loads boss rows 1 to num in one transaction, with boss_id set to the loop index so the
	 * int-argument boss getters find row i under id i. getCloth must return a cloth and handwear
	 * pair, getSkillInfo three ints (star, condition, rate), getPropInfo two, getCGPosition two,
	 * and getDropPackages ten strings.
	 */
	public void initLuanShiBossTable(LuanShiBossTable npcTable){
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		int num = npcTable.getNpcNum();
		for(int i=1;i<num+1;i++){
			cv.put(FIELD_BOSS_ID, i);
			cv.put(FIELD_ID, npcTable.getNpcSid(i));
			cv.put(FIELD_NAME,npcTable.getNpcName(i));
			cv.put(FIELD_HAIR,npcTable.getHair(i));
			cv.put(FIELD_EYE,npcTable.getEye(i));
			cv.put(FIELD_MOUTH, npcTable.getMouth(i));
			cv.put(FIELD_EQUIP_HEAD, npcTable.getHeadware(i));
			// getCloth is called twice per boss, once for each element of its pair.
			cv.put(FIELD_EQUIP_CLOTH, npcTable.getCloth(i)[0]);
			cv.put(FIELD_EQUIP_HANDWEAR,npcTable.getCloth(i)[1]);
			cv.put(FIELD_EQUIP_WEAPON, npcTable.getWeapon(i));
			cv.put(FIELD_EQUIP_EYEBROW, npcTable.getEyeBrow(i));
			cv.put(FIELD_EQUIP_HORSE, npcTable.getMount(i));
			cv.put(FIELD_TYPE, npcTable.getNpcType(i));
			cv.put(FIELD_COUNTRY, npcTable.getNpcGroup(i));
			int[] skillInfo = npcTable.getSkillInfo(i);
			cv.put(FIELD_SKILL_INIAL_STAR, skillInfo[0]);
			cv.put(FIELD_SKILL_CONDITION, skillInfo[1]);
			cv.put(FIELD_SKILL_RATE, skillInfo[2]);
			cv.put(FIELD_PROP_ID, npcTable.getPropID(i));
			int[] propInfo = npcTable.getPropInfo(i);
			cv.put(FIELD_PROP_CONDITION, propInfo[0]);
			cv.put(FIELD_PROP_RATE, propInfo[1]);
			cv.put(FIELD_CG, npcTable.getCGID(i));
			int[] cgPositions = npcTable.getCGPosition(i);
			cv.put(FIELD_CG_POSITION_X, cgPositions[0]);
			cv.put(FIELD_CG_POSITION_Y, cgPositions[1]);
			String[] packageBoxs = npcTable.getDropPackages(i);
			cv.put(FIELD_PACKAGE_00, packageBoxs[0]);
			cv.put(FIELD_PACKAGE_01, packageBoxs[1]);
			cv.put(FIELD_PACKAGE_02, packageBoxs[2]);
			cv.put(FIELD_PACKAGE_03, packageBoxs[3]);
			cv.put(FIELD_PACKAGE_04, packageBoxs[4]);
			cv.put(FIELD_PACKAGE_05, packageBoxs[5]);
			cv.put(FIELD_PACKAGE_06, packageBoxs[6]);
			cv.put(FIELD_PACKAGE_07, packageBoxs[7]);
			cv.put(FIELD_PACKAGE_08, packageBoxs[8]);
			cv.put(FIELD_PACKAGE_09, packageBoxs[9]);
			db.insert(LUANSHI_BOSS_TABLE, null, cv);
			cv.clear();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 根据id读取乱世Boss
	 * */
	public AssistantFigure  getLuahShiBoss(String id){
		ArrayList<AssistantFigure> npcFigures = new ArrayList<AssistantFigure>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(LUANSHI_BOSS_TABLE, null, FIELD_ID + "=?",
				new String[] { id }, null, null, null);
		npcFigures = getLuanShiBoss(cursor);
		cursor.close();
		return npcFigures.size() > 0 ? npcFigures.get(0) : null;
	}
	/**
	 * 
	 * 输入Boss ID 返回boss的装备
	 * */
	public String[] getLuanShiBossEquips(int id){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(LUANSHI_BOSS_TABLE, null, FIELD_BOSS_ID+"=? ", new String[]{String.valueOf(id)}, null, null, null);
		String[] name = new String[9];
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name[0] = cursor.getString(cursor.getColumnIndex(FIELD_HAIR));
			name[1] = cursor.getString(cursor.getColumnIndex(FIELD_EYE));
			name[2] = cursor.getString(cursor.getColumnIndex(FIELD_MOUTH));
			name[3] = cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_HEAD));
			name[4] = cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_CLOTH));
			name[5] = cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_HANDWEAR));
			name[6] = cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_WEAPON));
			name[7] = cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_EYEBROW));
			name[8] = cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_HORSE));
		}
		cursor.close();
		return name;
	}
	/**
	 * 
	 * 输入Boss ID 返回boss的名字
	 * */
	public String getLuanShiBossName(int id){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(LUANSHI_BOSS_TABLE, null, FIELD_BOSS_ID+"=? ", new String[]{String.valueOf(id)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
		}
		cursor.close();
		return name;
	}
	/**
	 * 输入boss ID 玩家等级
	 * 返回对应的奖励包
	 * */
	public String getLuanShiBossPrizeBox(int id, int level){
		String name="";
		byte index = (byte)(level/10);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(LUANSHI_BOSS_TABLE, null, FIELD_BOSS_ID+"=? ", new String[]{String.valueOf(id)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("package_0"+index));
		}
		cursor.close();
		return name;
	}
	/**
	 * 返回boss的所在的国家
	 * */
	public byte getLuanShiBossCountry(int id){
		byte name=0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(LUANSHI_BOSS_TABLE, null, FIELD_BOSS_ID+"=? ", new String[]{String.valueOf(id)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = (byte) cursor.getInt(cursor.getColumnIndex(FIELD_COUNTRY));
		}
		cursor.close();
		return name;
	}
	/**
	 * Reader for boss rows, building AssistantFigure objects from the avatar, type, group, level,
	 * skill, prop and CG columns with the same loop shape as the other readers; it also closes the
	 * given cursor.
	 */
	private ArrayList<AssistantFigure> getLuanShiBoss(Cursor cursor) {
		ArrayList<AssistantFigure> npcFigures = new ArrayList<AssistantFigure>();
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			String sid = cursor.getString(cursor.getColumnIndex(FIELD_ID));
			String name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));

			int group = cursor.getInt(cursor.getColumnIndex(FIELD_COUNTRY));

			int id = cursor.getInt(cursor.getColumnIndex(FIELD_KEY));

			User user = new User(id, name);

			AssistantFigure assistantFigure = new AssistantFigure(user, sid,
					(byte) group);

			assistantFigure.updateEquip(new Equip((byte) 1, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_CLOTH)),
					cursor.getString(cursor.getColumnIndex(FIELD_EQUIP_HANDWEAR))));
			assistantFigure.updateEquip(new Equip((byte) 4, "", cursor
					.getString(cursor.getColumnIndex(FIELD_HAIR)), ""));
			
			/*眉毛装备*/
			assistantFigure.updateEquip(new Equip((byte) 7, "", cursor
			.getString(cursor.getColumnIndex(FIELD_EQUIP_EYEBROW)), ""));
			
			assistantFigure.updateEquip(new Equip((byte) 5, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EYE)), ""));
			assistantFigure.updateEquip(new Equip((byte) 6, "", cursor
					.getString(cursor.getColumnIndex(FIELD_MOUTH)), ""));
			assistantFigure.updateEquip(new Equip((byte) 0, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_HEAD)), ""));
			assistantFigure.updateEquip(new Equip((byte) 3, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_WEAPON)), ""));
			assistantFigure.updateEquip(new Equip((byte) 2, "", cursor
					.getString(cursor.getColumnIndex(FIELD_EQUIP_HORSE)), ""));

			switch (cursor.getInt(cursor.getColumnIndex(FIELD_TYPE))) {
			case 0:
				assistantFigure.setType(AssistantFigure.Type.common);
				break;
			case 1:
				assistantFigure.setType(AssistantFigure.Type.famous);
				break;
			case 2:
				assistantFigure.setType(AssistantFigure.Type.murder);
				break;
			case 3:
				assistantFigure.setType(AssistantFigure.Type.chief);
				break;
			}

			assistantFigure.setGroup(cursor
					.getInt(cursor.getColumnIndex(FIELD_COUNTRY)));
			assistantFigure.setQuanlity(cursor.getInt(cursor
					.getColumnIndex(FIELD_LEVEL)));
			
			assistantFigure.setSkillID(cursor.getString(cursor
					.getColumnIndex(FIELD_SKILL_ID)));
			assistantFigure.setmSkillInialStar(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_INIAL_STAR)));
			assistantFigure.setmSkillCondition(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_CONDITION)));
			assistantFigure.setmSkillRate(cursor.getInt(cursor
					.getColumnIndex(FIELD_SKILL_RATE)));
			assistantFigure.setmPropID(cursor.getString(cursor
					.getColumnIndex(FIELD_PROP_ID)));
			assistantFigure.setmPopCondition(cursor.getInt(cursor
					.getColumnIndex(FIELD_PROP_CONDITION)));
			assistantFigure.setmPropRate(cursor.getInt(cursor
					.getColumnIndex(FIELD_PROP_RATE)));
			assistantFigure.setmCG(cursor.getString(cursor
					.getColumnIndex(FIELD_CG)));
			npcFigures.add(assistantFigure);
			cursor.moveToNext();
		}
		cursor.close();
		return npcFigures;
	}
	/**
	 * 初始化NPC掉落包
	 * */
	public void initPackageTable(StagePackageTable  table){
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		int num = table.getNpcNum();
		for(int i=1;i<num+1;i++){
			int[] intInfo = table.getIntInfo(i);
			cv.put(FIELD_CHAPTER_INDEX, intInfo[0]);
			cv.put(FIELD_BATTLE_INDEX, intInfo[1]);
			cv.put(FIELD_BATTLE_DIFFICULTY, intInfo[2]);
			cv.put(FIELD_BATTLE_TOTAL_DP, intInfo[3]);
			String[] stringInfo = table.getStringInfo(i);
			cv.put(FIELD_CHAPTER_NAME, stringInfo[0]);
			cv.put(FIELD_DROP_PACKAGE, stringInfo[1]);
			cv.put(FIELD_CHAPTER_BOSS, stringInfo[2]);
			db.insert(DROP_BOX_TABLE_NAME, null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 初始化章节表
	 * */
	public void initChapterInfoTable(StageChapterTable table){
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		int num = table.getNpcNum();
		for(int i=1;i<num+1;i++){
			int[] intInfo = table.getIntInfo(i);
			cv.put(FIELD_CHAPTER_INDEX, intInfo[0]);
			cv.put(FIELD_BATTLE_INDEX, intInfo[1]);
			cv.put(FIELD_BATTLE_POSITION_X, intInfo[2]);
			cv.put(FIELD_BATTLE_POSITION_Y, intInfo[3]);
			cv.put(FIELD_LINE_POSITION_X, intInfo[4]);
			cv.put(FIELD_LINE_POSITION_Y, intInfo[5]);
			String[] stringInfo = table.getStringInfo(i);
			cv.put(FIELD_BATTLE_NAME, stringInfo[0]);
			cv.put(FIELD_LINE_NAME, stringInfo[1]);
			db.insert(CHAPTER_INFO_TABLE, null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 初始化战斗信息表
	 * */
	public void initBattleTable(StageBattleTable table){
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		int num = table.getNum();
		for(int i=1;i<num+1;i++){
			int[] intInfo = table.getIntInfo(i);
			cv.put(FIELD_CHAPTER_INDEX, intInfo[0]);
			cv.put(FIELD_BATTLE_INDEX, intInfo[1]);
			cv.put(FIELD_BATTLE_DIFFICULTY, intInfo[2]);
			cv.put(FIELD_FIGHT_INDEX, intInfo[3]);
			cv.put(FIELD_DP, intInfo[4]);
			cv.put(FIELD_EXP_FACTOR, intInfo[5]);
			cv.put(FIELD_GOLD_FACTOR, intInfo[6]);
			cv.put(FIELD_FOOD_FACTOR, intInfo[7]);
			String[] stringInfo = table.getStringInfo(i);
			cv.put(FIELD_MONSTER_ID, stringInfo[0]);
			cv.put(FIELD_ASSISTANT1_ID, stringInfo[1]);
			cv.put(FIELD_ASSISTANT2_ID, stringInfo[2]);
			cv.put(FIELD_ASSISTANT3_ID, stringInfo[3]);
			cv.put(FIELD_ASSISTANT4_ID, stringInfo[4]);
			cv.put(FIELD_DROP_PACKAGE, stringInfo[5]);
			db.insert(BATTLE_INFO_TABLE, null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 返回章节的数量
	 * */
	public int getChaptersNum(){
		int num = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, FIELD_BATTLE_DIFFICULTY+"=? and " + FIELD_BATTLE_INDEX +" =? ", new String[]{String.valueOf(1),"0"}, null, null, null);
		num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * 返回章节内,战斗的数量
	 * */
	public int getBattlesNum(int chapterIndex){
		int num=0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CHAPTER_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=?", new String[]{String.valueOf(chapterIndex)}, null, null, null);
		num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**返回章节的名字**/
	public String getChapterName(int chapterIndex){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +" =? ", new String[]{String.valueOf(chapterIndex),"0"}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_CHAPTER_NAME));
		}
		cursor.close();
		return name;
	}
	
	

	/**
	 * Matches the string id; the int overload below matches _ID instead. Both return an empty
	 * string when no row is found.
	 */
	public String getCG(String monsterID){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=? ", new String[]{monsterID}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_CG));
		}
		cursor.close();
		return name;
	}
	
	public String getCG(int monsterID){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_KEY+"=? ", new String[]{String.valueOf(monsterID)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_CG));
		}
		cursor.close();
		return name;
	}
	
	/**
	 * Returns the CG x and y position by string id, or {0, 0} when no row matches.
	 */
	public int[] getCGPosition(String monsterID){
		int[] result = new int[2];
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=? ", new String[]{monsterID}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result[0] = cursor.getInt(cursor.getColumnIndex(FIELD_CG_POSITION_X));
			result[1] = cursor.getInt(cursor.getColumnIndex(FIELD_CG_POSITION_Y));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * The same as the String overload, but keyed on _ID.
	 */
	public int[] getCGPosition(int monsterID){
		int[] result = new int[2];
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_KEY+"=? ", new String[]{String.valueOf(monsterID)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result[0] = cursor.getInt(cursor.getColumnIndex(FIELD_CG_POSITION_X));
			result[1] = cursor.getInt(cursor.getColumnIndex(FIELD_CG_POSITION_Y));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the stored type code by _ID; a missing row also returns 0, the same code as a common
	 * NPC.
	 */
	public byte getNpcType(int monsterID){
		byte type = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_KEY+"=? ", new String[]{String.valueOf(monsterID)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			type = (byte) cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));
		}
		cursor.close();
		return type;
	}
	
	/**
	 * Returns the skill id by string id, or an empty string when the NPC is missing.
	 */
	public String getNpcSkillID(String npcID){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=? ", new String[]{npcID}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_SKILL_ID));
		}
		cursor.close();
		return name;
	}
	
	/**
	 * The same as the String overload, but keyed on _ID.
	 */
	public String getNpcSkillID(int monsterID){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_KEY+"=? ", new String[]{String.valueOf(monsterID)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_SKILL_ID));
		}
		cursor.close();
		return name;
	}
	
	/**
	 * Returns the NPC name by string id, or an empty string when no row matches.
	 */
	public String getNpcName(String npcID){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=? ", new String[]{npcID}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
		}
		cursor.close();
		return name;
	}
	
	/**
	 * The same as the String overload, but keyed on _ID.
	 */
	public String getNpcName(int monsterID){
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_KEY+"=? ", new String[]{String.valueOf(monsterID)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
		}
		cursor.close();
		return name;
	}
	
	public String[] getChapterNames(){
		SQLiteDatabase db = getReadableDatabase();
		// Like getChaptersNum, this reads chapter-level rows of difficulty 1 only, so each chapter
		// appears once, in the order the query returns them.
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, FIELD_BATTLE_DIFFICULTY+"=? and " + FIELD_BATTLE_INDEX +" =? ", new String[]{String.valueOf(1),"0"}, null, null, null);
		// The array is sized to the row count, so no matching rows give an empty array rather than
		// null.
		String[] name = new String[cursor.getCount()];
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				name[i] = cursor.getString(cursor.getColumnIndex(FIELD_CHAPTER_NAME));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return name;
	}
	
	/**
	 * Builds one StageBattleInfo per chapter info row of the chapter, in query order; the chapter
	 * and battle indices are cast to byte, so values above 127 wrap to negatives.
	 */
	public ArrayList<StageBattleInfo> getStageBattleInfo(int chapterIndex){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CHAPTER_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=?", new String[]{String.valueOf(chapterIndex)}, null, null, null);
		cursor.moveToFirst();
		ArrayList<StageBattleInfo> resultBattleInfos = new ArrayList<StageBattleInfo>();
		for(int i=0;i<cursor.getCount();i++){
			int battleIndex = cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_INDEX));
			String name = cursor.getString(cursor.getColumnIndex(FIELD_BATTLE_NAME));
			int x = cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_POSITION_X));
			int y = cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_POSITION_Y));
			int line_x = cursor.getInt(cursor.getColumnIndex(FIELD_LINE_POSITION_X));
			int line_y = cursor.getInt(cursor.getColumnIndex(FIELD_LINE_POSITION_Y));
			String lineName = cursor.getString(cursor.getColumnIndex(FIELD_LINE_NAME));
			resultBattleInfos.add(new StageBattleInfo((byte)chapterIndex, (byte)battleIndex, name, x, y, lineName, line_x, line_y));
			cursor.moveToNext();
		}
		cursor.close();
		return resultBattleInfos;
	}
	/**
	 * 获取路的名字
	 * */
	public String getBattlePath(int chapterIndex,int battleIndex){
		String name = "-";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CHAPTER_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +" =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FIELD_LINE_NAME));
		}
		cursor.close();
		return name;
	}
	/**
	 * 获取路的位置
	 * */
	public int[] getBattlePathPosition(int chapterIndex, int battleIndex) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CHAPTER_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +" =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex)}, null, null, null);
		int[] result = new int[2];
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result[0] = cursor.getInt(cursor.getColumnIndex(FIELD_LINE_POSITION_X));
			result[1] = cursor.getInt(cursor.getColumnIndex(FIELD_LINE_POSITION_Y));
		}
		cursor.close();
		return result;
	}
	/**
	 * 返回战斗的战斗数量
	 * */
	public int getFightsNum(int chapterIndex, int battleIndex, int difficulty){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(difficulty)}, null, null, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the monster id of one fight, or an empty string when no row matches; it logs the
	 * four key values before the query.
	 */
	public String getNpcIdOneFight(int chapterIndex, int battleIndex, int difficulty,int fightIndex){
		AndLog.d(TAG, "chapter"+chapterIndex+","+battleIndex+","+difficulty+","+fightIndex);
		SQLiteDatabase db = getReadableDatabase();
		// The where clause lists fight index before difficulty, and the argument array follows
		// that same order.
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and " + FIELD_FIGHT_INDEX + "=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)}, null, null, null);
		String result = "";
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(FIELD_MONSTER_ID));
		}
		cursor.close();
		return result;
	}
	/**
	 * 根据怪物的id 返回其所在的掉落包名
	 * */
	public String getPackageIdByMonsterId(String monsterId){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_MONSTER_ID+"=?", new String[]{monsterId}, null, null, null);
		String string = null;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			string = cursor.getString(cursor.getColumnIndex(FIELD_DROP_PACKAGE));
			cursor.close();
		}else{
			cursor.close();
		}
		return string;
	}
	/**
	 * 根据怪物的id 返回辅将
	 * */
	public ArrayList<AssistantFigure> getAssistantNpcFiguresByMonsterId(String monsterId){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_MONSTER_ID+"=?", new String[]{monsterId}, null, null, null);
		ArrayList<AssistantFigure> results = new ArrayList<AssistantFigure>();
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			String result = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT1_ID));
			if(!result.equals("-")){
				results.add(getAssisntantNpcFigureById(result));
			}
			String result1 = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT2_ID));
			if(!result1.equals("-")){
				results.add(getAssisntantNpcFigureById(result1));
			}
			String result2 = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT3_ID));
			if(!result2.equals("-")){
				results.add(getAssisntantNpcFigureById(result2));
			}
			String result3 = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT4_ID));
			if(!result3.equals("-")){
				results.add(getAssisntantNpcFigureById(result3));
			}
		}
		cursor.close();
		return results;
	}
		
	/**
	 * Same assistant loading as getAssistantNpcFiguresByMonsterId, but the fight row is chosen by
	 * chapter, battle, difficulty and fight index; an unknown fight gives an empty list.
	 */
	public ArrayList<AssistantFigure> getAssistantNpcFigure(int chapterIndex, int battleIndex, int difficulty,int fightIndex){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and " + FIELD_FIGHT_INDEX + "=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)}, null, null, null);
		ArrayList<AssistantFigure> results = new ArrayList<AssistantFigure>();
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			String result = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT1_ID));
			if(!result.equals("-")){
				results.add(getAssisntantNpcFigureById(result));
			}
			String result1 = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT2_ID));
			if(!result1.equals("-")){
				results.add(getAssisntantNpcFigureById(result1));
			}
			String result2 = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT3_ID));
			if(!result2.equals("-")){
				results.add(getAssisntantNpcFigureById(result2));
			}
			String result3 = cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT4_ID));
			if(!result3.equals("-")){
				results.add(getAssisntantNpcFigureById(result3));
			}
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Returns the exp factor and the gold factor of one fight, in that order; a missing row gives
	 * {0, 0}.
	 */
	public int[] getFightPrizeFactor(int chapterIndex, int battleIndex, int difficulty,int fightIndex){
		int[] result = new int[2];
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and " + FIELD_FIGHT_INDEX + "=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result[0] = cursor.getInt(cursor.getColumnIndex(FIELD_EXP_FACTOR));
			result[1] = cursor.getInt(cursor.getColumnIndex(FIELD_GOLD_FACTOR));
		}
		cursor.close();
		return result;		
	}
	
	/**
	 * Returns the fight's food factor, and 1 when no row matches.
	 */
	public int getFightNeedFoodFactor(int chapterIndex, int battleIndex, int difficulty,int fightIndex){
		int result = 1;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and " + FIELD_FIGHT_INDEX + "=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)}, null, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex(FIELD_FOOD_FACTOR));
		}
		cursor.close();
		return result;		
	}
	/**
	 * 返回 DP券的总数
	 * */
	public int getBattleTotalDP(int chapterIndex, int battleIndex, int difficulty){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex+1),String.valueOf(difficulty)}, null, null, null);
		int result = 1;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_TOTAL_DP));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the fight's drop package, or the literal "luanshi01" when no fight row matches.
	 */
	public String getFightPrizePackage(int chapterIndex, int battleIndex, int difficulty,int fightIndex){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and " + FIELD_FIGHT_INDEX + "=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)}, null, null, null);
		String result = "luanshi01";
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(FIELD_DROP_PACKAGE));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Reads the package from the chapter-level row (battle_index 0) at the given difficulty, with
	 * the same "luanshi01" fallback.
	 */
	public String getChapterPrizePackage(int chapterIndex, int difficulty){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(0),String.valueOf(difficulty)}, null, null, null);
		String result = "luanshi01";
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(FIELD_DROP_PACKAGE));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Takes difficulty before battleIndex, unlike the other getters, and queries battle_index
	 * battleIndex + 1: chapter 2, difficulty 1, battle 0 reads the row with chapter 2, battle 1,
	 * difficulty 1.
	 */
	public String getBattlePrizePackage(int chapterIndex, int difficulty,int battleIndex){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(DROP_BOX_TABLE_NAME, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and " + FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex+1),String.valueOf(difficulty)}, null, null, null);
		String result = "luanshi01";
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(FIELD_DROP_PACKAGE));
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns the DP reward of one fight, and 0 when no row matches.
	 */
	public int getFightDpPrize(int chapterIndex, int battleIndex, int difficulty,int fightIndex){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(BATTLE_INFO_TABLE, null, FIELD_CHAPTER_INDEX+"=? and " + FIELD_BATTLE_INDEX +"=? and " + FIELD_FIGHT_INDEX + "=? and "+ FIELD_BATTLE_DIFFICULTY + " =? ", new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)}, null, null, null);
		int result = 0;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex(FIELD_DP));
		}
		cursor.close();
		return result;
	}
}
