/*
 * Keeps one SQLite row per assistant for the current account, holding equipment slot ids, level,
 * attributes, battle order, display and state flags, and skill level and experience. It rebuilds
 * AssistantFigure objects from those rows or from binary server fields. The constructor opens the
 * file and seeds default rows from the config table, so the table is ready before any other call.
 * Writers first find a row by the id column through checkAssistant, and readers share one
 * cursor-to-figure loop. Group bonuses are computed by reading each group member's skill level
 * back from this table, then are cached in two five-slot arrays.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAnchor;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.persistance.AssistantGroupTable;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.List;

public class AssistantsDatabase extends SQLiteOpenHelper
{
	/**
	 * onUpgrade drops and recreates the table, so raising this number erases every stored row on
	 * the next open; the constructor's initDatabase then reseeds the defaults.
	 */
	private final static int DATABASE_VERSION = 30;
	/**
	 * The constructor puts the account known at that moment in front of this name, so each
	 * account opens its own file.
	 */
	private final static String DATABASE_NAME = "assistants";
	/**
	 * The column constants below are used both by the CREATE statement and by every query.
	 * Renaming one without raising DATABASE_VERSION leaves existing files with the old column,
	 * because onUpgrade runs only when the version changes.
	 */
	private final String TABLE_NAME = "equip_table";
	/**
	 * Declared as integer primary key, so SQLite fills it on insert; every lookup filters on
	 * FIELD_ID instead, which the schema does not constrain.
	 */
	private final String FIELD_KEY = "_ID";
	private final String FIELD_ID = "id";
	private final String FIELD_EQUIP_HEAD = "equip_head";
	private final String FIELD_EQUIP_CLOTH = "equip_cloth";
	private final String FIELD_EQUIP_WEAPON = "equip_weapon";
	private final String FIELD_EQUIP_HORSE = "equip_horse";
	private final String FIELD_LEVEL = "level";
	private final String FIELD_HP = "hp";
	private final String FIELD_ARMY = "army";
	private final String FIELD_ATK = "atk";
	private final String FIELD_DEF = "def";
	/**
	 * Battle slot: -1 means not placed, and getOrderAssistantFigures treats 0 to 4 as the placed
	 * slots.
	 */
	private final String FIELD_ORDER = "orderinwar";
	private final String FIELD_SHOW_EQUIP_OR_NOT = "show_equip";
	/**
	 * Seeding and every save write 1, and changeAssistantsStateToNormal writes 0;
	 * getNeedSyncAssistantsNum counts the rows above 0.
	 */
	private final String FIELD_STATE = "state";
	private final String FIELD_IS_LEVEL_UP = "level_up";
	private final String FIELD_SKILL_LEVEL = "skill_level";
	private final String FIELD_CURRENT_SKILL_EXPERENCE = "skill_experence";
	private final String FIELD_IS_SKILL_LEVEL_UP = "is_skill_level_up";
	/**
	 * Config table for assistant names, base stats and default equipment; initDatabase fetches it
	 * again.
	 */
	private AssistantsTable mTable;
	
	public AssistantsDatabase(Context context)
	{
		// The account is read once here, so the file opened belongs to whatever account
		// GameConfigs holds at construction.
		super(context, GameConfigs.getUserAccount()+DATABASE_NAME,null,DATABASE_VERSION);
		mTable = GameContext.getConfigTableFacade().AssistantsTable;
		// Both caches are allocated before initDatabase runs. Slots 0 to 3 hold atk, def, life and
		// army; slot 4 holds the skill bonus.
		mAssistantGroupAddition = new int[5];
		mIsInited = new boolean[5];
		// Opening the database here is what makes SQLiteOpenHelper run onCreate or onUpgrade on
		// first use.
		initDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "Create table "+TABLE_NAME +
				"("+FIELD_KEY+" integer primary key,"+
				FIELD_ID+" integer,"+
				FIELD_EQUIP_HEAD+ " integer,"+
				FIELD_EQUIP_CLOTH+ " integer,"+
				FIELD_EQUIP_WEAPON+ " integer,"+
				FIELD_EQUIP_HORSE+" integer,"+
				FIELD_LEVEL+" integer,"+
				FIELD_HP+" integer,"+
				FIELD_ARMY+" integer,"+
				FIELD_ATK+" integer,"+
				FIELD_DEF+" integer,"+
				FIELD_SHOW_EQUIP_OR_NOT+" integer,"+
				FIELD_STATE+" integer,"+
				FIELD_IS_LEVEL_UP+" integer,"+
				FIELD_SKILL_LEVEL+" integer,"+
				FIELD_IS_SKILL_LEVEL_UP+" integer,"+
				FIELD_CURRENT_SKILL_EXPERENCE+" integer,"+
				FIELD_ORDER+" integer);";
		db.execSQL(sql);
	}
	/**
	 * Seeds one row per config assistant, with ids 1 through getAssistantNum(). For example, with
	 * 40 assistants and an empty table it inserts ids 1 to 40; with 40 or more rows already
	 * present it inserts nothing.
	 */
	public void initDatabase()
	{
		mTable = GameContext.getConfigTableFacade().AssistantsTable;
		SQLiteDatabase dbRead = getReadableDatabase();
		Cursor cursor = dbRead.query(TABLE_NAME, null, null, null, null, null, null);
		/**
		 * 如果cursor的数量不少于武将表的数量，那么不插入，否则要插入。
		 */
		if(cursor.getCount() >= mTable.getAssistantNum())
		{
			AndLog.d("AssistantDatabase","AssistantTableNum:"+mTable.getAssistantNum());
			cursor.close();
		}
		else
		{
			cursor.close();
			// No transaction wraps this loop, so if an exception stops it, the rows inserted
			// before the failure stay in the table.
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				for(int i=1;i<=mTable.getAssistantNum();i++)
				{
					ContentValues values = new ContentValues();
					values.put(FIELD_ID, i);
					// Army and hp start from element 0 of the config info arrays, while atk and
					// def use the base values.
					values.put(FIELD_ARMY, mTable.getAssistantArmyInfo(i)[0]);
					values.put(FIELD_ATK, mTable.getAssistantAtkBase(i));
					values.put(FIELD_HP, mTable.getAssistantHpInfo(i)[0]);
					values.put(FIELD_DEF,mTable.getAssistantDefBase(i));
					// -1 marks an empty equipment slot and no battle slot; the readers skip -1
					// slot ids when loading equipment.
					values.put(FIELD_EQUIP_CLOTH, -1);
					values.put(FIELD_EQUIP_WEAPON, -1);
					values.put(FIELD_EQUIP_HEAD, -1);
					values.put(FIELD_EQUIP_HORSE, -1);
					values.put(FIELD_ORDER,-1);
					// Level 0 means the assistant is not owned: owned queries require a level
					// above 0, and rows below 1 get default equipment when read.
					values.put(FIELD_LEVEL, 0);
					values.put(FIELD_SHOW_EQUIP_OR_NOT, (byte)1);
					values.put(FIELD_STATE, (byte)1);
					values.put(FIELD_IS_LEVEL_UP, 0);
					values.put(FIELD_IS_SKILL_LEVEL_UP, 0);
					values.put(FIELD_SKILL_LEVEL, 0);
					values.put(FIELD_CURRENT_SKILL_EXPERENCE, 0);
					db.insert(TABLE_NAME, null, values);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AndLog.d("AssistantDatabase", "AssistantInsertError:"+e.getMessage());
			}
		}
		
	}
	/**
	 * 修改武将状态
	 * @param assistantFigure
	 * @param state
	 */
	public void changeAssistantState(AssistantFigure assistantFigure,byte state)
	{
		if(assistantFigure == null)
		{
			return;
		}
		if(checkAssistant((int)assistantFigure.getUser().getID()))
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FIELD_STATE,(int)state);
			String whereClause = FIELD_ID + " = ?";
			String[] whereArgs = new String[]{String.valueOf((int)assistantFigure.getUser().getID())
					};
			db.update(TABLE_NAME, values, whereClause, whereArgs);
		}
	}
	/**
	 * Same update as the overload above, keyed directly by assistant id; it does nothing when no
	 * row exists.
	 */
	public void changeAssistantState(int assistantID,byte state)
	{
		if(checkAssistant(assistantID))
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FIELD_STATE,(int)state);
			String whereClause = FIELD_ID + " = ?";
			String[] whereArgs = new String[]{String.valueOf(assistantID)
					};
			db.update(TABLE_NAME, values, whereClause, whereArgs);
		
		}		
	}
	/**
	 * Id 0 is the chief, whose slot is kept in GameConfigs rather than in this table.
	 */
	public void setOrderInWar(int id,int order)
	{
		if(id == 0)
		{
			GameConfigs.setChiefOrder(order);
		}
		else
		{
			if(checkAssistant(id))
			{
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(FIELD_ORDER, order);
				String whereClause = FIELD_ID+" = ?";
				String[] whereArgs = new String[]{String.valueOf(id)};
				db.update(TABLE_NAME, values, whereClause, whereArgs);
			}
		}
	}
	/**
	 * False for the chief (id 0) and for ids with no row; otherwise true only when the stored flag
	 * equals 1.
	 */
	public boolean getIfLevelUp(int id)
	{
		boolean isLevelUp = false;
		if(id == 0)
		{
			isLevelUp =  false;
		}
		else
		{
			if(checkAssistant(id))
			{
				SQLiteDatabase db = getReadableDatabase();
				String whereClause = FIELD_ID + " = ?";
				String[] whereArgs = new String[]{String.valueOf(id)};
				Cursor cursor = db.query(TABLE_NAME, new String[]{FIELD_IS_LEVEL_UP}, whereClause, whereArgs, null, null, null);
				cursor.moveToFirst();
				int temp = cursor.getInt(cursor.getColumnIndex(FIELD_IS_LEVEL_UP));
				isLevelUp = temp == 1 ? true:false;
			}
		}
		return isLevelUp;
	}
	/**
	 * Same lookup as getIfLevelUp, but on the skill level-up flag column.
	 */
	public boolean getIfSkillLevelUp(int id)
	{
		boolean isLevelUp = false;
		if(id == 0)
		{
			isLevelUp =  false;
		}
		else
		{
			if(checkAssistant(id))
			{
				SQLiteDatabase db = getReadableDatabase();
				String whereClause = FIELD_ID + " = ?";
				String[] whereArgs = new String[]{String.valueOf(id)};
				Cursor cursor = db.query(TABLE_NAME, new String[]{FIELD_IS_SKILL_LEVEL_UP}, whereClause, whereArgs, null, null, null);
				cursor.moveToFirst();
				int temp = cursor.getInt(cursor.getColumnIndex(FIELD_IS_SKILL_LEVEL_UP));
				isLevelUp = temp == 1 ? true:false;
			}
		}
		return isLevelUp;
	}
	/**
	 * The flag is stored as 1 or 0, matching the == 1 test in getIfLevelUp.
	 */
	public void setIfLevelUp(int id,boolean isLevelUp)
	{
		if(checkAssistant(id))
		{
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = FIELD_ID + " = ?";
			String[] whereArgs = new String[]{String.valueOf(id)};
			ContentValues cv = new ContentValues();
			cv.put(FIELD_IS_LEVEL_UP, isLevelUp ? 1:0);
			db.update(TABLE_NAME, cv, whereClause, whereArgs);
		}
	}
	public void setIfSkillLevelUp(int id,boolean isLevelUp)
	{
		if(checkAssistant(id))
		{
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = FIELD_ID + " = ?";
			String[] whereArgs = new String[]{String.valueOf(id)};
			ContentValues cv = new ContentValues();
			cv.put(FIELD_IS_SKILL_LEVEL_UP, isLevelUp ? 1:0);
			db.update(TABLE_NAME, cv, whereClause, whereArgs);
		}
	}
	/**
	 * Stored as 1 or 0; the readers count only 1 as showing.
	 */
	public void setIfShowEquips(int id,boolean ifShowEquip)
	{
		if(checkAssistant(id))
		{
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = FIELD_ID + " = ?";
			String[] whereArgs = new String[]{String.valueOf(id)};
			ContentValues cv = new ContentValues();
			cv.put(FIELD_SHOW_EQUIP_OR_NOT, ifShowEquip ? (byte)1:(byte)0);
			db.update(TABLE_NAME, cv, whereClause, whereArgs);
		}
	}
	/**
	 * Has no where clause, so it resets the state of every row, owned or not, to 0.
	 */
	public void changeAssistantsStateToNormal()
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, 0);
		db.update(TABLE_NAME, values, null, null);
	}
	/**
	 * 从服务器初始化武将
	 * @param assistants
	 */
	public void initAssistantsFromServer(List<Field> assistants)
	{
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for(Field field : assistants)
		{
			AssistantFigure assistantFigure = getAssistantFromField(field);
			if(assistantFigure.getQuanlity() > 0)
			{
				GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);	
			}
			/**
			 * 将assistant的设置传入数据库
			 */
			cv.put(FIELD_ID, assistantFigure.getUser().getID());
			// Each equip's slot column is chosen by the first entry of its anchor array; equips
			// with other anchors are not stored.
			for(Equip equip : assistantFigure.getEquips())
			{
				if(equip.getAvatarAnchor()[0] == AvatarAnchor.headwear)
				{
					cv.put(FIELD_EQUIP_HEAD, equip.getID());
				}
				else if(equip.getAvatarAnchor()[0] == AvatarAnchor.horse)
				{
					cv.put(FIELD_EQUIP_HORSE, equip.getID());
				}
				else if(equip.getAvatarAnchor()[0] == AvatarAnchor.weapon)
				{
					cv.put(FIELD_EQUIP_WEAPON, equip.getID());
				}
				else if(equip.getAvatarAnchor()[0] == AvatarAnchor.cloth)
				{
					cv.put(FIELD_EQUIP_CLOTH, equip.getID());
				}
			}
			cv.put(FIELD_LEVEL, assistantFigure.getQuanlity());
			cv.put(FIELD_HP, assistantFigure.getAttrib(Player.Attrib.life));
			cv.put(FIELD_ARMY, assistantFigure.getAttrib(Player.Attrib.army));
			cv.put(FIELD_ATK, assistantFigure.getAttrib(Player.Attrib.atk));
			cv.put(FIELD_DEF, assistantFigure.getAttrib(Player.Attrib.def));
			cv.put(FIELD_ORDER, assistantFigure.getOrderInWar());
			cv.put(FIELD_SHOW_EQUIP_OR_NOT,assistantFigure.getIsShowEquips()?(byte)1:(byte)0);
			cv.put(FIELD_STATE, (byte)1);
			cv.put(FIELD_SKILL_LEVEL, assistantFigure.getmSkillLevel());
			cv.put(FIELD_CURRENT_SKILL_EXPERENCE, assistantFigure.getmCurrentSkillExperence());
			db.insert(TABLE_NAME, null, cv);
			// Clearing lets one ContentValues serve every field without one assistant's equipment
			// columns carrying over into the next insert.
			cv.clear();
		}
		// Marking the transaction successful before endTransaction commits all inserts together;
		// without it, endTransaction rolls them back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Reads a fixed binary layout in this exact order: short id, four ints for weapon, body, head
	 * and horse equipment, short level, four ints for atk, def, hp and army, a byte order, a byte
	 * show flag, then ints for skill level and experience. That is 2+16+2+16+1+1+4+4 = 46 bytes.
	 * Changing the read order misaligns every later value.
	 */
	public AssistantFigure getAssistantFromField(Field assistant)
	{
		AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		ByteStreamReader reader = new ByteStreamReader(assistant.getValue());
		int cid = reader.getShort();
		int weaponID = reader.getInt();
		int bodywearID = reader.getInt();
		int headID = reader.getInt();
		int horseID = reader.getInt();
		int level = reader.getShort();
		int atk = reader.getInt();
		int def = reader.getInt();
		int hp = reader.getInt();
		int army = reader.getInt();
		int order = reader.getByte();
		int isShowEquip = reader.getByte();
		int skillLevel = reader.getInt();
		int skillEXp = reader.getInt();
		User user = new User(cid, mTable.getAssistantName(cid));
		AssistantFigure assistantFigure = new AssistantFigure(user,cid);
		// -1 in an equipment position means nothing is worn there; other ids are resolved through
		// EquipDatabase.
		if(weaponID != -1)
		{
			assistantFigure.putonEquip(mEquipDatabase.getEquipById(weaponID));
		}
		if(bodywearID != -1)
		{
			assistantFigure.putonEquip(mEquipDatabase.getEquipById(bodywearID));
		}
		if(headID != -1)
		{
			assistantFigure.putonEquip(mEquipDatabase.getEquipById(headID));
		}
		if(horseID != -1)
		{
			assistantFigure.putonEquip(mEquipDatabase.getEquipById(horseID));
		}
		assistantFigure.setAttrib(Attrib.atk, atk);
		assistantFigure.setAttrib(Attrib.def, def);
		assistantFigure.setAttrib(Attrib.life, hp);
		assistantFigure.setAttrib(Attrib.army, army);
		assistantFigure.setOrderInWar(order);
		assistantFigure.setQuanlity(level);
		assistantFigure.setIsShowEquips(isShowEquip==0?true:false);
		assistantFigure.setmSkillLevel(skillLevel);
		assistantFigure.setmCurrentSkillExperence(skillEXp);
		return assistantFigure;
	}
	/**
	 * 将武将存入数据库
	 * @param assistantFigure
	 */
	public void saveAssistant(AssistantFigure assistantFigure)
	{
		if(checkAssistant((int)assistantFigure.getUser().getID()))
		{
			updateAssistant(assistantFigure);
		}
		else
		{
			addAssistant(assistantFigure);
		}
	}
	/**
	 * Does nothing when no row exists, and leaves the stored equipment columns untouched.
	 */
	public void updateAssistantWithoutEquip(AssistantFigure assistantFigure)
	{
		if(checkAssistant((int)assistantFigure.getUser().getID()))
		{
			updateWithoutEquip(assistantFigure);
		}
	}
	private void updateWithoutEquip(AssistantFigure assistantFigure)
	{
		String whereClause = FIELD_ID + " = ?";
		String[] whereArgs = new String[]{String.valueOf(assistantFigure.getUser().getID())};
		ContentValues cv = getContentValuesFromAssistantWithoutEquip(assistantFigure);
		// Overrides the figure's own state with 1, so the row is counted by
		// getNeedSyncAssistantsNum.
		cv.put(FIELD_STATE, (byte)1);
		getWritableDatabase().update(TABLE_NAME, cv, whereClause, whereArgs);
	}
	/**
	 * No existence check is made here; for an unknown id the update simply matches no rows.
	 */
	public void updateAssistant(AssistantFigure assistantFigure)
	{
		String whereClause = FIELD_ID + " = ?";
		String[] whereArgs = new String[]{String.valueOf(assistantFigure.getUser().getID())};
		ContentValues cv = getContentValuesFromAssistant(assistantFigure);
		cv.put(FIELD_STATE, (byte)1);
		getWritableDatabase().update(TABLE_NAME, cv, whereClause, whereArgs);
	}
	private void addAssistant(AssistantFigure assistantFigure)
	{
		ContentValues cv = getContentValuesFromAssistant(assistantFigure);
		cv.put(FIELD_STATE, (byte)1);
		getWritableDatabase().insert(TABLE_NAME, null, cv);
	}
	/**
	 * Same values as getContentValuesFromAssistant, minus the four equipment columns, so an update
	 * through it keeps the stored equipment.
	 */
	private ContentValues getContentValuesFromAssistantWithoutEquip(AssistantFigure assistantFigure)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_ID, assistantFigure.getUser().getID());
		contentValues.put(FIELD_LEVEL, assistantFigure.getQuanlity());
		contentValues.put(FIELD_HP, assistantFigure.getAttrib(Attrib.life));
		contentValues.put(FIELD_ARMY, assistantFigure.getAttrib(Attrib.army));
		contentValues.put(FIELD_ATK, assistantFigure.getAttrib(Attrib.atk));
		contentValues.put(FIELD_DEF, assistantFigure.getAttrib(Attrib.def));
		contentValues.put(FIELD_ORDER, assistantFigure.getOrderInWar());
		contentValues.put(FIELD_SHOW_EQUIP_OR_NOT,assistantFigure.getIsShowEquips()?(byte)1:(byte)0);
		contentValues.put(FIELD_STATE, (int)assistantFigure.getState());
		contentValues.put(FIELD_SKILL_LEVEL, assistantFigure.getmSkillLevel());
		contentValues.put(FIELD_CURRENT_SKILL_EXPERENCE, assistantFigure.getmCurrentSkillExperence());
		return contentValues;
	}
	/**
	 * Only slots the figure actually wears are added. In an update, a slot with no equip keeps its
	 * previously stored id.
	 */
	private ContentValues getContentValuesFromAssistant(AssistantFigure assistantFigure)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_ID, assistantFigure.getUser().getID());
		for(Equip equip : assistantFigure.getEquips())
		{
			if(equip.getAvatarAnchor()[0] == AvatarAnchor.headwear)
			{
				contentValues.put(FIELD_EQUIP_HEAD, equip.getID());
			}
			else if(equip.getAvatarAnchor()[0] == AvatarAnchor.horse)
			{
				contentValues.put(FIELD_EQUIP_HORSE, equip.getID());
			}
			else if(equip.getAvatarAnchor()[0] == AvatarAnchor.weapon)
			{
				contentValues.put(FIELD_EQUIP_WEAPON, equip.getID());
			}
			else if(equip.getAvatarAnchor()[0] == AvatarAnchor.cloth)
			{
				contentValues.put(FIELD_EQUIP_CLOTH, equip.getID());
			}
		}
		contentValues.put(FIELD_LEVEL, assistantFigure.getQuanlity());
		contentValues.put(FIELD_HP, assistantFigure.getAttrib(Attrib.life));
		contentValues.put(FIELD_ARMY, assistantFigure.getAttrib(Attrib.army));
		contentValues.put(FIELD_ATK, assistantFigure.getAttrib(Attrib.atk));
		contentValues.put(FIELD_DEF, assistantFigure.getAttrib(Attrib.def));
		contentValues.put(FIELD_ORDER, assistantFigure.getOrderInWar());
		contentValues.put(FIELD_SHOW_EQUIP_OR_NOT,assistantFigure.getIsShowEquips()?(byte)1:(byte)0);
		contentValues.put(FIELD_STATE, (int)assistantFigure.getState());
		contentValues.put(FIELD_SKILL_LEVEL, assistantFigure.getmSkillLevel());
		contentValues.put(FIELD_CURRENT_SKILL_EXPERENCE, assistantFigure.getmCurrentSkillExperence());
		return contentValues;
	}
	/**
	 * Slot codes: 0 head, 1 cloth, 2 horse, 3 weapon, the same numbering used for the default
	 * equipment in getAssistantFiguresFromCursor.
	 */
	public void updateAssistantEquip(int assistantID,byte EquipType,int equipID)
	{
		String whereClause = FIELD_ID + " = ?";
		String[] whereArgs = new String[]{String.valueOf(assistantID)};
		ContentValues cv = new ContentValues();
		switch(EquipType)
		{
		case 0:
			cv.put(FIELD_EQUIP_HEAD, equipID);
			break;
		case 1:
			cv.put(FIELD_EQUIP_CLOTH, equipID);
			break;
		case 2:
			cv.put(FIELD_EQUIP_HORSE, equipID);
			break;
		case 3:
			cv.put(FIELD_EQUIP_WEAPON, equipID);
			break;
		}
		getWritableDatabase().update(TABLE_NAME, cv, whereClause, whereArgs);
	}
	//false表示不存在，true表示存在
	public boolean checkAssistant(int id)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=?", new String[]{String.valueOf(id)}, null, null, null);
		boolean exist = cursor.getCount()>0?true:false;
		cursor.close();
		return exist;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	/**
	 * Returns every row, including level 0 assistants that are not owned.
	 */
	public ArrayList<AssistantFigure> getAssistantFigures()
	{
		ArrayList<AssistantFigure> figures = new ArrayList<AssistantFigure>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		figures = getAssistantFiguresFromCursor(cursor);
		cursor.close();
		return figures;
	}
	public ArrayList<AssistantFigure> getOrderAssistantFigures()
	{
		SQLiteDatabase db = getReadableDatabase();
		// Rows placed in battle slots 0 through 4 inclusive; unplaced rows hold -1 and are
		// excluded.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ORDER+">="+0+" and "+FIELD_ORDER+"<="+4, null, null, null, null);
		ArrayList<AssistantFigure> figures = getAssistantFiguresFromCursor(cursor);
		cursor.close();
		return figures;
	}
	public ArrayList<AssistantFigure> getNoOrderAssistantFigures()
	{
		SQLiteDatabase db = getReadableDatabase();
		// Owned assistants (level not 0) that hold no battle slot (order -1).
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_LEVEL+"!=? and "+FIELD_ORDER+"=?", new String[]{"0",-1+""}, null, null, null);
		AndLog.d("AssistantDatabase", "CursorCount:"+cursor.getCount());
		// This logging walk leaves the cursor past the end. That is harmless because
		// getAssistantFiguresFromCursor calls moveToFirst before reading.
		cursor.moveToFirst();
		for(int i=0;i<cursor.getCount();i++)
		{
			AndLog.d("AssistantDatabase", "Name:"+cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
			cursor.moveToNext();
		}
		ArrayList<AssistantFigure> figures = getAssistantFiguresFromCursor(cursor);
		cursor.close();
		return figures;
	}
	public ArrayList<AssistantFigure> getOwnerAssistantFigures()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_LEVEL+">0", null, null, null, null);
		ArrayList<AssistantFigure> figures = getAssistantFiguresFromCursor(cursor);
		cursor.close();
		return figures;
	}
	/**
	 * 返回所有的非0级武将的数量
	 * @return
	 */
	public int getAssistantsNum()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null,FIELD_LEVEL+">?", new String[]{String.valueOf(0)}, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * 返回需要同步的武将的数量(非0级且state大于0代表需要同步)
	 * @return
	 */
	public int getNeedSyncAssistantsNum()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_LEVEL + ">? and "+FIELD_STATE+">0", new String[]{ String.valueOf(0)}, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	/**
	 * Builds figures for all rows with this id and returns the first, or null when none exists.
	 */
	public AssistantFigure getAssistantFigureById(int id)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=?", new String[]{String.valueOf(id)}, null, null, null);
		ArrayList<AssistantFigure> figures = getAssistantFiguresFromCursor(cursor);
		cursor.close();
		return figures.size()>0?figures.get(0):null;		
	}
    /**
     * Uses getNewAssistantFiguresFromCursor, so the figure carries only slot ids and loads no
     * Equip objects.
     */
    public AssistantFigure getNewAssistantFigureById(int id)
    {
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=?", new String[]{String.valueOf(id)}, null, null, null);
		ArrayList<AssistantFigure> figures = getNewAssistantFiguresFromCursor(cursor);
		cursor.close();
		return figures.size()>0?figures.get(0):null;		
    }
	/**
	 * Builds one figure per row and closes the cursor itself, so the callers' later close calls
	 * act on an already closed cursor.
	 */
	private ArrayList<AssistantFigure> getAssistantFiguresFromCursor(Cursor cursor)
	{
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		ArrayList<AssistantFigure> figures = new ArrayList<AssistantFigure>();
		cursor.moveToFirst();
		for(int i=0;i<cursor.getCount();i++)
		{
			int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
			User user = new User(id,mTable.getAssistantName(id));
			AssistantFigure figure = new AssistantFigure(user,id);
			/**
			 * 假如该武将级别为1级以下，必须要初始化其默认装备
			 */
			if(cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL))<1)
			{
				AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
				// The default array uses these indexes: [0] head, [1] and [2] cloth, [3] weapon,
				// [4] horse. The byte passed to Equip is the slot code (0 head, 1 cloth, 3 weapon,
				// 2 horse).
				String[] defaultEquips = mAssistantsTable.getAssistantDefaultEquip(id);
				/**
				 * 初始化武将默认装备
				 * 0:头盔；1：铠甲；2：战马；3：武器
				 */
				figure.putonEquip(new Equip((byte)0,"",defaultEquips[0],""));//头盔
				figure.putonEquip(new Equip((byte)1,"",defaultEquips[1],defaultEquips[2]));//铠甲
				figure.putonEquip(new Equip((byte)3,"",defaultEquips[3],""));//武器
				figure.putonEquip(new Equip((byte)2,"",defaultEquips[4],""));//战马
				figure.setDefaultEquip(defaultEquips);
			}
			else
			{
				// Owned rows load each non -1 slot id from EquipDatabase, and skip ids that lookup
				// returns null for.
				if(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_CLOTH)) != -1)
				{
					Equip equip = mEquipDatabase.getEquipById(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_CLOTH)));
					if(equip != null)
						figure.putonEquip(equip);
				}
				if(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HEAD)) != -1)
				{
					Equip equip = mEquipDatabase.getEquipById(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HEAD)));
					if(equip != null)
						figure.putonEquip(equip);
				}
				if(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_WEAPON)) != -1)
				{
					Equip equip = mEquipDatabase.getEquipById(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_WEAPON)));
					if(equip != null)
						figure.putonEquip(equip);
				}
				if(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HORSE)) != -1)
				{
					Equip equip = mEquipDatabase.getEquipById(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HORSE)));
					if(equip != null)
						figure.putonEquip(equip);
				}
				
			}
			// The raw slot ids are stored on the figure in both branches, including -1 for empty
			// slots.
			figure.setEquipCloth(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_CLOTH)));
			figure.setEquipHead(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HEAD)));
			figure.setEquipWeapon(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_WEAPON)));
			figure.setEquipHorse(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HORSE)));
			figure.setQuanlity(cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL)));
			figure.setAttrib(Attrib.life, cursor.getInt(cursor.getColumnIndex(FIELD_HP)));
			figure.setAttrib(Attrib.army, cursor.getInt(cursor.getColumnIndex(FIELD_ARMY)));
			figure.setAttrib(Attrib.atk, cursor.getInt(cursor.getColumnIndex(FIELD_ATK)));
			figure.setAttrib(Attrib.def, cursor.getInt(cursor.getColumnIndex(FIELD_DEF)));
			figure.setOrderInWar(cursor.getInt(cursor.getColumnIndex(FIELD_ORDER)));
			figure.setState((byte)cursor.getInt(cursor.getColumnIndex(FIELD_STATE)));
			// Only a stored 1 counts as showing equipment; 0 or any other value reads as false.
			figure.setIsShowEquips(cursor.getInt(cursor.getColumnIndex(FIELD_SHOW_EQUIP_OR_NOT))==1?true:false);
			figure.setmSkillLevel(cursor.getInt(cursor.getColumnIndex(FIELD_SKILL_LEVEL)));
			figure.setmCurrentSkillExperence(cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_SKILL_EXPERENCE)));
			figures.add(figure);
			cursor.moveToNext();
		}
		cursor.close();
		return figures;
	}
	/**
	 * Same row mapping as getAssistantFiguresFromCursor, but it builds with the three-argument
	 * constructor and puts on no equipment.
	 */
	private ArrayList<AssistantFigure> getNewAssistantFiguresFromCursor(Cursor cursor)
	{
		ArrayList<AssistantFigure> figures = new ArrayList<AssistantFigure>();
		cursor.moveToFirst();
		for(int i=0;i<cursor.getCount();i++)
		{
			int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
			User user = new User(id,mTable.getAssistantName(id));
			AssistantFigure figure = new AssistantFigure(user,id,true);

			figure.setEquipCloth(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_CLOTH)));
			figure.setEquipHead(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HEAD)));
			figure.setEquipWeapon(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_WEAPON)));
			figure.setEquipHorse(cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_HORSE)));
			figure.setQuanlity(cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL)));
			figure.setAttrib(Attrib.life, cursor.getInt(cursor.getColumnIndex(FIELD_HP)));
			figure.setAttrib(Attrib.army, cursor.getInt(cursor.getColumnIndex(FIELD_ARMY)));
			figure.setAttrib(Attrib.atk, cursor.getInt(cursor.getColumnIndex(FIELD_ATK)));
			figure.setAttrib(Attrib.def, cursor.getInt(cursor.getColumnIndex(FIELD_DEF)));
			figure.setOrderInWar(cursor.getInt(cursor.getColumnIndex(FIELD_ORDER)));
			figure.setState((byte)cursor.getInt(cursor.getColumnIndex(FIELD_STATE)));
			figure.setIsShowEquips(cursor.getInt(cursor.getColumnIndex(FIELD_SHOW_EQUIP_OR_NOT))==1?true:false);
			figure.setmSkillLevel(cursor.getInt(cursor.getColumnIndex(FIELD_SKILL_LEVEL)));
			figure.setmCurrentSkillExperence(cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_SKILL_EXPERENCE)));
			figures.add(figure);
			cursor.moveToNext();
		}
		cursor.close();
		return figures;
	}
	/**
	 * Deletes every row but keeps the table; initDatabase reseeds the defaults the next time it
	 * runs.
	 */
	public void clearDatabase()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
	/**
	 * Returns {skill level, skill experience}, or {0, 0} when no row has this id.
	 */
	public int[] getAssistantSkillLevelAndExp(int assistantID)
	{
		int skill[] = new int[2];
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=?", new String[]{String.valueOf(assistantID)}, null, null, null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			skill[0] = cursor.getInt(cursor.getColumnIndex(FIELD_SKILL_LEVEL));
			skill[1] = cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_SKILL_EXPERENCE));
		}
		cursor.close();
		return skill;
	}
	/**
	 * Returns {level, skill level, skill experience}, or all zeros when no row has this id.
	 */
	public int[] getAssistantLevelAndSkillInfo(int assistantID)
	{
		int ls[] = new int[3];
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=?", new String[]{String.valueOf(assistantID)}, null, null, null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			ls[0] = cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL));
			ls[1] = cursor.getInt(cursor.getColumnIndex(FIELD_SKILL_LEVEL));
			ls[2] = cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_SKILL_EXPERENCE));
		}
		cursor.close();
		return ls;
	}
	/**
	 * 获取assistant的技能等级集合
	 * @param assistantIDs
	 * @return
	 */
	public int[] getAssistantsLevels(int[] assistantIDs)
	{
		int levels[] = new int[assistantIDs.length];
		for(int i=0;i<assistantIDs.length;i++)
		{
			levels[i] = getAssistantSkillLevelAndExp(assistantIDs[i])[0];
		}
		return levels;
	}
	/**
	 * 获取武将组合加成，assistant为武将ID
	 * @param assistant
	 * @return
	 */
	public int[] getAssistantGroupAddition(int assistant)
	{
		int[] skillLevel = new int[2];
		//先找到武将属于哪个组,groupID从1开始
		int groupId = 0;
		AssistantGroupTable mGroupTable = GameContext.getConfigTableFacade().assistantGroupTable;
		for(int i=0;i<mGroupTable.getAssistantGroupNum();i++)
		{
			int[] assistantIDS = mGroupTable.getAssistantIDs(i+1);
			boolean isFind = false;
			for(int j=0;j<assistantIDS.length;j++)
			{
				if(assistantIDS[j] == assistant)
				{
					isFind = true;
					groupId = i+1;
					break;
				}
			}
			if(isFind)
			{
				break;
			}
		}
		//找到后，组加成就可以有效果了，现在就找到组中武将组加成的具体数值
		if(groupId!=0)
		{
			/**
			 * 首先找到组加成的类型
			 */
			int type = mGroupTable.getSkillType(groupId);
			skillLevel[0] = type;
			/***
			 * 获得该组内所有武将，找到最低等级
			 */
			int[] assistants = mGroupTable.getAssistantIDs(groupId);
			int[] levels = getAssistantsLevels(assistants);
			// Reads levels[0], so every group must list at least one assistant.
			int lowestLevel = levels[0];
			/**
			 * 得到最小等级
			 */
			for(int i=0;i<levels.length;i++)
			{
				if(lowestLevel>=levels[i])
				{
					lowestLevel = levels[i];
				}
			}
			/**
			 * 判断该武将组最高上限是多少级
			 */
			int rare = mGroupTable.getGroupRare(groupId);
			int highLevel=0;
			switch(rare)
			{
			case 1:
				highLevel = 7;
				break;
			case 2:
				highLevel = 7;
				break;
			case 3:
				highLevel = 10;
				break;
			case 4:
				highLevel = 15;
				break;
			}
			/**
			 * 获取该组所加成的具体数值
			 */
			int[] demageNum = mGroupTable.getHarmBaseAndIncrease(groupId);
			// With cap 10, base 50 and increase 5: lowest level 4 gives 50 + 3*5 = 65, lowest
			// level 12 is capped to 50 + 9*5 = 95, and lowest level 0 gives 0.
			if(lowestLevel == 0)
			{
				skillLevel[1] = 0;
			}
			else if(lowestLevel>=highLevel)
			{
				skillLevel[1] = demageNum[0]+(highLevel-1)*demageNum[1];
			}
			else
			{
				skillLevel[1] = demageNum[0]+(lowestLevel-1)*demageNum[1];
			}
		}
		else
		{
			skillLevel[0] = 1;
			skillLevel[0] = 0;
		}
		return skillLevel;
	}
	/**
	 * 根据所给的武将ID和技能等级返回需要刷新的组加成类型，组内最低等级不足时返回0
	 * @param assistant
	 * @param skillLevel
	 * @return
	 */
	public int getAssistantIdsToRefreshInAssistantGroup(int assistant,int skillLevel)
	{
		int demageType = 0;
		//先找到武将属于哪个组,groupID从1开始
		int groupId = 0;
		AssistantGroupTable mGroupTable = GameContext.getConfigTableFacade().assistantGroupTable;
		for(int i=0;i<mGroupTable.getAssistantGroupNum();i++)
		{
			int[] assistantIDS = mGroupTable.getAssistantIDs(i+1);
			boolean isFind = false;
			for(int j=0;j<assistantIDS.length;j++)
			{
				if(assistantIDS[j] == assistant)
				{
					isFind = true;
					groupId = i+1;
					break;
				}
			}
			if(isFind)
			{
				break;
			}
		}
		//找到后，组加成就可以有效果了，现在就找到组中武将组加成的具体数值
		if(groupId!=0)
		{
			/**
			 * 首先找到组加成的类型
			 */
			int type1 = mGroupTable.getSkillType(groupId);
			/**
			 * 判断该武将组最高上限是多少级
			 */
			int rare = mGroupTable.getGroupRare(groupId);
			// This switch has only a default branch, so the rarity read above does not change the
			// result.
			switch(rare)
			{
			default:
				int[] assistants = mGroupTable.getAssistantIDs(groupId);
				int[] levels = getAssistantsLevels(assistants);
				int lowestLevel = levels[0];
				/**
				 * 得到最小等级
				 */
				for(int i=0;i<levels.length;i++)
				{
					if(lowestLevel>=levels[i])
					{
						lowestLevel = levels[i];
					}
				}
				if(lowestLevel >= skillLevel)
				{
					demageType = type1;
				}
				break;
			}
		}
		return demageType;
	}
	/**
	 * Cache indexes: 0 atk, 1 def, 2 life, 3 army, 4 group skill. mIsInited marks which slots hold
	 * a computed value.
	 */
	private int[] mAssistantGroupAddition;
	private boolean[] mIsInited;
	/**
	 * Computes the bonus on the first call for each attribute and then serves the cached value
	 * until refreshAssistantGroupAddition recomputes it. Attributes outside these four use index
	 * 0.
	 */
	public int getAssistantGroupAddition(Attrib assistantAttrib)
	{
		int index = 0;
		switch(assistantAttrib)
		{
		case atk:
			index = 0;
			break;
		case def:
			index = 1;
			break;
		case life:
			index = 2;
			break;
		case army:
			index = 3;
			break;
		}
		if(! mIsInited[index])
		{
			mIsInited[index] = true;
			mAssistantGroupAddition[index] = getGroupAddition(assistantAttrib);
		}
		return mAssistantGroupAddition[index];		
	}
	/**
	 * Serves cache slot 4, which refreshAssistantGroupAddition(4) also fills.
	 */
	public int getAssistantGroupSkillAddition()
	{
		if(! mIsInited[4])
		{
			mAssistantGroupAddition[4] = getGroupSkillAddition();
		}
		return mAssistantGroupAddition[4];
	}
	/**
	 * 刷新组加成,参数1、2、3、4、5分别代表攻击、防御、生命、技能、兵力刷新
	 * @param type
	 */
	public void refreshAssistantGroupAddition(int type)
	{
		switch(type)
		{
		case 1:
			mIsInited[0] = true;
			mAssistantGroupAddition[0] = getGroupAddition(Attrib.atk);
			break;
		case 2:
			mIsInited[1] = true;
			mAssistantGroupAddition[1] = getGroupAddition(Attrib.def);
			break;
		case 3:
			mIsInited[2] = true;
			mAssistantGroupAddition[2] = getGroupAddition(Attrib.life);
			break;
		case 4:
			mIsInited[4] = true;
			mAssistantGroupAddition[4] = getGroupSkillAddition();
			break;
		case 5:
			mIsInited[3] = true;
			mAssistantGroupAddition[3] = getGroupAddition(Attrib.army);
			break;
		}
	}
	/**
	 * 获取组合技能加成
	 * @return
	 */
	private int getGroupSkillAddition()
	{
		int addition = 0;
		int type = 4;
		AssistantGroupTable mGroupTable = GameContext.getConfigTableFacade().assistantGroupTable;
		for(int i=0;i<mGroupTable.getAssistantGroupNum();i++)
		{
			int demageType = mGroupTable.getSkillType(i+1);
			if(demageType == type)
			{
				int[] assistants = mGroupTable.getAssistantIDs(i+1);
				int[] levels = getAssistantsLevels(assistants);
				int lowestLevel = levels[0];
				/**
				 * 得到最小等级
				 */
				for(int j=0;j<levels.length;j++)
				{
					if(lowestLevel>=levels[j])
					{
						lowestLevel = levels[j];
					}
				}
				if(lowestLevel>=1)
				{
					int rare = mGroupTable.getGroupRare(i+1);
					int highLevel = 0;
					switch(rare)
					{
					case 1:
						highLevel = 7;
						break;
					case 2:
						highLevel = 7;
						break;
					case 3:
						highLevel = 10;
						break;
					case 4:
						highLevel = 15;
						break;
					}
					int[] addionedNum = mGroupTable.getHarmBaseAndIncrease(i+1);
					if(lowestLevel>=highLevel)
					{
						addition += addionedNum[0]+(highLevel-1)*addionedNum[1];
					}
					else
					{
						addition += addionedNum[0]+(lowestLevel-1)*addionedNum[1];
					}
					
				}
			}
		}
		return addition;
	}
	/**
	 * 获取属性组加成
	 * @return
	 */
	private int getGroupAddition(Attrib assistantAttrib)
	{
		int addition = 0;
		int type = 1;
		AssistantGroupTable mGroupTable = GameContext.getConfigTableFacade().assistantGroupTable;
		switch(assistantAttrib)
		{
		case atk:
			type = 1;
			break;
		case def:
			type = 2;
			break;
		case life:
			type = 3;
			break;
		case army:
			type = 5;
			break;
		}
		// Group ids start at 1, hence i+1 for each table lookup.
		for(int i=0;i<mGroupTable.getAssistantGroupNum();i++)
		{
			int demageType = mGroupTable.getSkillType(i+1);
			if(demageType == type)
			{
				int[] assistants = mGroupTable.getAssistantIDs(i+1);
				int[] levels = getAssistantsLevels(assistants);
				int lowestLevel = levels[0];
				/**
				 * 得到最小等级
				 */
				for(int j=0;j<levels.length;j++)
				{
					if(lowestLevel>=levels[j])
					{
						lowestLevel = levels[j];
					}
				}
				if(lowestLevel>=1)
				{
					int rare = mGroupTable.getGroupRare(i+1);
					int highLevel = 0;
					switch(rare)
					{
					case 1:
						highLevel = 7;
						break;
					case 2:
						highLevel = 7;
						break;
					case 3:
						highLevel = 10;
						break;
					case 4:
						highLevel = 15;
						break;
					}
					int[] addionedNum = mGroupTable.getHarmBaseAndIncrease(i+1);
					if(lowestLevel>=highLevel)
					{
						addition += addionedNum[0]+(highLevel-1)*addionedNum[1];
					}
					else
					{
						addition += addionedNum[0]+(lowestLevel-1)*addionedNum[1];
					}
					
				}
			}
		}
		return addition;
	}
	
}
