package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.FightScene;
import com.valmetor.game.uc.map.fight.FightingPrize;
import com.valmetor.game.uc.map.fight.FightingResult;
import com.valmetor.game.uc.stage.StageScene;

import host.Device;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/**
 * Issue 22, jobs 47-49: stage fights, prize boxes and chapters, the chapter's hero-bonus shortcut.
 * One game start; each step begins on the home screen and goes back to it, but job 48 goes on from the quick fight's prize box.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue22JobsTest {
	private static final long MAX_MS = 30000;
	/** The two-button LRSGDialog (433x289, centred): its first button. */
	private static final float[] DIALOG_OK = { 307, 340 };

	private Device d;

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void stagesAndFights() throws Exception {
		d = new Device().home();
		job47StageFight();
		job47QuickFight();
		job48PrizeBoxesAndChapters();
		job47NoFoodDialog();
		job49HeroBonusShortcut();
		job47OfflineWin();
		job47Offline();
	}

	/** The stage map, battle 1-1, its first fight: debut, card battle (skipped for money), result, prize. */
	private void job47StageFight() throws Exception {
		Account a = d.server().account("local");
		int money = a.money;
		openBattle11();
		assertTrue(d.screen(), d.waitFor(5000, () -> d.screen().contains("fb_startfight.png drawn")));
		d.waitMs(1000);
		StringBuilder seen = new StringBuilder();
		d.tap(204, 236); // quick fight is refused before the first win
		assertTrue(seen.toString(), d.waitFor(3000, () -> seen.append(d.summary()).indexOf("你需要先击败我才能快速战斗哦") >= 0));
		d.tap(312, 236); // the open menu's start-fight button
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FightScene));
		// the card battle: its skip button (paid with money), then the dialog's skip button
		d.waitMs(4000);
		for (int i = 0; i < 5 && ((FightScene) d.scene()).getChildScene() == null; i++) {
			d.tap(270, 91);
			d.waitMs(1500);
		}
		d.tap(DIALOG_OK[0], DIALOG_OK[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> FightingResult.getInstance().hasParent()));
		assertTrue("skip paid by cmn(28)", d.waitFor(5000, () -> a.money < money));
		claimPrize();
		assertTrue(GameContext.getStageInfoDatabase().getFightIsWin(0, 0, (byte) 1, 0));
		assertTrue(d.waitFor(5000, () -> a.fights.containsKey("0/0/1/0") && a.fights.get("0/0/1/0").win == 1));
		assertTrue("the next fight opened", d.waitFor(5000, () -> a.fights.containsKey("0/0/1/1")));
		d.waitMs(1500);
		d.tap(712, 152); // the battle's close button: the stage leads home only with the battle closed
		assertTrue(d.screen(), d.waitFor(5000, () -> !d.screen().contains("StageBattleSprite")));
		goHome();
	}

	/** A won fight again as a quick fight paid with money (cmn(12)): straight to the prize. */
	private void job47QuickFight() throws Exception {
		Account a = d.server().account("local");
		int money = a.money;
		openBattle11();
		openMenuOfFirstFight();
		d.tap(204, 236); // quick fight
		d.waitMs(1000);
		d.tap(DIALOG_OK[0], DIALOG_OK[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> FightingPrize.getInstance().hasParent()));
		assertTrue("quick fight paid", d.waitFor(5000, () -> a.money < money));
		claimPrize();
		// the second win fills the battle's record: its prize box opens over the battle, with no way out but a draw (job 48)
	}

	/** Without enough food a fight's portrait opens the food quick-buy dialog instead of its fight menu. */
	private void job47NoFoodDialog() throws Exception {
		int food = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
		GameResourceProxy.getInstance().offset(GameResourceType.food, -food);
		openBattle11();
		d.tap(262, 265); // the first fight's portrait
		assertTrue(d.screen(), d.waitFor(5000, () -> d.screen().contains("QuickBuyResourceDialog")));
		assertTrue(d.scene() instanceof StageScene);
		GameResourceProxy.getInstance().offset(GameResourceType.food, food);
		d.tap(626, 117); // its close button
		assertTrue(d.screen(), d.waitFor(5000, () -> !d.screen().contains("QuickBuyResourceDialog")));
		d.tap(712, 152); // the battle's close button
		assertTrue(d.screen(), d.waitFor(5000, () -> !d.screen().contains("StageBattleSprite")));
		goHome();
	}

	/**
	 * Two wins fill battle 1-1's record: after the quick fight its prize box (礼盒) offers three cards; one is
	 * drawn and the draw is stored. Then the chapter prize box and the chapter list.
	 */
	private void job48PrizeBoxesAndChapters() throws Exception {
		Account a = d.server().account("local");
		assertTrue(d.screen(), d.waitFor(5000, () -> d.screen().contains("StageBattlePrizeBox")));
		d.waitMs(1000);
		d.tap(245, 256);
		assertTrue("the draw is stored", d.waitFor(5000, () -> a.battles.containsKey("0/0/1") && a.battles.get("0/0/1").prizeTimes == 1));
		assertEquals(1, GameContext.getStageInfoDatabase().getBattlePrizeBoxClaimedTimes(0, 0, (byte) 1));
		d.waitMs(1500);
		d.tap(625, 105);
		assertTrue(d.screen(), d.waitFor(5000, () -> !d.screen().contains("StageBattlePrizeBox")));
		d.tap(712, 152); // the battle's close button
		d.waitMs(1000);
		// the chapter prize box: chapter 1 is not cleared on any difficulty, so its card is refused
		d.tap(768, 31);
		assertTrue(d.screen(), d.waitFor(5000, () -> ((StageScene) d.scene()).getChildScene() != null));
		d.waitMs(1000);
		StringBuilder seen = new StringBuilder();
		d.tap(245, 256);
		assertTrue(seen.toString(), d.waitFor(3000, () -> seen.append(d.summary()).indexOf("领奖失败，请通关战役普通难度") >= 0));
		d.tap(625, 105);
		assertTrue(d.screen(), d.waitFor(5000, () -> ((StageScene) d.scene()).getChildScene() == null));
		// the chapter list: the card of chapter 2 turns the map to it
		d.tap(703, 31);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.centreOf("讨伐董卓") != null));
		d.waitMs(1500);
		float[] card = d.centreOf("讨伐董卓");
		d.tap(card[0], card[1]);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.screen().contains("Text [276.5,16.5 161x27] \"第二章:讨伐董卓\"")));
		d.tap(69, 272); // the list's close button
		assertTrue(d.screen(), d.waitFor(5000, () -> ((StageScene) d.scene()).getChildScene() == null));
		goHome();
	}

	/** Chapter 1's hero-bonus (助将加成) button opens the hero's attribute screen; its close button comes back. */
	private void job49HeroBonusShortcut() throws Exception {
		d.tap(740, 420);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof StageScene));
		d.waitMs(1000);
		d.tap(322, 67);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof AvatarInfoScene));
		d.waitMs(1000);
		d.tap(765, 35);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof StageScene));
		goHome();
	}

	/** With the connection dropped the next fight is won (the card battle plays itself out); the next sync uploads the win. */
	private void job47OfflineWin() throws Exception {
		Account a = d.server().account("local");
		d.server().dropConnections();
		assertTrue(d.waitFor(10000, () -> !GameContext.getClient().isConnected()));
		GameResourceProxy.getInstance().offset(GameResourceType.food, 100);
		openBattle11();
		assertTrue(d.screen(), d.waitFor(5000, () -> d.screen().contains("fb_startfight.png drawn")));
		d.waitMs(1000);
		Matcher start = Pattern.compile("Sprite \\[([\\d.]+),([\\d.]+) \\S+ gfx/texture/fb_startfight.png drawn").matcher(d.screen());
		assertTrue(start.find());
		d.tap(Float.parseFloat(start.group(1)) + 32, Float.parseFloat(start.group(2)) + 32);
		assertTrue(d.screen(), d.waitFor(150000, () -> FightingResult.getInstance().hasParent()));
		claimPrize();
		assertTrue(GameContext.getStageInfoDatabase().getFightIsWin(0, 0, (byte) 1, 1));
		d.tap(712, 152); // the battle's close button
		goHome();
		d.tap(534, 173); // the hero recruit button needs the connection: the net dialog's retry reconnects
		String retry = International.getString(R.string.try_connect_net);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.centreOf(retry) != null));
		float[] at = d.centreOf(retry);
		d.tap(at[0], at[1]);
		assertTrue(d.waitFor(10000, () -> GameContext.getClient().isConnected()));
		GameContext.mLrsgProcedure.synchrodataToServer(false, false); // the home's ten-minute sync
		assertTrue(d.waitFor(5000, () -> a.fights.get("0/0/1/1").win == 1));
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof SelfMapScene)); // the reconnect opens the escort map
		goHome();
	}

	/** After the first load the stages need no connection: the map, a battle and its fight menu come from local data. */
	private void job47Offline() throws Exception {
		d.server().stop();
		d.waitMs(1000);
		// the fights' food (the seeded store is small and the earlier steps spent it)
		GameResourceProxy.getInstance().offset(GameResourceType.food, 100);
		openBattle11();
		openMenuOfFirstFight();
		assertTrue(d.visibleText().contains("Lv3:敌将1-1"));
	}

	// ---- the user's ways

	/** The home stage button, then the building of battle 1-1 on chapter 1. */
	private void openBattle11() throws Exception {
		d.tap(740, 420);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof StageScene));
		assertTrue(d.screen(), d.waitFor(5000, () -> d.visibleText().contains("第一章:黄巾之乱")));
		for (int i = 0; i < 3 && !d.screen().contains("StageBattleSprite"); i++) {
			d.waitMs(1000);
			d.tap(256, 343);
			d.waitFor(3000, () -> d.screen().contains("StageBattleSprite"));
		}
		assertTrue(d.screen(), d.waitFor(5000, () -> d.visibleText().contains("战役1-1（普通")));
	}

	/** Taps the first fight's portrait until its menu (start / quick fight) shows. */
	private void openMenuOfFirstFight() throws Exception {
		d.waitMs(1500); // the battle first opens the menu of its latest fight
		for (int i = 0; i < 3 && !firstFightMenuOpen(); i++) {
			d.tap(262, 265);
			d.waitMs(1500);
		}
		assertTrue(d.screen(), firstFightMenuOpen());
		d.waitMs(1000);
	}

	private boolean firstFightMenuOpen() {
		String s = d.screen();
		return s.contains("AvatarFightingMenu [219,200") && s.contains("fb_quickfight.png drawn");
	}

	/** Result: tap on; prize: open the first egg, then the OK button back to the stage map. */
	private void claimPrize() throws Exception {
		if (FightingResult.getInstance().hasParent()) {
			d.waitMs(1500);
			d.tap(400, 240);
		}
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> FightingPrize.getInstance().hasParent()));
		d.waitMs(1500);
		d.tap(47, 162);
		d.waitMs(2000);
		d.tap(709, 425);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof StageScene));
	}

	private void goHome() throws Exception {
		assertNotNull(GameContext.mHomeScene);
		GameContext.setCurrentScene(GameContext.mHomeScene);
		assertTrue(d.waitFor(5000, () -> d.scene() instanceof HomeScene));
		assertEquals(HomeScene.class, d.scene().getClass());
	}
}
