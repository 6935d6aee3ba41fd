package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.activity.GoldAllianceView;
import com.valmetor.game.uc.activity.GoldJehadView;
import com.valmetor.game.uc.activity.PearchGardenView;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.assistants.AssistantsContainer;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.map.fight.AssistantSkillShow;
import com.valmetor.game.uc.map.fight.FightScene;
import com.valmetor.game.uc.map.fight.FightingPrize;
import com.valmetor.game.uc.ui.ActivityOpenUpButton;

import host.Device;
import host.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/** Issue 32, jobs 14, 58 and 60 on the hero and enemy rows of the cfg tables, played from home. */
@RunWith(RobolectricTestRunner.class)
public class Issue32JobsTest extends Steps {

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void heroAndEnemyRowsServeTheJobs() throws Exception {
		d = new Device().home();
		job58GoldAllianceClaim();
		job14EveryFactionTabPages();
		job60GoldJehadFight();
	}

	/** Sun Quan (hero 46): his preview shows his CG; the claim gives him; the heroes' tab 3 shows him first. */
	private void job58GoldAllianceClaim() throws Exception {
		openActivity(139, 27);
		d.tap(79, 228);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(GoldAllianceView.class) != null && d.centreOf("可领取") != null));
		d.tap(421, 151);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("cg_hero46.png") && shown(AssistantSkillShow.class) != null));
		d.waitMs(1500);
		d.tap(759, 112);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(AssistantSkillShow.class) == null));
		d.waitMs(500);
		float[] claim = d.centreOf("可领取");
		d.tap(claim[0], claim[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> dialogText().contains("孙权")));
		assertTrue(GameContext.getAssistantsDatabase().getAssistantFigureById(46).getQuanlity() > 0);
		tapText("确定");
		d.tap(736, 24);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof HomeScene));
		tapAndWait(534, 173, () -> d.scene() instanceof AssistantScene);
		d.tap(308, 28);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> inMiddle("孙权")));
		closeToHome(764, 31);
	}

	/** The hero screen opened once from home: each faction tab in turn shows its first hero in the middle and its arrow pages to the next one of that faction. */
	private void job14EveryFactionTabPages() throws Exception {
		tapAndWait(534, 173, () -> d.scene() instanceof AssistantScene);
		for (int tab = 0; tab < 4; tab++) {
			AssistantsContainer c = ((AssistantsContainer[]) field(d.scene(), AssistantScene.class, "mAssistantsContainer"))[tab];
			d.tap(59 + 83 * tab, 28);
			assertTrue(d.screen(), d.waitFor(MAX_MS, () -> inMiddle(c.getAssistantFigure(0).getNickName())));
			d.waitMs(1000);
			d.tap(778, 251);
			AssistantFigure next = c.getAssistantFigure(1);
			assertTrue(d.screen(), d.waitFor(MAX_MS, () -> inMiddle(next.getNickName())));
			assertEquals(tab, next.getGroup());
		}
		closeToHome(764, 31);
	}

	/**
	 * A free normal fight against a lord of npc.dat: skipped, its prize closed; the view shows one
	 * free fight less. Then a peach garden fight counts down the garden's own fights.
	 */
	private void job60GoldJehadFight() throws Exception {
		Account acc = d.server().account("local");
		int free = acc.jehadFree[0][0];
		openActivity(221, 27);
		d.tap(79, 145);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(GoldJehadView.class) != null && d.centreOf("免费（剩余" + free + "次）") != null));
		fightNormal(() -> {
			String enemy = ((FightScene) d.scene()).getMapPlayer().getUser().getNickName();
			assertTrue(enemy, enemy.equals("刘备") || enemy.equals("曹操") || enemy.equals("孙权"));
		});
		assertEquals(free - 1, acc.jehadFree[0][0]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.centreOf("免费（剩余" + (free - 1) + "次）") != null));
		d.tap(79, 228);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(PearchGardenView.class) != null && d.centreOf("免费（剩余" + free + "次）") != null));
		fightNormal(() -> {
		});
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.centreOf("免费（剩余" + (free - 1) + "次）") != null));
		assertEquals(free - 1, acc.jehadFree[0][0]);
	}

	/** The view's normal fight: checked once shown, skipped, its prize closed, back to the activities. */
	private void fightNormal(Runnable checkEnemy) throws Exception {
		d.tap(702, 240);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FightScene));
		checkEnemy.run();
		skipFightByDialog();
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> FightingPrize.getInstance().hasParent()));
		// the prize's clock opens a card by itself, then its button closes it
		d.waitMs(5000);
		d.tap(709, 425);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof ActivityScene));
	}

	private void openActivity(float tabX, float tabY) throws Exception {
		// the menu stays open after a jump from it
		ActivityOpenUpButton menu = ((HomeScene) d.scene()).getActivityOpenUpButton();
		// a tap during the menu's slide is dropped
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> !menu.mIsAnimation));
		if (!menu.mIsOpen) {
			d.tap(759, 41);
			// the timed buttons slide back before the menu's buttons come out, each touchable once in place
			assertTrue(d.screen(), d.waitFor(MAX_MS, () -> menu.mIsOpen && !menu.mIsAnimation));
			d.waitMs(500);
		}
		tapAndWait(674, 126, () -> d.scene() instanceof ActivityScene);
		d.tap(tabX, tabY);
		d.waitMs(1500);
	}

	private boolean inMiddle(String name) {
		float[] at = d.centreOf(name);
		return at != null && at[0] > 0 && at[0] < 800;
	}
}
