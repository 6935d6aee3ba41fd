/*
 * Keeps a per-account list of news items in one SQLite table and hands them back as News objects.
 * addNews keeps the list short by deleting the first row that getAllNews returns before inserting.
 * deleteNews finds rows by matching all five stored values. updateNews and getNewsNotReadNumber
 * both treat read_type 0 as the unread marker. Each public method opens its own handle and closes
 * it before returning, so nothing is kept between calls except the file itself.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.mail.News;

import java.util.ArrayList;

public class NewsDatabase extends SQLiteOpenHelper {
	/**
	 * The constructor reads the account and puts it in front of this name, so each account gets
	 * its own news file, also after an account change in the same process.
	 */
	private static final String DATABASE_NAME = "news_db";
	/**
	 * Raising this number makes onUpgrade drop the table, so every stored news row is lost on the
	 * first open after the change.
	 */
	private static final int DATABASE_VERSION = 30;

	private final String TABLE_NAME = "news_table";
	/**
	 * Row key filled in by SQLite on insert; it is never read back into News, which is why
	 * deleteNews has to match on content.
	 */
	private final String FIELD_KEY = "_ID";
	private final String FIELD_ID = "id";
	private final String FIELD_NAME = "name";
	private final String FIELD_DATE = "date";
	private final String FIELD_NEWS_TYPE = "news_type";
	private final String FIELD_READ_TYPE = "read_type";
	private final int MAX_SIZE = 200;

	public NewsDatabase(Context context) {
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_KEY + " integer primary key, " + FIELD_ID + " integer, "
				+ FIELD_NAME + " vachar(10), " + FIELD_NEWS_TYPE + " integer, " + FIELD_READ_TYPE + " integer, "
				+ FIELD_DATE + " integer);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		this.onCreate(db);
	}

	public void addNews(News news) {
		// Removes the first row of an unordered query, which comes back in insertion order, then
		// inserts. The query and the insert each open and close the database on their own.
		ArrayList<News> newsList = getAllNews();
		// Trimming happens only above 200 rows. With 201 stored, one is removed and the insert
		// brings the count back to 201; with 200, nothing is removed and the count reaches 201.
		if(newsList.size() > MAX_SIZE){
			News oldestNews = newsList.get(0);
			deleteNews(oldestNews);
		}
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, news.getId());
		cv.put(FIELD_NAME, news.getName());
		cv.put(FIELD_NEWS_TYPE, news.getNewsType());
		cv.put(FIELD_READ_TYPE, news.getReadType());
		cv.put(FIELD_DATE, news.getNewsDate());
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}

	public void deleteNews(News news) {
		SQLiteDatabase db = this.getWritableDatabase();
		// All five columns must equal the News values, so every row identical to it is deleted. A
		// row that differs in any one value, such as read_type after updateNews, is left alone.
		String classColumns = FIELD_ID + " =? and " + FIELD_NAME + " =? and " + FIELD_NEWS_TYPE + " =? and "
				+ FIELD_READ_TYPE + " =? and " + FIELD_DATE + " =?";
		String[] parameters = { String.valueOf(news.getId()), news.getName(), String.valueOf(news.getNewsType()),
				String.valueOf(news.getReadType()), String.valueOf(news.getNewsDate()) };
		db.delete(TABLE_NAME, classColumns, parameters);
		db.close();
	}

	public void deleteAllNews() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public void updateNews() {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_READ_TYPE, (byte) 1);
		// Every row with read_type 0 becomes 1 in one statement, which takes getNewsNotReadNumber
		// to 0.
		db.update(TABLE_NAME, cv, FIELD_READ_TYPE + "=?", new String[] { String.valueOf(0) });
		db.close();
	}

	/**
	 * Get how many news haven't been read.
	 */
	public int getNewsNotReadNumber() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { FIELD_ID, }, FIELD_READ_TYPE + "=?",
				new String[] { String.valueOf(0) }, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		db.close();
		return num;
	}

	public ArrayList<News> getAllNews() {
		ArrayList<News> newsList = new ArrayList<News>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { FIELD_ID, FIELD_NAME, FIELD_NEWS_TYPE, FIELD_READ_TYPE,
				FIELD_DATE }, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Column indexes follow the projection order above. The two type columns are cut
				// to byte, so a stored 300 comes back as 44.
				News news = new News(cursor.getLong(0), cursor.getString(1), (byte) cursor.getInt(2),
						(byte) cursor.getInt(3), cursor.getLong(4));
				newsList.add(news);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return newsList;
	}

	public void clearDatabase() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
