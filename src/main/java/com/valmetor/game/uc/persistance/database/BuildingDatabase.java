/*
 * Keeps per-account building data in two SQLite tables. building_table holds one row per building
 * type with an id string and a level. building_shop_table holds shop items keyed by id, each with
 * a cid, a type, a numeric state and a using/notusing text. Most setters first look for a matching
 * row and then update it or insert a new one. Shop rows are switched between using and notusing,
 * and the state value 2 marks rows that getBuildingsToServer collects until clearStateToNormal
 * resets every row to 0.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.building.BuildingEquipInfo;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.persistance.BuildingTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildingDatabase extends SQLiteOpenHelper {
	/**
	 * Doubles as the state column name of building_shop_table; the shop methods write 2 or 0 into
	 * it, or whatever state a caller passes.
	 */
	public static final String STATE = "state";
	/**
	 * USING and NOT_USING are the only texts these methods write into the "use" column; queries
	 * and ordering compare against them as plain strings.
	 */
	public static final String USING = "using";
	public static final String NOT_USING = "notusing";

	private static final String TAG = "BuildingDatabase";
	private static final int DATABASE_VERSION = 30;
	private static final String TABLE_NAME = "building_table";
	private static final String TABLE_NAME_TWO = "building_shop_table";
	/**
	 * Each user account gets its own database file. The constructor puts the account in front.
	 */
	private static final String DATABASE_NAME = "building_db";
	private static final String FIELD_KEY = "_ID", FIELD_TYPE = "type",
			FIELD_ID = "id", FIELD_LEVEL = "level",FIELD_CID = "cid",FIELD_USED = "use";

	private BuildingTable mBuildingTable;

	public BuildingDatabase(Context context, BuildingTable buildingTable) {
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
		mBuildingTable = buildingTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// type carries no unique constraint, so nothing in the schema stops two rows of one type;
		// the type-keyed methods read only the first match and update all matches.
		String str = "Create table " + TABLE_NAME + "(" + FIELD_KEY
				+ " integer primary key," + FIELD_TYPE + " integer, " + FIELD_ID
				+ " varchar(20), " + FIELD_LEVEL + " integer );";
		
		// id is the primary key here, so inserting a second row with an existing id fails; _ID is
		// a plain integer column that no method fills.
		String str2 = "Create table " + TABLE_NAME_TWO + "(" + FIELD_KEY + " integer ," + FIELD_ID + " varchar(20) primary key," +
				FIELD_TYPE + " integer,"+ FIELD_CID +" integer,"+ STATE +" integer,"+FIELD_USED+" varchar(20) );";

		db.execSQL(str2);
		db.execSQL(str);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored rows of both tables, then onCreate rebuilds them
		// empty.
		String str = "DROP TABLE IF EXISTS " + TABLE_NAME;
		String str2 = "DROP TABLE IF EXISTS " + TABLE_NAME_TWO;

		db.execSQL(str);
		db.execSQL(str2);
		onCreate(db);
	}
	public int getMaxCid()
	{
		SQLiteDatabase db  = this.getReadableDatabase();
		int cid = 0;
		// Sorting cid descending puts the largest cid first, so reading one row is enough; an
		// empty table yields 0.
		Cursor cursor = db.query(TABLE_NAME_TWO, new String[]{FIELD_CID}, null, null, null, null, FIELD_CID +" desc");
		int count = cursor.getCount(); 					/*/ 獲得符合條件結果數量 //*/
		if (count != 0) {
			cursor.moveToFirst();/*/ 遊標移動到結果集第一筆記錄 //*/
			int cid_temp = cursor.getInt(cursor.getColumnIndex(FIELD_CID));
			cid = cid_temp;
		}
		cursor.close();
		return cid;
	}

	public void setBuildingId(BuildingType type, String id) {
		byte actualType = type.getType();

		SQLiteDatabase db = this.getWritableDatabase();

		// Update-or-insert keyed on type; a newly inserted row starts at level 1.
		if (checkBuilding(db, actualType)) {
			updateBuildingId(db, actualType, id);
		} else {
			addBuidling(db, actualType, id, (byte) 1);
		}
	}

	public void setBuildingLevel(BuildingType type, byte level) {
		byte actualType = type.getType();

		SQLiteDatabase db = this.getWritableDatabase();

		if (checkBuilding(db, actualType)) {
			updateBuildingLevel(db, actualType, level);
		} else {
			// No row yet: the insert leaves the id column null because addBuidling skips a null
			// id.
			addBuidling(db, actualType, null, level);
		}
	}
	
	public void setBuildingIdAndLevel(BuildingType type, String id, byte level) {
		byte actualType = type.getType();

		SQLiteDatabase db = this.getWritableDatabase();

		if (checkBuilding(db, actualType)) 
		{
			updateBuildingIdAndLevel(db, actualType, id, level);
		} 
		else 
		{
			// On the update path a null id keeps the stored id and only the level changes.
			addBuidling(db, actualType, id, level);
		}
	}
	
	// 如果資料庫內沒有，就從default中取
	public String getBuildingId(BuildingType type) {
		byte actualType = type.getType();

		SQLiteDatabase db = this.getReadableDatabase();

		String buildingId = null;
		// With no row, the default id is taken from the BuildingTable given to the constructor and
		// stored with level 1, so later calls read the stored row instead.
		Cursor cursor = getCursor(db, actualType);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			buildingId = cursor.getString(cursor.getColumnIndex(FIELD_ID));
		} else {
			buildingId = mBuildingTable.getBuildingId(type);
			addBuidling(db, actualType, buildingId, (byte) 1);
		}
		cursor.close();

		return buildingId;
	}

	public byte getBuildingLevel(BuildingType type) {
		byte actualType = type.getType();

		SQLiteDatabase db = this.getReadableDatabase();

		// A missing row gives level 1, but unlike getBuildingId nothing is inserted.
		byte buildingLevel = 1;
		Cursor cursor = getCursor(db, actualType);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			// The stored integer is narrowed to byte, so values above 127 wrap to negatives.
			buildingLevel = (byte) cursor.getInt(cursor
					.getColumnIndex(FIELD_LEVEL));
		}
		cursor.close();

		return buildingLevel;
	}

	public void deleteBuilding(BuildingType type) {
		byte actualType = type.getType();

		SQLiteDatabase db = this.getWritableDatabase();

		String whereClause = FIELD_TYPE + " = ?";
		String[] whereArgs = { String.valueOf(actualType) };

		// Removes only building_table rows of that type; shop rows are untouched.
		db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Uses the caller's database handle rather than opening its own, so callers inside the
	 * type-keyed setters share one handle.
	 */
	public void addBuidling(SQLiteDatabase db, byte type, String id, byte level) {
		AndLog.d(TAG, "INSERT INTO 1: " + id);
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TYPE, type);
		if (id != null) {
			cv.put(FIELD_ID, id);
		}
		cv.put(FIELD_LEVEL, level);
		db.insert(TABLE_NAME, null, cv);
	}

	private void updateBuildingId(SQLiteDatabase db, byte type, String id) {
		// A null id makes the whole call a no-op.
		if (id != null) {
			String whereClause = FIELD_TYPE + " = ?";
			String[] whereArgs = { String.valueOf(type) };

			ContentValues cv = new ContentValues();
			cv.put(FIELD_ID, id);

			db.update(TABLE_NAME, cv, whereClause, whereArgs);
		}
	}
	/**
	 * The city wall is stored as building_table type 10 with the index in level. Update runs first
	 * and insert only when no row matched: a first call with 3 inserts {type 10, level 3}, a later
	 * call with 5 changes it to 5.
	 */
	public void updateCityWall(int cityWallIndex)
	{
		SQLiteDatabase db  = this.getWritableDatabase();
		String whereClause = FIELD_TYPE + " = ?";
		String[] whereArgs = { String.valueOf(10) };
		ContentValues cValues = new ContentValues();
		cValues.put(FIELD_LEVEL, cityWallIndex);		
		if(db.update(TABLE_NAME, cValues, whereClause,whereArgs)<1)
		{
			cValues.put(FIELD_TYPE, 10);
			db.insert(TABLE_NAME, null, cValues);
		}
	}
	public int getCityWall() {
		SQLiteDatabase dbDatabase = this.getReadableDatabase();
		int cityWallIndex;
		Cursor cursor = dbDatabase.query(TABLE_NAME, null, FIELD_TYPE+"=?",
				new String[] { String.valueOf(10) },
				null, null, null);

		// Returns 0 for a missing row, unlike getBuildingLevel, which returns 1.
		if (cursor.getCount() < 1) {
			cursor.close();
			return 0;
		} else {
			cursor.moveToFirst();
			cityWallIndex = cursor
					.getInt(cursor.getColumnIndex(FIELD_LEVEL));			
			cursor.close();
			return cityWallIndex;
		}
	
	}

	private void updateBuildingLevel(SQLiteDatabase db, byte type, byte level) {
		String whereClause = FIELD_TYPE + " = ?";
		String[] whereArgs = { String.valueOf(type) };

		ContentValues cv = new ContentValues();
		cv.put(FIELD_LEVEL, level);

		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}
	
	private void updateBuildingIdAndLevel(SQLiteDatabase db, byte type,
			String id, byte level) {
		String whereClause = FIELD_TYPE + " = ?";
		String[] whereArgs = { String.valueOf(type) };

		ContentValues cv = new ContentValues();
		if (id != null) {
			cv.put(FIELD_ID, id);
		}
		// The level is always written; the id only when non-null.
		cv.put(FIELD_LEVEL, level);

		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	private boolean checkBuilding(SQLiteDatabase db, byte type) {
		boolean exist = false;

		Cursor cursor = getCursor(db, type);
		int count = cursor.getCount();
		if (count > 0) {
			exist = true;
		}
		cursor.close();

		return exist;
	}

	private Cursor getCursor(SQLiteDatabase db, byte type) {
		String sql = getCheckSqlByType(type);
		return db.rawQuery(sql, null);
	}

	/**
	 * The type value is written straight into the SQL text; this query backs checkBuilding,
	 * getBuildingId and getBuildingLevel through getCursor.
	 */
	private String getCheckSqlByType(byte type) {
		String sql = "select * from " + TABLE_NAME + " where " + FIELD_TYPE
				+ " = \"" + type + "\"";
		return sql;
	}

	public void clearDatabase() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Empties building_table only; building_shop_table keeps its rows.
		db.delete(TABLE_NAME, null, null);
	}
	
	public boolean checkBuilding(String buildinganiid)
	{
		boolean exist = false;
		SQLiteDatabase db = this.getReadableDatabase();

		// This overload searches building_table by its id column, not the shop table.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID+"=?", new String[]{buildinganiid}, null, null, null);
		int count = cursor.getCount();
		if (count > 0) {
			exist = true;
		}
		cursor.close();

		return exist;
	}
	
	public List<String[]> getBuildingShopPng()
	{			
		SQLiteDatabase db = this.getReadableDatabase();
		// Ordering "use" descending puts "using" rows before "notusing" rows, since 'u' sorts
		// after 'n'. Each entry is {id, use}.
		Cursor cursor = db.query(TABLE_NAME_TWO, null, null,
				null, null, null, FIELD_USED+" desc");
		List<String[]> builPng = new ArrayList<String[]>(cursor.getCount());
			
		int i =0;
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();						
			while (cursor.isAfterLast() == false) 
			{						
				String[] pngstrs = {cursor.getString(cursor.getColumnIndex(FIELD_ID)),cursor.getString(cursor.getColumnIndex(FIELD_USED))};
				builPng.add(pngstrs);
				i++;
				cursor.moveToNext();
			}		
		
		}
		cursor.close();
		return builPng;
	}
	
	public List<BuildingEquipInfo> getBuildingsToServer()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Only rows with state 2 are returned, which are those set by updateBuildingtoUnusing or
		// changeBuildingToUsing, or saved with state 2, since the last clearStateToNormal.
		Cursor cursor = db.query(TABLE_NAME_TWO, null, STATE+"=?",
				new String[]{String.valueOf(2)}, null, null, null);
		List<BuildingEquipInfo> build = new ArrayList<BuildingEquipInfo>(cursor.getCount());
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) 
			{				
				int cid = cursor.getInt(cursor.getColumnIndex(FIELD_CID));
				String png = cursor.getString(cursor.getColumnIndex(FIELD_ID));
				byte type = (byte) cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));
				// useType is 1 unless the row's use text is notusing, in which case it is 10000.
				int useType = 1;
				String isUse = cursor.getString(cursor.getColumnIndex(FIELD_USED));
				
				if(isUse.equals(NOT_USING))
					useType = 10000;
				
				BuildingEquipInfo buildingStr = new BuildingEquipInfo(cid,png,type,useType);
				build.add(buildingStr);
				cursor.moveToNext();
			}		
			
		} 	
		cursor.close();
		
		
		return build;
	}
	public String[] getBuildingShopNotUsingPng()
	{		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_TWO, null,FIELD_USED+"=?",
				new String[]{NOT_USING}, null, null, null);
		// The array is sized to the row count and filled in cursor order, so its length equals the
		// number of notusing rows.
		String[] builPng = new String[cursor.getCount()];
		AndLog.e(TAG, "cursor count:"+cursor.getCount());
		int i =0;
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();						
			while (cursor.isAfterLast() == false) 
			{						
				builPng[i] = cursor.getString(cursor
								.getColumnIndex(FIELD_ID));
				AndLog.e(TAG, builPng[i]);
				i++;
				cursor.moveToNext();
			}
	
		} 
	
		cursor.close();
		return builPng;
	}
	
	public boolean checkBuildingShop(String pngname)
	{
		boolean exist = false;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_TWO, null, FIELD_ID+"=?",
				new String[]{pngname}, null, null, null);
		int count = cursor.getCount();
		if (count > 0) 
		{
			exist = true;
		}
		cursor.close();

		return exist;
		
	}
	
	
	public Map queryUsingBuilding()
	{
		Map<Integer, String> map = new HashMap<Integer, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_TWO, null,FIELD_USED+"=?",
				new String[]{USING}, null, null, null);
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();						
			while (cursor.isAfterLast() == false) 
			{						
			    // Keyed by type: if several using rows share a type, the last one read replaces
			    // the earlier ones in the map.
			    map.put(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)), 
					    cursor.getString(cursor.getColumnIndex(FIELD_ID)));
			    AndLog.e(TAG,"key"+cursor.getInt(cursor.getColumnIndex(FIELD_TYPE))+
					    ",value"+
					     cursor.getString(cursor.getColumnIndex(FIELD_ID)));
			    cursor.moveToNext();				
			}
	      cursor.close();
		   return map;
	
		} 
	
		cursor.close();
		return map;
		
	}
	
	public String getUsingBuildingByType(int type)
	{
		String result = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The type is concatenated into the SQL; only the first matching id is returned, or null
		// when no using row exists for that type.
		String sql = "select " + FIELD_ID + " from " + TABLE_NAME_TWO + " where " + FIELD_TYPE + " = " + type 
				+ " and " + FIELD_USED +" = '" +USING + "'";
		Cursor cursor = db.rawQuery(sql, null); 
		if(cursor.getCount() > 0)
		{
			if(cursor.moveToFirst())			
				  result = cursor.getString(cursor.getColumnIndex(FIELD_ID));
		}
		cursor.close();
		return result;
	}
	/**
	 * 建物更新 ：改動建物状態
	 * @param png
	 */
	public int updateBuildingtoUnusing(String png) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_USED, NOT_USING);	
		cv.put(STATE, (byte) 2);			
		// Returns the count of updated rows, which is 0 or 1 because id is the primary key.
		return db.update(TABLE_NAME_TWO, cv, FIELD_ID + "=?", new String[]{png});
	}
	
	
	public void queryOldAppearanceAndUpdate(String png) {
		
		// Unlike updateBuildingtoUnusing, this leaves state unchanged, so the row is not picked up
		// by getBuildingsToServer.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_USED, NOT_USING);
		db.update(TABLE_NAME_TWO, cv, FIELD_ID+"=?", new String[]{png});
		
	}
	public boolean checkBuilding(int cid)
	{
		boolean exist = false;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_TWO, null, FIELD_CID+"=?",
				new String[]{String.valueOf(cid)}, null, null, null);
		int count = cursor.getCount();
		if (count > 0) 
		{
			exist = true;
		}

		cursor.close();
		AndLog.d(TAG, "check building, ret=" + exist);
		return exist;
	}

	public void saveBuildingEquip(int cid,String pngName,int type,String status, byte state)
	{
		// Update-or-insert keyed on cid. An insert still fails if another cid already owns the
		// same id, because id is the primary key.
		if(checkBuilding(cid))
		{
			updateBuildingEquip(cid,pngName, type, status,state);
			
		}
		else
		{
			addBuildingShopTable(cid,pngName, type, status,state);
		}
		
		
	}
	
	
	public void updateBuildingEquip(int cid,String pngName,int type,String status, byte state)
	{	
		// Every column except cid is overwritten, including id and state.
		String whereClause = FIELD_CID + " = ?";
		String[] whereArgs = { String.valueOf(cid) };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, pngName);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_USED, status);
		cv.put(STATE, state);
		getWritableDatabase().update(TABLE_NAME_TWO, cv, whereClause, whereArgs);
		
	}

	public void addBuildingShopTable(int cid,String pngName,int type,String status,byte state)
	{
		AndLog.d(TAG, "INSERT INTO TWO: " + pngName+" type="+type);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_CID, cid);
		cv.put(FIELD_ID, pngName);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_USED, status);
		cv.put(STATE, state);
		// SQLiteDatabase.insert returns -1 when the insert fails, such as on a duplicate id, and
		// this value is only logged.
		long id=db.insert(TABLE_NAME_TWO, null, cv);
		
		AndLog.e(TAG, "id:"+id+",png"+pngName);
	
	}
	
	public void changeBuildingToUsing(String pngName)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Marking a row as using does not demote other rows of the same type; callers must call
		// queryOldAppearanceAndUpdate or updateBuildingtoUnusing for the previous one.
		cv.put(FIELD_USED, USING);
		cv.put(STATE, (byte) 2);
		db.update(TABLE_NAME_TWO, cv, FIELD_ID+"=?", new String[]{pngName});
		
	}
	
	
	public List<String[]> getUsingBuilding()
	{
		List<String[]> buildingList = new ArrayList<String[]>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_TWO, null, FIELD_USED+"=?",
				new String[]{String.valueOf(USING)}, null, null, null);
		
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();						
			while (cursor.isAfterLast() == false) 
			{		
				String[] temp = new String[3];
				temp[0] = cursor.getString(cursor.getColumnIndex(FIELD_ID));
				// The type column is read as a string here, so callers get e.g. "3" rather than an
				// integer.
				temp[1] = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
				temp[2] = cursor.getString(cursor.getColumnIndex(FIELD_USED));
				buildingList.add(temp);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return buildingList;
	}
	public void clearStateToNormal()
	{
		SQLiteDatabase dbDatabase = this.getWritableDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put(STATE, (byte) 0);
		// With no where clause every shop row gets state 0, so getBuildingsToServer returns an
		// empty list until rows are marked 2 again.
		dbDatabase.update(TABLE_NAME_TWO, cValues, null, null);
		
	}
}
