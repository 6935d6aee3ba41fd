/*
 * Static helpers that fill the game's databases with fixed sample data or run simple checks
 * against them, each getting its database from GameContext. Props, hand-built equipment, map
 * players and table-generated equipment are each written by their own method, so any one can be
 * run alone. Two methods only read or update assistant records. Saves are issued one record at a
 * time with fixed ids, so running a method twice writes the same ids again, and the result then
 * depends on how each database's save treats an existing id.
 */
package com.valmetor.game.uc;

import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.persistance.database.LuanShiPlayersDatabase;
import com.valmetor.game.uc.persistance.database.SkillOrPropDatabase;

import java.util.ArrayList;

public class Test {

	/**
	 * Saves ten props with ids 0 to 9. Ids 0-4 share one name, image and description under the
	 * "army" key, and ids 5-9 share another set under "life". Within each block the entries differ
	 * only in id, and every entry uses single-element arrays for base number, growth, read type,
	 * target and type. The base number of 50 matches the 50% given in both descriptions.
	 */
	public static void createProps() {
		SkillOrPropDatabase mDatabase = GameContext.getSkillOrPropDatabase();
		SkillOrProp sk;
		int i;
		for (i = 0; i < 5; ++i) {
			sk = new SkillOrProp(i, "army", "烤乳猪");
			sk.setAni1("aaa");
			sk.setAni2("bbb");
			sk.setAppearance("dj001001.png");
			sk.setBaseNums(new int[] { 50 });
			sk.setDescribe("恢复我方当前损兵\n量的50%。");
			sk.setGrowths(new int[] { 1 });
			sk.setIsTaken(false);
			sk.setReadTypes(new int[] { 1 });
			sk.setState((byte) 0);
			sk.setTargets(new int[] { 1 });
			sk.setTypes(new int[] { 1 });
			// One save per prop, so a failure partway leaves the earlier props stored.
			mDatabase.saveSkillOrProp(sk);
		}
		for (i = 5; i < 10; ++i) {
			sk = new SkillOrProp(i, "life", "火腿");
			sk.setAni1("aaa");
			sk.setAni2("bbb");
			sk.setAppearance("dj001008.png");
			sk.setBaseNums(new int[] { 50 });
			sk.setDescribe("恢复我方当前武将\n50%的生命。");
			sk.setGrowths(new int[] { 1 });
			sk.setIsTaken(false);
			sk.setReadTypes(new int[] { 1 });
			sk.setState((byte) 0);
			sk.setTargets(new int[] { 1 });
			sk.setTypes(new int[] { 1 });
			mDatabase.saveSkillOrProp(sk);
		}
	}

	/**
	 * Loads all assistant figures and casts each figure's owner to User. Nothing is checked or
	 * returned, so the only visible outcome is whether the load and every cast finish without an
	 * exception.
	 */
	public static void assistantsTest() {
		AssistantsDatabase db = GameContext.getAssistantsDatabase();
		ArrayList<AssistantFigure> fs = db.getAssistantFigures();
		for (AssistantFigure fig : fs) {
			User user = (User) fig.getUser();
		}
	}

	/**
	 * Sets the war order value to 2 for assistant ids 1 through 16. The bound of 17 is exclusive,
	 * so ids 0 and 17 are left as they were.
	 */
	public static void testAssistantDatabase() {
		AssistantsDatabase db = GameContext.getAssistantsDatabase();
		for (int i = 1; i < 17; ++i) {
			db.setOrderInWar(i, 2);
		}
	}

	/**
	 * Saves 42 equipment records with ids 0 to 41, in seven groups of six. The groups are, in
	 * order, hair, eye, mouth, head, body, horse and weapon. Each group has its own value for the
	 * third argument: 4, 5, 6, 0, 1, 2 and 3 respectively. In every group, only the first row
	 * passes 1 as the eighteenth argument; all other rows pass 0.
	 */
	public static void initEquips() {
		EquipDatabase mDatabase = GameContext.getEquipDatabase();
		// Hair, eye and mouth rows leave the ninth through sixteenth arguments at zero. Their
		// sixth argument runs 1, 2, 3, 4 and then 1, 1 for hair, or 1, 2 for eye and mouth.
		mDatabase
				.saveEquip(new Equip(0, "hair0", (byte) 4, 1, "头发0", (byte) 1,
						"tf001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 1,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(1, "hair0", (byte) 4, 2, "我是头发1", (byte) 2,
						"tf001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(2, "hair0", (byte) 4, 3, "我是头发2", (byte) 3,
						"tf001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(3, "hair0", (byte) 4, 4, "我是头发3", (byte) 4,
						"tf001003.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(4, "hair0", (byte) 4, 5, "我是头发4", (byte) 1,
						"tf001003.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(5, "hair0", (byte) 4, 6, "我是头发5", (byte) 1,
						"tf001003.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));

		mDatabase
				.saveEquip(new Equip(6, "eye", (byte) 5, 1, "眼睛0", (byte) 1,
						"yj001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 1,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(7, "eye", (byte) 5, 2, "眼睛1", (byte) 2,
						"yj001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(8, "eye", (byte) 5, 3, "眼睛2", (byte) 3,
						"yj001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(9, "eye", (byte) 5, 4, "眼睛3", (byte) 4,
						"yj001006.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(10, "eye", (byte) 5, 5, "眼睛4", (byte) 1,
						"yj001006.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(11, "eye", (byte) 5, 6, "眼睛5", (byte) 2,
						"yj001006.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));

		mDatabase
				.saveEquip(new Equip(12, "mouth", (byte) 6, 1, "嘴0", (byte) 1,
						"zb001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 1,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(13, "mouth", (byte) 6, 2, "嘴1", (byte) 2,
						"zb001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(14, "mouth", (byte) 6, 3, "嘴2", (byte) 3,
						"zb001001.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(15, "mouth", (byte) 6, 4, "嘴3", (byte) 4,
						"zb001002.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(16, "mouth", (byte) 6, 5, "嘴4", (byte) 1,
						"zb001002.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(17, "mouth", (byte) 6, 6, "嘴5", (byte) 2,
						"zb001002.ani", "yf001003.ani", (byte) 0, (byte) 0,
						0, 0, (byte) 0, 0, 0, 0, (short) 30, 0,
						(byte) 0, 1000, 1000, (byte) 0));

		// Head, body, horse and weapon rows fill the middle arguments. The tenth argument is fixed
		// per group: 3 for head, 2 for body, 4 for horse and 1 for weapon. The eleventh and
		// twelfth arguments step 10/1, 20/2, 40/4, 80/8, 10/1, 20/2, so the twelfth is always a
		// tenth of the eleventh. The fourteenth and fifteenth keep the same one-tenth ratio and
		// are 0/0 wherever the thirteenth is 0, as in the third and sixth rows of each group.
		mDatabase
				.saveEquip(new Equip(18, "head", (byte) 0, 1, "头0", (byte) 1,
						"tsl001001.ani", "tsl001001.ani", (byte) 0,
						(byte) 3, 10, 1, (byte) 1, 40, 4, 0, (short) 30,
						1, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(19, "head", (byte) 0, 2, "头1", (byte) 2,
						"kz001001.ani", "yf001003.ani", (byte) 0,
						(byte) 3, 20, 2, (byte) 2, 10, 1, 0,
						(short) 30, 0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(20, "head", (byte) 0, 3, "头2", (byte) 3,
						"tsl001001.ani", "yf001003.ani", (byte) 0,
						(byte) 3, 40, 4, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(21, "head", (byte) 0, 4, "头3", (byte) 4,
						"tsl001007.ani", "yf001003.ani", (byte) 0,
						(byte) 3, 80, 8, (byte) 4, 10, 1, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(22, "head", (byte) 0, 5, "头4", (byte) 1,
						"tsl001007.ani", "yf001003.ani", (byte) 0,
						(byte) 3, 10, 1, (byte) 1, 40, 4, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(23, "head", (byte) 0, 6, "头5", (byte) 2,
						"tsl001007.ani", "yf001003.ani", (byte) 0,
						(byte) 3, 20, 2, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));

		// Body rows use odd values 1, 3, 5, 7, 9 and then 1 for the fourth argument, where head
		// rows count 1 to 6.
		mDatabase
				.saveEquip(new Equip(24, "body", (byte) 1, 1, "身0", (byte) 1,
						"yf001001.ani", "hs001001.ani", (byte) 0,
						(byte) 2, 10, 1, (byte) 1, 40, 4, 0, (short) 30,
						1, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(25, "body", (byte) 1, 3, "身1", (byte) 2,
						"yf001009.ani", "hs001008.ani", (byte) 0,
						(byte) 2, 20, 2, (byte) 3, 10, 1, 0,
						(short) 30, 0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(26, "body", (byte) 1, 5, "身2", (byte) 3,
						"yf001001.ani", "hs001009.ani", (byte) 0,
						(byte) 2, 40, 4, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(27, "body", (byte) 1, 7, "身3", (byte) 4,
						"yf001003.ani", "hs001001.ani", (byte) 0,
						(byte) 2, 80, 8, (byte) 4, 10, 1, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(28, "body", (byte) 1, 9, "身4", (byte) 1,
						"yf001009.ani", "hs001008.ani", (byte) 0,
						(byte) 2, 10, 1, (byte) 1, 40, 4, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(29, "head", (byte) 1, 1, "身5", (byte) 2,
						"yf001003.ani", "hs001009.ani", (byte) 0,
						(byte) 2, 20, 2, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));

		// Horse rows use 2, 4, 6, 8, 9 and 1 for the fourth argument, and weapon rows below use 3,
		// 4, 6, 7, 8 and 9.
		mDatabase
				.saveEquip(new Equip(30, "horse", (byte) 2, 2, "马0", (byte) 1,
						"zq001007.ani", "yf001009.ani", (byte) 0,
						(byte) 4, 10, 1, (byte) 1, 40, 4, 0, (short) 30,
						1, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(31, "horse", (byte) 2, 4, "马1", (byte) 2,
						"zq001007.ani", "yf001009.ani", (byte) 0,
						(byte) 4, 20, 2, (byte) 3, 10, 1, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(32, "horse", (byte) 2, 6, "马2", (byte) 3,
						"zq001007.ani", "yf001003.ani", (byte) 0,
						(byte) 4, 40, 4, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));

		mDatabase
				.saveEquip(new Equip(33, "horse", (byte) 2, 8, "马3", (byte) 4,
						"zq001011.ani", "yf001003.ani", (byte) 0,
						(byte) 4, 80, 8, (byte) 2, 10, 1, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(34, "horse", (byte) 2, 9, "马4", (byte) 1,
						"zq001011.ani", "yf001003.ani", (byte) 0,
						(byte) 4, 10, 1, (byte) 1, 40, 4, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(35, "horse", (byte) 2, 1, "马5", (byte) 2,
						"zq001011.ani", "yf001003.ani", (byte) 0,
						(byte) 4, 20, 2, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));

		mDatabase
				.saveEquip(new Equip(36, "weapon", (byte) 3, 3, "武器0", (byte) 1,
						"wq001001.ani", "yf001003.ani", (byte) 0,
						(byte) 1, 10, 1, (byte) 4, 40, 4, 0, (short) 30,
						1, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(37, "weapon", (byte) 3, 4, "武器1", (byte) 2,
						"wq001001.ani", "yf001003.ani", (byte) 0,
						(byte) 1, 20, 2, (byte) 3, 10, 1, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(38, "weapon", (byte) 3, 6, "武器2", (byte) 3,
						"wq001001.ani", "yf001003.ani", (byte) 0,
						(byte) 1, 40, 4, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(39, "weapon", (byte) 3, 7, "武器3", (byte) 4,
						"wq001013.ani", "yf001003.ani", (byte) 0,
						(byte) 1, 80, 8, (byte) 2, 10, 1, 0,
						(short) 30, 0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(40, "weapon", (byte) 3, 8, "武器4", (byte) 1,
						"wq001013.ani", "yf001003.ani", (byte) 0,
						(byte) 1, 10, 1, (byte) 3, 40, 4, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
		mDatabase
				.saveEquip(new Equip(41, "weapon", (byte) 3, 9, "武器5", (byte) 2,
						"wq001013.ani", "yf001003.ani", (byte) 0,
						(byte) 1, 20, 2, (byte) 0, 0, 0, 0, (short) 30,
						0, (byte) 0, 1000, 1000, (byte) 0));
	}

	/**
	 * Creates 70 users with ids 0 to 69 and nicknames "aaa" followed by the id. Each user's avatar
	 * gets every attribute set to 20 and group 1, and each user is then wrapped as a map player
	 * and saved.
	 */
	public static void initMapPlayers() {
		LuanShiPlayersDatabase mDatabase = GameContext
				.getLuanShiPlayersDatabase();
		ArrayList<MapPlayer> mMapPlayers = new ArrayList<MapPlayer>();
		MapPlayer mapPlayer;
		// For 70 players at seven per map, the map index i / 7 runs 0 to 9 and the slot i % 7 runs
		// 0 to 6, so both fit in the byte casts below.
		for (int i = 0; i < 70; ++i) {
			User user = new User(i, "aaa" + i);
			AvatarFigure avatarFigure = user.getAvatarFigure();
			// Iterating all enum constants means any attribute added to Player.Attrib is also
			// seeded with 20.
			for (Player.Attrib attrib : Player.Attrib.values()) {
				avatarFigure.setAttrib(attrib, 20);
			}
			avatarFigure.setGroup(1);
			// The city image cycles through four files: i % 4 + 1 gives 1, 2, 3, 4, 1 and so on.
			// For example, i = 9 uses playercity2.
			mapPlayer = new MapPlayer(user, "ls211_playercity" + (i % 4 + 1)
					+ ".png");
			mapPlayer.setAttackNeedFood(100);
			mapPlayer.setIsBeated(false);
			// every seventh city is an NPC
			if (i % 7 == 6) {
				mapPlayer.setIsNpc(true);
			} else {
				mapPlayer.setIsNpc(false);
			}
			mapPlayer.setIsBeated(false);
			// Players are laid out seven per junior map, so i = 20 lands on map 2 in slot 6, which
			// is also the NPC slot chosen above.
			mapPlayer
					.setJuniorMapIndex((byte) (i / 7));
			mapPlayer.setPositionIndex((byte) (i % 7));
			mMapPlayers.add(mapPlayer);
			// The NPC flag is passed to the save call separately, alongside the player itself.
			mDatabase.saveLuanShiPlayer(mapPlayer, mapPlayer.getIsNPC());
		}
	}

	/**
	 * Asks the equipment generate table for one item per string id and saves each one, 40 in
	 * total. Ids repeat, so the same template is generated several times; for example, "yj_001"
	 * appears six times. The list runs in blocks by prefix: six each of ts, yf, wq, zq, tf and yj,
	 * then four of zb.
	 */
	public static void generateEquips() {
		String[] stringID = new String[] { "ts_001", "ts_002", "ts_003",
				"ts_004", "ts_001", "ts_002", "yf_001", "yf_002", "yf_003",
				"yf_004", "yf_001", "yf_002", "wq_001", "wq_002", "wq_003",
				"wq_004", "wq_001", "wq_002", "zq_001", "zq_002", "zq_003",
				"zq_004", "zq_001", "zq_002", "tf_001", "tf_002", "tf_001",
				"tf_002", "tf_001", "tf_002", "yj_001", "yj_001", "yj_001",
				"yj_001", "yj_001", "yj_001", "zb_001", "zb_001", "zb_001",
				"zb_001", };
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		// The table is read as a public field of the config table facade held by GameContext.
		EquipGenerateTable mEquipGenerateTable = GameContext
				.getConfigTableFacade().EquipGenerateTable;
		// Each generated item is saved as soon as it is built, so the order of stringID is the
		// order of the saves.
		for (int i = 0; i < stringID.length; ++i) {
			mEquipDatabase.saveEquip(mEquipGenerateTable.generateEquip(
					stringID[i], false));
		}
	}
}
