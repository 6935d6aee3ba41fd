/*
 * Stores NPC encounter records in a local SQLite database with one table holding an NPC id, user
 * level, difficulty and success value per row. Each user account gets its own database file,
 * because the account name is prefixed to the file name. Rows are appended one at a time, read
 * back all together as NpcAnalysis objects, and cleared in one delete.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.analysis.NpcAnalysis;

import java.util.ArrayList;

public class AnalysisDatabase extends SQLiteOpenHelper {

	// The database version
	private static final int DATABASE_VERSION = 1;
	// The database name
	private static final String DATABASE_NAME = "analysis_db";

	private final String TABLE_NAME = "npc_table";
	private final String FIELD_KEY = "_ID";
	private final String FIELD_NPC_ID = "npcid";
	private final String FIELD_USER_LEVEL = "user_level";
	private final String FIELD_DIFFICULTY = "difficulty";
	private final String FIELD_SUCCESS = "success";

	public AnalysisDatabase(Context context) {
		// The file name is the user account followed by "analysis_db", so switching accounts opens
		// a different database.
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The _ID column is declared integer primary key and is never set on insert, so SQLite assigns
	 * each new row its own key.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_KEY
				+ " integer primary key," + FIELD_NPC_ID
				+ " varchar(20)," + FIELD_USER_LEVEL + " integer,"
				+ FIELD_DIFFICULTY + " integer," + FIELD_SUCCESS + " integer"
				+ ");";
		db.execSQL(sql);
	}

	/**
	 * Drops the table and recreates it, so any stored rows are lost when DATABASE_VERSION rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public void addNpcAnalysis(NpcAnalysis npc) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NPC_ID, npc.mNpcID);
		cv.put(FIELD_USER_LEVEL, npc.mUserLevel);
		cv.put(FIELD_DIFFICULTY, npc.mDifficulty);
		cv.put(FIELD_SUCCESS, npc.mSuccess);
		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Walks the cursor from the first row for getCount() rows and builds one NpcAnalysis per row;
	 * an empty table gives an empty list.
	 */
	public ArrayList<NpcAnalysis> getNpcAnalysises() {
		ArrayList<NpcAnalysis> npcs = new ArrayList<NpcAnalysis>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				NpcAnalysis npc = new NpcAnalysis();
				npc.mNpcID = cursor.getString(cursor.getColumnIndex(FIELD_NPC_ID));
				// The stored ints are narrowed to byte, so a value outside -128..127 wraps, for
				// example 200 becomes -56.
				npc.mUserLevel = (byte) cursor.getInt(cursor.getColumnIndex(FIELD_USER_LEVEL));
				npc.mDifficulty = (byte) cursor.getInt(cursor
						.getColumnIndex(FIELD_DIFFICULTY));
				npc.mSuccess = (byte) cursor.getInt(cursor
						.getColumnIndex(FIELD_SUCCESS));
				npcs.add(npc);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			// On an exception the rows read so far are still returned, and the cursor is closed in
			// the finally block either way.
			AndLog.d("NpcAnalysis","catch an exception: " + e.getMessage());
		} finally {
			cursor.close();
		}
		return npcs;
	}

	/**
	 * Removes every row but keeps the table, so later inserts need no onCreate.
	 */
	public void deleteAllNpcAnalysis(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
	
}
