/*
 * Records a size and a time for each resource name in one SQLite table shared by all accounts,
 * since the file name has no account prefix. The public setters look the name up with
 * checkResource, then either update that row or insert a new one. A new row gets -1 for a missing
 * size or the current time for a missing time. Getters return -1 when the name has no row. Each
 * public method that touches the table opens a handle and closes it before returning.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResourceDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "resource_db";
	/**
	 * Raising this makes onUpgrade drop the table and every stored size and time.
	 */
	private static final int DATABASE_VERSION = 30;

	private static final String TABLE_NAME = "resource_table";
	/**
	 * Integer primary key filled in by SQLite; lookups never use it, they all go by name.
	 */
	private static final String FIELD_ID = "_ID";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_SIZE = "size";
	private static final String FIELD_TIME = "time";

	public ResourceDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID + " integer primary key," + FIELD_NAME
				+ " varchar(20), " + FIELD_SIZE + " integer, " + FIELD_TIME + " integer );";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		this.onCreate(db);
	}

	public void addResource(String name) {
		// Here and in addNoSize, -1 stands for no known size. getResourceSize also returns -1 for
		// an unknown name, so callers cannot tell the two apart.
		addResource(name, -1);
	}

	public void addResource(String name, long size) {
		addResource(name, size, System.currentTimeMillis());
	}

	public void addResource(String name, long size, long time) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Looking the name up and then updating or inserting keeps one row per name, as long as
		// all writes go through these methods.
		if (checkResource(db, name)) {
			updateResource(db, name, size, time);
		} else {
			add(db, name, size, time);
		}

		db.close();
	}

	public void deleteResource(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = FIELD_NAME + " = ?";
		String[] whereArgs = { name };
		db.delete(TABLE_NAME, whereClause, whereArgs);
		db.close();
	}

	public void setResourceSize(String name, long size) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (checkResource(db, name)) {
			updateResourceSize(db, name, size);
		} else {
			// A new row gets the current time as its time, whereas an existing row keeps its old
			// time.
			addNoTime(db, name, size);
		}

		db.close();
	}

	public void setResourceTime(String name) {
	}

	public void setResourceTime(String name, long time) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (checkResource(db, name)) {
			updateResourceTime(db, name, time);
		} else {
			// A new row gets size -1; an existing row keeps its size.
			addNoSize(db, name, time);
		}

		db.close();
	}

	public long getResourceSize(String name) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = getSelectByNameSql();
		// String.valueOf turns a null name into the text null, so the lookup matches a row with
		// that text instead of failing.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		long size = -1;
		// With several rows of the same name, the first one the query returns is read.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			size = cursor.getLong(cursor.getColumnIndex(FIELD_SIZE));
		}
		cursor.close();
		db.close();
		return size;
	}

	public long getResourceTime(String name) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = getSelectByNameSql();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		long time = -1;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			time = cursor.getLong(cursor.getColumnIndex(FIELD_TIME));
		}
		cursor.close();
		db.close();
		return time;
	}

	private void updateResourceSize(SQLiteDatabase db, String name, long size) {
		String whereClause = FIELD_NAME + " = ?";
		String[] whereArgs = { name };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SIZE, size);
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	private void updateResourceTime(SQLiteDatabase db, String name, long time) {
		String whereClause = FIELD_NAME + " = ?";
		String[] whereArgs = { name };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TIME, time);
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	private void updateResource(SQLiteDatabase db, String name, long size, long time) {
		String whereClause = FIELD_NAME + " = ?";
		String[] whereArgs = { name };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SIZE, size);
		cv.put(FIELD_TIME, time);
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	private void addNoSize(SQLiteDatabase db, String name, long time) {
		add(db, name, -1, time);
	}

	private void addNoTime(SQLiteDatabase db, String name, long size) {
		long time = System.currentTimeMillis();
		add(db, name, size, time);
	}

	private void add(SQLiteDatabase db, String name, long size, long time) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NAME, name);
		cv.put(FIELD_SIZE, size);
		cv.put(FIELD_TIME, time);
		db.insert(TABLE_NAME, null, cv);
	}

	private boolean checkResource(SQLiteDatabase db, String name) {
		boolean exist = false;
		String sql = getSelectByNameSql();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		if (cursor.getCount() > 0) {
			exist = true;
		}
		cursor.close();
		return exist;
	}

	// the name is bound as a query argument
	private String getSelectByNameSql() {
		return "select * from " + TABLE_NAME + " where " + FIELD_NAME + " = ?";
	}

	public void clearDatabase() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Every row goes and the table stays, ready for new inserts without recreating it.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

}
