/*
 * Stores a player's numeric attributes in a per-account SQLite table, one row per attribute kind,
 * keyed by a small byte code taken from Player.Attrib. setAttrib does an upsert: it checks for a
 * row with that code, then updates or inserts it on the same writable handle. getAttrib and
 * deleteAttrib find rows by the same code, so the mapping in getByteFromAttrib decides which row
 * each attribute reads and writes.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.map.fight.Player;

/**
 * 保存用户的属性的数据库。
 */
public class UserAttribDatabase extends SQLiteOpenHelper {
	
	/**
	 * 数据库的名称
	 */
	private final static String DATABASE_NAME = "user_attrib_type_db";
	/**
	 * 该数据库的版本。用于数据库的升级。
	 */
	private final static int DATABASE_VERSION = 24;
	/**
	 * 数据库中的表名
	 */
	private final String TABLE_NAME = "user_attrib_type_table";
	/**
	 * 数据库中的字段
	 */
	private final String FIELD_KEY = "_ID";
	private final String FIELD_TYPE = "type";
	private final String FIELD_VALUE = "value";


	/**
	 * The file name starts with the user account, so each account keeps its own attributes. The
	 * account is read each time an instance is created.
	 */
	public UserAttribDatabase(Context context) {
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// type has no unique constraint; one row per type is kept only because setAttrib checks
		// before it inserts.
		final String sql = "Create table " + TABLE_NAME + "(" 
									+ FIELD_KEY + " integer primary key," 
									+ FIELD_TYPE + " integer," 
									+ FIELD_VALUE + " integer" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it empty, so all stored attributes are lost.
		final String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * 根据属性类型写入某个属性
	 * @param attribType 要写入的属性类型
	 * @param value 要写入的属性的值。
	 */
	public synchronized void setAttrib(Player.Attrib attribType, int value){
		// The check and the write share this one handle, which is closed afterward. Because the
		// method is synchronized on the instance, two calls on the same object cannot interleave
		// their check and write, but separate instances do not share that lock.
		SQLiteDatabase db = getWritableDatabase();
		final byte type = getByteFromAttrib(attribType);
		
		if(checkAttrib(db, type)){
			updataAttrib(db, type, value);
		} else {
			addAttrib(db, type, value);
		}
		
		db.close();
	}
	
	/**
	 * 从数据库中查询某个属性
	 * @param attribType
	 * @return 如果数据库没有保存该属性，则返回0。
	 */
	public synchronized int getAttrib(Player.Attrib attribType){
		SQLiteDatabase db = getReadableDatabase();
		final byte type = getByteFromAttrib(attribType);
		int value = 0;
		
		Cursor cursor = getCursor(db,type);
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			// If several rows share a type, only the first one returned is read.
			value = cursor.getInt(cursor.getColumnIndex(FIELD_VALUE));
			
		}
		
		cursor.close();
		
		return value;
	}
	
	/**
	 * 从数据库中删除某个属性
	 * @param attribType 要删除的属性类型。
	 */
	public synchronized void deleteAttrib(Player.Attrib attribType){
		SQLiteDatabase db = getWritableDatabase();
		final byte type = getByteFromAttrib(attribType);
		// The literal column name matches FIELD_TYPE. Deleting a type that has no row changes
		// nothing.
		final String whereClause = "type = ?";
		final String[] whereArgs = {String.valueOf(type)};
		
		db.delete(TABLE_NAME, whereClause, whereArgs);
		
		db.close();
		
	}
	/*---------------------------------------------------------------------------------
	 * 数据库操作函数
	 */
	/**
	 * 检查数据库里面是否存在该属性数据。
	 * @param type 属性类型
	 * @return 数据库内已经存在，返回true。
	 */
	private boolean checkAttrib(SQLiteDatabase db, byte type) {

		Cursor cursor = getCursor(db, type);

		boolean exist = cursor.getCount() > 0;
		cursor.close();

		return exist;
	}
	
	/**
	 * 根据type，从数据库中查询该属性的值
	 * @param db
	 * @param type
	 * @return
	 */
	private Cursor getCursor(SQLiteDatabase db, byte type){
		// Only the value column is fetched; checkAttrib uses just the row count of this cursor.
		Cursor cursor = db.query(TABLE_NAME, new String[]{FIELD_VALUE}, FIELD_TYPE + "=?",
				new String[] { String.valueOf(type) }, null, null, null, null);
		return cursor;
	}
	
	/**
	 * 向数据库中添加一个属性。
	 * @param db
	 * @param type
	 * @param value
	 */
	private void addAttrib(SQLiteDatabase db, byte type, int value){
		
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_VALUE, value);
		
		db.insert(TABLE_NAME, null, cv);
	}
	/**
	 * 更新数据库中的属性。
	 * @param db
	 * @param type
	 * @param value
	 */
	private void updataAttrib(SQLiteDatabase db, byte type, int value){
		final String whereClause = FIELD_TYPE + " = ?";
		final String[] whereArgs = {String.valueOf(type)};
		
		ContentValues cv = new ContentValues();
		// type is rewritten with its own value, so only value actually changes, and every row with
		// that type receives it.
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_VALUE, value);
		
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}
	
	/**
	 * 把 Attrib 转化为 byte 类型
	 * @param attrib
	 * @return
	 */
	private byte getByteFromAttrib(final Player.Attrib attrib){
		// Codes run from 10 to 18. A constant not listed in the switch keeps 0, so all such
		// attributes would share the row with code 0.
		byte type = 0;
		switch(attrib){
		case atk:
			type = 10;
			break;
		case def:
			type = 11;
			break;
		case life:
			type = 12;
			break;
		case army:
			type = 13;
			break;
		case level:
			type = 14;
			break;
		case honor:
			type = 15;
			break;
		case maxArmy:
			type = 16;
			break;
		case exp:
			type = 17;
			break;
		case group:
			type = 18;
			break;
		}
		
		return type;
	}
	
	/**
	 * 把数据库清空
	 */
	public void clearDatabase(){
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row but keeps the table.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
	
}
