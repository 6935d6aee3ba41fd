/*
 * Stores a game account's mail in SQLite and answers count, list, save and delete requests against
 * it. The database has two tables. email_table holds one row per mail, with a numeric type column
 * that groups mails: types 0 and 1 are read as request mails, and types 2 to 11 as dynamic mails.
 * new_email_state holds a "has new mail" flag per mail category. Save methods first look up a row
 * by id, sender and type, then update it or insert a new one. read_type uses 1 for unread and 0
 * for read, and the unread counts and updateMails depend on those values.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.mail.LRSGMail;

import java.util.ArrayList;

public class EmailDatabase extends SQLiteOpenHelper {
	/**
	 * The constructor puts the account current at that moment in front of this name, so each
	 * account gets its own database file, also after an account switch in the same process.
	 */
	private static final String DATABASE_NAME = "email_db";
	/**
	 * onUpgrade drops and recreates both tables whatever the old version was, so raising this
	 * number wipes all stored mail and new-mail flags the next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 30;

	private final String TABLE_NAME = "email_table";
	private final String FIELD_KEY = "_ID";
	private final String FIELD_ID = "id";
	private final String FIELD_SENDER_ID = "sender_id";
	private final String FIELD_NAME = "name";
	private final String FIELD_CONTENT = "content";
	private final String FIELD_TYPE = "type";
	private final String FIELD_DATE = "date";
	private final String FIELD_READ_TYPE = "read_type";
	private final String FIELD_SEND_TYPE = "send_type";

	/**
	 * Bound into queries through String.valueOf, so the SQL compares read_type against "0" for
	 * read and "1" for unread.
	 */
	private final byte READ_ALREADY = 0;
	private final byte UN_READED = 1;

	private final int MAX_SIZE = 200;

	/*新邮件状态表*/
	private final String TABLE_NAME02 = "new_email_state";
	/**
	 * mail_type holds the category code passed to setIfHaveNewMail and getIfHaveNewMail, and
	 * if_mail_new holds 1 for new or 0 for none.
	 */
	private final String FIELD_MAIL_TYPE = "mail_type";
	private final String FIELD_IF_NEW = "if_mail_new";

	/**
	 * getReadableDatabase opens the database, which runs onCreate or onUpgrade first when needed.
	 * The flag rows are seeded only when no row for category 0 exists, so a freshly created or
	 * upgraded database gets flags for categories 0 and 1, both set to 0. Only category 0 is
	 * checked.
	 */
	public EmailDatabase(Context context) {
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME02, null, FIELD_MAIL_TYPE + " =? ",
				new String[] { String.valueOf((byte) 0) }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
		} else {
			cursor.close();
			this.initEmailState();
		}
	}

	/**
	 * _ID is declared integer primary key, and no insert here sets it, so SQLite assigns it. The
	 * varchar lengths are only type names to SQLite and do not limit the stored text.
	 */
	public void onCreate(SQLiteDatabase db) {

		String CREATE_TABLE = "Create table email_table(" + FIELD_KEY
				+ " integer primary key," + FIELD_SENDER_ID + " integer,"
				+ FIELD_ID + " integer," + FIELD_NAME + " varchar(10),"
				+ FIELD_CONTENT + " varchar(150)," + FIELD_DATE + " integer,"
				+ FIELD_READ_TYPE + " integer," + FIELD_TYPE + " integer,"
				+ FIELD_SEND_TYPE + " integer);";

		String CREATE_NEW_STATE_TABLE = "Create table " + TABLE_NAME02 + "("
				+ FIELD_KEY + " integer primary key," + FIELD_MAIL_TYPE
				+ " integer," + FIELD_IF_NEW + " integer);";

		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_NEW_STATE_TABLE);
	}

	/**
	 * The setIfHaveNewMail update never inserts rows, so only categories seeded here, 0 and 1, can
	 * ever be flagged.
	 */
	private void initEmailState() {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(FIELD_MAIL_TYPE, (byte) 0);
		cv.put(FIELD_IF_NEW, (byte) 0);
		db.insert(TABLE_NAME02, null, cv);

		ContentValues cv2 = new ContentValues();
		cv2.put(FIELD_MAIL_TYPE, (byte) 1);
		cv2.put(FIELD_IF_NEW, (byte) 0);
		db.insert(TABLE_NAME02, null, cv2);
	}

	/**
	 * Rebuilding through onCreate leaves new_email_state empty. The constructor's check then
	 * re-seeds it.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		String DROP_TABLE_NEW_STATE = "DROP TABLE IF EXISTS " + TABLE_NAME02;

		db.execSQL(DROP_TABLE);
		db.execSQL(DROP_TABLE_NEW_STATE);

		onCreate(db);
	}

	/**
	 * 获取信息更新后的未读邮件个数
	 * 配合邮件的updateMails()使用
	 * 
	 * @param uid
	 *            朋友UID
	 */
	public int getNotReadNumber(long uid) {
		// Only sender_id is projected because the result is just the cursor's row count: the rows
		// from this sender with read_type 1, of any mail type.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { FIELD_SENDER_ID },
				FIELD_SENDER_ID + " =? and " + FIELD_READ_TYPE + " =? ",
				new String[] { String.valueOf(uid),
						String.valueOf(UN_READED) }, null, null, null);
		int number = cursor.getCount();
		cursor.close();
		db.close();
		return number;
		
	}
	
	/**
	 * 获得所有数据库中的邮件未读邮件个数
	 */
	public int getAllNotReadEmailNumber() {
		// The same count as getNotReadNumber, over every sender and every mail type.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { FIELD_SENDER_ID },
		 FIELD_READ_TYPE + " =? ",
				new String[] {String.valueOf(UN_READED) }, null, null, null);
		int number = cursor.getCount();
		cursor.close();
		db.close();
		return number;
	}

	/**
	 * 获得请求类邮件
	 */
	public ArrayList<LRSGMail> getRequestMails() {
		ArrayList<LRSGMail> requestMails = new ArrayList<LRSGMail>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Selects types 1 and 0 only, newest first by the date column. sender_id is read with
		// getInt and then widened to long.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_TYPE + " = ? or "
				+ FIELD_TYPE + " =? ", new String[] {
				String.valueOf(1),
				String.valueOf(0) }, null, null, FIELD_DATE
				+ " desc ");
		// Starting from the first row, the loop steps once per row counted, so every matched row
		// becomes one LRSGMail in date-descending order.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				LRSGMail mail = new LRSGMail(cursor.getInt(cursor
						.getColumnIndex(FIELD_ID)),
						(long) cursor.getInt(cursor.getColumnIndex(FIELD_SENDER_ID)),
						cursor.getString(cursor.getColumnIndex(FIELD_NAME)),
						cursor.getString(cursor.getColumnIndex(FIELD_CONTENT)),
						(byte) cursor.getInt(cursor
								.getColumnIndex(FIELD_SEND_TYPE)), (byte) cursor
								.getInt(cursor.getColumnIndex(FIELD_READ_TYPE)),
						cursor.getLong(cursor.getColumnIndex(FIELD_DATE)),
						(byte) cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
				requestMails.add(mail);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return requestMails;
	}

	/**
	 * 获得动态类
	 */
	public ArrayList<LRSGMail> getDynamicMails() {
		ArrayList<LRSGMail> dynamicMails = new ArrayList<LRSGMail>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Selects every type from 2 to 11. The order of the OR terms does not change the result,
		// which is again sorted newest first.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_TYPE + " = ? or "
				+ FIELD_TYPE + " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
				+ " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
				+ " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
				+ " = ? or " + FIELD_TYPE + " =? or " + FIELD_TYPE + " =? ",
				new String[] { String.valueOf(2),
						String.valueOf(4),
						String.valueOf(3),
						String.valueOf(5),
						String.valueOf(7),
						String.valueOf(6),
						String.valueOf(8),
						String.valueOf(9),
						String.valueOf(10),
						String.valueOf(11) }, null,
				null, FIELD_DATE + " desc ");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				LRSGMail mail = new LRSGMail(cursor.getInt(cursor
						.getColumnIndex(FIELD_ID)),
						(long) cursor.getInt(cursor.getColumnIndex(FIELD_SENDER_ID)),
						cursor.getString(cursor.getColumnIndex(FIELD_NAME)),
						cursor.getString(cursor.getColumnIndex(FIELD_CONTENT)),
						(byte) cursor.getInt(cursor
								.getColumnIndex(FIELD_SEND_TYPE)), (byte) cursor
								.getInt(cursor.getColumnIndex(FIELD_READ_TYPE)),
						cursor.getLong(cursor.getColumnIndex(FIELD_DATE)),
						(byte) cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
				dynamicMails.add(mail);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return dynamicMails;
	}

	/**
	 * 获取最新邮件的时间 单位秒
	 */
	public int getLastestTime() {
		int lastestTime = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Covers types 0 to 11, the request and dynamic sets together, and reads only the first
		// row, which has the largest date. The date is divided by 1000 to turn milliseconds into
		// seconds; for example, 5,000,999 becomes 5000. It returns 0 when no such mail exists.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_TYPE + " = ? or "
				+ FIELD_TYPE + " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
				+ " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
				+ " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
				+ " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
				+ " = ? or " + FIELD_TYPE + " =? or " + FIELD_TYPE + " =? ",
				new String[] { String.valueOf(1),
						String.valueOf(0),
						String.valueOf(2),
						String.valueOf(4),
						String.valueOf(3),
						String.valueOf(5),
						String.valueOf(7),
						String.valueOf(6),
						String.valueOf(8),
						String.valueOf(9),
						String.valueOf(10),
						String.valueOf(11) }, null,
				null, FIELD_DATE + " desc ");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			lastestTime = (int) (cursor.getLong(cursor
					.getColumnIndex(FIELD_DATE)) / 1000);
		}
		cursor.close();

		return lastestTime;
	}

	/**
	 * 删除请求类邮件
	 * 
	 * @param mail
	 */
	public void deleteRequest(LRSGMail mail) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row from this sender with this type, not only the row with this mail's id.
		db.delete(TABLE_NAME, FIELD_SENDER_ID + " = ? and " + FIELD_TYPE
				+ " =? ", new String[] {
				String.valueOf(mail.getUserID()),
				String.valueOf(mail.getType()) });
	}

	/**
	 * 删除动态类邮件
	 * 
	 * @param mail
	 */
	public void deleteDynamic(LRSGMail mail) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches on mail id alone, so rows with that id from any sender or of any type are
		// removed too.
		db.delete(
				TABLE_NAME,
				FIELD_ID + " = ?",
				new String[] { String.valueOf(mail.getMailID()) });
	}
	
	//删除在邮件里得到的玩币动态
	public void deleteMoneyDynamic(LRSGMail mail) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Narrows the delete to rows matching sender, mail id and type together.
		db.delete(
				TABLE_NAME,
				FIELD_SENDER_ID + " = ? and " + FIELD_ID + " = ? and " + FIELD_TYPE
				+ " =? ",
				new String[] { String.valueOf(mail.getUserID()),	String.valueOf(mail.getMailID()), String.valueOf(mail.getType()) });
	}
	
	/**
	 * 清除某种类型的邮件
	 * 
	 * @param type
	 */
	public void deleteRequest(byte type) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Every stored mail of the given type is removed, whatever its sender or read state.
		db.delete(TABLE_NAME, FIELD_TYPE + " =? ",
				new String[] { String.valueOf(type) });
	}

	/**
	 * 删除所有动态类邮件;
	 */
	public void deleteAllDynamic() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Types 2 to 6 and 8 to 11 are deleted outright.
		db.delete(
				TABLE_NAME,
				FIELD_TYPE + " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
						+ " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
						+ " = ? or " + FIELD_TYPE + " = ? or " + FIELD_TYPE
						+ " = ? or " + FIELD_TYPE + " =? or " + FIELD_TYPE + " =? ",
				new String[] { String.valueOf(5),
						String.valueOf(2),
						String.valueOf(6),
						String.valueOf(4),
						String.valueOf(3),
						String.valueOf(8),
						String.valueOf(9),
						String.valueOf(10),
						String.valueOf(11)});
		// Type 7 rows are deleted only when read_type is 0, so unread type 7 mails remain after
		// this call.
		db.delete(TABLE_NAME, FIELD_READ_TYPE + " = ? and "+ FIELD_TYPE + " =? ", new String[] { String.valueOf(0), String.valueOf(7) });
	}

	/**
	 * 获取与指定好友的邮件
	 * 
	 * @param uid
	 *            朋友UID
	 */
	public ArrayList<LRSGMail> getMails(long uid) {
		ArrayList<LRSGMail> mails = new ArrayList<LRSGMail>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Indexes 1 to 5 below depend on this projection order: name, content, send_type,
		// read_type, date. Reordering the columns breaks the read. No orderBy is given, so SQLite
		// returns the rows in no guaranteed order.
		Cursor cursor = db.query(TABLE_NAME, new String[] { FIELD_ID,
				FIELD_NAME, FIELD_CONTENT, FIELD_SEND_TYPE, FIELD_READ_TYPE,
				FIELD_DATE }, FIELD_SENDER_ID + " =? ",
				new String[] { String.valueOf(uid) }, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// column 0 is the id, the other fields follow in projection order
				LRSGMail mail = new LRSGMail(cursor.getInt(cursor
						.getColumnIndex(FIELD_ID)), uid, cursor.getString(1),
						cursor.getString(2), (byte) cursor.getInt(3),
						(byte) cursor.getInt(4), cursor.getLong(5),
						(byte) 1);
				mails.add(mail);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return mails;
	}

	/**
	 * 添加邮件到数据库
	 */
	public void addMail(LRSGMail mail) {
		// Inserts without any existence check, so calling this twice with the same mail stores two
		// rows.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(FIELD_ID, mail.getMailID());
		cv.put(FIELD_SENDER_ID, mail.getUserID());
		cv.put(FIELD_NAME, mail.getName());
		cv.put(FIELD_CONTENT, mail.getContent());
		cv.put(FIELD_DATE, mail.getTime());
		cv.put(FIELD_READ_TYPE, mail.getReadType());
		cv.put(FIELD_SEND_TYPE, mail.getSendType());
		cv.put(FIELD_TYPE, mail.getType());

		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 更新/添加邮件到数据库
	 * 
	 * @param mail
	 */
	public boolean saveMail(LRSGMail mail) {
		boolean flag = false;
		// A match is looked up by id, sender and type, and updateMail rewrites only the rows with
		// that id, sender and type. The result is true only when a new row was inserted.
		if (this.checkMailByID(mail)) {
			this.updateMail(mail);
		} else {
			this.addMail(mail);
			flag = true;
		}

		return flag;
	}

	/**
	 * 更新/添加邮件到数据库
	 * 根据邮件id保存
	 * @param mail
	 */
	public boolean saveMailById(LRSGMail mail) {
		// The existence check and the update match on the same three columns as saveMail: id,
		// sender and type. The result is true only when a new row was inserted.
		boolean flag = false;
		if (this.checkMailByID(mail)) {
			this.updateMailById(mail);
		} else {
			this.addMail(mail);
			flag = true;
		}

		return flag;
	}

	/**
	 * 保存在邮件里得到的玩币，这个动态邮件是不需要更新的。所以每次直接添加，不进行check
	 * @param mail
	 */
	public void saveMoneyMail(LRSGMail mail){
		// Because there is no check, each call adds a new row, even for a mail already stored.
		this.addMail(mail);
	}

	/**
	 * 根据发件人更新邮件
	 * 
	 * @param mail
	 */
	private void updateMail(LRSGMail mail) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = this.getContentValuesFromMail(mail);
		// All columns are overwritten, including the three match columns, which already hold the
		// same values. Every row matching the triple is rewritten.
		db.update(TABLE_NAME, cv, FIELD_ID + " = ? and " + FIELD_SENDER_ID
				+ " = ? and " + FIELD_TYPE + " =? ", new String[] {
				String.valueOf(mail.getMailID()),
				String.valueOf(mail.getUserID()),
				String.valueOf(mail.getType()) });
	}

	/**
	 * 根据id更新邮件
	 * @param mail
	 */
	private void updateMailById(LRSGMail mail) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = this.getContentValuesFromMail(mail);
		db.update(TABLE_NAME, cv, FIELD_ID + " = ? and " + FIELD_SENDER_ID
				+ " = ? and " + FIELD_TYPE + " =? ", new String[] {
				String.valueOf(mail.getMailID()),
				String.valueOf(mail.getUserID()),
				String.valueOf(mail.getType()) });
	}
	
	/**
	 * 根据发件人查询是否有重复邮件
	 * 
	 * @param mail
	 */
	private boolean checkMail(LRSGMail mail) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Matches on sender and type only, so any mail of that type from that sender makes this
		// return true.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_SENDER_ID + " = ? and "
				+ FIELD_TYPE + " =? ",
				new String[] { String.valueOf(mail.getUserID()),
						String.valueOf(mail.getType()) }, null, null, null);
		boolean needUpdate = cursor.getCount() > 0;
		cursor.close();

		return needUpdate;
	}

	/**
	 * 根据id发件人查询是否有重复邮件
	 * @param mail
	 */
	private boolean checkMailByID(LRSGMail mail) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID + " = ? and "
				+ FIELD_SENDER_ID + " = ? and " + FIELD_TYPE + " =? ",
				new String[] { String.valueOf(mail.getMailID()),
						String.valueOf(mail.getUserID()),
						String.valueOf(mail.getType()) }, null, null, null);
		// Any count above zero means true; with duplicate rows the count can be more than one.
		boolean needUpdate = cursor.getCount() > 0;
		cursor.close();

		return needUpdate;
	}
	
	/**
	 * 转换邮件为ContentValues
	 * 
	 * @param mail
	 */
	private ContentValues getContentValuesFromMail(LRSGMail mail) {
		// Holds the same column set that addMail writes, so an update leaves a row just as an
		// insert of the same mail would.
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, mail.getMailID());
		cv.put(FIELD_SENDER_ID, mail.getUserID());
		cv.put(FIELD_NAME, mail.getName());
		cv.put(FIELD_CONTENT, mail.getContent());
		cv.put(FIELD_DATE, mail.getTime());
		cv.put(FIELD_READ_TYPE, mail.getReadType());
		cv.put(FIELD_SEND_TYPE, mail.getSendType());
		cv.put(FIELD_TYPE, mail.getType());

		return cv;
	}

	/**
	 * 删除数据库中的一条邮件;
	 * 
	 * @param mail
	 */
	public void deleteMail(LRSGMail mail) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are matched by sender, date and content together, so all rows that share those
		// three values are removed in one call.
		db.delete(TABLE_NAME, FIELD_SENDER_ID + " =? and "
				+ FIELD_DATE + " =? and " + FIELD_CONTENT + " =? ",
				new String[] { String.valueOf(mail.getUserID()),
						String.valueOf(mail.getTime()), mail.getContent() });
		db.close();
	}

	
	/**
	 * 使用时注意，增量更新的情况不能删除好友UID。
	 * 删除某个好友UID的邮件
	 * @param uid
	 */
	
	public void deleteMail(long uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes the sender's mail of every type.
		db.delete(TABLE_NAME, FIELD_SENDER_ID + " =? ",
				new String[] { String.valueOf(uid) });
		db.close();
	}

	/**
	 * 设置邮件状态为已读
	 * 
	 * @param uid
	 */
	public void updateMails(long uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_READ_TYPE, READ_ALREADY);
		// Only rows currently at 1 are changed to 0. After this call, getNotReadNumber for the
		// same uid returns 0.
		db.update(TABLE_NAME, cv, FIELD_SENDER_ID + " =? and "
				+ FIELD_READ_TYPE + " =? ",
				new String[] { String.valueOf(uid),
						String.valueOf(UN_READED) });
		db.close();
	}

	public void clearDatabase() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties email_table only; the flags in new_email_state are left unchanged.
		db.delete(TABLE_NAME, null, null);

		db.close();
	}

	/**
	 * 设置某一类邮件是否有新邮件
	 * 
	 * @param mailType
	 * @param ifNew
	 */
	public void setIfHaveNewMail(byte mailType, boolean ifNew) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Stores 1 for true and 0 for false. If no row exists for mailType, the update changes
		// nothing.
		int newFlag = ifNew ? 1 : 0;

		ContentValues cv = new ContentValues();
		cv.put(FIELD_IF_NEW, (byte) newFlag);

		db.update(TABLE_NAME02, cv, FIELD_MAIL_TYPE + " =? ",
				new String[] { String.valueOf(mailType) });

	}

	/**
	 * 返回是否有新邮件
	 * 
	 * @param mailType
	 */
	public boolean getIfHaveNewMail(byte mailType) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME02, null, FIELD_MAIL_TYPE + " =? ",
				new String[] { String.valueOf(mailType) }, null, null, null);

		boolean haveNewMail = false;
		// Returns true only when a row for mailType exists and its flag is exactly 1. With several
		// matching rows, only the first one is read.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			if (cursor.getInt(cursor.getColumnIndex(FIELD_IF_NEW)) == 1)
				haveNewMail = true;
			else
				haveNewMail = false;
		}

		cursor.close();

		return haveNewMail;
	}
}
