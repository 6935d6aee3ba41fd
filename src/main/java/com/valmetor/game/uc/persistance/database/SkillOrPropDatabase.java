/*
 * Saves skills and props to a per-account SQLite file. Each object is split into one main row plus
 * one attribute row per element of its parallel arrays. saveSkillOrProp first checks whether the
 * id exists, then either inserts both parts or rewrites them. getAllSkillOrProp rebuilds each
 * object by pairing a main row with the table1 rows that share its id. Each public query or write
 * method opens its own handle and closes it before returning, so the handle used by
 * checkSkillOrProp is closed before a writable one is opened.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.assistants.SkillOrProp;

import java.util.ArrayList;

/**
 * Two tables share the id column: skill_prop_table holds one row per skill or prop, and table1
 * holds any number of attribute rows for that id. The file name is prefixed with the user account
 * current when each instance is created.
 */
public class SkillOrPropDatabase extends SQLiteOpenHelper {
	/**
	 * 数据库的名称
	 */
	private final static String DATABASE_NAME  = "skill_prop_db";
	/**
	 * 该数据库的版本。用于数据库的升级。
	 */
	private final static int    DATABASE_VERSION = 30;
	/**
	 * 数据库中的表名1
	 */
    private final static String TABLE_NAME       = "skill_prop_table";
    /**
	 * 数据库中的表名2
	 */
    private final static String TABLE_NAME_1  = "table1";
	
    
    /**
     * 数据库中的字段
     */
	private final static String FIELD_KEY		 = "_ID";
	private final static String FIELD_SID 	     = "stringId";
	private final static String FIELD_NAME 		 = "name";
	private final static String FIELD_APPEARANCE = "appearance";
	private final static String FIELD_ANI_1      = "ani1";
	private final static String FIELD_ANI_2      = "ani2";
	/**
	 * Links a main row to its attribute rows in table1; _ID is never written by this class, so
	 * SQLite assigns it as the row id.
	 */
	private final static String FIELD_ID         = "id";
	/**
	 * Stored as 1 or 0, and when read back only the value 1 counts as taken.
	 */
	private final static String FIELD_IS_TAKEN	 = "istaken";
	private final static String FIELD_STATE		 = "state";
	private final static String FIELD_DESCRIBE	 = "describe";

	
	

	/**
	 * The columns below belong to table1 only; each of its rows holds one element from each of the
	 * five arrays of a SkillOrProp.
	 */
	private final static String FIELD_TYPE		 = "type";
	private final static String FIELD_TARGET     = "target";
	private final static String FIELD_READ_TYPE  = "readtype";
	private final static String FIELD_BASE_NUM   = "base";
	private final static String FIELD_GROWTH	 = "growth";
	

	public SkillOrPropDatabase(Context context) {
		// Raising DATABASE_VERSION makes onUpgrade run on the next open of an existing file.
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the varchar lengths, so longer strings are stored whole.
        final String sql = "Create table " + TABLE_NAME + "(" 
                                           + FIELD_KEY         + " integer primary key," 
                                           + FIELD_SID         + " varchar(20), " 
                                           + FIELD_NAME        + " varchar(20)," 
                                           + FIELD_APPEARANCE  + " varchar(20)," 
                                           + FIELD_ANI_1       + " varchar(20)," 
                                           + FIELD_ANI_2       + " varchar(20)," 
                                           + FIELD_ID          + " integer,"
                                           + FIELD_IS_TAKEN    + " integer,"
                                           + FIELD_STATE       + " integer,"
                                           + FIELD_DESCRIBE    + " varchar(40)" 
                                           + " );";
        //保存对应每一个技能或者道具上记录的属性的信息
        final String sqlString ="Create table " + TABLE_NAME_1 + "("
                                                + FIELD_KEY         + " integer primary key," 
                                                + FIELD_ID          + " integer,"
                                                + FIELD_TYPE        + " integer,"
                                                + FIELD_TARGET      + " integer,"
                                                + FIELD_READ_TYPE   + " integer,"
                                                + FIELD_BASE_NUM    + " integer,"
                                                + FIELD_GROWTH      + " integer"
                                                + ");";
		db.execSQL(sql);
		db.execSQL(sqlString);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and recreates them empty, so every saved skill and prop is
		// discarded rather than migrated.
		final String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		final String sqlString = "DROP TABLE IF EXISTS " + TABLE_NAME_1;
		db.execSQL(sql);
		db.execSQL(sqlString);
		onCreate(db);
	}

	/**
	 * 查找到最大的技能ID
	 * @return
	 */
	public int getMaxID(){
		SQLiteDatabase db = getReadableDatabase();
		// Sorting by id descending puts the largest id in the first row; on an empty table the
		// method returns 0.
		Cursor cursor = db.query(TABLE_NAME, new String[]{FIELD_ID}, null, null, null, null, "id desc");
		int id = 0;
		
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
			
		}
		cursor.close();
		db.close();
		
		return id;
	}
	
	/**
	 * 保存技能或道具到数据库
	 * @param skillOrProp
	 */
	public void saveSkillOrProp(SkillOrProp skillOrProp){
		int uID = skillOrProp.getID();
		// The existence check decides between update and insert; it closes its own readable handle
		// before either branch opens a writable one.
		if(checkSkillOrProp(uID)){
			updateSkillOrProp(skillOrProp);
		} else {
			addSkillOrProp(skillOrProp);
		}
	}
	/**
	 * 添加到数据库
	 * @param skillOrProp
	 */
	private void addSkillOrProp(SkillOrProp skillOrProp){
		ContentValues cv = getContentValuesForTable1(skillOrProp);
		ContentValues[] cvs = getContentValuesForTable2(skillOrProp);
		
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, cv);
		for(ContentValues item: cvs){
		    db.insert(TABLE_NAME_1, null, item);
		}
		
		db.close();
	}
	
	/**
	 * 更新数据库中的一个技能或道具
	 * @param skill
	 */
	private void updateSkillOrProp(SkillOrProp skill){
		// Both tables carry the id column, so one clause and one argument array serve the update
		// and the delete.
		String  whereClause = FIELD_ID + " = ?";
		String[]   whereArgs = {String.valueOf(skill.getID())};
		ContentValues cv = getContentValuesForTable1(skill);
		ContentValues[] cvs = getContentValuesForTable2(skill);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
		
		// Deleting before reinserting replaces the attribute set whole: a skill that had 3
		// attribute rows and now has 2 types ends with exactly 2 rows.
		db.delete(TABLE_NAME_1, whereClause, whereArgs);
		for(ContentValues item: cvs){
		    db.insert(TABLE_NAME_1, null, item);
		}
		
		
		db.close();
	}
	
	/**
	 * 检查数据库里面是否存在该技能或道具
	 * @param uID 唯一ID
	 * @return 数据库内已经存在该技能或道具的话，返回true。
	 */
	private boolean checkSkillOrProp(int uID){
		SQLiteDatabase db = getReadableDatabase();
		
		// All columns are fetched only to count matches, and any count above zero counts as
		// present.
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_ID + "=?", new String[] { String.valueOf(uID) }, null, null, null);
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		
		db.close();
		
		return exist;
	}
	/**
	 * 设置技能是否装备
	 * @param id
	 * @param isTaken
	 */
	public void setSkillOrPropIsTaken(int id,boolean isTaken){
		// An unknown id returns without writing anything.
		if (checkSkillOrProp(id) == false) {
			return;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		// Only istaken is put, so the update leaves every other column of the row unchanged.
		ContentValues cv = new ContentValues();
		
		if(isTaken == true){
			
				cv.put(FIELD_IS_TAKEN, 1);
			
		} else {
			
			cv.put(FIELD_IS_TAKEN, 0);
			
		}
		String  whereClause = FIELD_ID + " = ?";
		String[]   whereArgs = {String.valueOf(id)};
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * 从数据库中删除一个技能或道具
	 */
	public void deleteSkillOrProp(SkillOrProp skillOrProp) {
		if(skillOrProp == null || checkSkillOrProp(skillOrProp.getID()) == false){
			return;
		}
		
		String  whereClause = FIELD_ID + " = ?";
		String[]   whereArgs = {String.valueOf(skillOrProp.getID())};
		
		SQLiteDatabase db = getWritableDatabase();
		// Rows are deleted from both tables by the same id, so no attribute rows are left behind
		// for it.
		db.delete(TABLE_NAME, whereClause, whereArgs);
		db.delete(TABLE_NAME_1, whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * Runs one query on the main table plus one table1 query per row, so 5 skills cost 6 queries.
	 * No ORDER BY is given, so list order is whatever SQLite returns. An empty table yields an
	 * empty list.
	 */
	public ArrayList<SkillOrProp> getAllSkillOrProp() {
		/*
		 * 遍历skill_prop_table，每条记录取出id字段，在table1中找到同id的多条记录
		 */
		SkillOrProp skillOrProp;
		ArrayList<SkillOrProp> skillOrProps = new ArrayList<SkillOrProp>();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		Cursor cursors;
		cursor.moveToFirst();
		// The loop is driven by the row count, so on an empty cursor it runs zero times even
		// though moveToFirst found no row.
		for (int i = 0; i < cursor.getCount(); i++) {
			//在skill_prop_table中的数据
			int     id         = cursor.getInt(   cursor.getColumnIndex(FIELD_ID));
			String  sid        = cursor.getString(cursor.getColumnIndex(FIELD_SID));
			String  name      = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
			String  appearance = cursor.getString(cursor.getColumnIndex(FIELD_APPEARANCE));
			String  ani1       = cursor.getString(cursor.getColumnIndex(FIELD_ANI_1));
			String  ani2       = cursor.getString(cursor.getColumnIndex(FIELD_ANI_2));
			String  describe  = cursor.getString(cursor.getColumnIndex(FIELD_DESCRIBE));
			// Any stored value other than 1, including null read as 0, gives false.
			boolean isTaken   = (cursor.getInt(cursor.getColumnIndex(FIELD_IS_TAKEN)) == 1? true : false);
			byte    state     = (byte)(cursor.getInt(cursor.getColumnIndex(FIELD_STATE)));
			
			// The main cursor is advanced as soon as this row's columns are copied into locals;
			// the rest of the pass uses only those locals.
			cursor.moveToNext();
			//在table1中的数据
			cursors = db.query(TABLE_NAME_1, null, FIELD_ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
			cursors.moveToFirst();
			
			int count = cursors.getCount();
			
			// The arrays are sized by the attribute row count, so a skill with no table1 rows gets
			// five arrays of length 0.
			int [] types   = new int[count];
			int [] target = new int[count];
			int [] readType = new int[count];
			int [] baseNum = new int[count];
			int [] growth = new int[count];
			
			for(int j = 0; j < cursors.getCount(); j++){
				// type, target and readtype are narrowed through byte, so only -128..127 come back
				// unchanged (a stored 130 reads as -126). base and growth keep the full int.
				types[j]   = (byte)( cursors.getInt(   cursors.getColumnIndex(FIELD_TYPE)));
				target[j] = (byte)( cursors.getInt(   cursors.getColumnIndex(FIELD_TARGET)));
				readType[j] = (byte)( cursors.getInt(   cursors.getColumnIndex(FIELD_READ_TYPE)));
				baseNum[j] =  cursors.getInt(   cursors.getColumnIndex(FIELD_BASE_NUM));
				growth[j] =  cursors.getInt(   cursors.getColumnIndex(FIELD_GROWTH));
				
				cursors.moveToNext();
			}
			cursors.close();
			
			// The constructor takes only id, sid and name; every other field is filled by the
			// setters that follow.
			skillOrProp = new SkillOrProp( id, sid, name);
			skillOrProp.setAppearance(appearance);
			skillOrProp.setAni1(ani1);
			skillOrProp.setAni2(ani2);
			skillOrProp.setDescribe(describe);
			skillOrProp.setTypes(types);
			skillOrProp.setTargets(target);
			skillOrProp.setReadTypes(readType);
			skillOrProp.setBaseNums(baseNum);
			skillOrProp.setGrowths(growth);
			skillOrProp.setIsTaken(isTaken);
			skillOrProp.setState(state);
			skillOrProps.add(skillOrProp);
			
		}
		
		cursor.close();
		db.close();

		return skillOrProps;
	}
	/**
	 * 将一个skilOrProp变量中的属性封装到table1对应的ContentValues中去
	 * @param skillOrProp
	 * @return
	 */
	private ContentValues getContentValuesForTable1(SkillOrProp skillOrProp) {
		// These values go into skill_prop_table (TABLE_NAME), while those from
		// getContentValuesForTable2 go into table1.
		ContentValues cv = new ContentValues();
		
		cv.put(FIELD_ID,         skillOrProp.getID());
		cv.put(FIELD_SID,        skillOrProp.getSId());
		cv.put(FIELD_NAME,       skillOrProp.getName());
		cv.put(FIELD_APPEARANCE, skillOrProp.getAppearance());
		cv.put(FIELD_ANI_1,      skillOrProp.getAni1());
		cv.put(FIELD_ANI_2,      skillOrProp.getAni2());
		cv.put(FIELD_DESCRIBE,skillOrProp.getDescribe());
		cv.put(FIELD_IS_TAKEN,   (skillOrProp.getIsTaken()? 1 : 0));
		// state is held as a byte and widened to int for storage; getAllSkillOrProp casts it back
		// to byte.
		cv.put(FIELD_STATE,   (int) skillOrProp.getState());
		
		return cv;
	}
	/**
	 * 将一个skilOrProp变量中的一部分属性封装到table2对应的ContentValues中去
	 * @param skillOrProp
	 * @return
	 */
	private ContentValues[] getContentValuesForTable2(SkillOrProp skillOrProp) {
		int [] type = skillOrProp.getTypes();
		int id       = skillOrProp.getID();
		int [] target = skillOrProp.getTargets();
		int [] readType = skillOrProp.getReadTypes();
		int [] baseNum = skillOrProp.getBaseNums();
		int [] growth = skillOrProp.getGrowths();
		// The length of types sets the row count, and each row repeats the same id. The other four
		// arrays must be at least that long, or indexing throws ArrayIndexOutOfBoundsException;
		// elements past that length are not stored.
		int count = skillOrProp.getTypes().length;
		ContentValues[] cvs = new ContentValues[count];
		for(int i = 0; i < cvs.length; i++) {
			cvs[i] = new ContentValues();
			cvs[i].put(FIELD_ID, id);
			cvs[i].put(FIELD_TYPE,     type[i]);
			cvs[i].put(FIELD_TARGET,     target[i]);
			cvs[i].put(FIELD_READ_TYPE,     readType[i]);
			cvs[i].put(FIELD_BASE_NUM,     baseNum[i]);
			cvs[i].put(FIELD_GROWTH,     growth[i]);
		}
		
		return cvs;
	}
}
