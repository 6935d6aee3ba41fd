/*
 * Keeps a per-account SQLite table of equipment, one row per Equip with its stats, owner, state
 * and time columns. Writes turn an Equip into ContentValues, either through
 * getContentValueFromEquip or the copy inside the bulk import loop. Every read goes through
 * getEquipsFromCursor, which rebuilds Equip objects and narrows several columns to byte. Rows are
 * matched on the game id column, not the _ID key, so the single-row writers check for that id
 * before they write. clearEquipState uses the state column to reset or remove rows, and a version
 * change recreates the table empty.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.avatar.Equip;

import java.util.ArrayList;

/**
 * Each query method closes its cursor before it returns. The database handle itself stays open
 * inside the helper and is reused by later calls.
 */
public class EquipDatabase extends SQLiteOpenHelper
{
	/**
	 * These names must match the literal column names in the CREATE statement in onCreate. That
	 * SQL spells each name out, so renaming a constant without editing onCreate makes the queries
	 * refer to columns that do not exist.
	 */
	private final String TABLE_NAME = "equip_table";
	/**
	 * SQLite assigns this primary key on insert. Every lookup, update and delete here filters on
	 * the id column instead.
	 */
	private final String FIELD_KEY = "_ID"; // 主键_ID
	/**
	 * The game-side equipment id. The schema does not make it unique: saveEquip keeps one row per
	 * id by checking first, while initEquipsFromServer inserts without that check.
	 */
	private final String FIELD_ID = "id";
	private final String FIELD_STRING_ID = "stringId";
	private final String FIELD_TYPE = "type";
	private final String FIELD_NAME = "name";
	private final String FIELD_RARE = "rare";
	private final String FIELD_LEVEL = "level";
	private final String FIELD_ANIM_ID = "animId1";
	private final String FIELD_ANIM_ID_2 = "animId2";
	private final String FIELD_ONLY_ONE = "onlyOne";
	private final String FIELD_MAJOR_TYPE = "majorType";
	private final String FIELD_MAJOR_INIAL = "majorInial";
	private final String FIELD_MAJOR_INCREASE = "majorIncrease";
	private final String FIELD_SUB_TYPE = "subType";
	private final String FIELD_SUB_INIAL = "subInial";
	private final String FIELD_SUB_INCREASE = "subIncrease";
	private final String FIELD_EXP = "exp";
	/**
	 * Stored in a column declared as short and read back with getShort, so only values that fit in
	 * 16 bits come back unchanged.
	 */
	private final String FIELD_LEFT_DAY = "leftDay";
	/**
	 * Owner of the equipment. getEquipByUserID filters on it, setEquipUserId rewrites it, and
	 * getEquipsFromCursor reads it into the variable isused.
	 */
	private final String FIELD_USER_ID = "userid";
	
	/**
	 * clearEquipState resets values 1 and 2 to 0 and deletes rows holding 3.
	 */
	private final String FIELD_STATE = "state";
	
	private final String FIELD_GET_TIME  = "getTime";
	private final String FIELD_USEFUL_TIME = "usefulTime";
	private final String FIELD_IS_OVERDUED  = "isOverDued";

	/**
	 * The constructor puts the account in effect when each helper is created in front of this
	 * name, so each account gets its own file.
	 */
	private static final String DATABASE_NAME = "equip_db"; // 数据库的名字
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, so all stored equipment for
	 * that account on the device is discarded.
	 */
	private static final int DATABASE_VERSION = 30; // 数据库的版本号
	
	public EquipDatabase(Context context)
	{
		// The file name is fixed when the helper is built. If the account changes afterwards, this
		// instance still opens the old account's file until a new helper is created.
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Column order does not matter to the readers, because getEquipsFromCursor looks each
		// column up by name.
		String sql = "Create table equip_table(_ID integer primary key,id integer,stringId varchar(20),type integer,name varchar(20),rare integer,level integer,animId1 varchar(20),animId2 varchar(20),onlyOne integer," +
				"majorType integer,majorInial integer,majorIncrease integer,subType integer,subInial integer,subIncrease integer,exp integer,userid integer,state integer,getTime integer,usefulTime integer,isOverDued integer,leftDay short);";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The drop runs for every version change, whatever oldVersion is, so no rows are carried
		// over.
		String sql = "DROP TABLE IF EXISTS equip_table";
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * 获取所有该类型的装备
	 * 
	 * @param type
	 * @return
	 */
	public ArrayList<Equip> getEquipsByType(int type)
	{
		// This empty list is replaced by the result of getEquipsFromCursor, which is itself empty
		// when no row matches.
		ArrayList<Equip> equipList = new ArrayList<Equip>();
		SQLiteDatabase database = this.getReadableDatabase();
		// The type is passed as a string argument. SQLite converts it to an integer before
		// comparing it with the integer-affinity column, so "3" matches 3.
		Cursor cursor = database.query(TABLE_NAME, null, FIELD_TYPE + "=?", new String[] { String.valueOf(type) }, null, null, null);
		equipList = getEquipsFromCursor(cursor);
		cursor.close();
		return equipList;
	}
	
	/**
	 * 获取所有装备
	 * 
	 * @return
	 */
	public ArrayList<Equip> getAllEquips()
	{
		ArrayList<Equip> equipList = new ArrayList<Equip>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
		equipList = getEquipsFromCursor(cursor);
		cursor.close();
		return equipList;
	}
	
	/**
	 * Appends every equip in the list as a new row inside a single transaction, so all the inserts
	 * commit together. It does not look for existing ids: an id already stored gains a second row,
	 * and saveEquip, updateEquip and deleteEquip then act on both rows.
	 */
	public void initEquipsFromServer(ArrayList<Equip> equipsList)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// One ContentValues object is reused for the whole loop. It is cleared after each insert
		// so the next equip starts from an empty set.
		ContentValues values = new ContentValues();
		database.beginTransaction();
		
		for(int i=0; i<equipsList.size(); i++)
		{
			Equip equip = equipsList.get(i);
			
			values.put(FIELD_ID, equip.getID());
			values.put(FIELD_ANIM_ID, equip.getAnimID1());
			values.put(FIELD_ANIM_ID_2, equip.getAnimID2());
			values.put(FIELD_EXP, equip.getExp());
			values.put(FIELD_STRING_ID, equip.getStringID());
			values.put(FIELD_MAJOR_TYPE, equip.getMajorType());
			values.put(FIELD_MAJOR_INIAL, equip.getMajorInial());
			values.put(FIELD_MAJOR_INCREASE, equip.getMajorIncrease());
			values.put(FIELD_SUB_TYPE, equip.getSubType());
			values.put(FIELD_SUB_INIAL, equip.getSubInial());
			values.put(FIELD_SUB_INCREASE, equip.getSubIncrease());
			values.put(FIELD_LEFT_DAY, equip.getLeftDay());
			values.put(FIELD_LEVEL, equip.getLevel());
			values.put(FIELD_NAME, equip.getName());
			values.put(FIELD_ONLY_ONE, equip.getOnlyOne());
			values.put(FIELD_RARE, equip.getRare());
			values.put(FIELD_TYPE, equip.getType());
			values.put(FIELD_USER_ID, equip.getUserId());
			values.put(FIELD_STATE, equip.getState());
			values.put(FIELD_GET_TIME, equip.getGetTime());
			values.put(FIELD_USEFUL_TIME, equip.getUsefulTime());
			values.put(FIELD_IS_OVERDUED, equip.getIsOverdued());
			
			database.insert(TABLE_NAME, null, values); 
			values.clear();
		}
		
		// Marking the transaction successful before endTransaction is what commits the inserts.
		// Without this call, endTransaction rolls all of them back.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * 保存一个装备
	 * 如果数据库中有该装备，更新
	 * 如果数据库中没有该装备，写入
	 * @param equip
	 */
	public void saveEquip(Equip equip)
	{
		// An upsert by id. For example, if a row with id 7 exists, every column of that row is
		// overwritten; otherwise a new row is inserted.
		if(this.checkEquip(equip.getID()))
		{
			this.updateEquip(equip);
		}
		else
		{
			this.addEquip(equip);
		}
	}
	
	/**
	 * 更新equip
	 * @param equip
	 */
	public void updateEquip(Equip equip)
	{
		// The update matches every row carrying this id, so duplicate rows all receive the same
		// values.
		String whereClause = FIELD_ID + " = ?";
		String[] whereArgs = { String.valueOf(equip.getID()) };
		ContentValues cv = getContentValueFromEquip(equip);
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	/**
	 * 向equip table中添加装备
	 * 
	 * @param equip
	 */
	private void addEquip(Equip equip)
	{
		// SQLite fills in _ID for the new row.
		ContentValues cv = getContentValueFromEquip(equip);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_NAME, null, cv);
	}


	/**
	 * 把Equip 封装成ContentValue
	 * @param equip
	 * @return
	 */
	private ContentValues getContentValueFromEquip(Equip equip){
		// Fills the same columns as the loop in initEquipsFromServer, so a new column has to be
		// added in both places. Because updateEquip uses this, an update overwrites userid and
		// state as well.
		ContentValues values = new ContentValues();
		values.put(FIELD_ID, equip.getID());
		values.put(FIELD_ANIM_ID, equip.getAnimID1());
		values.put(FIELD_ANIM_ID_2, equip.getAnimID2());
		values.put(FIELD_EXP, equip.getExp());
		values.put(FIELD_STRING_ID, equip.getStringID());
		values.put(FIELD_MAJOR_TYPE, equip.getMajorType());
		values.put(FIELD_MAJOR_INIAL, equip.getMajorInial());
		values.put(FIELD_MAJOR_INCREASE, equip.getMajorIncrease());
		values.put(FIELD_SUB_TYPE, equip.getSubType());
		values.put(FIELD_SUB_INIAL, equip.getSubInial());
		values.put(FIELD_SUB_INCREASE, equip.getSubIncrease());
		values.put(FIELD_LEFT_DAY, equip.getLeftDay());
		values.put(FIELD_LEVEL, equip.getLevel());
		values.put(FIELD_NAME, equip.getName());
		values.put(FIELD_ONLY_ONE, equip.getOnlyOne());
		values.put(FIELD_RARE, equip.getRare());
		values.put(FIELD_TYPE, equip.getType());
		values.put(FIELD_USER_ID, equip.getUserId());
		values.put(FIELD_STATE, equip.getState());
		
		values.put(FIELD_GET_TIME, equip.getGetTime());
		values.put(FIELD_USEFUL_TIME, equip.getUsefulTime());
		values.put(FIELD_IS_OVERDUED, equip.getIsOverdued());
		return values;
	}
	/**
	 * 检查是否有该装备
	 * 
	 * @param id
	 * @return
	 */
	public boolean checkEquip(int id)
	{
		// True when at least one row carries the id.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
		boolean isExist = cursor.getCount() > 0;
		cursor.close();
		return isExist;
	}
	
	/**
	 * 检查是否有该装备
	 * 
	 * @param stringID
	 * @return
	 */
	public boolean checkEquip(String stringID)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_STRING_ID + "=?", new String[] { stringID }, null, null, null);
		boolean isExist = cursor.getCount() > 0;
		cursor.close();
		return isExist;
	}

	/**
	 * 删除装备
	 * 
	 * @param id
	 */
	public void deleteEquip(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with this id; the call does nothing if there is none.
		db.delete(TABLE_NAME, FIELD_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * 根据id获取装备
	 * @param equipId
	 * @return
	 */
	public Equip getEquipById(int equipId)
	{
		// Checks that the id exists, then queries again and returns the first matching row. It
		// returns null when no row is found.
		if (this.checkEquip(equipId))
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID + "=?", new String[] { String.valueOf(equipId) }, null, null, null);
			ArrayList<Equip> equips = this.getEquipsFromCursor(cursor);
			cursor.close();
			if(equips.size() >= 1)
			{
				return equips.get(0);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 获取该stringId的所有装备
	 * @param stringID
	 * @return
	 */
	public ArrayList<Equip> getEquipsByStrinId(String stringID)
	{
		// Several rows can share a stringId, so every match is returned.
		ArrayList<Equip> equipList;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_STRING_ID + "=?", new String[] { stringID }, null, null, null);
		equipList = getEquipsFromCursor(cursor);
		cursor.close();
		return equipList;
	}
	
	/**
	 * 根据userID 取得所有装备
	 * 
	 * @param userID
	 * @return
	 */
	public ArrayList<Equip> getEquipByUserID(int userID)
	{
		ArrayList<Equip> equipList;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_USER_ID + "=?", new String[] { String.valueOf(userID) }, null, null, null);
		equipList = this.getEquipsFromCursor(cursor);
		cursor.close();
		return equipList;
	}

	/**
	 * 设置该equip的userID
	 * @param equip
	 * @param userId
	 */
	public void setEquipUserId(Equip equip, int userId){
		// A null equip, or an id with no row, leaves the table unchanged. The update never inserts
		// a row.
		if(equip != null){
			if(this.checkEquip(equip.getID())){
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(FIELD_USER_ID, userId);
				String whereClause = FIELD_ID + " = ?";
				String[] whereArgs = { String.valueOf(equip.getID()) };
				db.update(TABLE_NAME, values, whereClause, whereArgs);
			}
		}
	}

	/**
	 * 更新装备的时间信息
	 * @param equipid
	 * @param getTime
	 * @param usefulTime
	 */
	public void updateEquipTimeInfo(int equipid, int getTime, int usefulTime){
		// Changes only the two time columns, and only when a row with this id already exists.
		if(this.checkEquip(equipid)){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FIELD_GET_TIME, getTime);
			values.put(FIELD_USEFUL_TIME, usefulTime);
			String whereClause = FIELD_ID + " = ?";
			String[] whereArgs = { String.valueOf(equipid) };
			db.update(TABLE_NAME, values, whereClause, whereArgs);
		}
	}
	
	
	/**
	 * Starts at the first row and loops getCount times, so an empty cursor yields an empty list
	 * even though moveToFirst fails. Every column is looked up by name, which only works because
	 * all callers query with a null projection, meaning all columns.
	 */
	private ArrayList<Equip> getEquipsFromCursor(Cursor cursor)
	{
		ArrayList<Equip> equipList = new ArrayList<Equip>();
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++)
		{
			int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
			String stringID = cursor.getString(cursor.getColumnIndex(FIELD_STRING_ID));
			int type = cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));
			String name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
			int rare = cursor.getInt(cursor.getColumnIndex(FIELD_RARE));
			int level = cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL));
			String animID1 = cursor.getString(cursor.getColumnIndex(FIELD_ANIM_ID));
			String animID2 = cursor.getString(cursor.getColumnIndex(FIELD_ANIM_ID_2));
			int onlyOne = cursor.getInt(cursor.getColumnIndex(FIELD_ONLY_ONE));
			int majorType = cursor.getInt(cursor.getColumnIndex(FIELD_MAJOR_TYPE));
			int majorInial = cursor.getInt(cursor.getColumnIndex(FIELD_MAJOR_INIAL));
			int majorIncrease = cursor.getInt(cursor.getColumnIndex(FIELD_MAJOR_INCREASE));
			int subType = cursor.getInt(cursor.getColumnIndex(FIELD_SUB_TYPE));
			int subInial = cursor.getInt(cursor.getColumnIndex(FIELD_SUB_INIAL));
			int subIncrease = cursor.getInt(cursor.getColumnIndex(FIELD_SUB_INCREASE));
			// getShort keeps only the low 16 bits of the stored value.
			short leftDay = cursor.getShort(cursor.getColumnIndex(FIELD_LEFT_DAY));
			int exp = cursor.getInt(cursor.getColumnIndex(FIELD_EXP));
			int isused = cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
			int state = cursor.getInt(cursor.getColumnIndex(FIELD_STATE));
			
			int getTime = cursor.getInt(cursor.getColumnIndex(FIELD_GET_TIME));
			int usefulTime = cursor.getInt(cursor.getColumnIndex(FIELD_USEFUL_TIME));
			int isOverDued = cursor.getInt(cursor.getColumnIndex(FIELD_IS_OVERDUED));

			// type, rare, onlyOne, majorType, subType, state and isOverDued are narrowed to byte,
			// so stored values above 127 wrap around; for example 200 becomes -56.
			Equip equip = new Equip(id, stringID, (byte) type, level, name, (byte) rare, animID1, animID2, (byte) onlyOne, (byte) majorType, majorInial, majorIncrease, (byte) subType, subInial,
					subIncrease, exp, leftDay, isused, (byte)state,getTime,usefulTime,(byte)isOverDued);
			equipList.add(equip);
			
			// After the last row the cursor moves past the end, and the count-bounded loop stops
			// there.
			cursor.moveToNext();
		}

		return equipList;
	}
	
	/**
	 * Sorts ids in descending order and reads the first one; for example, ids 3, 9 and 5 give 9.
	 * An empty table gives 0.
	 */
	public int getMaxID(){
		int maxID = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[]{FIELD_ID}, null, null, null, null, FIELD_ID+" desc");
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			maxID = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
		}
		cursor.close();
		return maxID;
	}
	
	//修改数据库装备的状态
	public void setEquipState(Equip equip, byte state){
		if(equip != null){
			if(this.checkEquip(equip.getID())){
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				// The byte is widened to int for storage and narrowed back to byte on read.
				values.put(FIELD_STATE, (int) state);
				String whereClause = FIELD_ID + " = ?";
				String[] whereArgs = { String.valueOf(equip.getID()) };
				db.update(TABLE_NAME, values, whereClause, whereArgs);
			}
		}
	}
	
	// 状态1、2的装备恢复为0，状态3的装备删除
	public void clearEquipState(){
		// Loads every row, then updates or deletes each one as a separate write, outside any
		// transaction. For example, rows in states 0, 2 and 3 become 0, 0 and deleted.
		ArrayList<Equip> equips = this.getAllEquips();
		for(Equip equip : equips){
			if(equip.getState() == 1  || equip.getState() == 2){
				this.setEquipState(equip, (byte) 0);
			}
			else if(equip.getState() == 3)
			{
				this.deleteEquip(equip.getID());
			}
		}
	}
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void clearDatabase()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
}
