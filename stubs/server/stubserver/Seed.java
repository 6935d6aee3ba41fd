/*
 * Stands in for the game server's starting data: what a new or seeded role holds, with ids
 * that exist in the client's shipped cfg tables (equipgenerate, assistants, quest, ...).
 */
package stubserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Builds the fixed starting state of accounts from constant id tables. role() derives stats from
 * the level (level 30 gives atk 40 + 150 = 190 and def 30 + 120 = 150) and fills in equipment,
 * heroes, quests and three tents, with a running escort in tent 2. For open ids not starting with
 * "other", social() adds friends, mails and a robbery of that escort. mail() and equip() draw
 * their ids from StubServer.newId(), so they need the server. jehadEnemy() reads npc.dat as a row
 * count, a column count and then UTF strings, and picks a random row whose second column matches.
 */
final class Seed {
	private Seed() {
	}

	// ids from the shipped cfg tables (see /work/tools/ids.md)
	/** equipgenerate STRING_IDs worn by a seeded role: head, body, horse, weapon (types 0..3). */
	static final String[] WORN = { "ts_001", "yf_001", "zq_001", "wq_001" };
	/** equipgenerate STRING_IDs in a seeded role's bag, with their types. */
	static final String[] BAG = { "ts_002", "yf_002", "wq_002" };
	static final int[] BAG_TYPES = { 0, 1, 3 };
	/** equipgenerate STRING_IDs the shop sells per tab (price type 9, sub 1..4) and hair/eye/mouth (type 8, sub 1..3). */
	static final String[][] SHOP = { { "ts_003" }, { "yf_003" }, { "wq_003" }, { "zq_003" } };
	static final String[][] DRESS = { { "tf_002" }, { "yj_002" }, { "zb_002" } };
	/** assistants ids: the heroes a seeded role has, and the ones recruiting can give. */
	static final int[] HEROES = { 1, 2, 3 };
	/** escort generals (GameContext.getZhujiangQuality): quality C, B, A, S */
	static final int[] GENERALS = { 8001, 8002, 8003, 8004 };
	static final int[] RECRUITS = { 4, 5, 6, 7, 8 };
	/** refreshFoodieAssistant.dat: the heroes cakes buy, per refresh type C, B, A, S; a role is offered the first of each */
	static final int[][] FOODIE = { { 8 }, { 6, 7 }, { 4, 5 }, { 1, 2, 3 } };
	/** a refresh's cost in cakes of its type, as its dialog says; rob-cake times one may buy a day */
	static final int[] FOODIE_COST = { 5, 5, 30, 30 };
	static final int ROB_CAKE_BUYS = 5;
	/** quest ids: a role's current main quest and daily quest. */
	static final int[] QUESTS = { 1 };
	static final int[] DAILY = { 101, 102 };
	/** building skins (png names without ".png") per price sub type 1..5 (type 11): bank, barrack, wall, farm, market */
	static final String[] SKINS = { "jz_qz_02", "jz_by_02", "jz_wa_02", "jz_nz_02", "jz_mk_02" };
	/** npc.dat ids (peach-garden and tower monsters) */
	static final String[] MONSTERS = { "1", "2" };
	/** luanshiBoss.dat ids (world map camps) */
	static final int[] CAMPS = { 1, 2 };
	/** luckyeggaward ids */
	static final String[] EGG = { "ts_002", "yf_002", "wq_002", "zq_002" };
	/** texture the hero-recruit view draws as its background (sent in cmd 100 F0xC1) */
	static final String HERO_VIEW_BG = "hd_zm_bg.jpg";
	/** texture an activity announcement shows (cmd 250/321 F80) */
	static final String ANNOUNCE_ICON = "hd_gg.png";
	/**
	 * activity types listed by cmd 250 (ActivityView: 1 rescue .. 12 newbie privilege); 10 comes
	 * first, as the client inserts 9 at index 1 while a treasure hunt runs. 6..8 sit on tab 2.
	 */
	static final int[] ACTIVITIES = { 10, 1, 2, 3, 4, 5, 9, 11, 12, 6, 7, 8 };
	/** an assistant id the first-charge award names */
	static final int FIRST_CHARGE_HERO = 4;

	/** uid the client names the sender of system mails by */
	static final int SYSTEM_UID = 8000;
	static final String[] OTHER_NICKS = { "赵云", "马超", "黄忠", "关羽" };
	private static final String[] FIRST = { "司马", "诸葛", "夏侯", "欧阳", "上官" };
	private static final String[] LAST = { "明", "亮", "云", "风", "雪", "龙" };
	private static final Random RANDOM = new Random();

	static String randomNick() {
		return FIRST[RANDOM.nextInt(FIRST.length)] + LAST[RANDOM.nextInt(LAST.length)] + (100 + RANDOM.nextInt(900));
	}

	/** Gives an account its role: nick, level, starting equipment, heroes, quests, mails, tents. */
	static void role(StubServer s, Account a, String nick, int level) {
		a.hasRole = true;
		a.nick = nick;
		a.level = level;
		a.atk = 40 + level * 5;
		a.def = 30 + level * 4;
		a.life = 400 + level * 30;
		a.attrArmy = 300 + level * 20;
		a.food = 20;
		a.army = 8;
		a.gold = 20000;
		a.money = 500;
		int now = now();
		for (int i = 0; i < WORN.length; i++) {
			Account.Equip e = equip(s, WORN[i], i, now);
			e.userId = 0;
			a.equips.add(e);
		}
		for (int i = 0; i < BAG.length; i++) {
			a.equips.add(equip(s, BAG[i], BAG_TYPES[i], now));
		}
		for (int i = 0; i < HEROES.length; i++) {
			Account.Hero h = new Account.Hero();
			h.id = HEROES[i];
			h.level = Math.max(1, level / 2);
			h.order = i + 1; // slot 0 is the chief's (chiefOrder)
			a.heroes.add(h);
		}
		for (int q : QUESTS) {
			a.quests.put(q, 1);
		}
		for (int q : DAILY) {
			a.dailyQuests.put(q, 1);
		}
		for (int i = 1; i <= 3; i++) {
			Account.Tent t = new Account.Tent();
			t.id = i;
			t.open = i <= 2 ? 1 : 0;
			a.tents.add(t);
		}
		escort(a.tent(2), now);
		for (int i = 0; i < 4; i++) {
			// last harvest 11 hours ago: the bubble shows (from 9), HomeScene's offline food and army stay under their caps
			a.timers[i] = now - 11 * 3600;
		}
		if (!a.openid.startsWith("other")) {
			social(s, a, now);
		}
		a.latestChapter = 0;
		Account.StageRow c = new Account.StageRow();
		c.chapter = 1;
		c.diff = 0;
		c.state = 1;
		a.chapters.put("1/0", c);
	}

	/** Friends among the other players, a friend request, notices (a visit, two duels), a gift mail and a money notice. */
	static void social(StubServer s, Account a, int now) {
		List<Account> others = new ArrayList<>();
		for (Account o : s.accounts()) {
			if (o != a && o.hasRole && o.openid.startsWith("other")) {
				others.add(o);
			}
		}
		for (int i = 0; i < others.size(); i++) {
			Account o = others.get(i);
			if (i < 2) {
				a.friends.put(o.uid, 3);
				o.friends.put(a.uid, 3);
			} else if (i == 2) {
				mail(s, a, 105, o.uid, 1, "I like you", now - 60); // type 1: a request (0: accepted)
			}
		}
		if (others.size() > 1) { // the second friend won two duels against the player (type 1): to fight back
			mail(s, a, 106, others.get(1).uid, 1, "", now - 56);
			mail(s, a, 106, others.get(1).uid, 1, "", now - 55);
		}
		if (!others.isEmpty()) {
			Account robber = others.get(0);
			mail(s, a, 106, robber.uid, 0, "", now - 50);
			// robber took a part of the escort in tent 2 (something to recapture)
			a.tent(2).robbers.add(robber.uid);
			a.tent(2).reward -= 200;
			a.escortRecords.add(new String[] { a.nick, String.valueOf(robber.uid), robber.nick, "200" });
		}
		Account.Mail gift = mail(s, a, 106, SYSTEM_UID, 5, "系统奖励", now - 40);
		gift.giftType = 2;
		gift.giftValue = "1000";
		Account.Mail m = mail(s, a, 107, SYSTEM_UID, 0, "", now - 30);
		m.rmb = 0;
		m.money = 0;
	}

	/** A running escort: the first hero as general, the second along, 1000 gold to deliver. */
	static void escort(Account.Tent t, int now) {
		t.open = 1;
		t.escorting = 1;
		t.time = now;
		t.generalId = GENERALS[0];
		t.heroes.add(HEROES[1]);
		t.reward = 1000;
	}

	static Account.Mail mail(StubServer s, Account a, int kind, int uid, int type, String msg, int time) {
		Account.Mail m = new Account.Mail();
		m.id = s.newId();
		m.kind = kind;
		m.uid = uid;
		m.type = type;
		m.msg = msg;
		m.time = time;
		m.state = 1;
		a.mails.add(m);
		return m;
	}

	static Account.Equip equip(StubServer s, String sid, int type, int now) {
		Account.Equip e = new Account.Equip();
		e.id = s.newId();
		e.sid = sid;
		e.type = type;
		e.getTime = now;
		e.usefulDays = 0;
		return e;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** A gold-jehad enemy of that difficulty: one of the npc.dat rows (under assets) whose sid is "hd_hj" + difficulty + "_n". */
	static String jehadEnemy(File assets, int difficulty) {
		List<String> ids = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(assets, "cfg/npc.dat")))) {
			int rows = in.readInt();
			int columns = in.readInt();
			for (int r = 0; r < rows; r++) {
				String[] row = new String[columns];
				for (int c = 0; c < columns; c++) {
					row[c] = in.readUTF();
				}
				if (row[1].startsWith("hd_hj" + difficulty + "_")) {
					ids.add(row[1]);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return ids.get(RANDOM.nextInt(ids.size()));
	}
}
