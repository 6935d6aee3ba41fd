/*
 * Stores one player's stage progress in a SQLite file per account, in three tables: battles, the
 * fights inside each battle, and chapter prize boxes. Rows are matched by chapter index,
 * difficulty and, where relevant, battle and fight index. Several open-state and chapter getters
 * insert a default row when none exists, so reading can also seed a table. The open, win, DP and
 * chapter-prize setters write locally and, while GameContext's client is connected, send the
 * record to the server and block on a Semaphore until a reply or send failure. Rows whose
 * record_state is 2 are gathered by addStageInfoToRequest for a bulk upload, and
 * changeAllStateToNormal sets them back to 0. The save*FromField methods write server records into
 * the tables, and clearDataWhenLoginFirstTimeADay zeroes the daily counters when the stored day
 * differs from today's.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * As a SQLiteOpenHelper subclass, the framework calls onCreate the first time the account's file
 * is opened and onUpgrade when DATABASE_VERSION rises. Every method below gets its handle from
 * getWritableDatabase or getReadableDatabase on each call.
 */
public class StageInfoDatabase extends SQLiteOpenHelper {
	private static final String TAG = "StageInfoDatabase";
	/**
	 * Suffix of the database file name. The constructor prefixes the account set at that moment,
	 * so each account gets its own database file.
	 */
	private static final String DATABASE_NAME = "user_stage_info_db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops and rebuilds all three
	 * tables, so the device's local progress is lost.
	 */
	private static final int DATABASE_VERSION = 31; 
	public StageInfoDatabase(Context context) {
		super(context,GameConfigs.getUserAccount() + DATABASE_NAME,null,DATABASE_VERSION);
	}
	
	/*
	 * 章节宝箱数据库
	 */
	private final String CHAPTER_TABLE				=	"chapter_prize_package_table";
	/**
	 * Integer primary key shared by all three tables; SQLite fills it in as the rowid alias, so
	 * inserts never set it. Lookups use the index columns instead, and no unique constraint stops
	 * two rows from having the same indexes; each getter reads only the first match.
	 */
	private final String FIELD_KEY					=	"_ID";
	/**
	 * Chapter index, stored as an int; it is sent as a short and read back with getShort.
	 */
	private final String FIELD_CHAPTER_INDEX        =   "chapter_index";
	/**
	 * Difficulty is passed around as a byte and stored as an int. Queries pass it as text through
	 * String.valueOf, and the column's integer affinity makes "1" match the stored 1.
	 */
	private final String FIELD_DIFFICULTY_TYPE		=   "difficulty_type";
	/**
	 * Chapter prize box state; new rows start at 0, and getChapterPrizeBoxState narrows it to a
	 * byte.
	 */
	private final String FIELD_CHAPTER_PRIZE_CLAIMED=	"chapter_prize_claimed";

	/*
	 * 关卡数据库
	 */
	private final String BATTLE_TABLE 				=   "battle_table";
	/**
	 * Battle index within a chapter; it is sent and parsed as one byte.
	 */
	private final String FIELD_BATTLE_INDEX			=	"battle_index";
	/**
	 * The battle's current DP, written by saveBattleCurrentDp and sent as four bytes by
	 * sendBattleInfoToServer.
	 */
	private final String FIELD_CURRENT_DP			=	"current_dp";
	/**
	 * Holds the battle's open flag under the column name package_state; getBattleIsOpened treats
	 * only 1 as open.
	 */
	private final String FIELD_IS_OPEN				=	"package_state";	
	/**
	 * Number of battle prize boxes claimed. clearBattlePrizeRecord and the daily reset in
	 * clearDataWhenLoginFirstTimeADay set it back to 0, and it travels as a single byte.
	 */
	private final String FIELD_GET_PRIZE_NUMS_TODAY =	"get_prize_nums_today";
	
	// 分场数据库
	private final String FIGHT_TABLE 				= 	"fight_table";
	/**
	 * Fight index within a battle; it is sent and parsed as one byte.
	 */
	private final String FIELD_FIGHT_INDEX			= 	"fight_index";
	/**
	 * Used for two flags. In FIGHT_TABLE it is the fight's open flag, read by getFightIsOpened. In
	 * CHAPTER_TABLE it is the chapter's cleared-once flag, read by getChapterIsDefeatOver.
	 */
	private final String FIELD_DEFEAT_OVER			=	"defeat_ok";
	/**
	 * Fight won flag; getFightResult counts only 1 as a win.
	 */
	private final String FIELD_IF_WIN				= 	"if_win";
	/**
	 * Attempts at this fight today. The daily reset zeroes it, and uploads send only its low eight
	 * bits.
	 */
	private final String FIELD_FIGHT_TIMES_TODAY	=	"fight_times_today";
	/**
	 * Seconds since the epoch (System.currentTimeMillis()/1000). Fight writers and the prize-count
	 * setter stamp it, and clearDataWhenLoginFirstTimeADay reads it to tell whether a new day has
	 * started.
	 */
	private final String FIELD_TIME					=	"time";
	
	//记录表用
	private final String FIELD_RECORD_STATE			=   "record_state";
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The chapter table also carries defeat_ok, which here is the chapter's cleared-once flag.
		// The table has no battle or fight column, so a chapter is keyed only by chapter index and
		// difficulty.
		String CREATE_CHAPTER_TABLE 		= "Create table "
				+CHAPTER_TABLE+"("
				+FIELD_KEY+" integer primary key,"
				+FIELD_CHAPTER_INDEX+" integer,"
				+FIELD_DIFFICULTY_TYPE+" integer,"
				+FIELD_DEFEAT_OVER+" integer,"				
				+FIELD_RECORD_STATE+" integer,"	
				+FIELD_CHAPTER_PRIZE_CLAIMED+" integer"
				+");";
		
		// Battle rows hold the open flag, current DP, today's prize count and a time stamp.
		// Inserts in this class do not set that time stamp, so it stays NULL until a prize-count
		// write or the daily reset fills it.
		String CREATE_BATTLE_TABLE 			= "Create table "
				+BATTLE_TABLE+"("
				+FIELD_KEY+" integer primary key,"
				+FIELD_CHAPTER_INDEX+" integer,"
				+FIELD_BATTLE_INDEX+" integer,"
				+FIELD_DIFFICULTY_TYPE +" integer,"	
				+FIELD_CURRENT_DP+" integer,"
				+FIELD_IS_OPEN+" integer,"
				+FIELD_TIME+" integer,"
				+FIELD_RECORD_STATE+" integer,"	
				+FIELD_GET_PRIZE_NUMS_TODAY+" integer" 
				+");";
		
		// Fight rows hold the open flag (defeat_ok), won flag, attempts today and a time stamp,
		// and they repeat the chapter and battle indexes because no table references another.
		String CREATE_FIGHT_TABLE 			= "Create table "
				+FIGHT_TABLE+"("
				+FIELD_KEY+" integer primary key,"
				+FIELD_CHAPTER_INDEX+" integer,"
				+FIELD_BATTLE_INDEX+" integer,"
				+FIELD_DIFFICULTY_TYPE +" integer,"
				+FIELD_FIGHT_INDEX+" integer,"
				+FIELD_DEFEAT_OVER+" integer,"
				+FIELD_IF_WIN+" integer,"				
				+FIELD_RECORD_STATE+" integer,"	
				+FIELD_FIGHT_TIMES_TODAY+" integer,"
				+FIELD_TIME+" integer"
				+");";

		// No foreign keys link the tables, so the order of creation does not matter.
		db.execSQL(CREATE_BATTLE_TABLE);
		db.execSQL(CREATE_FIGHT_TABLE);
		db.execSQL(CREATE_CHAPTER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored: any upgrade drops every table and onCreate
		// rebuilds them empty.
		String DROP_CHAPTER_TABLE 		= "DROP TABLE IF EXISTS " + CHAPTER_TABLE;
		String DROP_FIGHT_TABLE 		= "DROP TABLE IF EXISTS " + FIGHT_TABLE;
		String DROP_BATTLE_TABLE 		= "DROP TABLE IF EXISTS " + BATTLE_TABLE;
		
		db.execSQL(DROP_FIGHT_TABLE);
		db.execSQL(DROP_BATTLE_TABLE);
		db.execSQL(DROP_CHAPTER_TABLE);
		// After the rebuild, the first getter calls reseed default rows, so chapter 0 battle 0 and
		// each fight 0 report open again.
		onCreate(db);
	}
	
	public void clearDatabase()
	{
		// Deletes every row but keeps the tables. Later calls to the getters insert fresh
		// defaults.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CHAPTER_TABLE, null, null);
		db.delete(BATTLE_TABLE, null, null);
		db.delete(FIGHT_TABLE, null, null);
	}
	
	public void clearBattlePrizeRecord() {
		// Zeroes the prize counter on every battle row at once. Time and record_state are left
		// alone, so this change is not queued for upload.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_GET_PRIZE_NUMS_TODAY,0);
		db.update(BATTLE_TABLE, contentValues, null, null);
	}
	
	// *****************************关卡相关操作******************************//
	
	/**检查该关卡是否已经开启
	 *如该关数据库中没有该关的记录 ，则直接写入它的开启状态。并根据难度和关卡将第一个关卡默认设置为开启。
	 *@param：需要检查的关卡索引
	 */
	
	public boolean getBattleIsOpened(int chapterIndex, int battleIndex, byte difficulty){
        // Looks up the battle row for the three keys. If there is none, it inserts a default row
        // with DP 0, record_state 0 and prize count 0. That row is open only for chapter 0, battle
        // 0, difficulty 1, so the first call for any other battle returns false.
        boolean result = false;
		SQLiteDatabase db=this.getWritableDatabase();
		// The null projection selects all columns, so each value is found by name through
		// getColumnIndex.
		Cursor cursor =db.query(BATTLE_TABLE, null,            
                FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ",                           
                new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(difficulty)}, null, null, null);
		//获得从数据库返回的数据，如果>0，说明该关存在
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			int isOpened =cursor.getInt(cursor.getColumnIndex(FIELD_IS_OPEN));
			result = (isOpened == 1) ? true : false ;
		}else{
		    ContentValues contentValues=new ContentValues();
			contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
			contentValues.put(FIELD_BATTLE_INDEX,battleIndex);
			contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
			contentValues.put(FIELD_CURRENT_DP,0);			
			contentValues.put(FIELD_RECORD_STATE, 0);
			// Only the first battle of the first chapter at difficulty 1 is seeded open; every
			// other new row starts closed until setBattleIsOpened or a server record opens it.
			if(chapterIndex==0 && battleIndex==0 && difficulty==1){
			    contentValues.put(FIELD_IS_OPEN, 1);
			}
			else{								
				contentValues.put(FIELD_IS_OPEN, 0);
			}
			//今天领取关卡宝箱的次数
			contentValues.put(FIELD_GET_PRIZE_NUMS_TODAY,0);
			db.insert(BATTLE_TABLE, null, contentValues);
		}
		cursor.close();
		
		// That same battle is reported open even when its stored flag is 0, for example after a
		// server record wrote 0 into it.
		if(chapterIndex==0 && battleIndex==0 && difficulty==1){
			result = true;
		}
		return result;
	}
	
	/**设置该关的开启状态
	 *将数据库中该关的开启状态设置为isOpened，联网时发送到服务器
	 *@param ：要设置的关卡索引
	 */	
	public void setBattleIsOpened(int chapterIndex,int battleIndex,byte difficulty,byte isOpened)
	{
		// Online it writes record_state 0, because the send follows and sendBattleInfoToServer
		// sets 2 itself on failure. Offline it writes 2, so addStageInfoToRequest picks the row up
		// later. With no matching row the update changes nothing, yet the event and send still
		// happen.
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put(FIELD_IS_OPEN,(int)isOpened);
		if(GameContext.getClient().isConnected()){
			contentValues.put(FIELD_RECORD_STATE, 0);
		}
		else{
			contentValues.put(FIELD_RECORD_STATE, 2);
		}
		String whereClause = FIELD_CHAPTER_INDEX + "=? and "
			+FIELD_BATTLE_INDEX + " =? and "+FIELD_DIFFICULTY_TYPE+" =? ";
		String[] whereArgs = new String[] { String.valueOf(chapterIndex),
				String.valueOf(battleIndex), String.valueOf(difficulty) };
		db.update(BATTLE_TABLE, contentValues, whereClause, whereArgs);
		// Listeners get the chapter, battle index as a byte and difficulty after the local row has
		// changed.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.battle_is_opened, chapterIndex,(byte)battleIndex,difficulty);

		// 向服务器发送本关数据
		if(GameContext.getClient().isConnected()){
			// The send comes after the update, so getBattleInfo inside it reads the new open flag.
			sendBattleInfoToServer(chapterIndex, battleIndex, difficulty);
		}
	}
	
	
	
	public void setBattleState(int chapterIndex,int battleIndex,byte difficulty,byte state){
		// Changes only record_state. sendBattleInfoToServer calls it with 2 to queue a battle for
		// the next bulk upload after a failed send.
		SQLiteDatabase db=this.getWritableDatabase();		
		ContentValues contentValues=new ContentValues();
		contentValues.put(FIELD_RECORD_STATE,(int)state);		
		String whereClause = FIELD_CHAPTER_INDEX + "=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ";
		String[] whereArgs = new String[] { String.valueOf(chapterIndex), String.valueOf(battleIndex),String.valueOf(difficulty) };
		db.update(BATTLE_TABLE, contentValues, whereClause, whereArgs);
	}
	
	
	
	/**检测第一关，决定该章是否开启
	 *检查第一关数据库，决定该章是否开启
	 *@param 需要检查的章节索引
	 */	

	public boolean getChapterIsOpened(int chapterIndex)
	{		
		// A chapter counts as open when its battle 0 at difficulty 1 is open. Through
		// getBattleIsOpened this may insert that row, and chapter 0 always reports open.
		return getBattleIsOpened(chapterIndex, 0,(byte)1);
		
	}
	
	public int getLastestOpenChapter() {
		
	    // Selects open battle-0 rows at difficulty 1 sorted by chapter descending, so the first
	    // row holds the highest chapter opened on this device. With no rows it starts from 0.
	    SQLiteDatabase db=this.getReadableDatabase();
		Cursor cursor =db.query(BATTLE_TABLE, null,            
                FIELD_BATTLE_INDEX+" =? and "+FIELD_IS_OPEN+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ",                           
                new String[]{String.valueOf(0),String.valueOf(1),String.valueOf(1)}, null, null, FIELD_CHAPTER_INDEX+" desc");
		//已开启的章节中最大的一章
		int result = 0;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result =cursor.getInt(cursor.getColumnIndex(FIELD_CHAPTER_INDEX));
		}
		cursor.close();
		
		//去和服务器里保存的最大进度去比较，如果服务器返回的进度大，就用它
        int lastestChapterInServer = GameContext.mStageLastestChapter;
        // Takes the larger of the local and server values. Example: local 3 and server 5 gives 5;
        // local 3 and server 2 gives 3.
        result = (lastestChapterInServer > result) ? lastestChapterInServer : result;
		return result;
	}
	
	public byte[] getLastedBattle(int chapterIndex) {
		
	    // Reads this chapter's open battles sorted by difficulty descending. It returns {battle,
	    // difficulty} for the highest battle index at the highest difficulty that has any open
	    // battle, or {0, 0} when none is open.
	    SQLiteDatabase db=this.getReadableDatabase();
		Cursor cursor =db.query(BATTLE_TABLE, null,            
                FIELD_CHAPTER_INDEX+" =? and "+FIELD_IS_OPEN+" =? ",                           
                new String[]{String.valueOf(chapterIndex),String.valueOf(1)}, null, null, FIELD_DIFFICULTY_TYPE+" desc");
		//本章最高难度下已开启的最大一关
		byte[] result = new byte[2];
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			result[0] =(byte)cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_INDEX));
			result[1] = (byte)cursor.getInt(cursor.getColumnIndex(FIELD_DIFFICULTY_TYPE));
			// Scans from the first row while the difficulty still matches and keeps the largest
			// battle index. Example: rows (battle 2, diff 2), (battle 5, diff 2), (battle 7, diff
			// 1) give {5, 2}; the loop stops at the diff-1 row.
			for (int i = 0; i < cursor.getCount(); i++) {
                if (result[1] == cursor.getInt(cursor.getColumnIndex(FIELD_DIFFICULTY_TYPE))) {
                    byte temp = (byte) cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_INDEX));
                    result[0] = (result[0] < temp) ? temp : result[0];
                    cursor.moveToNext();
                }
                else {
                    break;
                }
            }
		}
		cursor.close();
		
		return result;
	}
	
	//****************************分场数据库相关操作*****************************//
	
	/*判断该分场是否胜利
	 * 即判断下一个分场是否已经开启。
	 * 如果不是该关卡最后一分场：直接查询下一分场的开启状态并返回。
	 * 如果是该关卡最后一分场：返回该分场打赢的状态。
	 */
	public boolean getFightIsWin(int chapterIndex,int battleIndex,byte difficulty,int fightIndex){
		// The chapter and battle counts come from the config database and feed only the branch
		// tests below.
		StageConfigDatabase stageConfigDatabase = GameContext.getStageConfigDatabase();
		int chaptersNum = stageConfigDatabase.getChaptersNum();//获取章节数目
		int battlesNum = stageConfigDatabase.getBattlesNum(chapterIndex);//获取这一章的关卡数目
		int fightsNum = stageConfigDatabase.getFightsNum(chapterIndex, battleIndex,difficulty);//这一关的分场数目
		boolean result;
		//最后一章最后一关的最后一分场返回的就是是否赢了。
		if(chapterIndex == chaptersNum - 1 && battleIndex == battleIndex - 1 && fightIndex==fightsNum - 1){
		    result=getFightResult(chapterIndex,battleIndex,difficulty,fightIndex);
		}
		else if(battleIndex == battlesNum - 1 && fightIndex == fightsNum - 1 && difficulty == 2)
        { 
            result=getFightResult(chapterIndex,battleIndex,difficulty,fightIndex);
        }
		else if(battleIndex == battlesNum - 1 && fightIndex == fightsNum - 1 && difficulty == 3)
        { 
            result=getFightResult(chapterIndex,battleIndex,difficulty,fightIndex);
        }
        else if(battleIndex == battlesNum - 1 && fightIndex == fightsNum - 1)
        { 
            result=getFightResult(chapterIndex,battleIndex,difficulty,fightIndex);
        }
        //某一关卡最后一分场返回的是是否赢了。
        else if(fightIndex == fightsNum - 1){  
            result=getFightResult(chapterIndex,battleIndex,difficulty,fightIndex);
        }
        //该关卡的其他分场返回的是下一分场是否开启了
		else{
			// For a fight that is not last, a win is inferred from the next fight's open flag.
			// Example: with fightsNum 3, fight 1 asks whether fight 2 is open, while fight 2 reads
			// its own if_win. getFightIsOpened may insert the next fight's row.
			result=getFightIsOpened(chapterIndex,battleIndex,difficulty,fightIndex+1);
		}
		return result;
	}

	//调取分场数据库，读取打赢分场的状态
	
	public boolean getFightResult(int chapterIndex,int battleIndex,byte difficulty,int fightIndex)
	{
		// Read-only: a missing row gives false and nothing is inserted.
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cursor =db.query(FIGHT_TABLE,null,                   
				FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and " + FIELD_FIGHT_INDEX +" =? and "
				+FIELD_DIFFICULTY_TYPE+" =? ", 
				new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)},           
				null, null,null);
		//获得从数据库返回的数据，如果>0，说明该分场存在
		boolean result = false;
		if(cursor.getCount()>0){          
			cursor.moveToFirst();
			int isWin =cursor.getInt(cursor.getColumnIndex(FIELD_IF_WIN));
			result = (isWin== 1) ? true : false ;			
		}
		cursor.close();
		return result;
	}
	/**检查分场是否开启
	 *如该分场数据库中没有该分场记录 ，则直接写入它的开启状态。
	 *@param 需要检查的分场索引
	 */
	
	public boolean getFightIsOpened(int chapterIndex,int battleIndex,byte difficulty,int fightIndex)
	{
		// Works like getBattleIsOpened but for one fight, using defeat_ok as the open flag.
		// Because it may insert, it opens the database for writing.
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor =db.query(FIGHT_TABLE,null,                            
				FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+
				FIELD_FIGHT_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ",                           
				new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)}, 
				null, null, null);
		//获得从数据库返回的数据，如果>0，说明该分场存在
		boolean result = false;
		if(cursor.getCount()>0){        
			cursor.moveToFirst();
			int isOpened =cursor.getInt(cursor.getColumnIndex(FIELD_DEFEAT_OVER));
			result = (isOpened == 1) ? true : false ;          
		}
		else{                               
			ContentValues contentValues=new ContentValues();
			contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
			contentValues.put(FIELD_BATTLE_INDEX,battleIndex);
			contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
			contentValues.put(FIELD_FIGHT_INDEX,fightIndex);
			contentValues.put(FIELD_RECORD_STATE, 0);
			// The first fight of every battle is seeded open; later fights start closed.
			if(fightIndex==0){                                   
				contentValues.put(FIELD_DEFEAT_OVER,1);
			}
			else{
				contentValues.put(FIELD_DEFEAT_OVER,0);
			}
			//打赢默认为false
			contentValues.put(FIELD_IF_WIN,(byte)0);
			//今日打分场次数初始为0
			contentValues.put(FIELD_FIGHT_TIMES_TODAY,0);
			// The new row gets the current time in seconds, which clearDataWhenLoginFirstTimeADay
			// later compares.
			contentValues.put(FIELD_TIME,System.currentTimeMillis()/1000);
			db.insert(FIGHT_TABLE, null, contentValues);
		}         
		cursor.close();         
		
		// Fight 0 is reported open even if its stored flag is 0.
		if(fightIndex==0){
			result = true;
		}
		return result;           
	}  
	
	/**设置分场是否胜利
	 *将该分场数据库中的打赢/没赢状态设置
	 */	
	public void setFightWin(int chapterIndex,int battleIndex,byte difficulty,int fightIndex,byte fight_win)
	{
		// The row must already exist, for example from getFightIsOpened; otherwise the update
		// changes nothing.
		SQLiteDatabase db=this.getWritableDatabase();      
		String whereClause = FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and " + FIELD_FIGHT_INDEX +" =? and "
			 	+FIELD_DIFFICULTY_TYPE+" =? ";
		String[] whereArgs = new String[] { String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),
				                            String.valueOf(difficulty) };                              
		ContentValues contentValues=new ContentValues();
		contentValues.put(FIELD_IF_WIN,fight_win);
		// Both branches write record_state 2, so the row is queued for the bulk upload whatever
		// the server answers. Online, the blocking send runs first, and the local update happens
		// only after it returns.
		if(GameContext.getClient().isConnected()){
			contentValues.put(FIELD_RECORD_STATE, 2);
			// 向指定服务器发送数据
			sendFightWinToServer(chapterIndex, battleIndex,difficulty, fightIndex, fight_win);
		}
		else{
			contentValues.put(FIELD_RECORD_STATE, 2);
		}
		db.update(FIGHT_TABLE, contentValues, whereClause, whereArgs);
	}

	/**设置分场的开启状态
	 *将数据库中该分场的开启状态设置为isOpened
	 */	
	public void setFightIsOpened(int chapterIndex,int battleIndex,byte difficulty,int fightIndex,byte isOpened)
	{
		// Stamps the current time along with the new open flag. The row must already exist, or the
		// update is a no-op.
		SQLiteDatabase db=this.getWritableDatabase();      
		String whereClause = FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and "
			 	+ FIELD_FIGHT_INDEX +" =? and " +FIELD_DIFFICULTY_TYPE+" =? ";
		String[] whereArgs = new String[] { String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),
				String.valueOf(difficulty) };                              
		ContentValues contentValues=new ContentValues();
		contentValues.put(FIELD_DEFEAT_OVER,(int)isOpened);
		contentValues.put(FIELD_TIME,System.currentTimeMillis()/1000);
		
		// The send runs before the update, so getFightInfo inside it sends the stored attempt
		// count and time while isOpened is passed directly. If that send fails, setFightState
		// writes 2 first, and this update then writes 2 again.
		if(GameContext.getClient().isConnected()){
			contentValues.put(FIELD_RECORD_STATE, 2);
			// 向服务器发送本分场数据
			sendFightInfoToServer(chapterIndex, battleIndex,difficulty, (byte)fightIndex, isOpened);
		}
		else{
			contentValues.put(FIELD_RECORD_STATE, 2);
		}
		db.update(FIGHT_TABLE, contentValues, whereClause, whereArgs);
	}
	
	public void setFightState(int chapterIndex,int battleIndex,byte difficulty,int fightIndex,byte state){
		// Besides record_state it stamps the current time, which moves the time that
		// clearDataWhenLoginFirstTimeADay compares.
		SQLiteDatabase db=this.getWritableDatabase();      
		String whereClause = FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and "
			 	+ FIELD_FIGHT_INDEX +" =? and " +FIELD_DIFFICULTY_TYPE+" =? ";
		String[] whereArgs = new String[] { String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),
				String.valueOf(difficulty) };                              
		ContentValues contentValues=new ContentValues();
		contentValues.put(FIELD_TIME,System.currentTimeMillis()/1000);
		contentValues.put(FIELD_RECORD_STATE, (int)state);
		db.update(FIGHT_TABLE, contentValues, whereClause, whereArgs);
	}
	
	// **************************关卡当前兵力相关操作******************//
	
	/** 存储当前兵力
	 *联网时同时发送到服务器
	 */	
	public void saveBattleCurrentDp(int chapterIndex,int battleIndex,byte difficulty,int currentDP){
		// Stores the battle's DP and, online, sends the battle record. This follows the same
		// record_state rule as setBattleIsOpened: 0 when a send follows, 2 when offline.
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause =FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? " ;
		String [] whereArgs = new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(difficulty)};
		ContentValues contentValues = new ContentValues();//创建一个ContentValues对象         
		contentValues.put(FIELD_CURRENT_DP, currentDP);              
		if(GameContext.getClient().isConnected()){
			contentValues.put(FIELD_RECORD_STATE, 0);
		}
		else{
			contentValues.put(FIELD_RECORD_STATE, 2);
		}
		db.update(BATTLE_TABLE, contentValues, whereClause, whereArgs);//存储当前兵力		
		
		if(GameContext.getClient().isConnected()){
			// The update runs first, so getBattleInfo inside the send reads the new DP.
			sendBattleInfoToServer(chapterIndex, battleIndex, difficulty);
		}
	}
	
	/** 获取当前兵力
	* 获取存储在该关卡中的当前兵力
	*/ 
	public int getBattleCurrentDP(int chapterIndex,int battleIndex,byte difficulty){
		    // Read-only; returns 0 when the battle has no row.
		    SQLiteDatabase db = this.getReadableDatabase();
		    String whereClause =FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ";
		    String[] whereArgs = new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(difficulty)};
		    Cursor cursor = db.query(BATTLE_TABLE,null,whereClause,whereArgs,null,null,null);
		    int result =0;
		    if(cursor.getCount()>0){
		        cursor.moveToFirst();
		        result = cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_DP));
		      
		    }
		    cursor.close();
		    return result;
	}
	
	
	//**********************章节宝箱数据库相关操作************************//
	/*
	 * 得到章节宝箱状态
	 */
	public byte getChapterPrizeBoxState(int chapterIndex,byte difficulty){
		    // Opens for writing because a missing chapter row is inserted with prize state 0,
		    // defeat flag 0 and record_state 0. In that case it returns 0.
		    SQLiteDatabase db = this.getWritableDatabase();
		    String whereClause =FIELD_CHAPTER_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ";
		    String[] whereArgs = new String[]{String.valueOf(chapterIndex),String.valueOf(difficulty)};
		    Cursor cursor = db.query(CHAPTER_TABLE,null,whereClause,whereArgs,null,null,null);
		    int result =0;
		    if(cursor.getCount()>0){
		        cursor.moveToFirst();
		        result = cursor.getInt(cursor.getColumnIndex(FIELD_CHAPTER_PRIZE_CLAIMED));
		      
		    }
		    else {
                ContentValues contentValues=new ContentValues();
                contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
                contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
                contentValues.put(FIELD_CHAPTER_PRIZE_CLAIMED,0);
                contentValues.put(FIELD_DEFEAT_OVER,0);
                contentValues.put(FIELD_RECORD_STATE,0);
                db.insert(CHAPTER_TABLE, null, contentValues);
            }
		    cursor.close();
		    // The stored int is narrowed to a byte; the values written here are byte values, so
		    // nothing is lost.
		    return (byte)result;
	}
	/*
	 * 设置章节宝箱状态
	 */
	public void setChapterPrizeBoxStage(int chapterIndex,byte difficulty,byte state){
		// Upserts the chapter's prize state and, online, also sends it to the server.
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause =FIELD_CHAPTER_INDEX+" =? and "+
		                    FIELD_DIFFICULTY_TYPE+" =? ";
		String [] whereArgs = new String[]{String.valueOf(chapterIndex),String.valueOf(difficulty)};
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_CHAPTER_PRIZE_CLAIMED, (int)state);            
		// The send runs before storing locally. Online, the row is still marked 2, because
		// sendChapterInfoToServer's callbacks never change record_state, so the next bulk upload carries it.
		if(GameContext.getClient().isConnected()){
			contentValues.put(FIELD_RECORD_STATE, 2);
			// 向指定服务器发送数据
			sendChapterInfoToServer(chapterIndex, difficulty, state);
		}
		else{
			contentValues.put(FIELD_RECORD_STATE, 2);
		}
		//如果没有更新到数据，则插入一条数据
		if(db.update(CHAPTER_TABLE, contentValues, whereClause, whereArgs)<1)
        {
            // When the update touched no row, the same ContentValues, which already hold the prize
            // state and record_state 2, get the keys and a defeat flag of 0 and are inserted as a
            // new row.
            contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
            contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
            contentValues.put(FIELD_DEFEAT_OVER,0);
            db.insert(CHAPTER_TABLE, null, contentValues);
        }
	}
	
	//设置整个章节是否已打过一次
	public void setChapterIsDefeatOver(int chapterIndex,byte difficulty,byte state)
	{
		// Update only: if no row exists for this chapter and difficulty, nothing is stored.
		// record_state is unchanged, and the chapter upload payload does not carry defeat_ok.
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = FIELD_CHAPTER_INDEX + " =? and " + FIELD_DIFFICULTY_TYPE + " =? ";
		String[] whereArgs = new String[] { String.valueOf(chapterIndex),String.valueOf(difficulty) };
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_DEFEAT_OVER, (int)state);
		db.update(CHAPTER_TABLE, contentValues, whereClause, whereArgs);//存是否已经打过一次
	}
	
	//获取整个章节是否已打过一次的值
	public byte getChapterIsDefeatOver(int chapterIndex,byte difficulty)
	{
		// Returns the cleared-once flag; a missing row is inserted with all flags 0, and 0 is
		// returned.
		SQLiteDatabase db=this.getWritableDatabase();
		String whereClause =FIELD_CHAPTER_INDEX + " =? and "+FIELD_DIFFICULTY_TYPE+" =? ";
		String[] whereArgs = new String[]{String.valueOf(chapterIndex),String.valueOf(difficulty)};
		Cursor cursor =db.query(CHAPTER_TABLE,null,whereClause,whereArgs,null,null,null);
		int result = 0;		
	    if(cursor.getCount()>0){
	        cursor.moveToFirst();
	        result = cursor.getInt(cursor.getColumnIndex(FIELD_DEFEAT_OVER));
	       }
	    else {
            ContentValues contentValues=new ContentValues();
            contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
            contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
            contentValues.put(FIELD_CHAPTER_PRIZE_CLAIMED,0);
            contentValues.put(FIELD_RECORD_STATE,0);
            contentValues.put(FIELD_DEFEAT_OVER,0);            
            db.insert(CHAPTER_TABLE, null, contentValues);
        }
		cursor.close();
		return (byte)result;
	}
	
	//发送打赢信息
	private void sendFightWinToServer(final int chapterIndex,final int battleIndex,final byte difficulty,final int fightIndex,final byte fight_win)
	{
		// Blocks the calling thread until a request callback or a send error releases the semaphore. The semaphore
		// starts with 0 permits, so acquire waits for one release. The server's answer is only
		// recorded in the request's state object, and the local row stays as setFightWin wrote it.
		final Semaphore semaphore = new Semaphore(0);
		// Payload: chapter as a short, battle, difficulty, fight and the win byte, in a 15-byte
		// buffer. array() returns the whole backing array, so any bytes after the written ones go
		// out as zeros. Field id 101 is the same id used for fight records in
		// addStageInfoToRequest.
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request=RequestFactory.createRequest(CommandID.send_stage_fight_win);
			
			// 构造报文数据
			ByteBuffer mBuffer = ByteBuffer.allocate(15);
			try {
				mBuffer.put(ArrayUtil.getBytesFromShort((short)chapterIndex));
				mBuffer.put((byte)battleIndex);
				mBuffer.put(difficulty);
				mBuffer.put((byte)fightIndex);
				mBuffer.put(fight_win);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			request.addField(new Field((byte) 101,mBuffer.array()));
			request.setStateObject(false);
			request.Callback = new Request.Callback(){

				@Override
				public void onResponseReceived(Transaction transaction)
				{
					Response response = transaction.response();
					// A response code byte of 0 counts as success.
					if (response.getField(FieldType.ResponseCode).getByte()==0) {
						request.setStateObject(true);
					}
					semaphore.release();
				}

				@Override
				public void onSendFailed(Transaction transaction)
				{
					// A failed send still releases the permit; otherwise acquire below would wait
					// forever.
					semaphore.release();
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				// When the client reports it is not connected, the permit is released here so the
				// caller does not hang.
				semaphore.release();
			}
			
			// 等待信号
			try {
				// An interrupt ends the wait early; the exception is printed and the method
				// returns.
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *把分场数据发送到服务器 
	 */
	public void sendFightInfoToServer(final int chapterIndex,final int battleIndex,
			                        final byte difficulty,final byte fightIndex,
			                        final byte isOpened) 
	{
		// Sends one fight record and blocks like sendFightWinToServer. A non-zero response code, a
		// send failure or a not-connected error marks the fight row with record_state 2 and a
		// fresh time through setFightState, so the next bulk upload resends it.
		final Semaphore semaphore = new Semaphore(0);
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.send_stage_fight_info);
			
			// 构造报文数据
			ByteBuffer mBuffer = ByteBuffer.allocate(15);
			try {
				mBuffer.put(ArrayUtil.getBytesFromShort((short)chapterIndex));
				mBuffer.put((byte)battleIndex);
				mBuffer.put(difficulty);
				mBuffer.put(fightIndex);
				mBuffer.put(isOpened);
				// getFightInfo returns {attempts, time} and inserts a default row when the fight
				// has none.
				long[] temp = getFightInfo(chapterIndex, battleIndex, difficulty, fightIndex);
				mBuffer.put((byte)temp[0]);
                mBuffer.put(ArrayUtil.getBytesFromLong(temp[1]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			request.addField(new Field((byte) 101,mBuffer.array()));
			request.setStateObject(false);
			request.Callback = new Request.Callback(){
				@Override
				public void onResponseReceived(Transaction transaction)
				{
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						request.setStateObject(true);
					}else{
						setFightState(chapterIndex, battleIndex, difficulty, fightIndex, (byte) 2);
					}
					semaphore.release();
				}
				@Override
				public void onSendFailed(Transaction transaction)
				{
					semaphore.release();
					setFightState(chapterIndex, battleIndex, difficulty, fightIndex, (byte) 2);
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				setFightState(chapterIndex, battleIndex, difficulty, fightIndex, (byte) 2);
				semaphore.release();
			}
			// 等待信号
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns {attempts today, time}, using the current time when no row exists. In that case it
	 * inserts a default row with the same values getFightIsOpened would use.
	 */
	private long[] getFightInfo(int chapterIndex, int battleIndex, byte difficulty,
                                int fightIndex) 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor =db.query(FIGHT_TABLE,null,
				FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and "
			+ FIELD_FIGHT_INDEX +" =? and " +FIELD_DIFFICULTY_TYPE+" =? ", 
			new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)},           
			null, null,null);
		long[] result = new long[2];
		result[1] = System.currentTimeMillis()/1000;
		if(cursor.getCount()>0){          
			cursor.moveToFirst();
			result[0]=cursor.getInt(cursor.getColumnIndex(FIELD_FIGHT_TIMES_TODAY));
			result[1]=cursor.getLong(cursor.getColumnIndex(FIELD_TIME));
		}
		else {                               
            ContentValues contentValues=new ContentValues();
            contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
            contentValues.put(FIELD_BATTLE_INDEX,battleIndex);
            contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
            contentValues.put(FIELD_FIGHT_INDEX,fightIndex);
            contentValues.put(FIELD_RECORD_STATE, 0);
            if(fightIndex==0){                                   
                contentValues.put(FIELD_DEFEAT_OVER,1);
            }
            else{
                contentValues.put(FIELD_DEFEAT_OVER,0);
            }
            //默认为false
            contentValues.put(FIELD_IF_WIN,(byte)0);
            contentValues.put(FIELD_FIGHT_TIMES_TODAY,0);
            contentValues.put(FIELD_TIME,System.currentTimeMillis()/1000);
            db.insert(FIGHT_TABLE, null, contentValues);   
        } 
		cursor.close();
		return result;
	}
	/**
	 * Read-only; 0 when the fight has no row.
	 */
	public int getFightTimesInOneDay(int chapterIndex, int battleIndex,byte difficulty, int fightIndex) {
	    SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =db.query(FIGHT_TABLE,null,
            FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and "
            + FIELD_FIGHT_INDEX +" =? and " +FIELD_DIFFICULTY_TYPE+" =? ", 
            new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)},           
            null, null,null);
        int result = 0;
        if(cursor.getCount()>0){          
            cursor.moveToFirst();
            result=cursor.getInt(cursor.getColumnIndex(FIELD_FIGHT_TIMES_TODAY));
        }
        cursor.close();
        return result;
    }
	
	/**
	 * Read, add, write: a negative offset decrements. Example: 2 stored with offset 1 stores 3. If
	 * the row is missing it reads 0, but the set then updates nothing.
	 */
	public void offsetFightTimesInOneDay(int chapterIndex, int battleIndex,byte difficulty, int fightIndex, int offset) {
	    int oldTimes = getFightTimesInOneDay(chapterIndex, battleIndex, difficulty, fightIndex);
	    setFightTimesInOneDay(chapterIndex, battleIndex, difficulty, fightIndex, oldTimes + offset);
    }
	
	/**
	 * 把今日打该分场的次数存入数据库中
	 */
	public void setFightTimesInOneDay(int chapterIndex, int battleIndex,byte difficulty, int fightIndex,int times) {
        
        // Stamps the current time with the new count. record_state is untouched and nothing is
        // sent to the server.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(FIELD_FIGHT_TIMES_TODAY, times);
        cValues.put(FIELD_TIME, System.currentTimeMillis()/1000);
        
        int result = db.update(FIGHT_TABLE, cValues, 
                FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_FIGHT_INDEX+
                " =? and "+FIELD_DIFFICULTY_TYPE+" =? ", 
                new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),
                String.valueOf(fightIndex),String.valueOf(difficulty)});
        // 向界面上广播，打分场次数变化了
        if (result > 0){
            // The event fires only when a row actually changed, and it carries the new total, not
            // the offset.
            GameContext.getGameEventDispatcher().dispatchEvent(
                    GameEvent.update_stage_fight_times,chapterIndex,(byte) battleIndex,difficulty,(byte) fightIndex,times);
        }
    }
	

	//****************************关发送**************************************//
	/**
	 *把关卡数据发送到服务器 
	 */
	public void sendBattleInfoToServer(final int chapterIndex,final int battleIndex,
			                        final byte difficulty) 
	{
		// Sends one battle record and blocks until answered. A non-zero code, send failure or
		// not-connected error marks the row record_state 2 through setBattleState for the next
		// bulk upload.
		final Semaphore semaphore = new Semaphore(0);
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.send_stage_battle_info);
			
			// Layout: chapter as a short, battle, difficulty, DP as an int, prize count and open
			// flag as bytes, in 10 bytes. Field id 102 matches the battle records in
			// addStageInfoToRequest and the parsing in saveBattleInfoFromField.
			ByteBuffer mBuffer = ByteBuffer.allocate(10);
            try {
                
                mBuffer.put(ArrayUtil.getBytesFromShort((short)chapterIndex));
                mBuffer.put((byte)battleIndex);
                mBuffer.put(difficulty);
                // getBattleInfo returns zeros for a missing row, so an unknown battle is sent with
                // DP 0, count 0 and closed.
                int[] temp = getBattleInfo(chapterIndex, battleIndex, difficulty);
                mBuffer.put(ArrayUtil.getBytesFromInt(temp[0]));
                mBuffer.put((byte)temp[1]);
                mBuffer.put((byte)temp[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
			request.addField(new Field((byte) 102,mBuffer.array()));
			request.setStateObject(false);
			request.Callback = new Request.Callback(){
				@Override
				public void onResponseReceived(Transaction transaction)
				{
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						request.setStateObject(true);
					}else{
						setBattleState(chapterIndex, battleIndex, difficulty, (byte) 2);
					}
					semaphore.release();
				}
				@Override
				public void onSendFailed(Transaction transaction)
				{
					semaphore.release();
					setBattleState(chapterIndex, battleIndex, difficulty, (byte) 2);
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				setBattleState(chapterIndex, battleIndex, difficulty, (byte) 2);
				semaphore.release();
			}
			// 等待信号
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/** 当前已经领取关卡奖励宝箱的次数
     *@param chapterIndex 章节索引
     *@param battleIndex 关卡索引
     */
    public int getBattlePrizeBoxClaimedTimes(int chapterIndex,int battleIndex,byte difficulty)
    {
        // Read-only; 0 when the battle has no row.
        SQLiteDatabase db=this.getReadableDatabase();
        String whereClause=FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ";
        String[] whereArgs=new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(difficulty)};
        Cursor cursor=db.query(BATTLE_TABLE,null,whereClause,whereArgs,null,null,null);
        int result=0;
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            //从关卡数据库中获取领取关卡奖励宝箱的次数
            result=cursor.getInt(cursor.getColumnIndex(FIELD_GET_PRIZE_NUMS_TODAY));
        }
        cursor.close();
        return result;
    }
	
    /**
	 * 把领取了关卡奖励的次数存入数据库中
	 */
	public void setBattlePrizeBoxClaimedTimes(int chapterIndex, int battleIndex,
			byte difficulty, int times) {
        
        // Update only, with a fresh time stamp. No row is inserted, record_state is unchanged and
        // nothing is sent, so the server learns the count only through a later battle send or bulk
        // upload.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX
                + " =? and " + FIELD_DIFFICULTY_TYPE + " =? ";
        String[] whereArgs = new String[] { String.valueOf(chapterIndex),
                String.valueOf(battleIndex), String.valueOf(difficulty) };
        
        ContentValues cValues = new ContentValues();
        cValues.put(FIELD_GET_PRIZE_NUMS_TODAY, times);
        cValues.put(FIELD_TIME, System.currentTimeMillis()/1000);
        db.update(BATTLE_TABLE, cValues, whereClause, whereArgs);
    }
	
	public void offsetBattlePrizeBoxClaimedTimes(int chapterIndex, int battleIndex,
			byte difficulty, int offsetTimes){
	    
	    // Example: 1 claimed with offset 1 stores 2. For a missing row it reads 0 and the set
	    // stores nothing.
	    int finalTimes = getBattlePrizeBoxClaimedTimes(chapterIndex, battleIndex, difficulty) + offsetTimes;
	    setBattlePrizeBoxClaimedTimes(chapterIndex, battleIndex, difficulty, finalTimes);
	    
	}
	
	private int[] getBattleInfo(int chapterIndex, int battleIndex,
			byte difficulty) 
	{
		// Returns {DP, prize count, open flag}, all 0 when the battle has no row.
		SQLiteDatabase db=this.getReadableDatabase();
		String whereClause =FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ";
        String[] whereArgs = new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),String.valueOf(difficulty)};
        int[] result = new int[3];
        Cursor cursor= db.query(BATTLE_TABLE,null,whereClause,whereArgs,null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            result[0] = cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_DP));
            result[1] = cursor.getInt(cursor.getColumnIndex(FIELD_GET_PRIZE_NUMS_TODAY));
            AndLog.d(TAG,"Times:"+result[1]);
            result[2] = cursor.getInt(cursor.getColumnIndex(FIELD_IS_OPEN));
        }
        cursor.close();
        return result;
	}
	
	//****************************章发送**************************************//
	public void sendChapterInfoToServer(final int chapterIndex,
                                        final byte difficulty,byte prizeState) 
	{

		// Sends the chapter prize state and blocks until answered. The 4-byte payload is chapter
		// as a short, difficulty and state, under field id 103. Unlike the battle and fight
		// senders, a failure here leaves record_state as it is.
		final Semaphore semaphore = new Semaphore(0);
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.send_stage_chapter_info);
			
			// 构造报文数据
			ByteBuffer mBuffer = ByteBuffer.allocate(4);
			try {
				mBuffer.put(ArrayUtil.getBytesFromShort((short)chapterIndex));
				mBuffer.put(difficulty);
				mBuffer.put(prizeState);
			} catch (Exception e) {
				e.printStackTrace();
			}
			request.addField(new Field((byte) 103,mBuffer.array()));
			request.setStateObject(false);
			request.Callback = new Request.Callback(){

				@Override
				public void onResponseReceived(Transaction transaction)
				{
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte()==0) {
						request.setStateObject(true);
					}
					semaphore.release();
				}

				@Override
				public void onSendFailed(Transaction transaction)
				{
					semaphore.release();
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				semaphore.release();
			}
			
			// 等待信号
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	//增加数据到request中
	public Request addStageInfoToRequest(Request request){
		//关卡数据
		SQLiteDatabase db=this.getReadableDatabase();
		// First pass: each battle row with record_state 2 becomes one field 102 in the same
		// 10-byte layout sendBattleInfoToServer uses.
		Cursor cursor =db.query(BATTLE_TABLE, null,            
                FIELD_RECORD_STATE+" =? ",                           
                new String[]{String.valueOf(2)}, null, null,null);
		if(cursor.getCount()>0){
		   cursor.moveToFirst();
		   // The loop is bounded by the row count after moveToFirst, and moveToNext runs once per
		   // row.
		   for(int i=0;i<cursor.getCount();i++){
			   int chapterIndex=cursor.getInt(cursor.getColumnIndex(FIELD_CHAPTER_INDEX));
			   byte battleIndex=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_INDEX));
			   byte difficulty=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_DIFFICULTY_TYPE));
			   int currentDp=cursor.getInt(cursor.getColumnIndex(FIELD_CURRENT_DP));
			   byte getPrizeTimes=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_GET_PRIZE_NUMS_TODAY));
			   byte state=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_IS_OPEN));
			   // 构造报文数据
               ByteBuffer mBuffer = ByteBuffer.allocate(10);
               try {
                   mBuffer.put(ArrayUtil.getBytesFromShort((short)chapterIndex));
                   mBuffer.put(battleIndex);
                   mBuffer.put(difficulty);
                   mBuffer.put(ArrayUtil.getBytesFromInt(currentDp));
                   mBuffer.put(getPrizeTimes);
                   mBuffer.put(state);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               // Each record is its own Field, so one request can carry many fields of the same
               // id.
               request.addField(new Field((byte) 102,mBuffer.array()));
              
               
			   cursor.moveToNext();
		   }		   
		}
		cursor.close();
		
		//章节宝箱
		 db=this.getReadableDatabase();
		 // Second pass: each pending chapter row becomes a 4-byte field 103 with chapter,
		 // difficulty and prize state.
		 cursor =db.query(CHAPTER_TABLE, null,            
                FIELD_RECORD_STATE+" =? ",                           
                new String[]{String.valueOf(2)}, null, null,null);
		if(cursor.getCount()>0){
		   cursor.moveToFirst();
		   for(int i=0;i<cursor.getCount();i++){
			   int chapterIndex=cursor.getInt(cursor.getColumnIndex(FIELD_CHAPTER_INDEX));
			   byte difficulty=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_DIFFICULTY_TYPE));
			   byte state=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_CHAPTER_PRIZE_CLAIMED));
			   
			   // 构造报文数据
	            ByteBuffer mBuffer = ByteBuffer.allocate(4);
	            try {
	                mBuffer.put(ArrayUtil.getBytesFromShort((short)chapterIndex));
	                mBuffer.put(difficulty);
	                mBuffer.put(state);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            request.addField(new Field((byte) 103,mBuffer.array()));
			   cursor.moveToNext();
		   }		   
		}
		cursor.close();
		
		//分场数据
		db=this.getReadableDatabase();
		// Third pass: each pending fight row becomes a 12-byte field 101 with chapter as a short,
		// battle, difficulty, fight, open flag, attempts, time as an int, and the win flag.
		cursor =db.query(FIGHT_TABLE, null,            
                FIELD_RECORD_STATE+" =? ",                           
                new String[]{String.valueOf(2)}, null, null,null);
		if(cursor.getCount()>0){
		   cursor.moveToFirst();
		   for(int i=0;i<cursor.getCount();i++){
			   int chapterIndex=cursor.getInt(cursor.getColumnIndex(FIELD_CHAPTER_INDEX));
			   byte battleIndex=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_BATTLE_INDEX));
			   byte difficulty=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_DIFFICULTY_TYPE));
			   byte fightIndex=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_FIGHT_INDEX));
			   byte state=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_DEFEAT_OVER));
			   byte fightTimes=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_FIGHT_TIMES_TODAY));
			   // The seconds value is read as an int to fit the four-byte slot of this layout.
			   int time=cursor.getInt(cursor.getColumnIndex(FIELD_TIME));
			   byte ifWin=(byte)cursor.getInt(cursor.getColumnIndex(FIELD_IF_WIN));
			   
			   // 构造报文数据
	            ByteBuffer mBuffer = ByteBuffer.allocate(12);
	            try {
	                mBuffer.put(ArrayUtil.getBytesFromShort((short)chapterIndex));
	                mBuffer.put(battleIndex);
	                mBuffer.put(difficulty);
	                mBuffer.put(fightIndex);
	                mBuffer.put(state);
	                mBuffer.put(fightTimes);
	                mBuffer.put(ArrayUtil.getBytesFromInt(time));
	                mBuffer.put(ifWin);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            request.addField(new Field((byte) 101,mBuffer.array()));
			   cursor.moveToNext();
		   }		   
		}
		cursor.close();
		// Rows keep record_state 2. Only changeAllStateToNormal, or a server record for the same
		// keys, sets them back to 0, so calling this again sends them again.
		return request;
	}
	
	public void saveFightInfoFromField(Field field){
		// Parses the 12-byte fight layout that addStageInfoToRequest writes: chapter short,
		// battle, difficulty, fight, open flag, attempts, int time, win.
		ByteStreamReader reader = new ByteStreamReader(field.getValue());
		int chapterIndex = reader.getShort();
		byte battleIndex = reader.getByte();
		byte difficulty = reader.getByte();
		byte fightIndex = reader.getByte();
		byte state = reader.getByte();
		byte fightTimes = reader.getByte();
		int time = reader.getInt();
		byte if_win = reader.getByte();
		
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor =db.query(FIGHT_TABLE,null,
				FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+
				FIELD_FIGHT_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ", 
				new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),
				String.valueOf(fightIndex),String.valueOf(difficulty)},           
				null, null, null);
		// An existing row takes the server's flags, attempts and time, and record_state 0 marks it
		// as matching the server.
		if(cursor.getCount()>0){
			ContentValues contentValues=new ContentValues();
			contentValues.put(FIELD_DEFEAT_OVER,(int)state);
	        contentValues.put(FIELD_FIGHT_TIMES_TODAY,(int)fightTimes);
	        contentValues.put(FIELD_TIME,time);
	        contentValues.put(FIELD_IF_WIN,if_win);
	        contentValues.put(FIELD_RECORD_STATE,0);
	        db.update(FIGHT_TABLE, contentValues,FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+
					FIELD_FIGHT_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ", new String[]{String.valueOf(chapterIndex),
				String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)});
		}else{
			// With no row, the server record is inserted whole with record_state 0.
			ContentValues contentValues=new ContentValues();
			contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
			contentValues.put(FIELD_BATTLE_INDEX,battleIndex);
			contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
			contentValues.put(FIELD_FIGHT_INDEX,fightIndex);
			contentValues.put(FIELD_RECORD_STATE, 0);
			contentValues.put(FIELD_DEFEAT_OVER,(int)state);
	        contentValues.put(FIELD_FIGHT_TIMES_TODAY,(int)fightTimes);
	        contentValues.put(FIELD_TIME,time);
	        contentValues.put(FIELD_IF_WIN,if_win);
			db.insert(FIGHT_TABLE, null, contentValues); 
		}
		cursor.close();
	}
	
	/**
	 * Applies the same fight upsert for each field inside one transaction, so every row commits
	 * together at endTransaction after setTransactionSuccessful.
	 */
	public void saveFightInfoFromFields(List<Field> fields){
	    SQLiteDatabase db=this.getWritableDatabase();
	    db.beginTransaction();
	    for (Field field : fields) {
	        ByteStreamReader reader = new ByteStreamReader(field.getValue());
	        int chapterIndex = reader.getShort();
	        byte battleIndex = reader.getByte();
	        byte difficulty = reader.getByte();
	        byte fightIndex = reader.getByte();
	        byte state = reader.getByte();
	        byte fightTimes = reader.getByte();
	        int time = reader.getInt();
	        byte if_win = reader.getByte();
	        
	        Cursor cursor =db.query(FIGHT_TABLE,null,
	                FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+
	                FIELD_FIGHT_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ", 
	                new String[]{String.valueOf(chapterIndex),String.valueOf(battleIndex),
	                String.valueOf(fightIndex),String.valueOf(difficulty)},           
	                null, null, null);
	        if(cursor.getCount()>0){
	            ContentValues contentValues=new ContentValues();
	            contentValues.put(FIELD_DEFEAT_OVER,(int)state);
	            contentValues.put(FIELD_FIGHT_TIMES_TODAY,(int)fightTimes);
	            contentValues.put(FIELD_TIME,time);
	            contentValues.put(FIELD_IF_WIN,if_win);
	            contentValues.put(FIELD_RECORD_STATE,0);
	            db.update(FIGHT_TABLE, contentValues,FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+
	                    FIELD_FIGHT_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ", new String[]{String.valueOf(chapterIndex),
	                String.valueOf(battleIndex),String.valueOf(fightIndex),String.valueOf(difficulty)});
	        }else{
	            ContentValues contentValues=new ContentValues();
	            contentValues.put(FIELD_CHAPTER_INDEX,chapterIndex);
	            contentValues.put(FIELD_BATTLE_INDEX,battleIndex);
	            contentValues.put(FIELD_DIFFICULTY_TYPE,(int)difficulty);
	            contentValues.put(FIELD_FIGHT_INDEX,fightIndex);
	            contentValues.put(FIELD_RECORD_STATE, 0);
	            contentValues.put(FIELD_DEFEAT_OVER,(int)state);
	            contentValues.put(FIELD_FIGHT_TIMES_TODAY,(int)fightTimes);
	            contentValues.put(FIELD_TIME,time);
	            contentValues.put(FIELD_IF_WIN,if_win);
	            db.insert(FIGHT_TABLE, null, contentValues); 
	        }
	        cursor.close();
        }
	    db.setTransactionSuccessful();
	    db.endTransaction();
	}

	/**
	 * Parses the 10-byte battle layout. An existing row takes the server's open flag and prize
	 * count and gets record_state 0, but keeps its own current_dp. The parsed DP is stored only
	 * when a new row is inserted.
	 */
	public void saveBattleInfoFromField(Field field){
        ByteStreamReader reader = new ByteStreamReader(field.getValue());
        int chapterIndex = reader.getShort();
        byte battleIndex = reader.getByte();
        byte difficulty = reader.getByte();
        int currentDp = reader.getInt();
        byte getPrizeTimes = reader.getByte();
        AndLog.d(TAG,"PrizeTimes:"+getPrizeTimes);
        byte state = reader.getByte();
        
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor = db.query(BATTLE_TABLE, null, FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ",
                new String[] { String.valueOf(chapterIndex), String.valueOf(battleIndex), String.valueOf(difficulty) },
                null, null, null);
        if (cursor.getCount() > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FIELD_IS_OPEN, (int)state);
            contentValues.put(FIELD_GET_PRIZE_NUMS_TODAY, (int)getPrizeTimes);
            contentValues.put(FIELD_RECORD_STATE, 0);
            db.update(BATTLE_TABLE, contentValues, FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and "
                            + FIELD_DIFFICULTY_TYPE + " =? ",  new String[] { String.valueOf(chapterIndex),
                    String.valueOf(battleIndex), String.valueOf(difficulty) });
        }
        else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FIELD_CHAPTER_INDEX, chapterIndex);
            contentValues.put(FIELD_BATTLE_INDEX, battleIndex);
            contentValues.put(FIELD_DIFFICULTY_TYPE, (int)difficulty);
            contentValues.put(FIELD_CURRENT_DP, currentDp);
            contentValues.put(FIELD_RECORD_STATE, 0);
            contentValues.put(FIELD_IS_OPEN, (int)state);
            contentValues.put(FIELD_GET_PRIZE_NUMS_TODAY, (int)getPrizeTimes);
            db.insert(BATTLE_TABLE, null, contentValues);
        }
        cursor.close();
	}
	
	/**
	 * Same battle upsert for a list of fields, done in one transaction so all rows commit
	 * together.
	 */
	public void saveBattleInfoFromFields(List<Field> fields){
	    SQLiteDatabase db=this.getWritableDatabase();
	    db.beginTransaction();
	    for (Field field : fields) {
	        ByteStreamReader reader = new ByteStreamReader(field.getValue());
	        int chapterIndex = reader.getShort();
	        byte battleIndex = reader.getByte();
	        byte difficulty = reader.getByte();
	        int currentDp = reader.getInt();
	        byte getPrizeTimes = reader.getByte();
	        AndLog.d(TAG,"PrizeTimes:"+getPrizeTimes);
	        byte state = reader.getByte();
	        
	        Cursor cursor = db.query(BATTLE_TABLE, null, FIELD_CHAPTER_INDEX+"=? and "+FIELD_BATTLE_INDEX+" =? and "+FIELD_DIFFICULTY_TYPE+" =? ",
	                new String[] { String.valueOf(chapterIndex), String.valueOf(battleIndex), String.valueOf(difficulty) },
	                null, null, null);
	        //如果有，则更新
	        if (cursor.getCount() > 0) {
	            ContentValues contentValues = new ContentValues();
	            contentValues.put(FIELD_IS_OPEN, (int)state);
	            contentValues.put(FIELD_GET_PRIZE_NUMS_TODAY, (int)getPrizeTimes);
	            contentValues.put(FIELD_RECORD_STATE, 0);
	            db.update(BATTLE_TABLE, contentValues, FIELD_CHAPTER_INDEX + "=? and " + FIELD_BATTLE_INDEX + " =? and "
	                    + FIELD_DIFFICULTY_TYPE + " =? ",  new String[] { String.valueOf(chapterIndex),
	                    String.valueOf(battleIndex), String.valueOf(difficulty) });
	        }
	        //如果没有，则插入
	        else {
	            ContentValues contentValues = new ContentValues();
	            contentValues.put(FIELD_CHAPTER_INDEX, chapterIndex);
	            contentValues.put(FIELD_BATTLE_INDEX, battleIndex);
	            contentValues.put(FIELD_DIFFICULTY_TYPE, (int)difficulty);
	            contentValues.put(FIELD_CURRENT_DP, currentDp);
	            contentValues.put(FIELD_RECORD_STATE, 0);
	            contentValues.put(FIELD_IS_OPEN, (int)state);
	            contentValues.put(FIELD_GET_PRIZE_NUMS_TODAY, (int)getPrizeTimes);
	            db.insert(BATTLE_TABLE, null, contentValues);
	        }
	        cursor.close();
        }
	    db.setTransactionSuccessful();
	    db.endTransaction();
	}
	
	/**
	 * Parses the 4-byte chapter layout and upserts the prize state with record_state 0. An
	 * inserted row leaves defeat_ok unset.
	 */
	public void saveChapterInfoFromField(Field field){
		ByteStreamReader reader = new ByteStreamReader(field.getValue());
        int chapterIndex = reader.getShort();
        byte difficulty = reader.getByte();
        byte state = reader.getByte();
        SQLiteDatabase db=this.getWritableDatabase();
    	Cursor cursor = db.query(CHAPTER_TABLE, null, FIELD_CHAPTER_INDEX+"=? and "+FIELD_DIFFICULTY_TYPE+" =? ",
    			                        new String[] { String.valueOf(chapterIndex), String.valueOf(difficulty) },
    			                        null, null, null);
    	if (cursor.getCount() > 0) {			
    		ContentValues contentValues = new ContentValues();
    		contentValues.put(FIELD_CHAPTER_PRIZE_CLAIMED, (int)state);
    		contentValues.put(FIELD_RECORD_STATE, 0);
    		db.update(CHAPTER_TABLE, contentValues, FIELD_CHAPTER_INDEX+"=? and "+FIELD_DIFFICULTY_TYPE+" =? ", 
    				    new String[] { String.valueOf(chapterIndex), String.valueOf(difficulty) });
    	}
    	else {
    		ContentValues contentValues = new ContentValues();
    		contentValues.put(FIELD_CHAPTER_INDEX, chapterIndex);
    		contentValues.put(FIELD_DIFFICULTY_TYPE, (int)difficulty);
    		contentValues.put(FIELD_RECORD_STATE, 0);
    		contentValues.put(FIELD_CHAPTER_PRIZE_CLAIMED, (int)state);
    		db.insert(CHAPTER_TABLE, null, contentValues);
    	}
    	cursor.close();
	}
	
	/**
	 * Batch form of saveChapterInfoFromField inside a single transaction.
	 */
	public void saveChapterInfoFromFields(List<Field> fields){
	    SQLiteDatabase db=this.getWritableDatabase();
	    db.beginTransaction();
	    for (Field field : fields) {
	        ByteStreamReader reader = new ByteStreamReader(field.getValue());
	        int chapterIndex = reader.getShort();
	        byte difficulty = reader.getByte();
	        byte state = reader.getByte();
	        
	        Cursor cursor = db.query(CHAPTER_TABLE, null, FIELD_CHAPTER_INDEX+"=? and "+FIELD_DIFFICULTY_TYPE+" =? ",
	                new String[] { String.valueOf(chapterIndex), String.valueOf(difficulty) },
	                null, null, null);
	        if (cursor.getCount() > 0) {             
	            ContentValues contentValues = new ContentValues();
	            contentValues.put(FIELD_CHAPTER_PRIZE_CLAIMED, (int)state);
	            contentValues.put(FIELD_RECORD_STATE, 0);
	            db.update(CHAPTER_TABLE, contentValues, FIELD_CHAPTER_INDEX+"=? and "+FIELD_DIFFICULTY_TYPE+" =? ", 
	                    new String[] { String.valueOf(chapterIndex), String.valueOf(difficulty) });
	        }
	        else {
	            ContentValues contentValues = new ContentValues();
	            contentValues.put(FIELD_CHAPTER_INDEX, chapterIndex);
	            contentValues.put(FIELD_DIFFICULTY_TYPE, (int)difficulty);
	            contentValues.put(FIELD_RECORD_STATE, 0);
	            contentValues.put(FIELD_CHAPTER_PRIZE_CLAIMED, (int)state);
	            db.insert(CHAPTER_TABLE, null, contentValues);
	        }
	        cursor.close();
	    }
	    db.setTransactionSuccessful();
        db.endTransaction();
	}
	
	/**
	 * Marks every pending row in the three tables as normal again by turning record_state 2 into
	 * 0. Rows that held 2 are then left out of addStageInfoToRequest.
	 */
	public void changeAllStateToNormal(){
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put(FIELD_RECORD_STATE, 0);
		String whereClause = FIELD_RECORD_STATE + " =? ";
		String[] whereArgs = new String[] { String.valueOf(2) };
		db.update(BATTLE_TABLE, contentValues, whereClause, whereArgs);
		db.update(CHAPTER_TABLE, contentValues, whereClause, whereArgs);
		db.update(FIGHT_TABLE, contentValues, whereClause, whereArgs);
	}
	
	public void clearDataWhenLoginFirstTimeADay(){
		Date currentTime = new Date(System.currentTimeMillis());
		SQLiteDatabase db=this.getWritableDatabase();
		long lastTime = 0;
		// Ascending order puts the earliest battle time first. Rows inserted without a time hold
		// NULL, which SQLite sorts ahead of any number.
		Cursor cursor=db.query(BATTLE_TABLE,null,null,null,null,null,FIELD_TIME+" asc");
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			lastTime=cursor.getLong(cursor.getColumnIndex(FIELD_TIME));
		}
		cursor.close();
		// The earliest fight time replaces the battle value only when it is later, so lastTime is
		// the larger of the two tables' earliest times.
		cursor=db.query(FIGHT_TABLE,null,null,null,null,null,FIELD_TIME+" asc");
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			long temp = cursor.getLong(cursor.getColumnIndex(FIELD_TIME));
					if(temp>lastTime){
						lastTime=temp;
					}
		}
		cursor.close();
		// The stored seconds become milliseconds for java.sql.Date. When both tables are empty,
		// lastTime stays 0.
		lastTime*=1000;
		Date oldTimeDate = new Date(lastTime);
		
		// getDate compares only the day of the month in the default time zone. Example: a stored
		// day of 14 against today's 15 resets the counters, and the same day number skips the
		// reset.
		if(oldTimeDate.getDate()!=currentTime.getDate()){
			ContentValues cValues = new ContentValues();
			// Every battle and fight row then carries the current time, so a later call on the
			// same day sees a matching day unless rows with an older or empty time have been added
			// since.
			cValues.put(FIELD_TIME, System.currentTimeMillis()/1000);
			cValues.put(FIELD_GET_PRIZE_NUMS_TODAY, 0);
			db.update(BATTLE_TABLE, cValues,null, null);
			cValues=new ContentValues();
			cValues.put(FIELD_TIME, System.currentTimeMillis()/1000);
			cValues.put(FIELD_FIGHT_TIMES_TODAY, 0);
			db.update(FIGHT_TABLE, cValues,null, null);
		}
	}
	
}
