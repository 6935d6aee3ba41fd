/*
 * Stands in for the game server's command handling: one table from command code to the answer
 * fields the client reads, built from the account's state and changing it as the request says
 * (what is spent is taken, what is added stays). No game rules are rebuilt; it credits nothing
 * by itself.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Wire.B;
import stubserver.Wire.Out;
import stubserver.Wire.Req;

final class Answers {
	interface H {
		void on(Account a, Req q, Out o);
	}

	private final StubServer s;
	private final Map<Integer, H> table = new HashMap<>();
	/** Price rows (PR40) the client looks prices up in: key type/sub/value -> cost. */
	final Map<String, Integer> prices = new LinkedHashMap<>();
	/** Codes that reached no entry of the table. */
	final List<Integer> unknown = new ArrayList<>();

	Answers(StubServer s) {
		this.s = s;
		prices();
		bootstrap();
		sync();
		money();
		map();
		social();
		heroes();
		armory();
		escort();
		activities();
	}

	void answer(int cmd, Account a, Req q, Out o) {
		H h = table.get(cmd);
		if (h == null) {
			unknown.add(cmd);
			o.code(1);
			return;
		}
		if (a == null || (!a.hasRole && cmd != 1)) {
			o.code(1);
			return;
		}
		h.on(a, q, o);
	}

	private void on(int cmd, H h) {
		table.put(cmd, h);
	}

	static B b() {
		return Wire.b();
	}

	static int now() {
		return Seed.now();
	}

	// ---------------------------------------------------------------- prices

	private void price(int type, int sub, String value, int cost) {
		prices.put(type + "/" + sub + "/" + value, cost);
	}

	private void prices() {
		int[][] fixed = { { 4, 1, 50 }, { 7, 1, 10 }, { 12, 1, 5 }, { 14, 1, 10 }, { 18, 1, 20 }, { 19, 1, 10 },
				{ 20, 1, 20 }, { 20, 2, 50 }, { 20, 3, 100 }, { 20, 4, 200 }, { 23, 1, 20 }, { 24, 1, 10 },
				{ 25, 1, 20 }, { 28, 1, 5 }, { 35, 1, 10 }, { 37, 1, 20 }, { 37, 2, 180 }, { 40, 1, 10 },
				{ 41, 1, 10 } };
		for (int[] f : fixed) {
			price(f[0], f[1], "1", f[2]);
		}
		for (int sub = 1; sub <= 7; sub++) {
			price(22, sub, "1", 10 * sub);
		}
		for (int sub = 1; sub <= 5; sub++) {
			price(26, sub, "1", 10 * sub);
			price(27, sub, "1", 10 * sub);
			price(36, sub, "1", 10 * sub);
			price(39, sub, "1", 10 * sub);
			price(11, sub, Seed.SKINS[sub - 1], 100);
		}
		// gold and soft-sister coin bundles by level tier (the amounts and prices the client shows)
		int[][] bundles = { { 100000, 98 }, { 300000, 288 }, { 500000, 478 }, { 1000000, 956 } };
		for (int t = 0; t < bundles.length; t++) {
			price(3, 3, String.valueOf(bundles[t][0]), bundles[t][1]);
			price(38, t + 1, String.valueOf(bundles[t][0] / 10), bundles[t][1]);
		}
		// resource packs: sub 1 food, 2 army, 3 gold, 4 zmoney; value = amount
		for (int sub = 1; sub <= 4; sub++) {
			price(3, sub, "1000", 10);
			price(3, sub, "5000", 45);
		}
		for (int tab = 0; tab < Seed.SHOP.length; tab++) {
			for (String sid : Seed.SHOP[tab]) {
				price(9, tab + 1, sid, 30);
			}
		}
		for (int tab = 0; tab < Seed.DRESS.length; tab++) {
			for (String sid : Seed.DRESS[tab]) {
				price(8, tab + 1, sid, 20);
			}
		}
	}

	private void priceRows(Out o, int fieldType) {
		for (Map.Entry<String, Integer> e : prices.entrySet()) {
			String[] k = e.getKey().split("/", 3);
			// cost type: resource packs (type 3) of food and army and building looks (type 11) cost gold (1),
			// packs of gold and zmoney money (2)
			int costType = k[0].equals("11") ? 1 : !k[0].equals("3") ? 0 : k[1].equals("1") || k[1].equals("2") ? 1 : 2;
			o.add(fieldType, b().i8(Integer.parseInt(k[0])).i8(Integer.parseInt(k[1])).str(k[2]).i32(e.getValue()).i8(costType).i32(0));
		}
	}

	/**
	 * The cost of a money purchase from the price rows: the row for the value (a sid, a png name
	 * or an amount), else the category's single row; food and army refills cost what the client's
	 * refill prices (40, 41) say.
	 */
	int cost(int type, int sub, String value) {
		for (String key : new String[] { type + "/" + sub + "/" + value, type + "/" + sub + "/1" }) {
			Integer c = prices.get(key);
			if (c != null) {
				return c;
			}
		}
		if (type == 3 && (sub == 1 || sub == 2)) {
			return prices.get((sub == 1 ? 40 : 41) + "/1/1");
		}
		return 0;
	}

	/** Takes money; false (and code 1) when the account has too little. */
	static boolean spend(Account a, Out o, int cost) {
		if (cost < 0 || cost > a.money) {
			o.code(1);
			return false;
		}
		a.money -= cost;
		return true;
	}

	// ---------------------------------------------------------------- shared records

	static B eq70(Account.Equip e) {
		return b().i32(e.id).str(e.sid).i8(e.type).i32(e.getTime).i32(e.usefulDays).i32(e.userId).i32(e.level).i8(e.exp)
				.i8(e.mainType).i32(e.mainBase).i32(e.mainInc).i8(e.subType).i32(e.subBase).i32(e.subInc).i8(e.overdue);
	}

	static B as80(Account.Hero h) {
		return b().i16(h.id).i32(h.weapon).i32(h.cloth).i32(h.head).i32(h.horse).i16(h.level).i32(h.atk).i32(h.def)
				.i32(h.hp).i32(h.army).i8(h.order).i8(h.showEquip).i32(h.skillLevel).i32(h.skillExp);
	}

	/** PL60 player card: the equipment the player wears (mask bit = slot type), friend type, armory rank, vip and xg. */
	static B pl60(Account p, int friendType) {
		int mask = 0;
		B worn = b();
		for (int type = 0; type < 7; type++) {
			for (Account.Equip e : p.equips) {
				if (e.userId == 0 && e.type == type && (mask & 1 << type) == 0) {
					mask |= 1 << type;
					worn.str(e.sid);
					if (type < 4) { // head, cloth, horse and weapon carry their level
						worn.i16(e.level);
					}
				}
			}
		}
		return b().i32(p.uid).str(p.nick).i8(p.country).i16(p.level).i32(p.atk).i32(p.def).i32(p.life).i32(p.life)
				.i32(p.attrArmy).i32(p.attrArmy).i8(p.chiefOrder).i8(0).i8(mask).raw(worn.bytes()).i8(friendType)
				.i32(p.armoryRank).i32(p.vip).i32(0);
	}

	/** An opponent snapshot: F60 card; heroes (F62) and group attributes (F0xB5) stay empty. */
	static void fighter(Out o, Account p) {
		o.add(60, pl60(p, 0));
	}

	/** Another account to act on: the one named, or the first other account with a role. */
	Account other(Account a, long uid) {
		Account o = s.byUid((int) uid);
		if (o != null && o.hasRole) {
			return o;
		}
		for (Account x : s.accounts()) {
			if (x != a && x.hasRole) {
				return x;
			}
		}
		return a;
	}

	List<Account> others(Account a) {
		List<Account> l = new ArrayList<>();
		for (Account x : s.accounts()) {
			if (x != a && x.hasRole) {
				l.add(x);
			}
		}
		return l;
	}

	static B cakes(Account a) {
		return b().i32(a.cakes[0]).i32(a.cakes[1]).i32(a.cakes[2]).i32(a.cakes[3]);
	}

	// ---------------------------------------------------------------- 2.1 login and bootstrap

	private void bootstrap() {
		on(1, (a, q, o) -> {
			if (!a.hasRole) {
				o.code(1).i32(10, 1);
				return;
			}
			a.loginCount++;
			int t = now();
			o.i32(10, a.uid);
			for (int i = 0; i < 4; i++) {
				o.i32(11 + i, Math.max(0, 43200 - (t - a.timers[i]))); // seconds left of the 12-hour harvest cycle
			}
			o.i16(15, a.loginCount).i16(16, 1).i8(18, 1);
			if (q.has(12)) {
				o.i32(17, a.money);
			}
		});
		on(100, (a, q, o) -> {
			if (q.i(4) == 0) { // 1 or 2: a fresh install or new version whose local data is empty
				applySync(a, q);
			}
			o.i8(5, 1);
			o.add(0xDC, b().i32(a.sstLevel + 1).i32(a.teach[0]).i32(a.teach[1]).i32(a.teach[2]).i32(a.teach[3]));
			o.i32(0xDE, a.armoryRank).i32(0xC7, a.latestChapter);
			for (Map.Entry<Integer, Integer> e : a.skillTeach.entrySet()) {
				o.add(0xDD, b().i32(e.getKey()).i32(e.getValue()));
			}
			o.i32(0xC9, 1).i32(0xCB, a.charged);
			for (int stage : new int[] { 100, 500, 1000 }) {
				o.i32(0xCA, stage);
			}
			o.i32(0xDF, a.vip).i32(0xCC, 0).i32(0xCD, 0).i32(45, a.monthCard).i32(46, 86400).i32(47, a.treasureHunts).i32(49, 7 * 86400);
			o.i32(0xC0, 7 * 86400).text(0xC1, Seed.HERO_VIEW_BG).i32(118, a.dailyLogin[0] == 0 ? 1 : 0);
			o.i32(0xC2, a.freeFood).i32(0xC3, a.freeArmy).i8(108, a.firstChargeState);
			o.add(109, b().i8(5).str(String.valueOf(Seed.FIRST_CHARGE_HERO)));
			o.add(109, b().i8(8).str("100"));
			priceRows(o, 40);
			o.add(29, b().i8(a.buildings[0]).i8(a.buildings[1]).i8(a.buildings[2]).i8(a.buildings[3]).i8(a.buildings[4])
					.i8(a.buildings[5]));
			o.i8(58, a.chiefOrder).i32(41, 2);
			o.i32(10, a.food).i32(11, a.army).i32(12, a.gold).i32(13, a.money).i32(14, a.zmoney).text(20, a.nick);
			int cid = 1;
			for (Map.Entry<String, int[]> e : a.skins.entrySet()) {
				o.add(30, b().i16(cid++).str(e.getKey()).i8(e.getValue()[0]).i16(e.getValue()[1]).i32(0).i32(0).i8(0));
			}
			for (Account.Equip e : a.equips) {
				if (e.userId != 10000) {
					o.add(70, eq70(e)); // worn equips; the bag comes with 301
				}
			}
			o.i32(50, a.attrArmy).i32(51, a.atk).i32(52, a.def).i8(53, a.country).i32(55, a.level).i32(56, a.exp)
					.i32(57, a.life);
			for (Account.Hero h : a.heroes) {
				o.add(80, as80(h));
			}
			quests(a, o);
		});
		on(301, (a, q, o) -> {
			for (Account.Equip e : a.equips) {
				if (e.userId == 10000) {
					o.add(70, eq70(e)); // equips nobody wears
				}
			}
		});
		on(305, (a, q, o) -> {
			for (Account.Equip e : a.equips) {
				o.add(70, eq70(e));
			}
		});
		on(302, (a, q, o) -> {
			quests(a, o);
			o.i32(41, 2);
		});
		on(108, (a, q, o) -> priceRows(o, 10));
		on(101, (a, q, o) -> applySync(a, q));
		on(102, (a, q, o) -> o.text(10, a.openid));
	}

	static void quests(Account a, Out o) {
		for (Map.Entry<Integer, Integer> e : a.quests.entrySet()) {
			o.add(61, b().i32(e.getKey()).i8(e.getValue()));
		}
		for (Map.Entry<Integer, Integer> e : a.dailyQuests.entrySet()) {
			o.add(62, b().i32(e.getKey()).i8(e.getValue()));
		}
	}

	// ---------------------------------------------------------------- 2.2 sync

	/** Takes in what the client reports in its sync block (money stays the server's but for cmd 99, below). */
	void applySync(Account a, Req q) {
		if (q.has(10)) {
			a.food = q.i(10);
		}
		if (q.has(11)) {
			a.army = q.i(11);
		}
		if (q.has(12)) {
			a.gold = q.i(12);
		}
		if (q.has(14)) {
			a.zmoney = q.i(14);
		}
		byte[] lv = q.raw(29);
		if (lv != null && lv.length >= 6) {
			for (int i = 0; i < 6; i++) {
				if (lv[i] > 0) {
					a.buildings[i] = lv[i];
				}
			}
		}
		for (byte[] v : q.all(30)) {
			R r = new R(v);
			r.i16();
			String png = r.str();
			int kind = r.i8();
			int used = r.i16();
			if (!png.isEmpty()) {
				a.skins.put(png, new int[] { kind, used });
			}
		}
		if (q.has(50)) {
			a.attrArmy = q.i(50);
		}
		if (q.has(51)) {
			a.atk = q.i(51);
		}
		if (q.has(52)) {
			a.def = q.i(52);
		}
		if (q.has(55) && q.i(55) > 0) {
			a.level = q.i(55);
		}
		if (q.has(56)) {
			a.exp = q.i(56);
		}
		if (q.has(57)) {
			a.life = q.i(57);
		}
		if (q.has(58)) {
			a.chiefOrder = q.i(58);
		}
		for (byte[] v : q.all(70)) {
			putEquip(a, v);
		}
		for (byte[] v : q.all(71)) {
			int id = (int) Req.num(v);
			a.equips.removeIf(e -> e.id == id);
		}
		for (byte[] v : q.all(80)) {
			putHero(a, v);
		}
		putQuests(a, q);
		putStages(a, q);
	}

	static void putEquip(Account a, byte[] v) {
		R r = new R(v);
		int id = r.i32();
		Account.Equip e = a.equip(id);
		if (e == null) {
			e = new Account.Equip();
			e.id = id;
			a.equips.add(e);
		}
		e.sid = r.str();
		e.type = r.i8();
		e.getTime = r.i32();
		e.usefulDays = r.i32();
		e.userId = r.i32();
		e.level = r.i32();
		e.exp = r.i8() & 0xFF;
		e.mainType = r.i8();
		e.mainBase = r.i32();
		e.mainInc = r.i32();
		e.subType = r.i8();
		e.subBase = r.i32();
		e.subInc = r.i32();
		e.overdue = r.i8();
	}

	static void putHero(Account a, byte[] v) {
		R r = new R(v);
		int id = r.i16();
		if (id <= 0) {
			return;
		}
		Account.Hero h = a.hero(id);
		if (h == null) {
			h = new Account.Hero();
			h.id = id;
			a.heroes.add(h);
		}
		h.weapon = r.i32();
		h.cloth = r.i32();
		h.head = r.i32();
		h.horse = r.i32();
		h.level = r.i16();
		h.atk = r.i32();
		h.def = r.i32();
		h.hp = r.i32();
		h.army = r.i32();
		h.order = r.i8();
		h.showEquip = r.i8() == 0 ? 1 : 0; // the request form has the show flag inverted
		h.skillLevel = r.i32();
		h.skillExp = r.i32();
	}

	static void putQuests(Account a, Req q) {
		for (byte[] v : q.all(61)) {
			R r = new R(v);
			a.quests.put(r.i32(), r.i8());
		}
		for (byte[] v : q.all(62)) {
			R r = new R(v);
			a.dailyQuests.put(r.i32(), r.i8());
		}
	}

	static void putStages(Account a, Req q) {
		for (byte[] v : q.all(101)) {
			R r = new R(v);
			Account.StageRow s = new Account.StageRow();
			s.chapter = r.i16();
			s.battle = r.i8();
			s.diff = r.i8();
			s.fight = r.i8();
			s.state = r.i8();
			s.times = r.i8();
			s.time = r.left() >= 8 ? (int) r.i64() : r.i32();
			Account.StageRow old = a.fights.get(s.chapter + "/" + s.battle + "/" + s.diff + "/" + s.fight);
			s.win = r.left() > 0 ? r.i8() : old == null ? 0 : old.win; // the bulk upload's 12-byte row ends with the win flag
			a.fights.put(s.chapter + "/" + s.battle + "/" + s.diff + "/" + s.fight, s);
			a.latestChapter = Math.max(a.latestChapter, s.chapter);
		}
		for (byte[] v : q.all(102)) {
			R r = new R(v);
			Account.StageRow s = new Account.StageRow();
			s.chapter = r.i16();
			s.battle = r.i8();
			s.diff = r.i8();
			s.dp = r.i32();
			s.prizeTimes = r.i8();
			s.state = r.i8();
			a.battles.put(s.chapter + "/" + s.battle + "/" + s.diff, s);
		}
		for (byte[] v : q.all(103)) {
			R r = new R(v);
			Account.StageRow s = new Account.StageRow();
			s.chapter = r.i16();
			s.diff = r.i8();
			s.state = r.i8();
			a.chapters.put(s.chapter + "/" + s.diff, s);
			a.latestChapter = Math.max(a.latestChapter, s.chapter);
		}
	}

	private void sync() {
		on(99, (a, q, o) -> {
			applySync(a, q);
			if (q.has(13)) {
				a.money = q.i(13); // the money left after a spend (GameResourceProxy.offset)
			}
		});
		on(211, (a, q, o) -> {
			int kind = q.i(10);
			if (kind >= 0 && kind < 4) {
				a.timers[kind] = now();
			}
		});
		H harvest = (a, q, o) -> { // auto/manual harvest: built by the client but not sent
		};
		on(103, harvest);
		on(110, harvest);
		on(327, (a, q, o) -> {
			for (byte[] v : q.all(80)) {
				putHero(a, v);
			}
		});
		on(322, (a, q, o) -> putQuests(a, q));
		on(191, (a, q, o) -> putStages(a, q));
		on(192, (a, q, o) -> putStages(a, q));
		on(193, (a, q, o) -> putStages(a, q));
		on(194, (a, q, o) -> {
			for (byte[] v : q.all(101)) {
				R r = new R(v);
				Account.StageRow n = new Account.StageRow();
				n.chapter = r.i16();
				n.battle = r.i8();
				n.diff = r.i8();
				n.fight = r.i8();
				n.state = 1; // a fight that was won was open; the win may come before its open row (191)
				Account.StageRow s = a.fights.computeIfAbsent(n.chapter + "/" + n.battle + "/" + n.diff + "/" + n.fight, k -> n);
				s.win = r.i8();
			}
		});
		on(307, (a, q, o) -> {
			for (Account.StageRow s : a.fights.values()) {
				o.add(101, b().i16(s.chapter).i8(s.battle).i8(s.diff).i8(s.fight).i8(s.state).i8(s.times).i32(s.time).i8(s.win));
			}
			for (Account.StageRow s : a.battles.values()) {
				o.add(102, b().i16(s.chapter).i8(s.battle).i8(s.diff).i32(s.dp).i8(s.prizeTimes).i8(s.state));
			}
			for (Account.StageRow s : a.chapters.values()) {
				o.add(103, b().i16(s.chapter).i8(s.diff).i8(s.state));
			}
		});
	}

	// ---------------------------------------------------------------- 2.3 money

	private void money() {
		on(107, (a, q, o) -> {
			int cat = q.i(10);
			int sub = q.i(11);
			String value = q.str(12);
			if (cat == 23 && a.towerRuns <= 0) { // a skip ahead takes a run, as 331 does
				o.code(1);
				return;
			}
			if (!spend(a, o, cost(cat, sub, value))) {
				return;
			}
			switch (cat) {
			case 7:
				a.mapResets = Math.max(0, a.mapResets - 1);
				mapLists(a, o);
				a.mapTime = now();
				o.i32(70, a.mapTime + 3600).i32(10, a.mapTime);
				break;
			case 18:
				o.i32(10, Seed.RECRUITS[0]).text(11, Seed.BAG[0]);
				break;
			case 20:
				if (sub == 4 || value.equals("10")) {
					B ids = b();
					for (int i = 0; i < 10; i++) {
						ids.i32(recruit(a, i));
					}
					o.add(10, ids);
				} else {
					o.i32(10, recruit(a, sub));
				}
				break;
			case 22: {
				Account.Tent t = a.tent(sub);
				int general = Seed.GENERALS[Math.min(t == null ? 0 : Math.max(0, t.generalId - Seed.GENERALS[0]) + 1, 3)];
				if (t != null) {
					t.generalId = general;
				}
				o.i32(10, general);
				break;
			}
			case 23: // skip ahead: a new run goes on from the floor and stars the last one reached (334)
				a.towerRuns--;
				a.towerClimbing = true;
				towerInfo(a, o);
				break;
			case 36: // a tower run bought (F11 the price tier, from the runs bought today)
				a.towerRuns++;
				a.towerBought++;
				break;
			case 37:
				a.treasureHunts += sub == 2 ? 10 : 1;
				if (sub == 2) {
					for (int i = 0; i < 10; i++) {
						o.i32(10, 1 + i % 3);
					}
				} else {
					o.i32(10, 1);
				}
				break;
			case 38:
				a.sstCoins += value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
				o.i32(10, a.sstCoins);
				break;
			case 39:
				if (sub < 5) { // master levels 1..4 are paid in SST coins, sub 5 in money
					int coins = cost(cat, sub, value);
					a.money += coins;
					if (coins > a.sstCoins) {
						o.code(1);
						return;
					}
					a.sstCoins -= coins;
				}
				o.i32(14, a.dressupLevel + 1).i32(13, a.money).i32(12, a.sstCoins).add(10, b().i8(4).str(Seed.DRESS[0][0]));
				break;
			case 40:
				a.freeFood = Math.max(0, a.freeFood - 1);
				o.i32(0xC2, a.freeFood);
				break;
			case 41:
				a.freeArmy = Math.max(0, a.freeArmy - 1);
				o.i32(0xC3, a.freeArmy);
				break;
			case 11:
				if (sub >= 1 && sub <= 5) { // sub 1 bank, 2 barrack, 3 wall, 4 farm, 5 market -> kind 2, 1, 4, 0, 3
					a.skins.put(value + ".png", new int[] { new int[] { 2, 1, 4, 0, 3 }[sub - 1], 10000 });
				}
				break;
			default:
				break;
			}
		});
		H paid = (a, q, o) -> spend(a, o, q.i(14));
		for (int cmd : new int[] { 162, 163, 165, 170, 171, 210 }) {
			on(cmd, paid);
		}
		on(150, (a, q, o) -> {
			if (spend(a, o, q.i(14))) { // building type 0 farm, 1 barrack, 2 bank, 5 peach -> timers 0..3
				int kind = q.i(10) == 5 ? 3 : q.i(10);
				if (kind >= 0 && kind < 3 || kind == 3 && q.i(10) == 5) {
					a.timers[kind] = 0;
				}
			}
		});
		on(151, (a, q, o) -> {
			if (spend(a, o, q.i(14))) {
				int kind = q.i(10);
				if (kind >= 0 && kind < 6 && q.i(11) > 0) {
					a.buildings[kind] = q.i(11);
				}
			}
		});
		on(160, (a, q, o) -> o.i32(14, prices.get("4/1/1")));
		on(212, (a, q, o) -> o.i8(10, a.money >= prices.get("4/1/1") ? 0 : 1));
		on(202, (a, q, o) -> o.i32(10, a.money));
	}

	/** A recruit: the next hero id the account does not have yet (else the first), added to its heroes. */
	int recruit(Account a, int salt) {
		for (int id : Seed.RECRUITS) {
			if (a.hero(id) == null) {
				Account.Hero h = new Account.Hero();
				h.id = id;
				h.order = -1;
				a.heroes.add(h);
				return id;
			}
		}
		return Seed.RECRUITS[Math.abs(salt) % Seed.RECRUITS.length];
	}

	// ---------------------------------------------------------------- 2.4 world map

	void mapLists(Account a, Out o) {
		for (Account p : others(a)) {
			o.add(60, b().i32(p.uid).str(p.nick).i8(p.country).i16(p.level).i32(p.atk).i32(p.def).i32(p.life).i32(p.life)
					.i32(p.attrArmy).i32(p.attrArmy).i8(p.chiefOrder).i32(10 * p.level).i8(0));
		}
		for (int camp : Seed.CAMPS) {
			o.add(61, b().i32(camp).i16(Math.max(1, a.level)).i32(a.atk).i32(a.def).i32(a.life).i32(a.life).i32(a.attrArmy)
					.i32(a.attrArmy).i8(0).i32(10 * a.level).i8(0));
		}
	}

	private void map() {
		on(180, (a, q, o) -> {
			if (a.mapTime == 0) {
				a.mapTime = now();
			}
			o.i8(100, 0);
			mapLists(a, o);
			o.i32(70, a.mapTime + 3600).i8(71, a.mapResets).i32(10, a.mapTime);
		});
		on(186, (a, q, o) -> {
			a.mapTime = now();
			mapLists(a, o);
			o.i32(70, a.mapTime + 3600).i32(10, a.mapTime);
		});
		on(187, (a, q, o) -> o.i32(14, prices.get("7/1/1")));
		on(181, (a, q, o) -> {
			Account p = other(a, q.num(10));
			for (Account.Equip e : p.equips) {
				if (e.userId == 0) {
					o.add(70, b().str(e.sid).i8(e.type));
				}
			}
			for (Account.Hero h : p.heroes) {
				o.add(62, b().i32(h.id).i16(1).str("").str("").str("").str("").i32(h.atk).i32(h.def).i32(h.hp).i32(h.hp)
						.i32(h.army).i8(h.order));
			}
			o.i8(10, 0).i8(11, 0);
		});
		on(184, (a, q, o) -> o.i8(10, 0).i8(11, 0));
		on(183, (a, q, o) -> spend(a, o, q.i(20) == 0 ? q.i(14) : 0));
		on(185, (a, q, o) -> spend(a, o, q.i(20) == 0 ? q.i(14) : 0));
		on(224, (a, q, o) -> a.duels.add(q.i(10)));
		on(237, (a, q, o) -> {
			Account p = other(a, q.num(11));
			if (q.i(12) == 1 && p.armoryRank < a.armoryRank) { // won against a better rank: ranks swap
				int r = p.armoryRank;
				p.armoryRank = a.armoryRank;
				a.armoryRank = r;
			}
			armoryInfo(a, o);
		});
		on(351, (a, q, o) -> {
			a.sstCoins += q.i(12) == 1 ? 5 : 1;
			o.i32(10, a.sstCoins).i32(11, 0);
		});
	}

	// ---------------------------------------------------------------- 2.5 friends, mail

	int relation(Account a, Account p) {
		Integer t = a.friends.get(p.uid);
		return t == null ? 0 : t;
	}

	private void friendCards(Account a, Out o, Iterable<Account> list) {
		for (Account p : list) {
			o.add(60, pl60(p, relation(a, p)));
		}
	}

	List<Account> friendsOf(Account a) {
		List<Account> l = new ArrayList<>();
		for (int uid : a.friends.keySet()) {
			Account p = s.byUid(uid);
			if (p != null) {
				l.add(p);
			}
		}
		return l;
	}

	private void social() {
		on(139, (a, q, o) -> friendCards(a, o, friendsOf(a)));
		on(137, (a, q, o) -> friendCards(a, o, others(a)));
		on(138, (a, q, o) -> {
			List<Account> found = new ArrayList<>();
			String key = q.i(10) == 0 ? q.str(11) : q.str(12);
			for (Account p : others(a)) {
				if (String.valueOf(p.uid).equals(key.trim()) || (!key.isEmpty() && p.nick.contains(key))) {
					found.add(p);
				}
			}
			friendCards(a, o, found);
		});
		on(308, (a, q, o) -> {
			List<Account> found = new ArrayList<>();
			for (byte[] v : q.all(6)) {
				Account p = s.byUid((int) Req.num(v));
				if (p != null) {
					found.add(p);
				}
			}
			friendCards(a, o, found);
		});
		on(132, (a, q, o) -> {
			Account p = s.byUid(q.i(10));
			if (p == null || p == a) {
				o.code(1);
				return;
			}
			if (a.friends.size() >= 50) {
				o.i8(9, 2).i32(10, p.armoryRank);
				return;
			}
			int rel = p.friends.containsKey(a.uid) ? 3 : 2;
			a.friends.put(p.uid, rel);
			if (rel == 3) {
				p.friends.put(a.uid, 3);
			}
			o.i8(9, rel == 3 ? 1 : 0).i32(10, p.armoryRank);
		});
		on(261, (a, q, o) -> {
			if (q.has(10)) { // request_friendsList with a uid: add from the finder card
				Account p = s.byUid((int) q.num(10));
				if (p != null && p != a) {
					a.friends.put(p.uid, p.friends.containsKey(a.uid) ? 3 : 2);
				}
				return;
			}
			o.add(10, b().i32(now()).i32(now()).i32(now()).i32(now()).i8(a.freeRecruits).i8(0).i8(0));
		});
		on(134, (a, q, o) -> {
			Account p = s.byUid(q.i(10));
			a.friends.remove(q.i(10));
			if (p != null && p.friends.containsKey(a.uid)) {
				p.friends.put(a.uid, 2);
			}
		});
		on(141, (a, q, o) -> {
			Account p = other(a, q.num(10));
			o.add(30, b().i8(1).i8(p.helped.contains(a.uid) ? 0 : 1).i16(p.buildings[0]));
			o.add(31, b().i8(1).i8(p.helped.contains(a.uid) ? 0 : 1).i16(p.buildings[1]));
			o.add(32, b().i8(1).i8(p.helped.contains(a.uid) ? 0 : 1).i16(p.buildings[2]));
			o.add(33, b().i8(1).i16(p.buildings[3]));
			o.add(34, b().i8(1).i16(p.buildings[4]));
			o.add(35, b().i8(1).i16(p.buildings[5]));
			o.i8(40, 0).i32(41, p.armoryRank).i32(42, p.vip);
		});
		on(143, (a, q, o) -> {
			Account p = other(a, q.num(10));
			int already = p.helped.contains(a.uid) ? 1 : 0;
			p.helped.add(a.uid);
			o.i32(12, already);
		});
		on(140, (a, q, o) -> {
			Account p = other(a, q.num(10));
			for (Account.Hero h : p.heroes) {
				o.add(62, b().i32(h.id).i16(1).i8(0).i32(h.atk).i32(h.def).i32(h.hp).i32(h.hp).i32(h.army).i8(h.order)
						.i32(h.skillLevel).i32(h.skillExp));
			}
		});
		on(223, (a, q, o) -> { // 1: dueled today, 2: not mutual friends
			Integer t = a.friends.get(q.i(10));
			o.i8(10, a.duels.contains(q.i(10)) ? 1 : t == null || t != 3 ? 2 : 0);
		});
		on(349, (a, q, o) -> {
			Account p = other(a, q.num(10));
			o.i32(10, p.armoryRank);
			// GameContext.requestUserRank reads two more fields, typed by FieldType.Command/Rank
			int command = fieldType("Command");
			int rank = fieldType("Rank");
			if (command >= 0 && rank >= 0) {
				o.text(command, "349").add(rank, b().str(p.nick).i32(p.uid).i16(p.level).raw(new byte[260]).i16(p.armoryRank));
			}
		});
		on(306, (a, q, o) -> {
			int since = q.i(6);
			for (Account.Mail m : a.mails) {
				if (m.time <= since) {
					continue;
				}
				if (m.kind == 105) {
					o.add(105, b().i32(m.uid).str(m.msg).i8(m.type).i8(m.state).i32(m.time).i32(m.id));
				} else if (m.kind == 106) {
					B v = b().i32(m.id).i32(m.uid).i8(m.type).i32(m.time);
					if (m.type == 5 || (m.type >= 8 && m.type <= 11)) {
						v.str(m.msg);
					}
					o.add(106, v);
				} else if (m.kind == 107) {
					o.add(107, b().i32(m.id).i32(m.rmb).i32(m.money).i32(m.time));
				}
			}
		});
		on(144, (a, q, o) -> {
			Account p = s.byUid(q.i(10));
			if (q.i(12) == 0 && a.friends.size() >= 50) { // a full friend list refuses; the request stays
				o.i8(9, 2);
				return;
			}
			a.mails.removeIf(m -> m.id == q.i(13));
			if (q.i(12) == 0) { // accept
				if (p != null) {
					a.friends.put(p.uid, 3);
					p.friends.put(a.uid, 3);
				}
				o.i8(9, 0);
			}
		});
		on(146, (a, q, o) -> {
			boolean accept = q.i(10) == 0; // 0 accepts all, 2 deletes all
			List<Account.Mail> reqs = new ArrayList<>();
			for (Account.Mail m : a.mails) {
				if (m.kind == 105 && (m.type == 1) == accept) { // type 1 requests; 0 accepted notices
					reqs.add(m);
				}
			}
			for (Account.Mail m : reqs) {
				Account p = s.byUid(m.uid);
				if (accept && p != null && a.friends.size() < 50) {
					a.friends.put(p.uid, 3);
					p.friends.put(a.uid, 3);
					o.add(9, b().i32(m.uid).i8(0));
				} else {
					o.add(9, b().i32(m.uid).i8(accept ? 2 : 1));
				}
				a.mails.remove(m);
			}
		});
		H deleteMail = (a, q, o) -> {
			if (q.has(10)) {
				a.mails.removeIf(m -> m.id == q.i(10));
			} else if (q.has(9)) { // delete_dynamic: all dynamics and money notices, but gifts not yet taken
				a.mails.removeIf(m -> m.kind != 105 && m.giftType == 0);
			}
		};
		on(135, deleteMail);
		on(222, deleteMail);
		on(201, deleteMail);
		on(228, (a, q, o) -> {
			Account.Mail m = a.mail(q.i(10));
			if (m == null || m.giftType == 0) {
				o.code(1);
				return;
			}
			o.i8(10, m.giftType).text(11, m.giftValue).i32(12, m.giftLevel);
		});
		on(229, (a, q, o) -> {
			Account.Mail m = a.mail(q.i(10));
			if (m == null || m.giftType == 0) {
				o.code(1);
				return;
			}
			int n = m.giftValue.matches("\\d+") ? Integer.parseInt(m.giftValue) : 0;
			switch (m.giftType) {
			case 1:
				a.food += n;
				break;
			case 2:
				a.gold += n;
				break;
			case 3:
				a.exp += n;
				break;
			case 4:
				a.army += n;
				break;
			case 7:
				a.zmoney += n;
				break;
			case 8:
				a.money += n;
				break;
			default:
				break; // an equip is made by the client and comes back in its sync block
			}
			m.giftType = 0;
		});
		on(368, (a, q, o) -> a.phone = q.str(10));
	}

	/** The wire byte of a FieldType constant of the client (when its classes are at hand), else -1. */
	static int fieldType(String name) {
		try {
			Class<?> c = Class.forName("com.valmetor.socketclient.message.FieldType");
			for (Object e : c.getEnumConstants()) {
				if (((Enum<?>) e).name().equals(name)) {
					return ((Byte) c.getMethod("getValue").invoke(e)) & 0xFF;
				}
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			// not on the class path: the stand-alone server leaves these fields out
		}
		return -1;
	}

	// ---------------------------------------------------------------- 2.6 heroes, cakes

	private void heroes() {
		on(262, (a, q, o) -> {
			if (a.freeRecruits > 0) {
				a.freeRecruits--;
			}
			o.i32(10, recruit(a, q.i(10)));
		});
		on(290, (a, q, o) -> {
			for (Account p : others(a)) {
				o.add(10, b().str(p.nick).i32(now() - 600).i32(Seed.HEROES[0]));
			}
		});
		on(356, (a, q, o) -> {
			int kind = q.i(11);
			int cost = q.i(12);
			if (kind >= 0 && kind < 4) {
				if (a.cakes[kind] < cost) {
					o.code(1);
					return;
				}
				a.cakes[kind] -= cost;
			}
			a.skillTeach.merge(q.i(10), 1, Integer::sum); // a teach; the first of a tier costs 0 by the client's table
			o.add(10, cakes(a)); // no F11: the client takes the needed cakes from its cost table
		});
		on(355, (a, q, o) -> o.add(10, cakes(a)));
		on(320, (a, q, o) -> {
			if (q.has(14)) {
				int kind = q.i(14);
				if (kind >= 0 && kind < 4) {
					a.cakes[kind] = Math.max(0, a.cakes[kind] + q.i(15));
				}
			} else {
				for (int i = 0; i < 4; i++) {
					a.cakes[i] = Math.max(0, a.cakes[i] + q.i(10 + i));
				}
			}
			o.i32(10, a.cakes[0]).i32(11, a.cakes[1]).i32(12, a.cakes[2]).i32(13, a.cakes[3]);
		});
		on(312, (a, q, o) -> {
			for (int id : a.foodie) {
				o.add(13, b().i32(id).i32(5).i32(5).i32(5).i32(5));
			}
			o.add(12, cakes(a)).i32(11, a.robCakeTimes).i32(14, a.robCakeBought).i32(15, Seed.ROB_CAKE_BUYS).add(17, b().i32(now() - 3600).i32(now() + 86400));
		});
		on(313, (a, q, o) -> { // F10: 1 = too few cakes, 0 = fed
			for (int i = 0; i < 4; i++) {
				if (a.cakes[i] < 5) {
					o.i32(10, 1).add(12, cakes(a)).add(13, b().i32(5).i32(5).i32(5).i32(5));
					return;
				}
			}
			for (int i = 0; i < 4; i++) {
				a.cakes[i] -= 5;
			}
			int id = q.i(10);
			if (a.hero(id) == null) {
				Account.Hero h = new Account.Hero();
				h.id = id;
				h.order = -1;
				a.heroes.add(h);
			}
			o.i32(10, 0).add(12, cakes(a)).add(13, b().i32(5).i32(5).i32(5).i32(5));
		});
		on(367, (a, q, o) -> { // type t (C, B, A, S) costs cakes[3 - t] and offers the next hero of its pool
			int t = q.i(10);
			if (t < 0 || t > 3 || a.cakes[3 - t] < Seed.FOODIE_COST[t]) {
				o.code(1);
				return;
			}
			a.cakes[3 - t] -= Seed.FOODIE_COST[t];
			int[] pool = Seed.FOODIE[t];
			int next = 0;
			for (int i = 0; i < pool.length; i++) {
				next = pool[i] == a.foodie[t] ? (i + 1) % pool.length : next;
			}
			a.foodie[t] = pool[next];
			o.i32(10, a.foodie[t]).add(11, cakes(a));
		});
		on(315, (a, q, o) -> {
			for (Account p : others(a)) {
				o.add(10, b().i32(p.uid).str(p.nick).i32(p.level).i32(p.force()).i32(50));
			}
			o.i32(11, a.robCakeTimes).i32(23, 1);
		});
		on(316, (a, q, o) -> {
			Account p = other(a, q.num(11));
			int kind = q.i(12) - 1; // the client sends the cake type plus one
			if (a.robCakeTimes <= 0) {
				o.i32(10, 3);
				return;
			}
			if (kind < 0 || kind > 3 || p.cakes[kind] <= 0) {
				o.i32(10, 1);
				return;
			}
			a.robCakeTimes--;
			o.i32(10, 0);
			fighter(o, p);
			o.i32(12, 1).i32(11, 1);
			a.robTarget = p.uid;
			a.robKind = kind;
		});
		on(317, (a, q, o) -> {
			if (q.i(10) == 1 && a.robKind >= 0 && a.robKind < 4) { // won: one cake moves over
				Account p = s.byUid(a.robTarget);
				if (p != null && p.cakes[a.robKind] > 0) {
					p.cakes[a.robKind]--;
				}
				a.cakes[a.robKind]++;
			}
			o.add(12, cakes(a)).i32(11, a.robCakeTimes);
		});
		on(318, (a, q, o) -> {
			for (Account p : others(a)) {
				o.add(10, b().i32(p.uid).i32(0).str(p.nick).i32(now() - 1200).i32(1).i32(0).i32(1));
			}
			o.add(12, cakes(a));
		});
		on(314, (a, q, o) -> {
			if (!spend(a, o, prices.get("24/1/1"))) {
				return;
			}
			a.robCakeTimes++;
			a.robCakeBought++;
			o.i32(0xE7, 0).i32(10, a.robCakeTimes).i32(14, a.robCakeBought).i32(15, Seed.ROB_CAKE_BUYS).i32(23, 1);
		});
	}

	// ---------------------------------------------------------------- 2.7 armory, sst, dress-up, egg

	void armoryInfo(Account a, Out o) {
		o.i32(11, a.armoryFights).i32(12, a.armoryGold).i32(15, a.armoryRank);
		for (Account p : others(a)) {
			o.add(10, b().i32(p.uid).i32(p.armoryRank).i8(p.country).str(p.nick).i32(100).i8(1).i32(p.vip));
		}
	}

	private void armory() {
		on(233, (a, q, o) -> armoryInfo(a, o));
		on(234, (a, q, o) -> {
			a.gold += a.armoryGold;
			a.armoryGold = 0;
			o.i8(10, 0);
		});
		on(239, (a, q, o) -> o.i8(10, a.armoryBought));
		on(235, (a, q, o) -> {
			if (!spend(a, o, q.i(14))) {
				return;
			}
			int n = Math.max(1, q.i(16));
			a.armoryFights += n;
			a.armoryBought += n;
			o.i8(10, 0).i32(12, a.armoryFights).i8(13, a.armoryBought);
		});
		on(236, (a, q, o) -> {
			if (a.armoryFights <= 0) {
				o.i8(10, 1);
				return;
			}
			a.armoryFights--;
			o.i8(10, 0);
		});
		on(360, (a, q, o) -> fighter(o, other(a, q.num(11))));
		// the last: the times one purchase adds, up to the 100 teaches the client says one may hold
		on(350, (a, q, o) -> o.add(10, b().i32(a.sstLevel).i32(a.sstCoins).i8(1).i32(a.teach[0]).i8(2).i32(a.teach[1]).i8(3)
				.i32(a.teach[2]).i8(4).i32(a.teach[3]).i32(a.teachesLeft).i32(a.teachBought).i32(5).i32(Math.max(0, 100 - a.teachesLeft))));
		on(352, (a, q, o) -> {
			int type = q.i(10);
			int coins = q.i(11);
			if (coins > a.sstCoins || a.teachesLeft <= 0) {
				o.code(1);
				return;
			}
			a.sstCoins -= coins;
			a.teachesLeft--;
			if (type >= 1 && type <= 4) { // wire codes atk 1, army 2, def 3, life 4
				a.teach[type - 1] += Math.max(1, q.i(12));
			}
			o.i32(10, a.sstCoins);
		});
		on(353, (a, q, o) -> {
			if (!spend(a, o, q.i(14))) {
				return;
			}
			int n = Math.max(1, q.i(16));
			a.teachesLeft += n;
			a.teachBought += n;
			o.i32(12, a.teachesLeft).i32(13, a.teachBought);
		});
		on(354, (a, q, o) -> {
			// the next stage starts every attribute again at 0, as the client shows
			a.sstLevel++;
			for (int i = 0; i < a.teach.length; i++) {
				a.teach[i] = 0;
			}
			o.i8(10, a.sstLevel);
		});
		on(365, (a, q, o) -> o.i32(10, a.dressupLevel + 1).i32(11, a.sstCoins));
		H notices = (a, q, o) -> {
			for (Account p : others(a)) {
				o.add(10, b().str(p.nick).i32(now() - 300).i8(1).str(Seed.EGG[0]));
			}
		};
		on(366, notices);
		on(232, notices);
		on(231, (a, q, o) -> {
			int n = q.i(10) == 2 ? 10 : 1;
			for (int i = 0; i < n; i++) {
				o.add(10, b().i8(5).str(Seed.EGG[i % Seed.EGG.length]).i32(0));
			}
			o.i8(11, 0);
		});
	}

	// ---------------------------------------------------------------- 2.8 escort, rob

	static B esc(Account.Tent t, Account a) {
		// robbed count, escorts today, seconds since the escort left
		B v = b().i8(t.open).i8(t.id).i8(t.escorting).i8(t.robbers.size()).i8(t.today).i32(t.escorting == 1 ? now() - t.time : 0)
				.i32(t.generalId).i8(t.heroes.size());
		for (int h : t.heroes) {
			v.i32(h);
		}
		return v;
	}

	private void escort() {
		on(270, (a, q, o) -> {
			for (byte[] v : q.all(10)) { // tents the client opened
				if (v.length >= 2) {
					Account.Tent t = a.tent(v[0]);
					if (t != null && v[1] != 0) {
						t.open = 1;
					}
				}
			}
			for (Account.Tent t : a.tents) {
				o.add(10, esc(t, a));
			}
			for (String[] r : a.escortRecords) {
				o.add(11, b().str(r[0]).i32(Integer.parseInt(r[1])).str(r[2]).i32(Integer.parseInt(r[3])));
			}
		});
		on(271, (a, q, o) -> {
			Account.Tent t = a.tent(q.i(10));
			int general = Seed.GENERALS[0];
			if (t != null) {
				t.generalId = general;
			}
			o.i32(10, general);
		});
		on(273, (a, q, o) -> {
			Account.Tent t = a.tent(q.i(10));
			if (t == null || t.escorting == 1) { // 0 = refused, 1 = started
				o.i8(10, 0);
				return;
			}
			t.generalId = q.i(11);
			t.heroes.clear();
			for (byte[] v : q.all(12)) {
				t.heroes.add((int) Req.num(v));
			}
			for (byte[] v : q.all(80)) {
				putHero(a, v);
			}
			t.escorting = 1;
			t.today++;
			t.robbers.clear();
			t.time = now();
			t.reward = 1000;
			o.i8(10, 1);
		});
		on(274, (a, q, o) -> {
			Account.Tent t = a.tent(q.i(10));
			if (t == null || t.escorting == 0) {
				o.add(10, b().i8(0).i32(0).i8(0));
				return;
			}
			B v = b().i8(1).i32(t.reward).i8(t.heroes.size());
			for (int h : t.heroes) {
				v.i32(h);
			}
			o.add(10, v);
			a.gold += t.reward;
			t.escorting = 0;
			t.heroes.clear();
			t.reward = 0;
		});
		on(275, (a, q, o) -> {
			int shown = 0; // the rob map has seven tents
			for (Account p : others(a)) {
				for (Account.Tent t : p.tents) {
					if (t.escorting == 1 && shown++ < 7) {
						B v = b().str(p.nick).i32(p.uid).i32(p.level).i8(0).i8(t.heroes.size()).i32(t.generalId).i8(t.id);
						for (int h : t.heroes) {
							v.i32(h);
						}
						o.add(10, v);
					}
				}
			}
			for (String[] r : a.robRecords) {
				o.add(11, b().str(r[0]).str(r[1]).i32(Integer.parseInt(r[2])).i32(Integer.parseInt(r[3])));
			}
		});
		on(277, (a, q, o) -> {
			Account p = s.byUid(q.i(10));
			Account.Tent t = p == null ? null : p.tent(q.i(11));
			o.i8(10, t != null && t.escorting == 1 && a.robTimes > 0 ? 1 : 0); // 1 = may fight
		});
		on(276, (a, q, o) -> { // the escort's owner (F60), the heroes along (F62) and the general (F63)
			Account p = other(a, q.num(10));
			Account.Tent t = p.tent(q.i(11));
			fighter(o, p);
			for (Account.Hero h : p.heroes) {
				if (t != null && t.heroes.contains(h.id)) {
					o.add(62, b().i32(h.id).i16(h.level).i8(0).i32(h.atk).i32(h.def).i32(h.hp).i32(h.hp).i32(h.army).i8(h.order)
							.i32(h.skillLevel).i32(0).i32(h.skillExp).i32(0));
				}
			}
			o.add(63, b().i32(t == null ? 0 : t.generalId).str(p.nick).i8(p.country).i16(p.level).i32(p.atk).i32(p.def).i32(p.life)
					.i32(p.life).i32(p.attrArmy).i32(p.attrArmy).i8(p.chiefOrder).i8(0).i8(0).i8(0).i32(p.vip));
		});
		H robResult = (a, q, o) -> {
			Account p = s.byUid(q.i(10));
			Account.Tent t = p == null ? null : p.tent(q.i(12));
			int got = 0;
			if (q.i(11) >= 1 && t != null && t.escorting == 1) { // won (1, or 2 for a total win): a part of the reward moves over
				got = t.reward / 5;
				t.reward -= got;
				a.gold += got;
				a.robRecords.add(new String[] { a.nick, p.nick, String.valueOf(p.uid), String.valueOf(got) });
				p.escortRecords.add(new String[] { p.nick, String.valueOf(a.uid), a.nick, String.valueOf(got) });
				t.robbers.add(a.uid);
			}
			a.robTimes = Math.max(0, a.robTimes - 1);
			o.i32(10, got);
		};
		on(278, robResult);
		on(279, (a, q, o) -> { // recapture from a robber of one's own tent
			Account.Tent t = a.tent(q.i(12));
			int got = 0;
			if (q.i(11) >= 1 && t != null && t.robbers.remove((Integer) q.i(10))) { // 1 won, 2 won outright
				got = 200;
				t.reward += got;
			}
			o.i32(10, got);
		});
		on(281, (a, q, o) -> {
			for (byte[] v : q.all(10)) {
				Account p = s.byUid((int) Req.num(v));
				if (p != null) {
					int escorting = 0;
					for (Account.Tent t : p.tents) {
						escorting |= t.escorting;
					}
					o.add(10, b().i32(p.uid).i8(escorting).i32(p.armoryRank).i32(p.vip));
				}
			}
		});
		on(282, (a, q, o) -> { // the players who robbed the tent
			Account.Tent t = a.tent(q.i(11));
			if (t != null) {
				for (int uid : t.robbers) {
					Account p = s.byUid(uid);
					if (p != null) {
						o.add(60, pl60(p, relation(a, p)));
					}
				}
			}
		});
		on(283, (a, q, o) -> {
		});
		on(284, (a, q, o) -> {
			Account p = other(a, q.num(10));
			o.i8(12, a.robTimes > 0 ? 1 : 0); // 0 = no robs left today
			for (Account.Tent t : p.tents) {
				o.add(10, esc(t, p));
			}
			for (String[] r : p.robRecords) {
				o.add(11, b().str(r[0]).str(r[1]).i32(Integer.parseInt(r[2])).i32(Integer.parseInt(r[3])));
			}
		});
	}

	// ---------------------------------------------------------------- 2.9 activities

	void towerInfo(Account a, Out o) {
		o.add(10, b().i32(1).i32(a.towerBest).i32(a.towerStars).i32(a.towerLevel));
		o.add(12, b().i8(0).i32(a.towerStars));
		for (Account p : others(a)) {
			o.add(13, b().i32(now() - 900).str(p.nick).i32(p.level));
		}
		o.i32(14, Math.max(1, a.level));
	}

	/** The tower's start view: the ranking by best floor, then stars; runs lost, the player's best and rank; runs bought (F61) and left (F62). */
	void towerRanks(Account a, Out o) {
		List<Account> ranked = others(a);
		ranked.add(a);
		ranked.sort((p, r) -> p.towerBest != r.towerBest ? r.towerBest - p.towerBest : r.towerStars - p.towerStars);
		int rank = 1;
		for (Account p : ranked) {
			o.add(10, b().i32(rank++).str(p.nick).i32(p.towerBest).i32(p.towerStars));
		}
		o.add(11, b().i32(a.towerLost).i32(a.towerBest).i32(a.towerStars).i32(ranked.indexOf(a) + 1)).i32(61, a.towerBought).i32(62, a.towerRuns);
	}

	private void activities() {
		H info = (a, q, o) -> {
			int t = now();
			for (int type : Seed.ACTIVITIES) {
				// gold jehad (6) and peach garden (7): the fights left of each difficulty, free then paid, as 309/310 count them
				int[] left = { 1, 1, 1, 10, 20, 50 };
				if (type == 6 || type == 7) {
					System.arraycopy(a.jehadFree[type - 6], 0, left, 0, 3);
					System.arraycopy(a.jehadPaid[type - 6], 0, left, 3, 3);
				}
				o.add(10, b().i32(type).i32(left[0]).i32(left[1]).i32(left[2]).i32(left[3]).i32(left[4]).i32(left[5]).i32(type >= 6 && type <= 8 ? 2 : 1).i32(1).i32(t - 86400).i32(t + 7 * 86400)
						.i32(0).i8(1));
			}
			announcements(o, 80);
		};
		on(250, info);
		on(321, (a, q, o) -> announcements(o, 80));
		on(323, (a, q, o) -> o.text(80, "活动详情"));
		on(251, (a, q, o) -> {
			// 23 tiers of 100 each; value 2 is food on the first tier, an equip on tiers 7-14, a hero elsewhere
			for (int i = 0; i < 23; i++) {
				B v = b().i32(100 * i).i32(100 * (i + 1));
				String second = i == 0 ? "1000" : i >= 7 && i <= 14 ? Seed.SHOP[i % 4][0] : String.valueOf(Seed.RECRUITS[i % Seed.RECRUITS.length]);
				for (int k = 0; k < 5; k++) {
					v.i8(2).i8(0).str(k == 1 ? second : String.valueOf(1000 * (i + 1)));
				}
				o.add(10, v);
				o.add(12, b().i32(i).i8(a.chargeAwards.contains(i) ? 1 : 0));
				o.add(13, b().i32(i).i32(a.chargeAwards.contains(i) ? 1 : 0));
			}
			o.i32(11, a.charged);
		});
		on(252, (a, q, o) -> {
			int idx = q.i(11) - 1; // F11: the 1-based tier
			if (a.chargeAwards.contains(idx) || a.charged < 100 * idx) {
				o.code(1);
				return;
			}
			a.chargeAwards.add(idx);
		});
		on(253, (a, q, o) -> {
			for (int type = 1; type <= 3; type++) {
				o.add(10, b().i8(type).i8((a.salaryGot & (1 << type)) != 0 ? 1 : 0).i32(10 * type));
			}
			o.add(11, b().i8(a.monthCard > 0 ? 1 : 0).i8(a.salaryGot != 0 ? 1 : 0).i8(a.monthCard));
		});
		on(254, (a, q, o) -> a.salaryGot |= 1 << q.i(10));
		on(325, (a, q, o) -> {
			B v = b();
			for (int d : a.dailyLogin) {
				v.i16(d);
			}
			o.add(10, v.i16(7).i16(a.dailyLoginDay));
		});
		on(326, (a, q, o) -> {
			int day = q.i(10);
			if (day < 1 || day > 7 || day > a.dailyLoginDay || a.dailyLogin[day - 1] != 0) {
				o.code(1);
				return;
			}
			a.dailyLogin[day - 1] = 1;
		});
		on(213, (a, q, o) -> o.i32(10, a.rescueState).i32(11, Seed.RECRUITS[0]).i32(12, a.rescuedToday ? 1 : 0).text(13, Seed.BAG[0]));
		on(214, (a, q, o) -> {
			if (a.rescuedToday || a.rescueState == 0) {
				o.code(1);
				return;
			}
			a.rescuedToday = true;
			a.rescueState--;
		});
		on(216, (a, q, o) -> {
			if (a.rescueState != 0) {
				o.code(1);
				return;
			}
			a.rescueState = 2;
			o.i32(11, a.rescueState).i32(12, Seed.RECRUITS[0]).text(13, Seed.BAG[0]);
		});
		on(309, (a, q, o) -> { // flag 0 = may fight; F11 the id that 310 sends back (activity * 10 + difficulty); F10 6 = gold jehad, 7 = peach garden
			int d = Math.max(1, q.i(11));
			int t = q.i(10) - 6;
			o.i32(10, a.jehadFree[t][d - 1] + a.jehadPaid[t][d - 1] > 0 ? 0 : 1).i32(11, q.i(10) * 10 + d).i32(12, 0)
					.text(13, q.i(10) == 6 ? Seed.jehadEnemy(s.resDir, d) : Seed.MONSTERS[(d - 1) % Seed.MONSTERS.length]);
		});
		on(310, (a, q, o) -> {
			int t = q.i(11) / 10 - 6;
			int d = q.i(11) % 10;
			if (a.jehadFree[t][d - 1] > 0) {
				a.jehadFree[t][d - 1]--;
			} else if (a.jehadPaid[t][d - 1] > 0) {
				a.jehadPaid[t][d - 1]--;
			}
			o.i32(10, a.jehadFree[t][d - 1]).i32(11, d).i32(12, a.jehadPaid[t][d - 1]);
		});
		on(329, (a, q, o) -> { // F60: 1 a run is going on, 0 the start view
			o.i8(60, a.towerClimbing ? 1 : 0);
			if (a.towerClimbing) {
				towerInfo(a, o);
			} else {
				towerRanks(a, o);
			}
		});
		on(331, (a, q, o) -> {
			if (a.towerRuns <= 0) {
				o.code(1);
				return;
			}
			a.towerRuns--;
			a.towerClimbing = true;
			a.towerLevel = 0;
			a.towerStars = 0;
			towerInfo(a, o);
		});
		on(332, (a, q, o) -> {
			// the guards of the floor fought next: weak on the first floors, growing with each floor
			int floor = a.towerLevel + 1;
			o.i8(10, 0);
			for (String m : Seed.MONSTERS) {
				o.add(11, b().str(m).i32(floor).i32(10 + 15 * floor).i32(5 + 10 * floor).i32(100 + 100 * floor).i32(100 + 60 * floor));
			}
		});
		on(334, (a, q, o) -> o.i8(10, 0).add(11, b().i32(a.towerLevel).i32(a.towerStars).raw(cakes(a).bytes())));
		on(333, (a, q, o) -> {
			int result = q.i(10);
			for (int i = 0; i < 4; i++) {
				a.cakes[i] += Math.max(0, q.i(11 + i));
			}
			if (result != 2) { // 0 a win with no hero lost, 1 a win, 2 lost
				a.towerStars += 3;
				a.towerLevel++;
				a.towerBest = Math.max(a.towerBest, a.towerLevel);
				towerInfo(a, o);
				return;
			}
			a.towerClimbing = false;
			a.towerLost++;
			towerRanks(a, o);
			o.add(12, cakes(a));
		});
		on(361, (a, q, o) -> {
			int rank = 1;
			for (Account p : s.accounts()) {
				if (p.hasRole) {
					o.add(10, b().i32(rank++).str(p.nick).i32(p.treasureHunts));
				}
			}
		});
		on(362, (a, q, o) -> {
		});
		on(363, (a, q, o) -> {
			B v = b();
			for (int i : a.goldAlliance) {
				v.i32(i);
			}
			o.add(10, v);
		});
		on(364, (a, q, o) -> { // F10: 1 Liu Bei, 2 Sun Quan, 3 Dong Zhuo, 4 Cao Cao
			int type = q.i(10);
			if (type == 1) {
				a.goldAlliance[1]++;
				return;
			}
			int k = 2 + 3 * (type - 2);
			if (type < 2 || type > 4 || a.goldAlliance[k] < (type == 4 ? 3 : 4) || a.goldAlliance[k + 2] <= 0) {
				o.code(1);
				return;
			}
			a.goldAlliance[k + 1]++;
			o.i32(10, --a.goldAlliance[k + 2]);
		});
	}

	void announcements(Out o, int fieldType) {
		int t = now();
		o.add(fieldType, b().i32(1).str("活动公告").i32(t - 86400).i32(t + 7 * 86400).str("活动进行中").str("进行中").i32(1).str(Seed.ANNOUNCE_ICON)
				.i32(1));
		o.add(fieldType, b().i32(2).str("手机绑定").i32(0).i32(0).str("绑定手机号").str("进行中").i32(7).str(Seed.ANNOUNCE_ICON).i32(1));
	}

	/** Reads a client composite value (big-endian, str = u16 length + UTF-8); past the end it reads 0. */
	static final class R {
		private final byte[] v;
		private int p;

		R(byte[] v) {
			this.v = v;
		}

		int left() {
			return v.length - p;
		}

		private long take(int n) {
			long r = 0;
			for (int i = 0; i < n; i++) {
				r = (r << 8) | (p < v.length ? v[p] & 0xFF : 0);
				p++;
			}
			return r;
		}

		int i8() {
			return (byte) take(1);
		}

		int i16() {
			return (short) take(2);
		}

		int i32() {
			return (int) take(4);
		}

		long i64() {
			return take(8);
		}

		String str() {
			int n = i16() & 0xFFFF;
			n = Math.min(n, Math.max(0, v.length - p));
			String s = new String(v, p, n, java.nio.charset.StandardCharsets.UTF_8);
			p += n;
			return s;
		}
	}
}
