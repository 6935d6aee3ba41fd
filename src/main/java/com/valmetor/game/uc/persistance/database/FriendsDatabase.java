/*
 * Caches friend and stranger player data locally in one SQLite database per account, with three
 * tables: one row per player (stats, friend type, timestamps), that player's worn equipment keyed
 * by player UID and equipment type, and that player's assistants keyed by player UID and assistant
 * id. getFriendsFromResponse decodes a server response into FriendPlayer objects and saves each
 * one together with its equipment. The read methods rebuild FriendPlayer and AssistantFigure
 * objects from rows, attaching the stored equipment. The save methods upsert: they check whether a
 * matching row exists, then update it or insert a new one.
 */
package com.valmetor.game.uc.persistance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

/**
 * 本地好友列表数据库，存放好友，陌生人信息
 * 
 **/
public class FriendsDatabase extends SQLiteOpenHelper {

	/**
	 * onUpgrade drops and recreates every table on any version change, so raising this number
	 * discards all cached friend, equipment and assistant rows on the next open.
	 */
	private static final int DATABASE_VERSION = 30;

	/**
	 * The equipment and assistant tables link to a friend row only through the shared UID value;
	 * no foreign key is declared, so deleting a friend row leaves its equipment and assistant rows
	 * in place.
	 */
	private static final String TABLE_NAME = "friends";
	private static final String TABLE_NAME_1 = "friend_equip";
	private static final String TABLE_NAME_2 = "friend_assistant";

	// the constructor prefixes the database name with the account, so each account has its own friend data
	private static final String DATABASE_NAME = TABLE_NAME;

	/**
	 * Autoincrementing row id that no query reads; lookups always go through UID instead.
	 */
	private static final String FIELD_KEY = "_ID";

	private static final String FIELD_UID = "UID";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_LEVEL = "level";
	private static final String FIELD_ATK = "atk";
	private static final String FIELD_DEF = "def";
	private static final String FIELD_LIFE = "life";
	private static final String FIELD_ARMY = "army";

	/**
	 * Stored as 1 or 0; getFriendPlayersFromCursor treats only 1 as true.
	 */
	private static final String FIELD_IS_BEATED = "isbeated";

	private static final String FIELD_MAX_ARMY = "maxarmy";
	private static final String FIELD_MAX_LIFE = "maxlife";
	private static final String FIELD_COUNTRY = "country";
	/**
	 * Holds the friend type byte: getFriends selects rows with 2 or 3, getStrangers selects rows
	 * with 0, and removeFriend rewrites 2 to 0 and 3 to 1.
	 */
	private static final String FIELD_IS_FRIEND = "isfriend";
	private static final String FIELD_ACTIVITIES = "activities";
	/**
	 * Written with System.currentTimeMillis() on every full save, so it records the last refresh;
	 * getStrangers orders by it.
	 */
	private static final String FIELD_TIME = "time";
	private static final String FIELD_ORDER_IN_WAR = "orderinwar";
	private static final String FIELD_ARMORY_RANK = "armoryRank";

	/**
	 * The equipment and assistant tables reuse the same "_ID" and "UID" column names as the
	 * friends table, so FIELD_UID, FIELD_UID_1 and FIELD_EQUIP_UID all name one and the same
	 * column.
	 */
	private static final String FIELD_KEY_1 = "_ID";
	private static final String FIELD_UID_1 = "UID";
	/**
	 * Together with UID, the type column identifies a row in friend_equip: checkEquip and
	 * updateEquip match on (UID, type), so a player holds at most one stored equipment per type
	 * through these methods.
	 */
	private static final String FIELD_EQUIP_SID = "equip_sid";// 标识装备种类
	private static final String FIELD_EQUIP_RARE = "equip_rare";
	private static final String FIELD_EQUIP_UID = "UID";
	private static final String FIELD_EQUIP_TYPE = "type";
	private static final String FIELD_EQUIP_LEVEL = "equip_level";
	private static final String FIELD_EQUIP_ANIM_1 = "anim1";
	private static final String FIELD_EQUIP_ANIM_2 = "anim2";

	private static final String FIELD_ASSISTANT_ID = "assistantId";
	private static final String FIELD_ASSISTANT_LEVEL = "assistantLevel";
	private static final String FIELD_ASSISTANT_HEAD = "equipHead";
	private static final String FIELD_ASSISTANT_CLOTH = "equipClose";
	private static final String FIELD_ASSISTANT_HORSE = "equipHorse";
	private static final String FIELD_ASSISTANT_WEAPON = "equipWeapon";
	private static final String FIELD_ASSISTANT_ATK = "assistantAtk";
	private static final String FIELD_ASSISTANT_DEF = "assistantDef";
	private static final String FIELD_ASSISTANT_HP = "assistantHp";
	private static final String FIELD_ASSISTANT_ARMY = "assistantArmy";
	private static final String FIELD_ASSISTANT_MAX_HP = "assistantMaxHp";
	private static final String FIELD_ASSISTANT_ORDER = "assistantOrder";
	private static final String FIELD_ASSISTANT_SKILL_LEVEL = "assistantSkillLevel";

	/**
	 * Each account gets its own database file, for example account "player1" opens
	 * "player1friends", so switching accounts never mixes friend data; the account must be known
	 * before this helper is built.
	 */
	public FriendsDatabase(Context context) {
		super(context, GameConfigs.getUserAccount() + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the player table; UID is not declared unique, so uniqueness depends on callers
		// going through the check-then-insert paths.
		String CREATE_TABLE = "Create table " + TABLE_NAME + "(" + FIELD_KEY
				+ " integer primary key," + FIELD_UID + " integer," + FIELD_NAME
				+ " vachar(20)," + FIELD_ACTIVITIES + " integer," + FIELD_LEVEL
				+ " integer," + FIELD_ATK + " integer," + FIELD_IS_BEATED
				+ " integer," + FIELD_DEF + " integer," + FIELD_LIFE + " integer," + FIELD_ARMY
				+ " integer," + FIELD_COUNTRY + " integer," + FIELD_MAX_ARMY
				+ " integer," + FIELD_MAX_LIFE + " integer," + FIELD_IS_FRIEND
				+ " integer," + FIELD_TIME + " integer," + FIELD_ARMORY_RANK
				+ " integer," + FIELD_ORDER_IN_WAR + " integer" + ");";
		db.execSQL(CREATE_TABLE);
		
		// Equipment rows hold both animation ids and the string id, so getEquipsByPlayer can
		// rebuild an Equip without the config table.
		String CREATE_TABLE_1 = "Create table " + TABLE_NAME_1 + "(" + FIELD_KEY_1
				+ " integer primary key," + FIELD_UID_1 + " integer," + FIELD_EQUIP_ANIM_1
				+ " vachar(20)," + FIELD_EQUIP_ANIM_2 + " vachar(20)," + FIELD_EQUIP_LEVEL
				+ " integer," + FIELD_EQUIP_SID + " vachar(20)," + FIELD_EQUIP_RARE
				+ " integer," + FIELD_EQUIP_TYPE + " integer" + ");";
		db.execSQL(CREATE_TABLE_1);
		
		// Assistant equipment is stored only as string ids per slot; getAssistantFiguresByPlayer
		// regenerates full Equip objects from them through the equipment config table.
		String CREATE_TABLE_ASSISTANT = "Create table " + TABLE_NAME_2 + "(" + FIELD_KEY_1
				+ " integer primary key," + FIELD_UID_1 + " integer," + FIELD_ASSISTANT_ID
				+ " integer," + FIELD_ASSISTANT_LEVEL + " integer," + FIELD_ASSISTANT_HEAD
				+ " vachar(20)," + FIELD_ASSISTANT_CLOTH + " vachar(20)," + FIELD_ASSISTANT_HORSE
				+ " vachar(20)," + FIELD_ASSISTANT_WEAPON + " vachar(20)," + FIELD_ASSISTANT_ATK + " integer,"
				+ FIELD_ASSISTANT_DEF + " integer,"
				+ FIELD_ASSISTANT_HP + " integer,"
				+ FIELD_ASSISTANT_ARMY + " integer,"
				+ FIELD_ASSISTANT_MAX_HP + " integer,"
				+ FIELD_ASSISTANT_SKILL_LEVEL + " integer,"
				+ FIELD_ASSISTANT_ORDER + " integer" + ");";
		db.execSQL(CREATE_TABLE_ASSISTANT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All three tables are dropped regardless of oldVersion, so no data migrates across
		// versions; the tables are rebuilt empty by onCreate.
		String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		String DROP_TABLE_1 = "DROP TABLE IF EXISTS " + TABLE_NAME_1;
		String DROP_TABLE_2 = "DROP TABLE IF EXISTS " + TABLE_NAME_2;
		db.execSQL(DROP_TABLE);
		db.execSQL(DROP_TABLE_1);
		db.execSQL(DROP_TABLE_2);
		onCreate(db);
	}
	
	/**
	 * Upsert of the player row only; equipment and assistants are saved separately through
	 * saveEquip and saveAssistant.
	 */
	public void saveFriend(FriendPlayer friend) {
		User mUser = friend.getUser();
		int userId = (int)mUser.getID();
		//如果有次好友
		if (checkFriend(userId))
			updatefriend(friend);
		else
			addFriend(friend);
	}
	
	/**
	 * 
	 * @param sql 传入的数据库
	 * @param friend 好友
	 */
	public void saveFriendQuickly(
			SQLiteDatabase sql,
			FriendPlayer friend) {
		// Same upsert as saveFriend but writes through the database passed in, so the caller
		// controls which handle receives the writes; the existence check still reads through this
		// helper's own readable database.
		User mUser = friend.getUser();
		int userId = (int)mUser.getID();
		if (checkFriend(userId))
		{
			String whereClause = FIELD_UID + " = ?";
			String[] whereArgs = { String.valueOf(friend.getUser().getID()) };
			ContentValues cv = getContentValuesFromFriend(friend);
			sql.update(TABLE_NAME, cv, whereClause, whereArgs);
		}
		else
		{
			ContentValues cv = getContentValuesFromFriend(friend);
			sql.insert(TABLE_NAME, null, cv);
		}
	}

	/**
	 * Inserts without checking; callers must run checkFriend first or a second row with the same
	 * UID is created.
	 */
	private void addFriend(FriendPlayer friend) {
		ContentValues cv = getContentValuesFromFriend(friend);
		getWritableDatabase().insert(TABLE_NAME, null, cv);
	}

	/**
	 * Refreshes only the changing battle values: for up to five avatar slots, the main avatar's
	 * life and the given maxArmy go to the friends table, and each assistant's current life goes
	 * to its assistant row; empty slots (null) are skipped.
	 */
	public void updateFriendAttrib(FriendPlayer friend, int maxArmy) {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < 5; ++i) {
			AvatarFigure avatarFigure = friend.getUser().getAvatarFigure(i);
			if (avatarFigure != null) {
				// A slot is the main avatar when its user id equals the friend's own id; any other
				// figure is treated as an assistant whose user id is the assistant id.
				if (avatarFigure.getUser().getID() == friend.getUser().getID()) // main
																// avatar
				{
					String whereClause = FIELD_UID + " = ?";
					String[] whereArgs = { String.valueOf((int) avatarFigure
							.getUser().getID()) };

					ContentValues cv = new ContentValues();
					cv.put(FIELD_LIFE,
							avatarFigure.getAttrib(Player.Attrib.life));
					cv.put(FIELD_MAX_ARMY, maxArmy);
					db.update(TABLE_NAME, cv, whereClause, whereArgs);
				} else // assistant
				{
					// Assistant rows are addressed by the owning friend's UID plus the assistant
					// id; if no such row exists the update changes nothing and nothing is
					// inserted.
					String whereClause = FIELD_UID + "=? and "
							+ FIELD_ASSISTANT_ID + " =? ";
					String[] whereArgs = {
							String.valueOf((int) friend.getUser().getID()),
							String.valueOf((int) avatarFigure.getUser().getID()) };
					ContentValues cv = new ContentValues();
					cv.put(FIELD_ASSISTANT_HP,
							avatarFigure.getAttrib(Player.Attrib.life));
					db.update(TABLE_NAME_2, cv, whereClause, whereArgs);

				}
			}
		}
	}

	/**
	 * Overwrites every column built by getContentValuesFromFriend, including time, for all rows
	 * with this UID.
	 */
	private void updatefriend(FriendPlayer friend) {
		String whereClause = FIELD_UID + " = ?";
		String[] whereArgs = { String.valueOf(friend.getUser().getID()) };
		ContentValues cv = getContentValuesFromFriend(friend);
		getWritableDatabase().update(TABLE_NAME, cv, whereClause, whereArgs);
	}

	/**
	 * @param uID
	 * @description 判断一个玩家是否已存在于本地好友表中
	 */
	public boolean checkFriend(int uID) {
		// Existence test used by every upsert path; it runs a full SELECT and only counts the
		// rows.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_UID + "=?",
				new String[] { String.valueOf(uID) }, null, null, null);

		boolean exist = cursor.getCount() > 0;

		cursor.close();

		return exist;
	}

	/**
	 * Returns 0 both for an unknown UID and for a stored stranger, so this result alone cannot
	 * tell the two apart.
	 */
	public byte getFriendType(int uID) {
		byte friendType = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_UID + "=?",
				new String[] { String.valueOf(uID) }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			friendType = (byte) (cursor.getInt(cursor
					.getColumnIndex(FIELD_IS_FRIEND)));
		}
		cursor.close();
		return friendType;
	}

	/**
	 * Reads the life column of the first row matching uid; the caller is expected to have made
	 * sure the row exists.
	 */
	public int getLife(int uid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_UID + "=?",
				new String[] { String.valueOf(uid) }, null, null, null);
		cursor.moveToFirst();

		int result = cursor.getInt(cursor.getColumnIndex(FIELD_LIFE));
		cursor.close();
		return result;
	}
	
	//get the content values according to the FriendPlayer
	private ContentValues getContentValuesFromFriend(FriendPlayer friend)
	{
		// Builds the full column set for the friends table from the main avatar figure; the same
		// values serve both insert and update.
		ContentValues mContentValues;
		mContentValues = new ContentValues();
		User mUser = friend.getUser();
		AvatarFigure mAvatarFigure = mUser.getAvatarFigure();
		
		//get user info
		int uID  = 	(int)mUser.getID();
		String name  = 	mUser.getNickName();
		int level  = 	mAvatarFigure.getAttrib(Player.Attrib.level);
		int atk  = 	mAvatarFigure.getAttrib(Player.Attrib.atk);
		int def  = 	mAvatarFigure.getAttrib(Player.Attrib.def);
		int life  = 	mAvatarFigure.getAttrib(Player.Attrib.life);
		int army  = 	mAvatarFigure.getAttrib(Player.Attrib.army);
		int country  = 	mAvatarFigure.getGroup();
		int isBeated  = 	(friend.getIsBeated() ? 1 : 0);
		// maxArmy and maxLife come from the figure's own max fields, not from the army and life
		// attributes read above.
		int maxArmy = friend.getUser().getAvatarFigure().getMaxArmy();
		int maxLife = friend.getUser().getAvatarFigure().getMaxHp();
		byte friendType = friend.getFriendType();
		
		mContentValues.put(FIELD_UID, uID);
		mContentValues.put(FIELD_NAME, name);
		mContentValues.put(FIELD_LEVEL, level);
		mContentValues.put(FIELD_ATK, atk);
		mContentValues.put(FIELD_DEF, def);
		mContentValues.put(FIELD_LIFE, life);
		mContentValues.put(FIELD_ARMY, army);
		mContentValues.put(FIELD_COUNTRY, country);
		mContentValues.put(FIELD_IS_BEATED, isBeated);
		mContentValues.put(FIELD_MAX_ARMY, maxArmy);
		mContentValues.put(FIELD_MAX_LIFE, maxLife);
		mContentValues.put(FIELD_IS_FRIEND, friendType);
		mContentValues.put(FIELD_ORDER_IN_WAR, friend.getOrderInWar());
		mContentValues.put(FIELD_ACTIVITIES, friend.getActivity());
		// Refreshed on every save, so a player seen again moves to the newest position in
		// getStrangers.
		mContentValues.put(FIELD_TIME, System.currentTimeMillis());
		mContentValues.put(FIELD_ARMORY_RANK, friend.getArmoryRank());
		
		return mContentValues;
	}
	

	/**
	 * Friends are the rows whose type is 2 or 3; passing the full row count as the limit means
	 * every such row except the current user is returned.
	 */
	public ArrayList<FriendPlayer> getFriends() {

		ArrayList<FriendPlayer> mapPlayers = new ArrayList<FriendPlayer>();
		SQLiteDatabase db = getReadableDatabase();

		// Both values go in as bound string arguments, which SQLite compares against the integer
		// column.
		String whereClause = FIELD_IS_FRIEND + " = ? or " + FIELD_IS_FRIEND
				+ " =? ";
		String[] whereArgs = { String.valueOf(2),
				String.valueOf(3) };
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs,
				null, null, null);
		mapPlayers = getFriendPlayersFromCursor(cursor, cursor.getCount());
		cursor.close();
		return mapPlayers;
	}
	
	/**
	 * Returns up to num strangers (type 0): the query sorts newest first so the cursor loop keeps
	 * the num most recent, then the list is reversed so the oldest of those comes first. Example:
	 * times 50, 40, 30, 20 with num 3 keep 50, 40, 30 and return 30, 40, 50.
	 */
	public ArrayList<FriendPlayer> getStrangers(int num) {
		ArrayList<FriendPlayer> mapPlayers = new ArrayList<FriendPlayer>();

		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_IS_FRIEND + "=?";
		String[] whereArgs = { String.valueOf(0) };
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs,
				null, null, FIELD_TIME + " desc");

		mapPlayers = getFriendPlayersFromCursor(cursor, num);
		cursor.close();
		return sortFriendByTime(mapPlayers);
	}
	/**
	 * Despite its name it only reverses the list order; it relies on the input already being
	 * sorted by time descending.
	 */
	private ArrayList<FriendPlayer> sortFriendByTime(
			ArrayList<FriendPlayer> friendPlayers) {
		ArrayList<FriendPlayer> result = new ArrayList<FriendPlayer>();
		for (int i = 0; i < friendPlayers.size(); i++) {
			result.add(friendPlayers.get(friendPlayers.size() - i - 1));
		}
		return result;
	}

	/**
	 * Returns null when the UID is not stored, or when it is the current user's own UID, because
	 * getFriendPlayersFromCursor skips that row.
	 */
	public FriendPlayer getFriendPlayer(int uid) {
		ArrayList<FriendPlayer> mapPlayers = new ArrayList<FriendPlayer>();
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = FIELD_UID + "=?";
		String[] whereArgs = { String.valueOf(uid) };
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs,
				null, null, null);
		mapPlayers = getFriendPlayersFromCursor(cursor, cursor.getCount());
		cursor.close();

		// Only the first match is returned if duplicate UID rows exist.
		return mapPlayers.size() > 0 ? mapPlayers.get(0) : null;
	}

	/**
	 * Moves type 2 to 0 and type 3 to 1; any other type leaves the stored value untouched.
	 */
	public void removeFriend(int uid, byte friendType) {
		if (friendType == 2) {
			setFriendType(uid, (byte) 0);
		} else if (friendType == 3) {
			setFriendType(uid, (byte) 1);
		}
	}

	public void clearStrangers() {
	}

	/**
	 * Collects the UID column of every row from the first position; the caller keeps ownership of
	 * the cursor and must close it.
	 */
	private ArrayList<Integer> getFriendIdsFromCursor(Cursor cursor) {

		ArrayList<Integer> mapPlayers = new ArrayList<Integer>();
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			int id = cursor.getInt(cursor.getColumnIndex(FIELD_UID));
			mapPlayers.add(id);
			cursor.moveToNext();
		}

		return mapPlayers;
	}

	/**
	 * 
	 * @param response
	 *            服务器返回的玩家列表，解析后存入数据库
	 */
	public ArrayList<FriendPlayer> getFriendsFromResponse(Response response) {
		// Parses each player record, applies stats and equipment to a new User's avatar, saves
		// equipment rows and the friend row, and returns the built players in response order;
		// fields are read strictly in wire order, so any change to the record layout must be
		// mirrored here.
		ArrayList<FriendPlayer> friendPlayers = new ArrayList<FriendPlayer>();
		// Each field with id 60 carries one player record as raw bytes.
		ArrayList<Field> playerList = response.getFields((byte) 60);
		FriendsDatabase mDatabase = GameContext.getFriendsDatabase();
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade()
				.EquipGenerateTable;

		for (int i = 0; i < playerList.size(); i++) {
			// Every record gets its own reader, so a misparse stays within one player.
			ByteStreamReader reader = new ByteStreamReader(playerList.get(i)
					.getValue());
			final int userid = reader.getInt();
			final String nickName = reader.getString();
			final byte country = reader.getByte();
			final short level = reader.getShort();
			final int atk = reader.getInt();
			final int def = reader.getInt();
			final int life = reader.getInt();
			final int maxLife = reader.getInt();
			final int army = reader.getInt();
			final int maxArmy = reader.getInt();
			final byte order = reader.getByte();
			final byte activity = reader.getByte();

			// Bit mask of which of the seven equipment slots follow in the stream; slot data
			// appear in bit order.
			byte equipInfo = reader.getByte();

			// bitDetect walks bits 0 to 6. Example: equipInfo 0x05 has bits 0 and 2 set, so a head
			// record and then a horse record are read, and all other slots are skipped.
			int bitDetect = 0x01;
			User user = new User(userid, nickName);
			AvatarFigure avatarFigure = user.getAvatarFigure();
			Equip equip;
			// The loop order must match the stream order, because each case consumes its bytes
			// from the shared reader.
			for (int j = 0; j < 7; ++j) {
				// The mask test compares against the single bit, so a negative byte from sign
				// extension does not affect bits 0 to 6.
				if ((bitDetect & equipInfo) == bitDetect) {
					switch (j) {
					case 0:
						String headSid = reader.getString();
						short level1 = reader.getShort();
						// getAnimBySid must return at least one entry for every slot, and at least
						// two for the body slot below, or the array access throws.
						String[] anims = mEquipGenerateTable
								.getAnimBySid(headSid);
						equip = new Equip((byte) 0, headSid,
								anims[0], "", level1);
						avatarFigure.putonEquip(equip);
						mDatabase.saveEquip(userid, equip);
						break;
					case 1:
						String bodySid = reader.getString();
						short level2 = reader.getShort();
						anims = mEquipGenerateTable.getAnimBySid(bodySid);
						// Only the body slot carries a second animation id; the other slots store
						// an empty string for it.
						equip = new Equip((byte) 1, bodySid,
								anims[0], anims[1], level2);
						mDatabase.saveEquip(userid, equip);
						avatarFigure.putonEquip(equip);
						break;
					case 2:
						String horseSid = reader.getString();
						short level3 = reader.getShort();
						anims = mEquipGenerateTable.getAnimBySid(horseSid);
						equip = new Equip((byte) 2, horseSid,
								anims[0], "", level3);
						avatarFigure.putonEquip(equip);
						mDatabase.saveEquip(userid, equip);
						break;
					case 3:
						String weaponSid = reader.getString();
						short level4 = reader.getShort();
						anims = mEquipGenerateTable.getAnimBySid(weaponSid);
						equip = new Equip((byte) 3,
								weaponSid, anims[0], "", level4);
						avatarFigure.putonEquip(equip);
						mDatabase.saveEquip(userid, equip);
						break;
					case 4:
						String hairSid = reader.getString();
						anims = mEquipGenerateTable.getAnimBySid(hairSid);
						// Hair, eye and mouth records carry only a string id, with no level, so
						// they use the Equip constructor without a level.
						equip = new Equip((byte) 4, hairSid,
								anims[0], "");
						avatarFigure.putonEquip(equip);
						mDatabase.saveEquip(userid, equip);
						break;
					case 5:
						String eyeSid = reader.getString();
						anims = mEquipGenerateTable.getAnimBySid(eyeSid);
						equip = new Equip((byte) 5, eyeSid, anims[0],
								"");
						avatarFigure.putonEquip(equip);
						mDatabase.saveEquip(userid, equip);
						// eyebrows use the eye animation with an "mm" prefix
						String eyeBrowAnim = "mm" + anims[0].substring(2);
						// Stored as type 7 with the same string id, so it gets its own (UID, type)
						// row and does not overwrite the type 5 eye row.
						equip = new Equip((byte) 7,
								eyeSid, eyeBrowAnim, "");
						avatarFigure.putonEquip(equip);
						mDatabase.saveEquip(userid, equip);

						break;
					case 6:
						String mouthSid = reader.getString();
						anims = mEquipGenerateTable.getAnimBySid(mouthSid);
						equip = new Equip((byte) 6, mouthSid,
								anims[0], "");
						avatarFigure.putonEquip(equip);
						mDatabase.saveEquip(userid, equip);
						break;
					default:
						break;
					}
				}
				// Masking to one byte keeps the shifted bit inside the byte range; only seven
				// shifts happen, so it never reaches the sign bit.
				bitDetect = (bitDetect << 1);
				bitDetect &= 0xff;
			}

			// Friend type, rank and VIP grade follow the equipment data, so they can only be read
			// after every flagged slot has been consumed.
			byte friendType = reader.getByte();
			final int rank = reader.getInt();

			// The VIP grade is not stored in this database; it is handed to GameContext keyed by
			// user id.
			int mCurrentVipGrade = reader.getInt();
			GameContext.setFriendVipGrade(userid, mCurrentVipGrade);

			avatarFigure.setAttrib(Player.Attrib.atk, atk);
			avatarFigure.setAttrib(Player.Attrib.def, def);
			avatarFigure.setAttrib(Player.Attrib.life, life);
			avatarFigure.setAttrib(Player.Attrib.army, army);
			avatarFigure.setAttrib(Player.Attrib.level, level);
			avatarFigure.setMaxArmy(maxArmy);
			avatarFigure.setMaxHp(maxLife);
			avatarFigure.setGroup(country);
			FriendPlayer friend = new FriendPlayer(user);
			friend.setFriendType(friendType);
			// The wire activity value is scaled by 10 before storing, so a received 3 is kept as
			// 30; rows read back later hold the scaled value.
			friend.setActivity((byte) (activity * 10));
			friend.setIsBeated(false);
			friend.setOrderInWar(order);
			friend.setArmoryRank(rank);
			// Saved through the GameContext instance after its equipment rows have been written,
			// so a later read of this player finds both.
			mDatabase.saveFriend(friend);
			friendPlayers.add(friend);
		}

		return friendPlayers;
	}

	/**
	 * Turns rows from the cursor's first position into FriendPlayer objects, each with its
	 * equipment loaded from friend_equip, and stops once num players are collected; the caller
	 * keeps ownership of the cursor and must close it.
	 */
	private ArrayList<FriendPlayer> getFriendPlayersFromCursor(Cursor cursor,
			int num) {
		ArrayList<FriendPlayer> mapPlayers = new ArrayList<FriendPlayer>();
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {

			int UID = cursor.getInt(cursor.getColumnIndex(FIELD_UID));
			// The logged-in user's own row is skipped and not counted toward num, so the list can
			// hold fewer entries than there are rows.
			if (GameContext.getUser().getID() == UID) {
				cursor.moveToNext();
				continue;
			}
			String name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
			// Any stored value other than 1 reads back as false.
			boolean isBeated = (cursor.getInt(cursor
					.getColumnIndex(FIELD_IS_BEATED)) == 1 ? true : false);
			int maxArmy = cursor.getInt(cursor.getColumnIndex(FIELD_MAX_ARMY));
			int maxLife = cursor.getInt(cursor.getColumnIndex(FIELD_MAX_LIFE));
			int friendType = cursor.getInt(cursor
					.getColumnIndex(FIELD_IS_FRIEND));
			int activity = cursor.getInt(cursor
					.getColumnIndex(FIELD_ACTIVITIES));

			User user = new User(UID, name);
			AvatarFigure avatarFigure = user.getAvatarFigure();
			avatarFigure.setAttrib(Player.Attrib.level,
					cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL)));
			avatarFigure.setAttrib(Player.Attrib.atk,
					cursor.getInt(cursor.getColumnIndex(FIELD_ATK)));
			avatarFigure.setAttrib(Player.Attrib.def,
					cursor.getInt(cursor.getColumnIndex(FIELD_DEF)));
			avatarFigure.setAttrib(Player.Attrib.life,
					cursor.getInt(cursor.getColumnIndex(FIELD_LIFE)));
			avatarFigure.setAttrib(Player.Attrib.army,
					cursor.getInt(cursor.getColumnIndex(FIELD_ARMY)));
			avatarFigure.setMaxArmy(maxArmy);
			avatarFigure.setMaxHp(maxLife);
			avatarFigure.setGroup(cursor.getInt(cursor
					.getColumnIndex(FIELD_COUNTRY)));

			// Runs a separate query per player, so reading n friends costs n+1 queries.
			ArrayList<Equip> equips = getEquipsByPlayer(UID);
			for (Equip equip : equips) {
				avatarFigure.putonEquip(equip);
			}

			FriendPlayer mapPlayer = new FriendPlayer(user);
			mapPlayer.setIsBeated(isBeated);
			mapPlayer.setFriendType((byte) friendType);
			mapPlayer
					.setOrderInWar((byte) cursor.getInt(cursor
							.getColumnIndex(FIELD_ORDER_IN_WAR)));
			mapPlayer.setActivity((byte) activity);
			mapPlayer.setArmoryRank(cursor.getInt(cursor.getColumnIndex(FIELD_ARMORY_RANK)));

			mapPlayers.add(mapPlayer);
			// Stops once num entries are collected. Example: num 2 over five rows (none of them
			// the current user) adds rows one and two and breaks, leaving the last three unread;
			// num 0 still adds one player, because the check comes after the add.
			if (mapPlayers.size() < num)
				cursor.moveToNext();
			else
				break;
		}
		return mapPlayers;
	}

	/**
	 * Returns 0 when the player is not stored, which cannot be told apart from a stored 0.
	 */
	public int getMaxArmy(int userid) {
		int maxArmy = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, FIELD_UID + "=?",
				new String[] { String.valueOf(userid) }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			maxArmy = cursor.getInt(cursor.getColumnIndex(FIELD_MAX_ARMY));
		}
		cursor.close();
		return maxArmy;
	}

	/**
	 * 设置玩家的好友标志
	 */
	public void setFriendType(int uID, byte ft) {
		// The other database is updated first and unconditionally, even when this table has no row
		// for the UID.
		GameContext.getLuanShiPlayersDatabase().setFriendType(uID, ft);
		// Only existing rows are updated; setting a type never inserts a new player.
		if (checkFriend(uID)) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(FIELD_IS_FRIEND, ft);
			String whereClause = FIELD_UID + " = ?";
			String[] whereArgs = { String.valueOf(uID) };

			db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
		}
	}

	/**
	 * @description 设置好友是否被攻击过
	 */
	public void setPlayerIsDefeated(MapPlayer mapPlayer, boolean isDefeated) {
		//如果判断他是你的好友
		int uID = (int)mapPlayer.getUser().getID();
		// Only players already cached here get their beaten flag set; other players are ignored.
		if (checkFriend(uID) && mapPlayer != null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(FIELD_IS_BEATED, (isDefeated ? 1 : 0));
			String whereClause = FIELD_UID + " = ?";
			String[] whereArgs = { String.valueOf(uID) };

			db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
		}
	}

	/** 
	 * @description 清空数据库
	 */
	public void clearDatabase() {
		// Deletes all rows but keeps the tables, so the schema and version are unchanged.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.delete(TABLE_NAME_1, null, null);
		db.delete(TABLE_NAME_2, null, null);
		// Closes the shared helper connection; later calls to getReadableDatabase or
		// getWritableDatabase open it again.
		db.close();
	}

	/**
	 * Upsert keyed by (UID, equipment type): an existing row of the same type is overwritten with
	 * the new equipment.
	 */
	public void saveEquip(int uid, Equip equip) {
		if (checkEquip(uid, equip)) {
			updateEquip(uid, equip);
		} else {
			addEquip(uid, equip);
		}
	}
	
	/**
	 * Same upsert as saveEquip but writes through the passed-in database; the existence check
	 * still uses this helper's own readable database.
	 */
	public void saveEquipQuickly(SQLiteDatabase sql,int uid,Equip equip)
	{
		// The match uses the type column only, so a new equipment of a type already stored
		// replaces the old row.
		if (checkEquip(uid,equip))
		{
			String whereClause = FIELD_UID_1 + " = ? and " + FIELD_EQUIP_TYPE + " =? ";
			String[] whereArgs = { String.valueOf(uid),
					String.valueOf(equip.getType()) };
			
			ContentValues cv = new ContentValues();
			cv.put(FIELD_EQUIP_UID, uid);
			cv.put(FIELD_EQUIP_ANIM_1, equip.getAnimID1());
			cv.put(FIELD_EQUIP_ANIM_2, equip.getAnimID2());
			cv.put(FIELD_EQUIP_TYPE, equip.getType());
			cv.put(FIELD_EQUIP_LEVEL, equip.getLevel());
			cv.put(FIELD_EQUIP_SID, equip.getStringID());
			sql.update(TABLE_NAME_1, cv, whereClause, whereArgs);
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put(FIELD_EQUIP_UID, uid);
			cv.put(FIELD_EQUIP_ANIM_1, equip.getAnimID1());
			cv.put(FIELD_EQUIP_ANIM_2, equip.getAnimID2());
			cv.put(FIELD_EQUIP_TYPE, equip.getType());
			cv.put(FIELD_EQUIP_LEVEL, equip.getLevel());
			cv.put(FIELD_EQUIP_SID, equip.getStringID());
			sql.insert(TABLE_NAME_1, null, cv);
			
		}
	}

	/**
	 * Upsert keyed by (UID, assistant id), so each assistant of a player keeps a single row.
	 */
	public void saveAssistant(int uid, AssistantFigure assistantFigure) {
		if (checkAssistant(uid, assistantFigure)) {
			updateAssistant(uid, assistantFigure);
		} else {
			addAssistant(uid, assistantFigure);
		}
	}

	/**
	 * Inserts without checking; saveEquip performs the existence check first.
	 */
	private void addEquip(int uid, Equip equip) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_EQUIP_UID, uid);
		cv.put(FIELD_EQUIP_ANIM_1, equip.getAnimID1());
		cv.put(FIELD_EQUIP_ANIM_2, equip.getAnimID2());
		cv.put(FIELD_EQUIP_TYPE, equip.getType());
		cv.put(FIELD_EQUIP_LEVEL, equip.getLevel());
		cv.put(FIELD_EQUIP_SID, equip.getStringID());
		getWritableDatabase().insert(TABLE_NAME_1, null, cv);
	}

	/**
	 * Writes the owner UID and the assistant's own id as separate columns; equipment is reduced to
	 * string ids per slot.
	 */
	private void addAssistant(int uid, AssistantFigure assistantFigure) {
		ContentValues cValues = new ContentValues();
		cValues.put(FIELD_UID, uid);
		cValues.put(FIELD_ASSISTANT_ID, (int) assistantFigure.getUser()
				.getID());
		cValues.put(FIELD_ASSISTANT_LEVEL, assistantFigure.getQuanlity());
		// Positions other than head, body, horse and weapon are not stored; slots with no
		// equipment leave their column NULL, which getAssistantFiguresByPlayer treats as empty.
		for (Equip equip : assistantFigure.getEquips()) {
			switch (equip.getPosition()) {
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
			default:
				break;
			}
		}
		cValues.put(FIELD_ASSISTANT_ATK,
				assistantFigure.getAttrib(Player.Attrib.atk));
		cValues.put(FIELD_ASSISTANT_DEF,
				assistantFigure.getAttrib(Player.Attrib.def));
		cValues.put(FIELD_ASSISTANT_HP,
				assistantFigure.getAttrib(Player.Attrib.life));
		cValues.put(FIELD_ASSISTANT_ARMY,
				assistantFigure.getAttrib(Player.Attrib.army));
		cValues.put(FIELD_ASSISTANT_MAX_HP, assistantFigure.getMaxHp());
		cValues.put(FIELD_ASSISTANT_ORDER, assistantFigure.getOrderInWar());
		cValues.put(FIELD_ASSISTANT_SKILL_LEVEL,
				assistantFigure.getmSkillLevel());
		getWritableDatabase().insert(TABLE_NAME_2, null, cValues);
	}

	/**
	 * Rebuilds every column, including UID and assistant id, then updates the row matched by those
	 * two values.
	 */
	private void updateAssistant(int uid, AssistantFigure assistantFigure) {

		ContentValues cValues = new ContentValues();
		cValues.put(FIELD_UID, uid);
		cValues.put(FIELD_ASSISTANT_ID, (int) assistantFigure.getUser()
				.getID());
		cValues.put(FIELD_ASSISTANT_LEVEL, assistantFigure.getQuanlity());
		for (Equip equip : assistantFigure.getEquips()) {
			switch (equip.getPosition()) {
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
			default:
				break;
			}
		}
		cValues.put(FIELD_ASSISTANT_ATK,
				assistantFigure.getAttrib(Player.Attrib.atk));
		cValues.put(FIELD_ASSISTANT_DEF,
				assistantFigure.getAttrib(Player.Attrib.def));
		cValues.put(FIELD_ASSISTANT_HP,
				assistantFigure.getAttrib(Player.Attrib.life));
		cValues.put(FIELD_ASSISTANT_ARMY,
				assistantFigure.getAttrib(Player.Attrib.army));
		cValues.put(FIELD_ASSISTANT_MAX_HP, assistantFigure.getMaxHp());
		cValues.put(FIELD_ASSISTANT_ORDER, assistantFigure.getOrderInWar());
		cValues.put(FIELD_ASSISTANT_SKILL_LEVEL,
				assistantFigure.getmSkillLevel());

		// Matches on the same (UID, assistant id) pair that checkAssistant uses, so a row that
		// check found is the row updated.
		String whereClause = FIELD_UID_1 + " = ? and " + FIELD_ASSISTANT_ID
				+ " =? ";
		String[] whereArgs = { String.valueOf(uid),
				String.valueOf((int) assistantFigure.getUser().getID()) };
		getWritableDatabase()
				.update(TABLE_NAME_2, cValues, whereClause, whereArgs);

	}

	/**
	 * Overwrites every row of this player with the same equipment type, including its string id
	 * and animations.
	 */
	private void updateEquip(int uid, Equip equip) {
		String whereClause = FIELD_UID_1 + " = ? and " + FIELD_EQUIP_TYPE
				+ " =? ";
		String[] whereArgs = { String.valueOf(uid),
				String.valueOf(equip.getType()) };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_EQUIP_UID, uid);
		cv.put(FIELD_EQUIP_ANIM_1, equip.getAnimID1());
		cv.put(FIELD_EQUIP_ANIM_2, equip.getAnimID2());
		cv.put(FIELD_EQUIP_TYPE, equip.getType());
		cv.put(FIELD_EQUIP_LEVEL, equip.getLevel());
		cv.put(FIELD_EQUIP_SID, equip.getStringID());
		getWritableDatabase().update(TABLE_NAME_1, cv, whereClause, whereArgs);
	}

	/**
	 * Existence check behind saveAssistant; it counts rows for the (owner UID, assistant id) pair.
	 */
	private boolean checkAssistant(int uid, AssistantFigure assistantFigure) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_2, null, FIELD_UID_1 + "=? and "
				+ FIELD_ASSISTANT_ID + " =? ",
				new String[] { String.valueOf(uid),
						String.valueOf((int) assistantFigure.getUser().getID()) }, null,
				null, null);
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}

	/**
	 * Takes a long uid, but the value still matches int UIDs because both turn into the same
	 * decimal string argument.
	 */
	private boolean checkEquip(long uid, Equip equip) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_1, null, FIELD_UID_1 + "=? and "
				+ FIELD_EQUIP_TYPE + " =? ",
				new String[] { String.valueOf(uid),
						String.valueOf(equip.getType()) }, null, null, null);
		boolean exist = cursor.getCount() > 0;

		cursor.close();
		return exist;
	}

	/**
	 * Returns the stored equipment in cursor order, with no sorting; an unknown UID gives an empty
	 * list.
	 */
	public ArrayList<Equip> getEquipsByPlayer(int uid) {
		ArrayList<Equip> equips = new ArrayList<Equip>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_1, null, FIELD_UID_1 + "=?",
				new String[] { String.valueOf(uid) }, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			byte type = (byte) cursor.getInt(cursor
					.getColumnIndex(FIELD_EQUIP_TYPE));
			String anim1 = cursor.getString(cursor
					.getColumnIndex(FIELD_EQUIP_ANIM_1));
			String anim2 = cursor.getString(cursor
					.getColumnIndex(FIELD_EQUIP_ANIM_2));
			String sid = cursor.getString(cursor
					.getColumnIndex(FIELD_EQUIP_SID));
			int level = cursor.getInt(cursor.getColumnIndex(FIELD_EQUIP_LEVEL));
			Equip equip = new Equip(type, sid, anim1, anim2, level);
			equips.add(equip);
			cursor.moveToNext();
		}
		cursor.close();
		return equips;
	}

	/**
	 * The loop keeps the value of the last matching row, so duplicates resolve to whichever row
	 * comes last; no match returns 0.
	 */
	public int getAssistantLevelByUserAndAssistantID(int userID,
			int assistantId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_2, null, FIELD_UID_1
				+ "= ? and " + FIELD_ASSISTANT_ID + " = ?",
				new String[] { String.valueOf(userID),
						String.valueOf(assistantId) }, null, null, null);
		int result = 0;
		cursor.moveToFirst();
		// Iterates by count rather than by moveToNext's return value, so an empty cursor makes no
		// column read at all.
		for (int i = 0; i < cursor.getCount(); i++) {
			result = cursor.getInt(cursor
					.getColumnIndex(FIELD_ASSISTANT_LEVEL));
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	/**
	 * Same pattern as the level lookup: the last matching row wins, and 0 is returned when nothing
	 * matches.
	 */
	public int getAssistantSkillLevel(int userID, int assistantId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_2, null, FIELD_UID_1
				+ "= ? and " + FIELD_ASSISTANT_ID + " = ?",
				new String[] { String.valueOf(userID),
						String.valueOf(assistantId) }, null, null, null);
		int result = 0;
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			result = cursor.getInt(cursor
					.getColumnIndex(FIELD_ASSISTANT_SKILL_LEVEL));
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	/**
	 * Rebuilds every assistant of a player: the name comes from the assistants config table, the
	 * equipment is regenerated from the stored string ids, and the stats come from the row; an
	 * unknown UID gives an empty list.
	 */
	public ArrayList<AssistantFigure> getAssistantFiguresByPlayer(int uid) {
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		ArrayList<AssistantFigure> assistantFigures = new ArrayList<AssistantFigure>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_2, null, FIELD_UID_1 + "=?",
				new String[] { String.valueOf(uid) }, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			int assistantId = cursor.getInt(cursor
					.getColumnIndex(FIELD_ASSISTANT_ID));
			User user = new User(assistantId,
					mAssistantsTable.getAssistantName(assistantId));
			// The assistant id serves both as the User id and as the figure's id, matching how
			// addAssistant stores getUser().getID().
			AssistantFigure assistantFigure = new AssistantFigure(user,
					assistantId);

			// An empty or NULL equipment column means that slot has no equipment.
			if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT_HEAD)))) {
				assistantFigure
						.putonEquip(mEquipGenerateTable
								.generateEquip(cursor.getString(cursor
										.getColumnIndex(FIELD_ASSISTANT_HEAD)), false));
			}

			if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT_CLOTH)))) {
				assistantFigure
						.putonEquip(mEquipGenerateTable
								.generateEquip(cursor.getString(cursor
										.getColumnIndex(FIELD_ASSISTANT_CLOTH)), false));
			}

			if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT_HORSE)))) {
				assistantFigure
						.putonEquip(mEquipGenerateTable
								.generateEquip(cursor.getString(cursor
										.getColumnIndex(FIELD_ASSISTANT_HORSE)), false));
			}

			if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(FIELD_ASSISTANT_WEAPON)))) {
				assistantFigure
						.putonEquip(mEquipGenerateTable
								.generateEquip(cursor.getString(cursor
										.getColumnIndex(FIELD_ASSISTANT_WEAPON)), false));
			}

			// Read back from the level column, which addAssistant fills from getQuanlity, so the
			// two values round-trip.
			assistantFigure.setQuanlity(cursor.getInt(cursor
					.getColumnIndex(FIELD_ASSISTANT_LEVEL)));
			assistantFigure
					.setAttrib(
							Player.Attrib.atk,
							cursor.getInt(cursor
									.getColumnIndex(FIELD_ASSISTANT_ATK)));
			assistantFigure
					.setAttrib(
							Player.Attrib.def,
							cursor.getInt(cursor
									.getColumnIndex(FIELD_ASSISTANT_DEF)));
			assistantFigure.setAttrib(Player.Attrib.life,
					cursor.getInt(cursor.getColumnIndex(FIELD_ASSISTANT_HP)));
			assistantFigure
					.setAttrib(
							Player.Attrib.army,
							cursor.getInt(cursor
									.getColumnIndex(FIELD_ASSISTANT_ARMY)));
			assistantFigure
					.setMaxHp(cursor.getInt(cursor
							.getColumnIndex(FIELD_ASSISTANT_MAX_HP)));
			assistantFigure
					.setOrderInWar(cursor.getInt(cursor
							.getColumnIndex(FIELD_ASSISTANT_ORDER)));
			assistantFigure.setmSkillLevel(cursor.getInt(cursor
					.getColumnIndex(FIELD_ASSISTANT_SKILL_LEVEL)));
			assistantFigures.add(assistantFigure);
			cursor.moveToNext();
		}
		cursor.close();
		return assistantFigures;
	}
}
