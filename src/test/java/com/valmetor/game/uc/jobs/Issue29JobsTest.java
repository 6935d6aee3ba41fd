/*
 * Checks the farm's offline harvest and the barrack's first opening for a returning player. Before
 * sign-in all the account's timers are set an hour back, so the harvest computed at login must
 * equal 30 times the farm's manual income at its level. job09 then collects that harvest in
 * FarmInfoScene and checks that a second collect finds nothing, and job10 opens the barrack from
 * home.
 */
package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.FarmInfoScene;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;

import host.Device;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 29: the farm's harvest from the login's building times (job 9); the barrack's first tap (job 10). */
@RunWith(RobolectricTestRunner.class)
public class Issue29JobsTest {
	private static final long MAX_MS = 30000;
	private Device d;

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void farmAndBarrack() throws Exception {
		d = new Device().start();
		// the returning player last harvested an hour ago: 30 steps of 120 s
		Arrays.fill(d.server().account("local").timers, (int) (System.currentTimeMillis() / 1000) - 3600);
		d.press("sound_no_btn");
		assertTrue(d.screen(), d.waitFor(60000, () -> d.centreOf("\u8fdb\u5165") != null && d.visibleText().contains("(Lv")));
		float[] enter = d.centreOf("\u8fdb\u5165");
		d.tap(enter[0], enter[1]);
		// Entering opens the activity scene; the tap at (736, 24) closes it to reach home.
		assertTrue(d.screen(), d.waitFor(60000, () -> d.scene() instanceof ActivityScene));
		d.tap(736, 24);
		assertTrue(d.screen(), d.waitFor(60000, () -> d.scene() instanceof HomeScene));
		job09Farm();
		job10Barrack();
	}

	/** The bubble holds the hour's 30 steps; FarmInfoScene's collect adds them, then has nothing to collect. */
	private void job09Farm() throws Exception {
		int level = BuildingFacade.getInstance().getBuilding(BuildingType.farm).getCurrentLevel();
		// For example, an income of 50 a step gives 1500.
		int harvest = 30 * GameContext.getConfigTableFacade().BuildingTable.getManualIncome(BuildingType.farm, level);
		assertEquals(harvest, GameContext.mCurrentFarmHarvestNum);
		d.tap(560, 365);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FarmInfoScene));
		// the food is eaten below its cap (GameContext.foodMax)
		GameResourceProxy.getInstance().initGameResource(GameResourceType.food, 0, false);
		d.run("tap 707 162");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> GameResourceProxy.getInstance().getGameResource(GameResourceType.food) == harvest));
		d.waitMs(1000); // a button takes one click a second
		// The second collect must show its message in run's output and must leave the food at the
		// harvest.
		String shown = d.run("tap 707 162") + d.run("wait 1000");
		assertTrue(shown, shown.contains("\u76ee\u524d\u6ca1\u6709\u8d44\u6e90\u53ef\u4f9b\u6536\u83b7\u3002"));
		assertEquals(harvest, GameResourceProxy.getInstance().getGameResource(GameResourceType.food));
		d.tap(736, 24);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof HomeScene));
	}

	/** Level 30: the barrack's first tap builds ArmyInfoScene on its synthesis tab. */
	private void job10Barrack() throws Exception {
		d.tap(780, 240);
		// The screen dump must name EquipSyntheticView as well.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof ArmyInfoScene && d.screen().contains("EquipSyntheticView")));
	}
}
