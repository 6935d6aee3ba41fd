/*
 * Stores one integer value per integer state type in a per-account SQLite table. updateState
 * upserts by type: it probes for a row through getCursor, then updates it or inserts one. getState
 * returns the stored value, or 0 when no row exists. initGameState reads type 0 and, while that
 * reads 0, inserts a row for type 1 with value 0. A version change drops and recreates the table
 * empty.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;

/**
 * 用来保存用户的游戏状态
 * 
 *
 */
public class GameStateDatabase extends SQLiteOpenHelper
{
	/**
	 * These names must match the literal column names written into the CREATE statement in
	 * onCreate.
	 */
	private final String TABLE_NAME = "user_gamestate_table";
	private final String FIELD_KEY = "_ID"; // 主键_ID
	private final String FIELD_TYPE = "type"; //状态类型
	private final String FIELD_VALUE = "value"; //状态值

	private static final String DATABASE_NAME = "user_gamestate_db"; // 数据库的名字
	/**
	 * Changing this number triggers onUpgrade, which discards every stored state.
	 */
	private static final int DATABASE_VERSION = 24; // 数据库的版本号
	
	public GameStateDatabase(Context context)
	{
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "Create table user_gamestate_table(_ID integer primary key,type integer,value integer);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS user_gamestate_table";
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * 初始化游戏状态
	 */
	public boolean initGameState(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Trace: when type 0 is absent, getState returns 0 and a (type 1, value 0) row is
		// inserted. Each further call made while type 0 still reads 0 adds another type-1 row; a
		// later updateState(1, x) then updates all of them. The method returns true in every case.
		int state = this.getState(0);
		if(state == 0){
			this.addState(db, 1, 0);
		}
		return true;
	}
	
	/**
	 * 更新用户状态
	 * @param type
	 * @param value
	 */
	public synchronized void updateState(int type, int value)
	{
		// Synchronized on this helper instance, so the existence check and the write do not
		// interleave with another thread's upsert.
		SQLiteDatabase db = this.getWritableDatabase();
		if (this.checkState(db,type))
		{
			updateState(db,type, value);
		}
		else
		{
			addState(db,type, value);
		}
		// The next call reopens the database through the helper.
		db.close();
	}
	
	
	/**
	 * 得到用户状态
	 * @param type
	 * @return
	 */
	public synchronized int getState(int type)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// An absent row and a stored 0 both come back as 0.
		int value = 0;
		Cursor cursor = getCursor(db,type);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			value = cursor.getInt(cursor.getColumnIndex(FIELD_VALUE));
		}
		cursor.close();
		return value;
	}

	/**
	 * 检测该类型状态是否存在
	 * @param db
	 * @param type
	 * @return
	 */
	private boolean checkState(SQLiteDatabase db,int type)
	{
		Cursor cursor = getCursor(db,type);
		boolean isExist = cursor.getCount() > 0;
		cursor.close();
		return isExist;
	}
	
	/**
	 * 得到所需要的Cursor
	 * @param db
	 * @param type
	 * @return
	 */
	private Cursor getCursor(SQLiteDatabase db,int type){
		// Only the value column is fetched, which is the one column getState reads.
		return db.query(TABLE_NAME, new String[] { FIELD_VALUE }, FIELD_TYPE + "=?", new String[] { String.valueOf(type) }, null, null,null,null);
	}

	/**
	 * 向状态table中加入item
	 * 
	 * @param db
	 * @param type
	 * @param value
	 */
	private void addState(SQLiteDatabase db, int type,int value)
	{
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_VALUE,value);
		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 更新状态
	 * @param db
	 * @param type
	 * @param value
	 */
	private void updateState(SQLiteDatabase db, int type, int value)
	{
		String whereClause = FIELD_TYPE + " = ?";
		String[] whereArgs = { String.valueOf(type) };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TYPE, type);
		// The type is rewritten with the value it was matched on, so only value actually changes.
		cv.put(FIELD_VALUE, value);
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}
	
	/**
	 * clear database
	 */
	public void clearDatabase()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the table, so every state reads as 0 until it is written again.
		db.delete(TABLE_NAME, null,null);
		db.close();
	}
}
