/*
 * Stores one integer per game resource type in a per-account SQLite table, keyed by the byte from
 * GameResourceType.getType(). setResource does an upsert: it probes for a row through getCursor,
 * then updates the row or inserts a new one. getResource reads the value back and returns 0 when
 * no row exists. The public methods other than clearDatabase are synchronized on the helper
 * instance, and the writers close the database afterwards. A version change drops and recreates
 * the table empty.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.gameResource.GameResourceType;

/**
 * 用来保存用户的游戏资源
 * 
 *
 */
public class GameResourceDatabase extends SQLiteOpenHelper
{
	/**
	 * These names must match the literal column names written into the CREATE statement in
	 * onCreate.
	 */
	private static final String TABLE_NAME = "game_resource_type_table";
	private static final String FIELD_KEY = "_ID"; // 主键_ID
	private static final String FIELD_TYPE = "type"; //资源类型
	private static final String FIELD_VALUE = "value"; //资源值

	/**
	 * Prefixed at construction with the account current then, so each account gets its own file.
	 */
	private static final String DATABASE_NAME = "game_resource_type_db"; // 数据库的名字
	/**
	 * Changing this number triggers onUpgrade, which discards every stored resource.
	 */
	private static final int DATABASE_VERSION = 30; // 数据库的版本号
	
	public GameResourceDatabase(Context context)
	{
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "Create table game_resource_type_table(_ID integer primary key,type integer,value integer);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS game_resource_type_table";
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * 设置用户资源
	 * @param type
	 * @param value
	 */
	public synchronized void setResource(GameResourceType type,int value)
	{
		// Synchronizing keeps the check and the write together against other threads using this
		// same helper instance.
		SQLiteDatabase db = this.getWritableDatabase();
		byte t = type.getType();
		if (this.checkResource(db,t))
		{
			updataResource(db,t, value);
		}
		else
		{
			addResource(db,t, value);
		}
		// Closing here means the next call reopens the file through the helper.
		db.close();
	}
	
	/**
	 * 得到用户资源
	 * @param type
	 * @return
	 */
	public synchronized int getResource(GameResourceType type)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		byte t = type.getType();
		// An absent row and a stored 0 both come back as 0.
		int value = 0;
		Cursor cursor = getCursor(db,t);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			value = cursor.getInt(cursor.getColumnIndex(FIELD_VALUE));
		}
		cursor.close();
		return value;
	}
	
	/**
	 * 删除该类型的资源
	 * @param type
	 */
	public synchronized void deleteResoure(GameResourceType type){
		SQLiteDatabase db = this.getWritableDatabase();
		byte t = type.getType();
		String  whereClause= FIELD_TYPE+" = ?";
		String[]  whereArgs= new String[]{String.valueOf(t)};
		// Removes every row of this type; afterwards getResource returns 0 for it.
		db.delete(GameResourceDatabase.TABLE_NAME, whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * 检测该类型资源是否存在
	 * @param db
	 * @param type
	 * @return
	 */
	private boolean checkResource(SQLiteDatabase db,byte type)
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
	private Cursor getCursor(SQLiteDatabase db,byte type){
		// Only the value column is fetched, which is the one column getResource reads.
		return db.query(TABLE_NAME, new String[] { FIELD_VALUE }, FIELD_TYPE + "=?", new String[] { String.valueOf(type) }, null, null,null,null);
	}

	/**
	 * 向资源table中加入item
	 * 
	 * @param db
	 * @param type
	 * @param value
	 */
	private void addResource(SQLiteDatabase db, byte type,int value)
	{
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_VALUE,value);
		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 更新资源
	 * @param db
	 * @param type
	 * @param value
	 */
	private void updataResource(SQLiteDatabase db, byte type, int value)
	{
		String whereClause = FIELD_TYPE + " = ?";
		String[] whereArgs = { String.valueOf(type) };
		ContentValues cv = new ContentValues();
		// Writing type again stores the same value it matched on, so only value actually changes.
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_VALUE, value);
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}
	
	/**
	 * clear database
	 */
	public void clearDatabase()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the table, so every resource reads as 0 until it is set again.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
