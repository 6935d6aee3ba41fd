package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.map.fight.FightingPrize;

import host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Account;

/** Issue 18: the escort map (jobs 30-32), played from home. */
@RunWith(RobolectricTestRunner.class)
public class Issue18JobsTest {
	private static final long MAX_MS = 30000;
	private Device d;

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void escortJobs() throws Exception {
		d = new Device().home();
		job30Escort();
		job31Recapture();
		job32RobMap();
	}

	/** Tent 1: accept a commission, change the general for money, start; four hours on, collect the reward. */
	private void job30Escort() throws Exception {
		Account a = d.server().account("local");
		Account.Tent tent = a.tent(1);
		int money = a.money;
		openEscortMap();
		d.tap(241, 128);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("护送时间:4小时")));
		d.tap(630, 287);
		assertTrue("general changed for money", d.waitFor(MAX_MS, () -> tent.generalId == 8002 && a.money < money));
		d.tap(630, 362);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> tent.escorting == 1));
		assertTrue(d.waitFor(5000, () -> !d.visibleText().contains("护送时间:4小时")));

		// four hours later the tent's reward can be collected
		tent.time -= 4 * 3600;
		int gold = a.gold;
		d.tap(753, 438);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof HomeScene));
		openEscortMap();
		d.tap(241, 128);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> tent.escorting == 0 && a.gold > gold));
	}

	/** Tent 2 was robbed: the recapture view lists the robber; the fight runs and its result is sent. */
	private void job31Recapture() throws Exception {
		d.tap(102, 280);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("剩余金币:")));
		d.tap(418, 239);
		fight();
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.server().answered.contains(279)));
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof SelfMapScene));
		// the refresh that follows rebuilds the tents: each keeps one touch button
		d.waitMs(3000);
		assertEquals(d.screen(), 1, d.screen().split("AnimButton \\[191,88 ", -1).length - 1);
	}

	/**
	 * The rob map's refresh button, twice: each tent keeps one touch button. (Its own sandbox: the game starts
	 * afresh.)
	 */
	@Test
	@Config(instrumentedPackages = "host")
	public void robMapRefreshKeepsOneButtonPerTent() throws Exception {
		d = new Device().home();
		openEscortMap();
		d.tap(760, 210);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.server().answered.contains(275)));
		d.waitMs(2000);
		for (int i = 0; i < 2; i++) {
			d.tap(759, 41);
			d.waitMs(3000);
		}
		assertEquals(d.screen(), 1, d.screen().split("AnimButton \\[197,86 ", -1).length - 1);
	}

	/**
	 * The earn-money view's rob button with the connection down: the map request's failure shows and no loading view
	 * stays. (Its own sandbox: the game starts afresh.)
	 */
	@Test
	@Config(instrumentedPackages = "stubserver")
	public void robButtonOfflineLeavesNoLoadingView() throws Exception {
		d = new Device().home();
		d.server().dropConnections();
		d.waitMs(2000);
		d.tap(680, 420);
		d.waitMs(1000);
		StringBuilder seen = new StringBuilder();
		d.tap(356, 90);
		assertTrue(seen.toString(), d.waitFor(MAX_MS, () -> seen.append(d.summary()).indexOf("请求护送界面数据失败") >= 0));
		d.waitMs(1000);
		assertFalse(d.screen(), d.screen().contains("LoadingUIAndviewContainer"));
	}

	/**
	 * The rob button of the escort map: an escort of two cards is robbed through its fight (skipped for money) and the
	 * result is sent; with no robs left the code refuses the next target.
	 */
	private void job32RobMap() throws Exception {
		Account a = d.server().account("local");
		d.waitMs(1000);
		d.tap(760, 210);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.server().answered.contains(275)));
		d.waitMs(2000);
		d.tap(247, 126);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("开始劫镖")));
		d.tap(403, 354);
		fight();
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.server().answered.contains(278)));
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof SelfMapScene));
		a.robTimes = 0;
		d.waitMs(2000);
		d.tap(109, 278);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("开始劫镖")));
		StringBuilder seen = new StringBuilder();
		d.tap(403, 354);
		assertTrue(seen.toString(), d.waitFor(MAX_MS, () -> seen.append(d.summary()).indexOf("该玩家已被抢光") >= 0));
	}

	// ---- the user's ways

	private void openEscortMap() throws Exception {
		d.tap(680, 420);
		d.waitMs(500);
		d.tap(122, 88);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof SelfMapScene));
		d.waitMs(1000);
	}

	/** The card battle, skipped for money; the result, then the prize, closed. */
	private void fight() throws Exception {
		d.skipFight();
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> FightingPrize.getInstance().hasParent()));
		// a prize card, then the close button sends the result
		d.waitMs(1500);
		d.tap(47, 162);
		d.waitMs(2000);
		d.tap(709, 425);
	}

}
