/*
 * Stores the map opponents of the current account in an SQLite file through Android's
 * SQLiteOpenHelper. The first table holds each map player's city, stats and flags, keyed by UID.
 * The second holds equips, keyed by owner UID and equip type, and the third holds assistants,
 * keyed by owner UID and assistant id. The save methods run a check query and then insert or
 * update, which keeps one row per key. Loaders turn rows back into MapPlayer, Equip and
 * AssistantFigure objects, while single-column setters and getters work on one column of an
 * existing player row.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;

import java.util.ArrayList;

/**
 * Opens a separate database file per account. Write methods reuse whatever connection
 * getWritableDatabase returns, and some of them close it when they finish.
 */
public class LuanShiPlayersDatabase extends SQLiteOpenHelper
{
	private static final String TABLE_NAME = "luan_shi_players";
	private static final String TABLE_NAME_1 = "player_equip";
	private static final String TABLE_NAME_2 = "player_assistant";
	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade on existing files, which drops and
	 * recreates all three tables and discards every saved row.
	 */
	private static final int DATABASE_VERSION = 30;
	/**
	 * The two key constants name the same "_ID" column and the two UID constants name the same
	 * "UID" column in every table. So filtering player_equip or player_assistant with FIELD_UID
	 * hits the same column as FIELD_EQUIP_UID.
	 */
	private static final String FIELD_KEY	= "_ID";
	private static final String FIELD_KEY_1 = "_ID";
	private static final String FIELD_UID	= "UID";
	private static final String FIELD_EQUIP_UID = "UID";
	private static final String FIELD_NAME	= "name";
	private static final String FIELD_MAP_INDEX	= "mapindex";
	private static final String FIELD_POSITION_INDEX	= "positionindex";
	
	private static final String FIELD_LIFE	= "life";
	private static final String FIELD_MAX_LIFE	= "maxlife";
	private static final String FIELD_ARMY	= "army";
	private static final String FIELD_MAX_ARMY	= "maxarmy";
	private static final String FIELD_ATK	= "atk";
	private static final String FIELD_DEF	= "def";
	private static final String FIELD_LEVEL	= "level";
	private static final String FIELD_COUNTRY	= "country";
	private static final String FIELD_IS_NPC	= "isnpc";
	private static final String FIELD_CITY_APPEARANCE	= "appearance";
	private static final String FIELD_IS_BEATED	= "isbeated";
	private static final String FIELD_IS_FRIEND	= "isfriend";
	private static final String FIELD_ACTIVITY	= "activity";
	private static final String FIELD_ORDER_IN_WAR = "orderinwar";

	private static final String FIELD_ATTACK_NEED_FOOD	= "needfood";
	
	private static final String FIELD_EQUIP_ANIM_1	= "anim1";
	private static final String FIELD_EQUIP_ANIM_2	= "anim2";
	private static final String FIELD_EQUIP_TYPE	= "type";
	
	/**
	 * These columns exist only in player_assistant, one row per assistant owned by the player in
	 * UID.
	 */
	private static final String FIELD_ASSISTANT_ID	= "assistantId";
	private static final String FIELD_ASSISTANT_LEVEL	= "assistantLevel";
	private static final String FIELD_ASSISTANT_HEAD	= "equipHead";
	private static final String FIELD_ASSISTANT_CLOTH	= "equipClose";
	private static final String FIELD_ASSISTANT_HORSE	= "equipHorse";
	private static final String FIELD_ASSISTANT_WEAPON	= "equipWeapon";
	private static final String FIELD_ASSISTANT_ATK = "assistantAtk";
	private static final String FIELD_ASSISTANT_DEF = "assistantDef";
	private static final String FIELD_ASSISTANT_HP = "assistantHp";
	private static final String FIELD_ASSISTANT_ARMY = "assistantArmy";
	private static final String FIELD_ASSISTANT_MAX_HP = "assistantMaxHp";
	private static final String FIELD_ASSISTANT_ORDER = "assistantOrder";
	
	/**
	 * The file name is built from the account current when each helper is created. Account "abc"
	 * gives the file "abcluan_shi_players".
	 */
	public LuanShiPlayersDatabase(Context context)
	{
		// Because the account name prefixes the file name, a helper built before the account
		// changes keeps using the earlier account's file.
		super(context, GameConfigs.getUserAccount()+ TABLE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// _ID is an integer primary key, so SQLite assigns it on insert and no ContentValues here
		// sets it. The declared type vachar(20) contains "char", which gives text affinity under
		// SQLite's type rules, and SQLite does not enforce the length.
		String sql = "Create table "
			+ TABLE_NAME
			+ "("+FIELD_KEY+" integer primary key,"+FIELD_UID+" integer"
			+","+FIELD_NAME+" vachar(20)"
			+","+FIELD_MAP_INDEX+" integer"
			+","+FIELD_POSITION_INDEX+" integer"
			+","+FIELD_LEVEL+" integer"		
			+","+FIELD_ATTACK_NEED_FOOD+" integer"
			+","+FIELD_ATK+" integer"
			+","+FIELD_CITY_APPEARANCE+" vachar(20)"
			+","+FIELD_IS_BEATED+" integer"
			+","+FIELD_DEF+" integer"
			+","+FIELD_LIFE+" integer"
			+","+FIELD_ARMY+" integer"
			+","+FIELD_COUNTRY+" integer"
			+","+FIELD_MAX_ARMY+" integer"
			+","+FIELD_MAX_LIFE+" integer"
			+","+FIELD_IS_FRIEND+" integer"
			+","+FIELD_ACTIVITY+" integer"
			+","+FIELD_ORDER_IN_WAR+" integer"
			+","+FIELD_IS_NPC+" integer);";
		db.execSQL(sql);
		// The table has no unique constraint. One row per UID and type comes only from saveEquip
		// checking before it inserts.
		String sqlString = "Create table "+ TABLE_NAME_1+ "("+FIELD_KEY_1+" integer primary key,"+FIELD_EQUIP_UID+" integer"
										+","+FIELD_EQUIP_ANIM_1+" vachar(20)"
										+","+FIELD_EQUIP_ANIM_2+" vachar(20)"
										+","+FIELD_EQUIP_TYPE+" integer);";
		db.execSQL(sqlString);
		// The four slot columns hold equip string ids and are NULL when a slot is empty;
		// getAssistantFiguresByPlayer uses that NULL to skip a slot.
		String sqlAssistantString = "Create table "+ TABLE_NAME_2
		+ "("+FIELD_KEY_1+" integer primary key,"+FIELD_EQUIP_UID+" integer"
		+","+FIELD_ASSISTANT_ID+" integer"
		+","+FIELD_ASSISTANT_LEVEL+" integer"
		+","+FIELD_ASSISTANT_HEAD+" vachar(20)"
		+","+FIELD_ASSISTANT_CLOTH+" vachar(20)"
		+","+FIELD_ASSISTANT_HORSE+" vachar(20)"
		+","+FIELD_ASSISTANT_WEAPON+" vachar(20)"
		+","+FIELD_ASSISTANT_ATK+" integer"
		+","+FIELD_ASSISTANT_DEF+" integer"
		+","+FIELD_ASSISTANT_HP+" integer"
		+","+FIELD_ASSISTANT_ARMY+" integer"
		+","+FIELD_ASSISTANT_MAX_HP+" integer"
		+","+FIELD_ASSISTANT_ORDER+" integer"
		+");";
		db.execSQL(sqlAssistantString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every version change drops all three tables and rebuilds the schema from onCreate, so no
		// data survives an upgrade.
		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		String sqlString = "DROP TABLE IF EXISTS "+TABLE_NAME_1;
		String sqlString2 = "DROP TABLE IF EXISTS "+TABLE_NAME_2;
		db.execSQL(sql);
		db.execSQL(sqlString);
		db.execSQL(sqlString2);
		onCreate(db);
	}

	/**
	 * 保存一个地图玩家，已存在则更新
	 * @param mMapPlayer ： 要存储的玩家
	 * @param isNPC ： 是否为NPC
	 */
	public void saveLuanShiPlayer(MapPlayer mMapPlayer,boolean isNPC)
	{
		
		User mUser = mMapPlayer.getUser();
		// The id is narrowed to int here, and checkMapPlayer looks the row up by this int value.
		int uID = (int)mUser.getID();
		// The existence check and the write are separate statements, so the row found here is the
		// one the update targets only if nothing else writes in between.
		if(checkMapPlayer(uID))
		{
			updateMapPlayer(mMapPlayer,isNPC);
		}
		else
		{
			addMapPlayer(mMapPlayer,isNPC);
		}
	}
	
	/**
	 * Changes only the activity column of an existing row and creates nothing when the UID is
	 * absent. getContentValuesFromMapPlayer never writes activity, so a later saveLuanShiPlayer
	 * keeps this value.
	 */
	public void setPlayerActivity(int playerId,int activity)
	{
		if(checkMapPlayer(playerId))
		{
			String whereClause = FIELD_UID+" = ?";
			String[] whereArgs = {String.valueOf(playerId)};
			ContentValues cv = new ContentValues();
			cv.put(FIELD_ACTIVITY, activity);
			
			SQLiteDatabase db = getWritableDatabase();
			db.update(TABLE_NAME, cv, whereClause, whereArgs);
		}
	}
	 
	/**
	 * Returns 0 when no row has this UID; with several matches it reads the first.
	 */
	public int getPlayerActivity(int playerId)
	{
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID+"=?";
		String[] whereArgs = {String.valueOf(playerId)};
		Cursor rc = db.query(TABLE_NAME, null, whereClause, whereArgs,null, null, null);
		int activity = 0;
		if(rc.getCount() > 0)
		{
			rc.moveToFirst();
			activity = rc.getInt(rc.getColumnIndex(FIELD_ACTIVITY));
		}	
		rc.close();
		
		return activity;
	}
	
	/**
	 * 向数据库增加一种记录（第一次存储）
	 * 
	 * @param mapPlayer
	 *            ： 玩家数据
	 */
	private void addMapPlayer(MapPlayer mapPlayer,boolean isNpc)
	{
		// A newly inserted row gets no activity value, because activity is not among the built
		// values.
		ContentValues cv = getContentValuesFromMapPlayer(mapPlayer,isNpc);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, cv);
		
	}
	
	/**
	 * Goes through the five figure slots of the player's user and skips empty slots. The figure
	 * whose user id equals the player's own goes to the player row. Every other figure updates
	 * that player's assistant row for the matching assistant id. Both kinds of write share one
	 * connection, which is closed after the loop.
	 */
	public void updateMapPlayerAttrib(MapPlayer mapPlayer,int maxArmy)	
	{
		SQLiteDatabase db = getWritableDatabase();
		for(int t=0;t<5;t++)
		{
			AvatarFigure avatarFigure = mapPlayer.getUser().getAvatarFigure(t);
			if(avatarFigure!=null)
			{
				// Only the main figure's life and the given maxArmy are written; the other player
				// columns stay as stored.
				if(avatarFigure.getUser().getID()==mapPlayer.getUser().getID())
				{
					String whereClause = FIELD_UID+" = ?";
					String[] whereArgs = {String.valueOf((int)avatarFigure.getUser().getID())};
					ContentValues cv = new ContentValues();
					cv.put(FIELD_LIFE, avatarFigure.getAttrib(Player.Attrib.life));
					cv.put(FIELD_MAX_ARMY, maxArmy);
					
					db.update(TABLE_NAME, cv, whereClause, whereArgs);
				}
				else
				{
					// Only the assistant's current HP is written. If no row matches this owner and
					// assistant pair, the update changes nothing.
					String whereClause = FIELD_UID+"=? and "+FIELD_ASSISTANT_ID+" =? ";
					String[] whereArgs = {String.valueOf((int)mapPlayer.getUser().getID()),String.valueOf((int)avatarFigure.getUser().getID())};
					ContentValues cv = new ContentValues();
					cv.put(FIELD_ASSISTANT_HP, avatarFigure.getAttrib(Player.Attrib.life));
					
					db.update(TABLE_NAME_2, cv, whereClause, whereArgs);
				}
			}
		}
		db.close();
	}
	
	/**
	 * 向数据库更新一种记录
	 * @param mapPlayer ： 玩家数据
	 */
	private void updateMapPlayer(MapPlayer mapPlayer,boolean isNpc)
	{
		// Overwrites every column that getContentValuesFromMapPlayer builds, including UID with
		// the same value. activity is left as it was.
		String whereClause = FIELD_UID+" = ?";
		String[] whereArgs = {String.valueOf(mapPlayer.getUser().getID())};
		ContentValues cv = getContentValuesFromMapPlayer(mapPlayer,isNpc);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, cv, whereClause, whereArgs);
		
	}
	
	/**
	 * 检测数据库里是否存有此记录
	 * 
	 * @param id
	 *            参数:UID
	 */
	private boolean checkMapPlayer(int id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID+"=?";
		String[] whereArgs = {String.valueOf(id)};
		Cursor rc = db.query(TABLE_NAME, null, whereClause, whereArgs,null, null, null);
		boolean bFound = rc.getCount() > 0;
		rc.close();
		return bFound;
	}
	/**
	 * Reads the first matching row without checking the count, so it needs a row already saved for
	 * this id.
	 */
	public int getLife(int id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID+"=?";
		String[] whereArgs = {String.valueOf(id)};
		Cursor rc = db.query(TABLE_NAME, null, whereClause, whereArgs,null, null, null);
		rc.moveToFirst();
		int life = rc.getInt(rc.getColumnIndex(FIELD_LIFE));
		rc.close();
		return life;
	}
	/**
	 * Builds values for every player column except _ID and activity. The same set serves both
	 * insert and update, so a column added here is written by both.
	 */
	private ContentValues getContentValuesFromMapPlayer(MapPlayer mMapPlayer,boolean isNpc)
	{
		ContentValues cv =  new ContentValues();
		User mUser = mMapPlayer.getUser();
		AvatarFigure mAvatarFigure = mUser.getAvatarFigure();
		int uID = (int)mUser.getID();
		String name = mUser.getNickName();
		int mapIndex = mMapPlayer.getJuniorMapIndex();
		int positionIndex = mMapPlayer.getPositionIndex();
		// Level, atk, def, life and army come from the user's main avatar figure, not from the
		// MapPlayer itself.
		int level = mAvatarFigure.getAttrib(Player.Attrib.level);
		int needFood =  mMapPlayer.getAttackNeedFood();
		int atk = mAvatarFigure.getAttrib(Player.Attrib.atk);
		int def = mAvatarFigure.getAttrib(Player.Attrib.def);
		int life = mAvatarFigure.getAttrib(Player.Attrib.life);
		int army = mAvatarFigure.getAttrib(Player.Attrib.army);
		int country = mAvatarFigure.getGroup();
		// SQLite has no boolean column type here, so flags are stored as 1 or 0 and read back as
		// true only when equal to 1.
		int isNPC;
		if(isNpc)
		{
			isNPC = 1;
		}
		else
		{
			isNPC = 0;
		}
		int isBeated = mMapPlayer.getIsBeated()?1:0;
		String appearance = mMapPlayer.getCityAppearance();
		int maxArmy = mMapPlayer.getUser().getAvatarFigure().getMaxArmy();
		int maxLife = mMapPlayer.getUser().getAvatarFigure().getMaxHp();
		// The friend type byte is stored as an integer column and narrowed back to byte when read.
		byte isFriend = mMapPlayer.getFriendType();
		cv.put(FIELD_UID, uID);
		cv.put(FIELD_NAME, name);
		cv.put(FIELD_MAP_INDEX, mapIndex);
		cv.put(FIELD_POSITION_INDEX, positionIndex);
		cv.put(FIELD_LEVEL, level);
		cv.put(FIELD_ATTACK_NEED_FOOD, needFood);
		cv.put(FIELD_ATK, atk);
		cv.put(FIELD_DEF, def);
		cv.put(FIELD_LIFE, life);
		cv.put(FIELD_ARMY, army);
		cv.put(FIELD_COUNTRY, country);
		cv.put(FIELD_IS_NPC, isNPC);
		cv.put(FIELD_CITY_APPEARANCE, appearance);
		cv.put(FIELD_IS_BEATED,isBeated);
		cv.put(FIELD_MAX_ARMY, maxArmy);
		cv.put(FIELD_MAX_LIFE, maxLife);
		cv.put(FIELD_IS_FRIEND, isFriend);
		// The order byte is widened to int for storage and cast back to byte in
		// getMapPlayersFromCursor.
		cv.put(FIELD_ORDER_IN_WAR, (int)mMapPlayer.getOrderInWar());
		return cv;
	}
	
	/**
	 * The byte is bound as decimal text, for example "5". The integer affinity of mapindex
	 * converts it so that it compares equal to stored 5.
	 */
	public ArrayList<MapPlayer> getMapPlayersByMap(byte mapIndex)
	{
		ArrayList<MapPlayer> mapPlayers = new ArrayList<MapPlayer>();
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_MAP_INDEX+"=?";
		String[] whereArgs = {String.valueOf(mapIndex)};
		Cursor rc = db.query(TABLE_NAME, null, whereClause, whereArgs,null, null, null);
		mapPlayers = getMapPlayersFromCursor(rc);
		rc.close();
		db.close();
		
		return mapPlayers;
		
	}
	
	/**
	 * Starts at the first row and reads exactly getCount rows, so an empty cursor yields an empty
	 * list. The caller keeps ownership of the cursor and closes it.
	 */
	private ArrayList<MapPlayer> getMapPlayersFromCursor(Cursor rc)
	{
		ArrayList<MapPlayer> mapPlayers = new ArrayList<MapPlayer>();
		rc.moveToFirst();
		for(int t=0;t<rc.getCount();t++)
		{
			String appearance = rc.getString(rc.getColumnIndex(FIELD_CITY_APPEARANCE));
			int uid = rc.getInt(rc.getColumnIndex(FIELD_UID));
			String name = rc.getString(rc.getColumnIndex(FIELD_NAME));
			int mapIndex = rc.getInt(rc.getColumnIndex(FIELD_MAP_INDEX));
			int positionIndex = rc.getInt(rc.getColumnIndex(FIELD_POSITION_INDEX));
			int level = rc.getInt(rc.getColumnIndex(FIELD_LEVEL));
			int attackNeedFood = rc.getInt(rc.getColumnIndex(FIELD_ATTACK_NEED_FOOD));
			int atk = rc.getInt(rc.getColumnIndex(FIELD_ATK));
			int def = rc.getInt(rc.getColumnIndex(FIELD_DEF));
			int life = rc.getInt(rc.getColumnIndex(FIELD_LIFE));
			int army = rc.getInt(rc.getColumnIndex(FIELD_ARMY));
			int country = rc.getInt(rc.getColumnIndex(FIELD_COUNTRY));
			boolean isNPC;
			if(rc.getInt(rc.getColumnIndex(FIELD_IS_NPC))==1)
			{
				isNPC = true;
			}
			else
			{
				isNPC = false;
			}
			boolean isBeated = rc.getInt(rc.getColumnIndex(FIELD_IS_BEATED))==1;
			int maxArmy = rc.getInt(rc.getColumnIndex(FIELD_MAX_ARMY));
			int maxLife = rc.getInt(rc.getColumnIndex(FIELD_MAX_LIFE));
			byte isFriend = (byte)rc.getInt(rc.getColumnIndex(FIELD_IS_FRIEND));
			
			// Each row becomes a fresh User and MapPlayer. The stats go onto the user's own avatar
			// figure before the MapPlayer wraps that user.
			User user = new User(uid,name);
			AvatarFigure avatarFigure = user.getAvatarFigure();
			avatarFigure.setAttrib(Player.Attrib.level, level);
			avatarFigure.setAttrib(Player.Attrib.atk, atk);
			avatarFigure.setAttrib(Player.Attrib.def, def);
			avatarFigure.setAttrib(Player.Attrib.life, life);
			avatarFigure.setAttrib(Player.Attrib.army, army);
			avatarFigure.setMaxArmy(maxArmy);
			avatarFigure.setMaxHp(maxLife);
			avatarFigure.setGroup(country);
			MapPlayer mMapPlayer = new MapPlayer(user,appearance);
			// Map and position indexes are cast to byte, so a stored 200 would come back as -56.
			mMapPlayer.setJuniorMapIndex((byte)mapIndex);
			mMapPlayer.setPositionIndex((byte)positionIndex);
			mMapPlayer.setAttackNeedFood(attackNeedFood);
			mMapPlayer.setIsNpc(isNPC);
			mMapPlayer.setIsBeated(isBeated);
			mMapPlayer.setFriendType(isFriend);
			mMapPlayer.setOrderInWar((byte)rc.getInt(rc.getColumnIndex(FIELD_ORDER_IN_WAR)));
			mapPlayers.add(mMapPlayer);
			
			// Moving forward at the end of each pass keeps the cursor on row t while that row's
			// columns are read.
			rc.moveToNext();
		}
		return mapPlayers;
	}
	
	//设置城墙的图片路径
	public void setPlayerBuildingAppearance(MapPlayer mapPlayer,String buildingAppearance)
	{
		// The wall appearance string is written only when the player row already exists; no row is
		// created for a new UID.
		int uid = (int)(mapPlayer.getUser().getID());
		if(checkMapPlayer(uid))
		{
			if(mapPlayer!=null)
			{
				SQLiteDatabase db = getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put(FIELD_CITY_APPEARANCE, buildingAppearance);
				
				String whereClause = FIELD_UID + " = ?";
				String[] whereArgs = { String.valueOf(uid) };
				db.update(TABLE_NAME, contentValues,whereClause,whereArgs);
					
				db.close();
			}
		}
	}
	
	/**
	 * Returns 0 when the player has no saved row.
	 */
	public byte getFriendType(MapPlayer mapPlayer)
	{
		byte friendType = 0;
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID+"=?";
		String[] whereArgs = {String.valueOf(mapPlayer.getUser().getID())};
		Cursor rc = db.query(TABLE_NAME, null, whereClause, whereArgs,null, null, null);
		if(rc.getCount()!=0)
		{
		rc.moveToFirst();
		friendType = (byte)rc.getInt(rc.getColumnIndex(FIELD_IS_FRIEND));
		}
		rc.close();
		return friendType;
	}

	//设置好友类型
	public void setFriendType(int playerId,byte friendType)
	{
		
		if(checkMapPlayer(playerId))
		{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_IS_FRIEND, (int)friendType);
		
		String whereClause = FIELD_UID + " = ?";
		String[] whereArgs = { String.valueOf(playerId) };
			db.update(TABLE_NAME, contentValues,whereClause,whereArgs);
		
		}
	}
	
	/**
	 * Returns 0 when no row has this UID, the same value an unsaved player would have.
	 */
	public int getMaxArmy(int uid)
	{
		int maxArmy = 0;
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID+"=?";
		String[] whereArgs = {String.valueOf(uid)};
		Cursor rc = db.query(TABLE_NAME, null, whereClause, whereArgs,null, null, null);
		if(rc.getCount()!=0)
		{
		rc.moveToFirst();
		maxArmy = rc.getInt(rc.getColumnIndex(FIELD_MAX_ARMY));
		}
		rc.close();
		return maxArmy;
	}
	
	/**
	 * Writes 1 or 0 to the beaten flag, which getIfCanAttackNpc and getMapPlayersFromCursor read
	 * as true only for 1.
	 */
	public void setPlayerIsDefeated(MapPlayer mapPlayer,boolean isDefeated)
	{
		int uid = (int)(mapPlayer.getUser().getID());
		if(checkMapPlayer(uid))
		{
			if(mapPlayer!=null)
			{
				SQLiteDatabase db = getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put(FIELD_IS_BEATED, isDefeated?1:0);
				
				String whereClause = FIELD_UID + " = ?";
				String[] whereArgs = { String.valueOf(uid) };
				db.update(TABLE_NAME, contentValues,whereClause,whereArgs);
					
				db.close();
			}
		}
		
	}
	
	/**
	 * Returns true only when every non-NPC player stored for the map is beaten. With two non-NPCs
	 * where one is beaten, the unbeaten one makes it false. A map with no players, or with only
	 * NPCs, gives true.
	 */
	public boolean getIfCanAttackNpc(int mapIndex)
	{
		ArrayList<MapPlayer> mapPlayers = getMapPlayersByMap((byte)mapIndex);
		boolean canAttackNpc = true;
		for(MapPlayer mapPlayer:mapPlayers)
		{
			if(!mapPlayer.getIsNPC())
			{
				if(!mapPlayer.getIsBeated())
				{
					canAttackNpc = false;
				}
			}
		}
		
		return canAttackNpc;
	}
	
	/**
	 * A null where clause deletes every row of each table. The tables themselves stay, so no
	 * onCreate is needed before the next save.
	 */
	public void clearDatabase()
	{
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = null;
		db.delete(TABLE_NAME, whereClause, null);
		db.delete(TABLE_NAME_1, whereClause, null);
		db.delete(TABLE_NAME_2, whereClause, null);
		db.close(); 
	}
	/**
	 * Equips are keyed by owner UID and equip type. Saving a second equip of the same type for a
	 * player overwrites the first instead of adding a row.
	 */
	public void saveEquip(int uid,Equip equip)
	{
		if(checkEquip(uid, equip))
		{
			updateEquip(uid,equip);
		}
		else
		{
			addEquip(uid, equip);
		}
	}
	/**
	 * Assistants are keyed by owner UID and assistant id, so saving the same assistant again
	 * rewrites its single row.
	 */
	public void saveAssistant(int uid,AssistantFigure assistantFigure)
	{
		if(checkAssistant(uid, assistantFigure))
		{
			updateAssistant(uid,assistantFigure);
		}
		else
		{
			addAssistant(uid, assistantFigure);
		}
	}
	private void addEquip(int uid,Equip equip)
	{
		ContentValues cv = new ContentValues();
		cv.put(FIELD_EQUIP_UID, uid);
		cv.put(FIELD_EQUIP_ANIM_1, equip.getAnimID1());
		cv.put(FIELD_EQUIP_ANIM_2, equip.getAnimID2());
		cv.put(FIELD_EQUIP_TYPE, (int)equip.getType());
		
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME_1, null, cv);
	}
	
	/**
	 * Slot columns for positions without an equip are simply not supplied, so the insert leaves
	 * them NULL. If two equips share a position, the later put replaces the earlier one.
	 */
	private void addAssistant(int uid,AssistantFigure assistantFigure)
	{
		ContentValues cValues = new ContentValues();
		cValues.put(FIELD_EQUIP_UID, uid);
		cValues.put(FIELD_ASSISTANT_ID, (int)assistantFigure.getUser().getID());
		// getQuanlity is stored in the assistant level column and restored with setQuanlity when
		// loading.
		int level = assistantFigure.getQuanlity();
		cValues.put(FIELD_ASSISTANT_LEVEL, level);
		for(Equip equip:assistantFigure.getEquips())
		{
			switch(equip.getPosition())
			{
			case head:
				cValues.put(FIELD_ASSISTANT_HEAD, equip.getStringID());
				break;
			case body:
				cValues.put(FIELD_ASSISTANT_CLOTH, equip.getStringID());
				break;
			case horse:
				cValues.put(FIELD_ASSISTANT_HORSE, equip.getStringID());
				break;
			case weapon:
				cValues.put(FIELD_ASSISTANT_WEAPON, equip.getStringID());
				break;
			}
		}
		
		cValues.put(FIELD_ASSISTANT_ATK, assistantFigure.getAttrib(Player.Attrib.atk));
		cValues.put(FIELD_ASSISTANT_DEF, assistantFigure.getAttrib(Player.Attrib.def));
		cValues.put(FIELD_ASSISTANT_HP, assistantFigure.getAttrib(Player.Attrib.life));
		cValues.put(FIELD_ASSISTANT_ARMY, assistantFigure.getAttrib(Player.Attrib.army));
		cValues.put(FIELD_ASSISTANT_MAX_HP, assistantFigure.getMaxHp());
		// The row keeps the attribute values current at save time; loading sets them back directly
		// instead of recomputing them.
		cValues.put(FIELD_ASSISTANT_ORDER, assistantFigure.getOrderInWar());
		
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME_2, null, cValues);
	}
	
	/**
	 * Rewrites the whole row for this owner and assistant pair, including both key columns with
	 * their existing values. This keeps the row in step with the figure's current equips and
	 * stats.
	 */
	private void updateAssistant(int uid,AssistantFigure assistantFigure)
	{
		ContentValues cValues = new ContentValues();
		cValues.put(FIELD_EQUIP_UID, uid);
		cValues.put(FIELD_ASSISTANT_ID, (int)assistantFigure.getUser().getID());
		cValues.put(FIELD_ASSISTANT_LEVEL,assistantFigure.getQuanlity());
		// Slot columns start as NULL and are then written for equips that are present, so an
		// update clears the stored id for any slot that is now empty.
		cValues.putNull(FIELD_ASSISTANT_HEAD);
		cValues.putNull(FIELD_ASSISTANT_CLOTH);
		cValues.putNull(FIELD_ASSISTANT_HORSE);
		cValues.putNull(FIELD_ASSISTANT_WEAPON);
		for(Equip equip:assistantFigure.getEquips())
		{
			switch(equip.getPosition())
			{
			case head:
				cValues.put(FIELD_ASSISTANT_HEAD, equip.getStringID());
				break;
			case body:
				cValues.put(FIELD_ASSISTANT_CLOTH, equip.getStringID());
				break;
			case horse:
				cValues.put(FIELD_ASSISTANT_HORSE, equip.getStringID());
				break;
			case weapon:
				cValues.put(FIELD_ASSISTANT_WEAPON, equip.getStringID());
				break;
			}
		}
		
		cValues.put(FIELD_ASSISTANT_ATK, assistantFigure.getAttrib(Player.Attrib.atk));
		cValues.put(FIELD_ASSISTANT_DEF, assistantFigure.getAttrib(Player.Attrib.def));
		cValues.put(FIELD_ASSISTANT_HP, assistantFigure.getAttrib(Player.Attrib.life));
		cValues.put(FIELD_ASSISTANT_ARMY, assistantFigure.getAttrib(Player.Attrib.army));
		cValues.put(FIELD_ASSISTANT_MAX_HP, assistantFigure.getMaxHp());
		cValues.put(FIELD_ASSISTANT_ORDER, assistantFigure.getOrderInWar());
		
		
		String whereClause = FIELD_EQUIP_UID+" = ? and "+FIELD_ASSISTANT_ID+" =? ";
		String[] whereArgs = {String.valueOf(uid),String.valueOf((int)assistantFigure.getUser().getID())};
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME_2, cValues, whereClause, whereArgs);
	}
	
	/**
	 * Matches on owner UID and equip type, and rewrites both key columns with the same values
	 * along with the two animation ids.
	 */
	private void updateEquip(int uid,Equip equip)
	{
		String whereClause = FIELD_EQUIP_UID+" = ? and "+FIELD_EQUIP_TYPE+" =? ";
		String[] whereArgs = {String.valueOf(uid),String.valueOf(equip.getType())};
		ContentValues cv = new ContentValues();
		cv.put(FIELD_EQUIP_UID, uid);
		cv.put(FIELD_EQUIP_ANIM_1, equip.getAnimID1());
		cv.put(FIELD_EQUIP_ANIM_2, equip.getAnimID2());
		cv.put(FIELD_EQUIP_TYPE, (int)equip.getType());
		
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME_1, cv, whereClause, whereArgs);
	}
	
	/**
	 * Any row for the owner and assistant id pair counts as found, which sends saveAssistant to
	 * updateAssistant.
	 */
	private boolean checkAssistant(int uid,AssistantFigure assistantFigure)
	{
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID+"=? and "+FIELD_ASSISTANT_ID+" =? ";
		String[] whereArgs = {String.valueOf(uid),String.valueOf((int)assistantFigure.getUser().getID())};
		Cursor rc = db.query(TABLE_NAME_2, null, whereClause, whereArgs,null, null, null);
		boolean bFound = rc.getCount()>0;
		rc.close();
		return bFound;
	}
	
	/**
	 * Any row for the owner and equip type pair counts as found, which sends saveEquip to
	 * updateEquip.
	 */
	private boolean checkEquip(int uid,Equip equip)
	{
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID+"=? and "+FIELD_EQUIP_TYPE+" =? ";
		String[] whereArgs = {String.valueOf(uid),String.valueOf(equip.getType())};
		Cursor rc = db.query(TABLE_NAME_1, null, whereClause, whereArgs,null, null, null);
		boolean bFound = rc.getCount() > 0;
		rc.close();
		return bFound;
	}
	
	/**
	 * Rebuilds each equip from its stored type and two animation ids in row order. A player with
	 * no rows gets an empty list.
	 */
	public ArrayList<Equip> getEquipsByPlayer(int uid)
	{
		ArrayList<Equip> equips = new ArrayList<Equip>();
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_EQUIP_UID+"=?";
		String[] whereArgs = {String.valueOf(uid)};
		Cursor rc = db.query(TABLE_NAME_1, null, whereClause, whereArgs,null, null, null);
		rc.moveToFirst();
		for(int t=0;t<rc.getCount();t++)
		{
			byte type = (byte)rc.getInt(rc.getColumnIndex(FIELD_EQUIP_TYPE));
			String anim1 = rc.getString(rc.getColumnIndex(FIELD_EQUIP_ANIM_1));
			String anim2 = rc.getString(rc.getColumnIndex(FIELD_EQUIP_ANIM_2));
			Equip equip = new Equip(type,"",anim1,anim2);
			equips.add(equip);
			rc.moveToNext();
		}
		rc.close();
		db.close();
		
		return equips;
	}
	
	/**
	 * The loop overwrites the level on every row, so with several matches the last row wins; with
	 * none the result is 0.
	 */
	public int getAssistantLevelByUserAndAssistantID(int mainPlayerId,int assistantId)
	{
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_EQUIP_UID + "= ?"
		+ " and "
		+ FIELD_ASSISTANT_ID+ " = ?";
		String[] whereArgs = {String.valueOf(mainPlayerId),String.valueOf(assistantId)};
		Cursor rc = db.query(TABLE_NAME_2, null, whereClause, whereArgs,null, null, null);
		int assistantLevel=0;
		rc.moveToFirst();
		for(int t=0;t<rc.getCount();t++)
		{
			assistantLevel = rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_LEVEL));
			rc.moveToNext();
		}
		rc.close();
		return assistantLevel;
	}
	/**
	 * Assistant names come from the config AssistantsTable. Equips are regenerated from their
	 * stored string ids through EquipGenerateTable, so both config tables must be loaded before
	 * this runs.
	 */
	public ArrayList<AssistantFigure> getAssistantFiguresByPlayer(int uid)
	{
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		
		
		ArrayList<AssistantFigure> assistantFigures = new ArrayList<AssistantFigure>();
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_EQUIP_UID+"=?";
		String[] whereArgs = {String.valueOf(uid)};
		Cursor rc = db.query(TABLE_NAME_2, null, whereClause, whereArgs,null, null, null);
		rc.moveToFirst();
		for(int t=0;t<rc.getCount();t++)
		{
			int assistantId = rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_ID));
			String assistantName = mAssistantsTable.getAssistantName(assistantId);
			User assistantUser = new User(assistantId, assistantName);
			AssistantFigure assistantFigure = new AssistantFigure(assistantUser, assistantId);
			// A NULL slot means no equip was saved there, either because the insert left it out or
			// because updateAssistant cleared it.
			if(!rc.isNull(rc.getColumnIndex(FIELD_ASSISTANT_HEAD)))
			{
				Equip mEquip = mEquipGenerateTable.generateEquip(rc.getString(rc.getColumnIndex(FIELD_ASSISTANT_HEAD)), false);
				assistantFigure.putonEquip(mEquip);
			}
			if(!rc.isNull(rc.getColumnIndex(FIELD_ASSISTANT_CLOTH)))
			{
				Equip mEquip = mEquipGenerateTable.generateEquip(rc.getString(rc.getColumnIndex(FIELD_ASSISTANT_CLOTH)), false);
				assistantFigure.putonEquip(mEquip);
			}
			if(!rc.isNull(rc.getColumnIndex(FIELD_ASSISTANT_HORSE)))
			{
				Equip mEquip = mEquipGenerateTable.generateEquip(rc.getString(rc.getColumnIndex(FIELD_ASSISTANT_HORSE)), false);
				assistantFigure.putonEquip(mEquip);
			}
			if(!rc.isNull(rc.getColumnIndex(FIELD_ASSISTANT_WEAPON)))
			{
				Equip mEquip = mEquipGenerateTable.generateEquip(rc.getString(rc.getColumnIndex(FIELD_ASSISTANT_WEAPON)), false);
				assistantFigure.putonEquip(mEquip);
			}
			// Quality, attributes and max HP are set after the putonEquip calls, so the stored
			// values are the last writes to them in this method.
			assistantFigure.setQuanlity(rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_LEVEL)));
			
			assistantFigure.setAttrib(Player.Attrib.atk, rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_ATK)));
			assistantFigure.setAttrib(Player.Attrib.def, rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_DEF)));
			assistantFigure.setAttrib(Player.Attrib.life, rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_HP)));
			assistantFigure.setAttrib(Player.Attrib.army, rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_ARMY)));
			assistantFigure.setMaxHp(rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_MAX_HP)));
			
			assistantFigure.setOrderInWar(rc.getInt(rc.getColumnIndex(FIELD_ASSISTANT_ORDER)));
			assistantFigures.add(assistantFigure);
			rc.moveToNext();
		}
		rc.close();
		db.close();
		
		return assistantFigures;
	}
}
