/*
 * Stores one row per quest id, with an integer state and a daily flag, in a per-account SQLite
 * table; reserved rows in the same table hold a game timestamp and a last-update date. Seeding
 * methods insert rows in state 2 from a QuestTable or a fixed set. An id already present makes its
 * insert fail and return -1 without throwing, so reseeding keeps existing rows as they are.
 * Callers then change rows through setQuestState, addQuest and deleteQuest, and list ids through
 * getCurrentQuests and getFinishedQuests, which split on state 3. Only the two clear methods close
 * the handle; the others leave it open for the helper to hand back on the next call.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.persistance.QuestTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class QuestDatabase extends SQLiteOpenHelper {
	/**
	 * Same per-account naming as the news file. The constructor puts the account in front.
	 */
	private static final String DATABASE_NAME = "game_quest_db";
	/**
	 * Any change here makes onUpgrade drop the table, losing quest states and the reserved
	 * timestamp and date rows.
	 */
	private static final int DATABASE_VERSION = 30;

	private static final String TABLE_NAME = "game_quest_table";
	private static final String FIELD_KEY = "_ID";
	private static final String FIELD_STATE = "state";
	/**
	 * Daily flag: 1 for rows that clearDailyFromDatabase removes, 0 otherwise. Rows from addQuest
	 * get 0 through the column default.
	 */
	private static final String FIELD_DAILY = "daily";

	/**
	 * These reserved keys share the quest table with real quest ids. They are stored with daily =
	 * 1, so clearDailyFromDatabase removes them and getCurrentQuests(1) returns them unless the
	 * value stored in their state is 3.
	 */
	public static final int GAME_TIMESTAMP_ID = 88888;
	public static final int[] YEAR_MONTH_DAY = new int[] { 88881, 88882, 88883 }; // year,month,day,

	public void setGameTimestamp(int i) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Updates the existing row so the key stays unique; an insert over an existing key would
		// fail rather than replace it.
		if (checkQuestExist(db, GAME_TIMESTAMP_ID)) {
			updataQuestState(db, GAME_TIMESTAMP_ID, i);
		} else {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_KEY, GAME_TIMESTAMP_ID);
			cv.put(FIELD_STATE, i);
			cv.put(FIELD_DAILY, 1);
			db.insert(TABLE_NAME, null, cv);
		}
	}

	public int getGameTimestamp() {
		int iTimeStamp = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sel = FIELD_KEY + "=?";
		String[] val = new String[] { String.valueOf(GAME_TIMESTAMP_ID) };
		Cursor cur = db.query(TABLE_NAME, null, sel, val, null, null, null);
		cur.moveToFirst();
		// Returns 0 when no row exists, for example after clearDatabase or clearDailyFromDatabase
		// removed the reserved row.
		if (cur.getCount() > 0) {
			iTimeStamp = cur.getInt(cur.getColumnIndex(FIELD_STATE));
		}
		cur.close();
		return iTimeStamp;
	}

	/**
	 * year,month,day
	 */
	public void setDailyLastUpdate() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Date's getYear gives years since 1900 and getMonth counts from 0, so the stored triple
		// uses that encoding. getDailyLastUpdate's defaults use the same encoding, so the two
		// compare directly.
		Date date = Calendar.getInstance().getTime();
		int iyear = date.getYear();
		int imonth = date.getMonth();
		int iday = date.getDate();
		int[] value = new int[] { iyear, imonth, iday };
		// Only the year key is checked. If it exists, all three rows are updated, and an update
		// for a key that is missing changes nothing.
		if (checkQuestExist(db, YEAR_MONTH_DAY[0])) {
			for (int i = 0; i < YEAR_MONTH_DAY.length; i++) {
				updataQuestState(db, YEAR_MONTH_DAY[i], value[i]);
			}
		} else {
			for (int i = 0; i < YEAR_MONTH_DAY.length; i++) {
				ContentValues cv = new ContentValues();
				cv.put(FIELD_KEY, YEAR_MONTH_DAY[i]);
				cv.put(FIELD_STATE, value[i]);
				cv.put(FIELD_DAILY, 1);
				db.insert(TABLE_NAME, null, cv);
			}
		}
	}

	/**
	 * year,month,day
	 */
	public int[] getDailyLastUpdate() {
		Date date = Calendar.getInstance().getTime();
		int iyear = date.getYear();
		int imonth = date.getMonth();
		int iday = date.getDate();
		// Starts from today's values, so any missing key, such as after clearDailyFromDatabase,
		// reads back as today.
		int[] rs = new int[] { iyear, imonth, iday };
		SQLiteDatabase db = this.getReadableDatabase();
		for (int i = 0; i < YEAR_MONTH_DAY.length; i++) {
			String sel = FIELD_KEY + "=?";
			String[] val = new String[] { YEAR_MONTH_DAY[i] + "" };
			Cursor cur = db.query(TABLE_NAME, null, sel, val, null, null, null);
			cur.moveToFirst();
			if (cur.getCount() > 0) {
				rs[i] = cur.getInt(cur.getColumnIndex(FIELD_STATE));
			}
			cur.close();
		}
		return rs;
	}

	public QuestDatabase(Context context) {
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_KEY + " integer primary key," + FIELD_STATE
				+ " integer," + FIELD_DAILY + " integer default 0);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		this.onCreate(db);
	}

	public void initFromTable(QuestTable questTable) {
		SQLiteDatabase db = this.getWritableDatabase();
		// One transaction makes the many inserts a single write; nothing is committed unless
		// setTransactionSuccessful runs before endTransaction.
		db.beginTransaction();
		int n = questTable.getRecords().size();
		for (int i = 0; i < n; i++) {
			int type = questTable.getQuestTriggerType(i);
			// Only trigger type 0 with trigger value 1 is seeded, in state 2, with the daily flag
			// copied from the quest table. Ids already stored make their insert fail and keep
			// their current state.
			if (type == 0 && questTable.getQuestTriggerValue(i) == 1) {
				ContentValues cv = new ContentValues();
				int dailyvalue = 0;
				if (questTable.isDailyQuest(i)) {
					dailyvalue = 1;
				}
				cv.put(FIELD_KEY, questTable.getQuestID(i));
				cv.put(FIELD_STATE, 2);
				cv.put(FIELD_DAILY, dailyvalue);
				db.insert(TABLE_NAME, null, cv);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void fixQuestOnLevel1() {
		// 查询不到的任务一次性完成

		SQLiteDatabase db = this.getWritableDatabase();

		String sel = FIELD_KEY + "=?";
		String[] val = new String[] { String.valueOf(2001) }; // 随便找一个Level1带出的任务，若没找到，说明都没有
		db.beginTransaction();

		Cursor cur = db.query(TABLE_NAME, null, sel, val, null, null, null);
		cur.moveToFirst();
		AndLog.d("Task System", "init fix number" + cur.getCount());
		// The absence of key 2001 is the signal. When it is present, none of the five rows is
		// touched. When it is absent, any of the other four that already exist keep their state
		// because their inserts fail.
		if (cur.getCount() <= 0) {
			AndLog.d("Task System", "init fix quest");

			ContentValues cv = new ContentValues();
			cv.put(FIELD_KEY, 21001);
			cv.put(FIELD_STATE, 2);
			cv.put(FIELD_DAILY, 0);
			db.insert(TABLE_NAME, null, cv);

			ContentValues cvLevelMain1 = new ContentValues();
			cvLevelMain1.put(FIELD_KEY, 2001);
			cvLevelMain1.put(FIELD_STATE, 2);
			cvLevelMain1.put(FIELD_DAILY, 0);
			db.insert(TABLE_NAME, null, cvLevelMain1);

			ContentValues cvLevelsub1 = new ContentValues();
			cvLevelsub1.put(FIELD_KEY, 21010);
			cvLevelsub1.put(FIELD_STATE, 2);
			cvLevelsub1.put(FIELD_DAILY, 0);
			db.insert(TABLE_NAME, null, cvLevelsub1);

			ContentValues cvLevelMain2 = new ContentValues();
			cvLevelMain2.put(FIELD_KEY, 37001);
			cvLevelMain2.put(FIELD_STATE, 2);
			cvLevelMain2.put(FIELD_DAILY, 0);
			db.insert(TABLE_NAME, null, cvLevelMain2);

			ContentValues cvLevelMain3 = new ContentValues();
			cvLevelMain3.put(FIELD_KEY, 38001);
			cvLevelMain3.put(FIELD_STATE, 2);
			cvLevelMain3.put(FIELD_DAILY, 0);
			db.insert(TABLE_NAME, null, cvLevelMain3);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void initDailyFromTable(QuestTable questTable) {
		AndLog.d("Task System", "init daily from table");

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		int n = questTable.getRecords().size();
		for (int i = 0; i < n; i++) {
			int type = questTable.getQuestTriggerType(i);
			// Same trigger type 0 test as initFromTable, but it accepts any trigger value up to 18
			// and only quests the table marks daily; each goes in with daily 1 and state 2.
			if (type == 0 && questTable.getQuestTriggerValue(i) <= 18
					&& questTable.isDailyQuest(i)) {

				AndLog.d("DailyTask", "DailyTask:" + questTable.getQuestTriggerType(i) + ":"
						+ questTable.getQuestTriggerValue(i) + ":" + questTable.isDailyQuest(i));
				ContentValues cv = new ContentValues();
				cv.put(FIELD_KEY, questTable.getQuestID(i));
				cv.put(FIELD_STATE, 2);
				cv.put(FIELD_DAILY, 1);
				db.insert(TABLE_NAME, null, cv);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public synchronized boolean setQuestState(int id, int state) {
		// Synchronized on this instance, a lock shared only with getQuestState, addQuest and
		// deleteQuest, so the existence check and the write in these do not interleave with one
		// another.
		SQLiteDatabase db = this.getWritableDatabase();
		boolean success = false;
		// Only an existing row is changed. An unknown id returns false and inserts nothing, so new
		// ids must go through addQuest or a seeding method first.
		if (checkQuestExist(db, id)) { // 用id标识一条记录
			updataQuestState(db, id, state);
			success = true;
		}
		return success;
	}

	public ArrayList<Integer> getCurrentQuests(int dailyState) {
		ArrayList<Integer> questIdList = new ArrayList<Integer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String sel = null;
		String[] selarg = null;
		// For 0 or 1 only rows with that daily flag. Every value returns only rows whose state is
		// not 3, the reserved keys included.
		switch (dailyState) {
		case 0:
			sel = FIELD_DAILY + "=? and " + FIELD_STATE + "!=?";
			selarg = new String[] { "0", "3" };
			break;

		case 1:
			sel = FIELD_DAILY + "=? and " + FIELD_STATE + "!=?";
			selarg = new String[] { "1", "3" };
			break;
		default:
			sel = FIELD_STATE + "!=?";
			selarg = new String[] { "3" };
		}
		Cursor cur = db.query(TABLE_NAME, null, sel, selarg, null, null, null);
		try {
			cur.moveToFirst();
			// Any exception while reading is logged and the ids read so far are returned; finally
			// closes the cursor either way.
			for (int i = 0; i < cur.getCount(); i++) {
				int id = cur.getInt(cur.getColumnIndex(FIELD_KEY));
				questIdList.add(id);
				cur.moveToNext();
			}
		} catch (Exception e) {
			AndLog.d("Task System", "catch an exception: " + e.getMessage());
		} finally {
			cur.close();
		}
		return questIdList;
	}

	public ArrayList<Integer> getFinishedQuests(int dailyState) {
		ArrayList<Integer> questIdList = new ArrayList<Integer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String sel;
		String[] selargs;
		// For 0 or 1 only rows with that daily flag. Every value returns only rows in state 3.
		switch (dailyState) {
		case 0:
			sel = FIELD_DAILY + "=? and " + FIELD_STATE + "=?";
			selargs = new String[] { "0", "3" };
			break;

		case 1:
			sel = FIELD_DAILY + "=? and " + FIELD_STATE + "=?";
			selargs = new String[] { "1", "3" };
			break;
		default:
			sel = FIELD_STATE + "=?";
			selargs = new String[] { "3" };
		}
		Cursor cur = db.query(TABLE_NAME, null, sel, selargs, null, null, null);
		cur.moveToFirst();
		for (int i = 0; i < cur.getCount(); i++) {
			int id = cur.getInt(cur.getColumnIndex(FIELD_KEY));
			questIdList.add(id);
			cur.moveToNext();
		}
		cur.close();

		return questIdList;
	}

	public ArrayList<Integer> getQuests() {
		ArrayList<Integer> questIDList = new ArrayList<Integer>();
		SQLiteDatabase db = this.getReadableDatabase();
		// No filter, so the reserved timestamp and date keys are returned along with the quest
		// ids.
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, null);
		cur.moveToFirst();
		for (int i = 0; i < cur.getCount(); i++) {
			int id = cur.getInt(cur.getColumnIndex(FIELD_KEY));
			questIDList.add(id);
			cur.moveToNext();
		}
		cur.close();
		return questIDList;
	}

	private Cursor getCursor(SQLiteDatabase db, int id) {
		// Only the state column is selected. getQuestState looks it up by name, and the existence
		// check needs nothing more than the row count.
		Cursor cursor = db.query(TABLE_NAME, new String[] { FIELD_STATE }, FIELD_KEY + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		return cursor;
	}

	private boolean checkQuestExist(SQLiteDatabase db, int id) {
		boolean finded = false;
		Cursor cursor = getCursor(db, id);
		if (cursor.getCount() > 0) {
			finded = true;
		}
		cursor.close();
		return finded;
	}

	public synchronized int getQuestState(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns 0 for an unknown id, the same as a stored state 0.
		int state = 0;
		Cursor cursor = getCursor(db, id);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			state = cursor.getInt(cursor.getColumnIndex(FIELD_STATE));
		}
		cursor.close();
		return state;
	}

	public synchronized boolean addQuest(int id, int state) {
		SQLiteDatabase db = this.getWritableDatabase();
		boolean success = true;
		// An existing id leaves its row unchanged and returns false. The daily column is not set,
		// so the new row gets the default 0.
		if (checkQuestExist(db, id)) {
			success = false;
		} else {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_KEY, id);
			cv.put(FIELD_STATE, state);
			db.insert(TABLE_NAME, null, cv);
		}
		return success;
	}

	private void updataQuestState(SQLiteDatabase db, int id, int state) {
		String whereClause = FIELD_KEY + " = ?";
		String[] whereArgs = { String.valueOf(id) };
		ContentValues cv = new ContentValues();
		// Putting the key back with its own value leaves it unchanged; only state really changes.
		cv.put(FIELD_KEY, id);
		cv.put(FIELD_STATE, state);
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	public int getQuestNum() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts every row, the reserved timestamp and date rows included, so the total can be up
		// to four above the number of quests.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}

	public synchronized boolean deleteQuest(int id) {
		boolean success = false;
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns true only when the id was present before the delete.
		if (checkQuestExist(db, id)) {
			String whereClause = FIELD_KEY + " = ?";
			String[] whereArgs = { String.valueOf(id) };
			db.delete(TABLE_NAME, whereClause, whereArgs);
			success = true;
		}
		return success;
	}

	public void clearDatabase() {
		AndLog.d("Task System", "clear all tasks in database");

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public void clearDailyFromDatabase() {
		AndLog.d("Task System", "clear daily tasks in database");

		SQLiteDatabase db = this.getWritableDatabase();
		String sel = FIELD_DAILY + " = ?";
		// Removes daily quests and also the reserved timestamp and date rows, all stored with
		// daily 1. Afterwards getGameTimestamp returns 0 and getDailyLastUpdate returns today.
		String[] selarg = new String[] { "1" };
		db.delete(TABLE_NAME, sel, selarg);
		db.close();
	}

}
