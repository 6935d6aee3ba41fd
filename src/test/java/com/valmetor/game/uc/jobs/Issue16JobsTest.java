/*
 * Drives the home-screen equipment and dress-up jobs through taps on a Robolectric-hosted Device,
 * checking results in the game's own databases, in the stub server's Account and in the toasts.
 * One test method runs the job methods in a fixed order, and each job leaves the game on the home
 * screen through closeToHome, so the next job can start from there. Every wait goes through check,
 * which polls a condition for up to MAX_MS and fails with a dump of the screen. The helpers count
 * and worn read the equipment database to see what the player owns and wears, sold counts the
 * items marked sold, and levels turns all levels and exp into one number that must rise after a
 * synthesis.
 */
package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.building.DressUpScene;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;

import host.Device;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/**
 * Issue 16, jobs 20-27: backpack (wear, take off, buy), equipment synthesis, selling, lucky egg,
 * dress-up master, dress-up synthesis and selling, and the dress-up pack, each from the home screen
 * as a player taps them. The shops' prices are the server stand-in's (30 money a helmet, 20 a hair).
 */
@RunWith(RobolectricTestRunner.class)
public class Issue16JobsTest {
	/**
	 * Upper bound, in milliseconds, for each check to poll its condition before the test fails
	 * with a dump of the screen.
	 */
	private static final long MAX_MS = 60000;
	/** a nick one of the server's other players has */
	private static final String OTHER = "赵云";
	/** the player's bag helmet (seeded by the server), the shop's helmet and the hair drawn and bought */
	private static final String BAG_HELMET = "ts_002", SHOP_HELMET = "ts_003", HAIR = "tf_002";

	private Device d;
	/**
	 * Grows on every toasts() call, so text read from the device once stays available to later
	 * checks in the same run.
	 */
	private final StringBuilder toasts = new StringBuilder();

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void equipmentLuckyEggAndDressUpJobs() throws Exception {
		d = new Device().home();
		// The order matters: job24 draws the first HAIR, job27 buys a second one and expects
		// count(HAIR) == 2, and only then do job25 and job26 raise and sell a hair.
		job20Backpack();
		job24DressUpMaster();
		job27DressUpPack();
		job25DressUpSynthesis();
		job26SellDressUp();
		// one-key synthesis spends the gold left, so it comes after the dress-up synthesis
		job21Synthesis();
		job22SellEquipment();
		job23LuckyEgg();
	}

	/** The avatar on the home screen opens AvatarInfoScene; 更换装备 opens the backpack. */
	private void job20Backpack() throws Exception {
		// The first tap opens AvatarInfoScene, and the check waits until that scene is current
		// before anything else is tapped.
		tapAndWait(200, 250, () -> d.scene() instanceof AvatarInfoScene);
		tap("更换装备");
		d.waitMs(1500);
		// the second card is the bag helmet: tap it, then the confirm button under the lowered panel
		d.tap(261, 390);
		d.waitMs(600);
		d.tap(294, 436);
		check(() -> worn(BAG_HELMET) && d.visibleText().contains("绿头盔"));
		// the worn helmet now comes first: tapping it takes it off
		d.waitMs(1000);
		d.tap(121, 390);
		check(() -> !worn(BAG_HELMET) && d.visibleText().contains("未装备头盔"));
		check(() -> toasts().contains("脱掉装备！"));
		// the store: the helmet it sells is paid in money, through the server
		Account a = d.server().account("local");
		// Money and the number of SHOP_HELMET are read before buying. A purchase must add exactly
		// one helmet and take exactly 30 money, so 500 money becomes 470.
		int money = a.money;
		int owned = count(SHOP_HELMET);
		d.tap(714, 339);
		d.waitMs(500);
		d.tap(121, 390);
		d.waitMs(500);
		tap("支付");
		check(() -> count(SHOP_HELMET) == owned + 1 && a.money == money - 30);
		check(() -> toasts().contains("购买成功"));
		d.tap(762, 277);
		d.waitMs(500);
		closeToHome();
	}

	/** The synthesis button (Lv5): no main or a wrong vice is refused; a main gains exp, then one-key. */
	private void job21Synthesis() throws Exception {
		// The same button opens the synthesis scene in job22, and the "一键合成" label appearing is
		// the sign that it has loaded.
		tapAndWait(699, 241, () -> d.centreOf("一键合成") != null);
		tap("合成");
		check(() -> toasts().contains("请先放入主装备"));
		d.tap(121, 398);
		d.waitMs(600);
		// a second card is no vice for a main below level 100 (or one worn): the code says so
		d.tap(261, 398);
		check(() -> toasts().contains("副装备"));
		// Snapshots taken before "合成". Afterwards the level sum must be higher and the gold lower,
		// which shows that the synthesis charged for a rise in exp or level.
		int gold = gold();
		long levels = levels();
		tap("合成");
		check(() -> levels() > levels && gold() < gold);
		long levels2 = levels();
		tap("一键合成");
		d.waitMs(600);
		d.tap(400, 339); // 开始强化
		check(() -> levels() > levels2);
		d.waitMs(1500);
		d.tap(400, 386); // the level-up dialog's OK
		d.waitMs(500);
		closeToHome();
	}

	/** Tab 2 of the same scene: pick the first helmet in the bag, sell it for gold. */
	private void job22SellEquipment() throws Exception {
		tapAndWait(699, 241, () -> d.centreOf("一键合成") != null);
		d.tap(221, 27);
		d.waitMs(1000);
		int gold = gold();
		int sold = sold();
		d.tap(121, 398);
		d.waitMs(500);
		d.tap(704, 212);
		d.waitMs(600);
		d.tap(400, 339); // 确定
		check(() -> gold() > gold && sold() == sold + 1);
		// The expected toast is built from the real gain. For example, if gold goes from 500 to
		// 620, the check looks for "出售成功，获得120金币".
		check(() -> toasts().contains("出售成功，获得" + (gold() - gold) + "金币"));
		closeToHome();
	}

	/** The lucky-egg button (Lv8): the message list, one draw (1 Z), ten draws (50 Z), the awards. */
	private void job23LuckyEgg() throws Exception {
		tapAndWait(534, 241, () -> d.visibleText().contains("幸运地获得了"));
		assertTrue(d.visibleText().contains(OTHER));
		// Z money and the item count are snapshots. One draw costs 1 and ten draws cost 50, so
		// after both the balance must be z - 51 and the database must hold n + 11 items.
		int z = GameContext.zmoney;
		int n = GameContext.getEquipDatabase().getAllEquips().size();
		d.tap(564, 274); // the handle
		check(() -> GameContext.zmoney == z - 1
				&& GameContext.getEquipDatabase().getAllEquips().size() == n + 1);
		d.waitMs(3000);
		d.tap(668, 208); // ten draws
		d.waitMs(300);
		d.tap(564, 274);
		check(() -> d.centreOf("十连抽") != null && d.centreOf("返回") != null);
		assertEquals(z - 51, GameContext.zmoney);
		check(() -> GameContext.getEquipDatabase().getAllEquips().size() == n + 11);
		tap("返回");
		// 49 Z left: a second ten-draw is refused
		d.tap(564, 274);
		check(() -> toasts().contains("Z币不足!"));
		assertEquals(z - 51, GameContext.zmoney);
		d.tap(414, 260); // the box shows the awards
		check(() -> d.visibleText().contains("奖励展示"));
		d.tap(708, 142);
		d.waitMs(500);
		closeToHome();
	}

	/** The dress-up button (Lv25): announcements, and a draw at the current level paid in SST coins. */
	private void job24DressUpMaster() throws Exception {
		Account a = d.server().account("local");
		int coins = a.sstCoins;
		// The wait needs both DressUpScene and its announcement text, so the draw is not tapped
		// before the list has arrived.
		tapAndWait(534, 310, () -> d.scene() instanceof DressUpScene && d.visibleText().contains("幸运地获得了"));
		d.waitMs(1000);
		// the server's level 1 leaves slot 1 (20 coins) to draw
		d.tap(291, 329);
		check(() -> count(HAIR) == 1);
		// The draw is paid from the account's SST coins on the server, 20 for this slot, so 100
		// coins become 80.
		assertEquals(coins - 20, a.sstCoins);
		d.waitMs(1500);
		closeToHome();
	}

	/** AvatarInfoView's dress button opens DressUpPack: buy a hair with money in its store, then wear it. */
	private void job27DressUpPack() throws Exception {
		Account a = d.server().account("local");
		int money = a.money;
		tapAndWait(200, 250, () -> d.scene() instanceof AvatarInfoScene);
		d.tap(737, 238);
		d.waitMs(1500);
		d.tap(719, 339); // the store
		d.waitMs(500);
		d.tap(121, 390);
		d.waitMs(500);
		tap("支付");
		// A total of 2 includes the hair drawn in job24, so this job fails if it runs alone.
		check(() -> count(HAIR) == 2);
		assertEquals(money - 20, a.money);
		d.tap(719, 339); // back to the bag
		d.waitMs(500);
		d.tap(121, 390);
		d.waitMs(600);
		d.tap(294, 436);
		check(() -> worn(HAIR));
		d.waitMs(1000);
		d.tap(762, 277);
		d.waitMs(500);
		closeToHome();
	}

	/** DressUpScene tab 1: a hair raised by a level for gold. */
	private void job25DressUpSynthesis() throws Exception {
		tapAndWait(534, 310, () -> d.scene() instanceof DressUpScene);
		d.tap(133, 27);
		check(() -> d.centreOf("一键合成") != null);
		d.waitMs(800);
		d.tap(121, 393);
		d.waitMs(600);
		int gold = gold();
		long levels = levels();
		tap("合成");
		check(() -> levels() > levels && gold() < gold);
		d.waitMs(1500);
		closeToHome();
	}

	/** DressUpScene tab 2: the hair in the bag sold for gold. */
	private void job26SellDressUp() throws Exception {
		tapAndWait(534, 310, () -> d.scene() instanceof DressUpScene);
		d.tap(213, 27);
		d.waitMs(1000);
		int gold = gold();
		int sold = sold();
		d.tap(121, 393);
		d.waitMs(500);
		d.tap(704, 207);
		d.waitMs(600);
		d.tap(400, 339);
		check(() -> gold() > gold && sold() == sold + 1);
		closeToHome();
	}

	// ---- helpers

	private void tap(String label) throws InterruptedException {
		// If the label is missing, the assertion message holds the whole screen dump for
		// diagnosis.
		float[] at = d.centreOf(label);
		assertNotNull(label + "\n" + d.screen(), at);
		d.tap(at[0], at[1]);
		d.waitMs(500);
	}

	private void tapAndWait(float x, float y, BooleanSupplier shown) throws InterruptedException {
		d.tap(x, y);
		check(shown);
	}

	private void check(BooleanSupplier cond) throws InterruptedException {
		// d.waitFor returns false once MAX_MS has passed without cond becoming true. The
		// AssertionError then carries the screen instead of a bare message.
		if (!d.waitFor(MAX_MS, cond)) {
			throw new AssertionError(d.screen());
		}
	}

	/** Closes the scene shown (its close button at the top right) back to the home screen. */
	private void closeToHome() throws InterruptedException {
		d.tap(736, 24);
		// Each job relies on ending here, because the next job's first tap uses home-screen
		// coordinates.
		check(() -> d.scene() instanceof HomeScene);
		// Reads the device summary into the builder before the next job, so toasts from the scene
		// just closed are kept.
		toasts();
	}

	/** The toasts shown so far (read off the device's summaries). */
	private String toasts() {
		// Appends the device's current summary and returns everything gathered so far. Each call
		// can therefore only add text.
		return toasts.append(d.summary()).toString();
	}

	private static int gold() {
		return GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
	}

	private static int count(String sid) {
		int n = 0;
		for (Equip e : GameContext.getEquipDatabase().getAllEquips()) {
			// Items in state 3 are the ones sold() counts, so a sold item no longer counts as
			// owned.
			if (e.getStringID().equals(sid) && e.getState() != 3) {
				n++;
			}
		}
		return n;
	}

	private static boolean worn(String sid) {
		for (Equip e : GameContext.getEquipDatabase().getAllEquips()) {
			// An item counts as worn when its user id is the current user's ID. Any one matching
			// item is enough.
			if (e.getStringID().equals(sid) && e.getUserId() == GameContext.getUser().getID()) {
				return true;
			}
		}
		return false;
	}

	private static int sold() {
		int n = 0;
		for (Equip e : GameContext.getEquipDatabase().getAllEquips()) {
			if (e.getState() == 3) {
				n++;
			}
		}
		return n;
	}

	/** The sum of all equipment levels and exp (one synthesis raises one item's exp, maybe its level). */
	private static long levels() {
		long n = 0;
		for (Equip e : GameContext.getEquipDatabase().getAllEquips()) {
			// The level is weighted by a million so that a level gain outweighs exp. For example,
			// level 2 with exp 10 plus level 1 with exp 0 gives 2,000,010 + 1,000,000 = 3,000,010.
			n += e.getLevel() * 1000000L + e.getExp();
		}
		return n;
	}
}
