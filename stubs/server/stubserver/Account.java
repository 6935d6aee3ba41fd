/*
 * Stands in for the game server's per-account store: one player's role, resources, buildings,
 * heroes, equipment, mails, friends, escort/rob, activity and armory entries, kept in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Account {

	/** One piece of equipment (the EQ70 record). userId 0 = worn by the player, 10000 = in the bag. */
	public static final class Equip {
		public int id;
		public String sid;
		public int type;
		public int getTime;
		public int usefulDays;
		public int userId = 10000;
		public int level = 1;
		public int exp;
		public int mainType = 1, mainBase = 10, mainInc = 1, subType = 2, subBase = 5, subInc = 1;
		public int overdue;
	}

	/** One hero (the AS80 record). Equip ids are -1 when the slot is empty. */
	public static final class Hero {
		public int id;
		public int weapon = -1, cloth = -1, head = -1, horse = -1;
		public int level = 1;
		public int atk = 30, def = 20, hp = 300, army = 200;
		public int order;
		public int showEquip = 1;
		public int skillLevel = 1, skillExp;
	}

	/** A mail: kind 105 = request/message, 106 = dynamic (event notice), 107 = money notice. */
	public static final class Mail {
		public int id;
		public int kind;
		public int uid;
		public String msg = "";
		public int type;
		public int state;
		public int time;
		public int rmb, money;
		/** A gift carried by the mail (check_gift/get_gift): type 0 = none. */
		public int giftType;
		public String giftValue = "";
		public int giftLevel = 1;
	}

	/** One escort tent (the ESC record). */
	public static final class Tent {
		public int id;
		public int open = 1;
		public int escorting;
		/** escorts started today */
		public int today;
		public int time;
		public int generalId;
		public final List<Integer> heroes = new ArrayList<>();
		public int reward;
		/** uids of the players who robbed this escort */
		public final List<Integer> robbers = new ArrayList<>();
	}

	/** One stage row as the client last reported it; key = chapter/battle/diff/fight. */
	public static final class StageRow {
		public int chapter, battle, diff, fight, state, times, time, win, dp, prizeTimes;
	}

	public final String openid;
	public boolean hasRole;
	public int uid;
	public String nick = "";
	public int country;
	public int level = 1, exp;
	public int food = 20, army = 8, gold = 20000, money = 500, zmoney = 100;
	/** farm, barrack, bank, market, wall, peach */
	public final int[] buildings = { 1, 1, 1, 1, 1, 1 };
	public int atk = 50, def = 40, life = 500, attrArmy = 300;
	public int chiefOrder = 0;
	public int vip, charged;
	public int monthCard;
	public int firstChargeState = 1;
	public int loginCount;
	public final List<Equip> equips = new ArrayList<>();
	public final List<Hero> heroes = new ArrayList<>();
	public final List<Mail> mails = new ArrayList<>();
	/** friend uid -> relation type (2 = requested, 3 = friends) */
	public final Map<Integer, Integer> friends = new LinkedHashMap<>();
	/** quest id -> state (3 = done); daily quests apart */
	public final Map<Integer, Integer> quests = new LinkedHashMap<>();
	public final Map<Integer, Integer> dailyQuests = new LinkedHashMap<>();
	public final Map<String, StageRow> fights = new LinkedHashMap<>();
	public final Map<String, StageRow> battles = new LinkedHashMap<>();
	public final Map<String, StageRow> chapters = new LinkedHashMap<>();
	public int latestChapter = 0;
	/** building skins the player owns: sid -> kind(0..4) and whether in use */
	public final Map<String, int[]> skins = new LinkedHashMap<>();
	/** cakes S, A, B, C */
	public final int[] cakes = { 20, 20, 20, 20 };
	public int robCakeTimes = 5;
	public int sstLevel = 1, sstCoins = 100, teachesLeft = 5, teachBought;
	/** atk, army, def, life teach levels */
	public final int[] teach = { 1, 1, 1, 1 };
	public final Map<Integer, Integer> skillTeach = new LinkedHashMap<>();
	/** armoryGold: the hero ranking's gold waiting to be collected */
	public int armoryRank = 100, armoryFights = 5, armoryBought, armoryGold = 500;
	public final List<Tent> tents = new ArrayList<>();
	public int robTimes = 3;
	/** escort records: escort nick, robber uid, robber nick, reward */
	public final List<String[]> escortRecords = new ArrayList<>();
	public int freeFood = 3, freeArmy = 3;
	public int dailyLoginDay = 1;
	public final int[] dailyLogin = new int[7];
	public int salaryGot;
	public int mapResets = 3;
	public int mapTime;
	/** towerLevel: the floors the run has won (the client fights the next one) */
	public int towerLevel, towerStars, towerBest;
	/** a tower run is going on; runs left today (two, as ClimbTowerInitView counts them) */
	public boolean towerClimbing;
	public int towerRuns = 2;
	/** tower runs lost and bought today */
	public int towerLost, towerBought;
	public int dressupLevel = 1;
	public int treasureHunts;
	/** gold alliance: draws, Liu Bei claims, then per Sun Quan / Dong Zhuo / Cao Cao: progress, claims, heroes left */
	public final int[] goldAlliance = { 3, 0, 4, 0, 1, 0, 0, 1, 0, 0, 1 };
	/** gold-jehad (F10 6) / peach-garden (7) fights left, by activity, then difficulty 1-3: free, then paid */
	public final int[][] jehadFree = { { 3, 3, 3 }, { 3, 3, 3 } }, jehadPaid = { { 3, 3, 3 }, { 3, 3, 3 } };
	/** daily rescue: soldiers left to beat (0 = the hero may be incorporated); today's rescue used */
	public int rescueState = 1;
	public boolean rescuedToday;
	public final Set<Integer> helped = new LinkedHashSet<>();
	public String phone = "";
	/** when the farm, barrack, bank and peach timers last started (epoch seconds) */
	public final int[] timers = new int[4];
	public int freeRecruits = 1;
	public int robTarget, robKind;
	/** rob records: robber nick, robbed nick, robbed uid, reward */
	public final List<String[]> robRecords = new ArrayList<>();
	/** accumulate-charge stages whose award was taken */
	public final Set<Integer> chargeAwards = new LinkedHashSet<>();
	/** rob-cake times bought today; the foodie heroes offered now, per refresh type */
	public int robCakeBought;
	public final int[] foodie = { Seed.FOODIE[0][0], Seed.FOODIE[1][0], Seed.FOODIE[2][0], Seed.FOODIE[3][0] };
	/** uids of the friends dueled today (fight_result) */
	public final Set<Integer> duels = new LinkedHashSet<>();

	Account(String openid) {
		this.openid = openid;
	}

	public Equip equip(int id) {
		for (Equip e : equips) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	public Hero hero(int id) {
		for (Hero h : heroes) {
			if (h.id == id) {
				return h;
			}
		}
		return null;
	}

	public Mail mail(int id) {
		for (Mail m : mails) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	public Tent tent(int id) {
		for (Tent t : tents) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** Power shown on player cards: the sum of the player's and heroes' attack and defence. */
	public int force() {
		int f = atk + def;
		for (Hero h : heroes) {
			f += h.atk + h.def;
		}
		return f;
	}
}
