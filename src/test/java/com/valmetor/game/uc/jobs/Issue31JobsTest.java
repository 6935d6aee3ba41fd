package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.assistants.SkillTeachDialog;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.getAssistantViaCake.AssistantsShowInFoodieView;
import com.valmetor.game.uc.getAssistantViaCake.ChangeAssistantViewInFoodieView;
import com.valmetor.game.uc.getAssistantViaCake.FoodieView;
import com.valmetor.game.uc.getAssistantViaCake.RefreshAssistantDialogInFoodie;
import com.valmetor.game.uc.getAssistantViaCake.RobCakeView;
import com.valmetor.game.uc.getAssistantViaCake.SimpleFriendInfoCard;
import com.valmetor.game.uc.map.fight.FightScene;
import com.valmetor.game.uc.map.fight.FightingPrize;

import host.Device;
import host.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/** Issue 31, jobs 33 and 34: robbing cakes and trading them for a hero, played from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Issue31JobsTest extends Steps {
	private Account acc;

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void cakeJobsRunFromTheStart() throws Exception {
		d = new Device().home();
		acc = d.server().account("local");
		firstCakeTabVisitGoesStraightToRobbing();
		job34TradeCakesForAHero();
		job33RobCakes();
		job33LostRob();
	}

	/** A skill teach short of S cakes opens the cake tab for the first time: its rob view shows, with the owners. */
	private void firstCakeTabVisitGoesStraightToRobbing() throws Exception {
		acc.cakes[0] = 0;
		d.tap(534, 173);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof AssistantScene));
		d.waitMs(500);
		d.tap(59, 28);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("曹仁")));
		// the skill-teach button (a tap while the hero page settles may go to the page)
		for (int i = 0; i < 3 && shown(SkillTeachDialog.class) == null; i++) {
			d.waitMs(1000);
			d.tap(748, 380);
			d.waitFor(5000, () -> shown(SkillTeachDialog.class) != null);
		}
		// the first teach of a tier is free (a C cake card); the next one asks for cakes, and S has none
		d.waitMs(1000);
		d.tap(615, 301);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> !acc.skillTeach.isEmpty()));
		d.waitMs(3000);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("点击抢夺")));
		d.waitMs(1000);
		d.tap(195, 301);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> owners() == 4));
		d.waitMs(1000);
		assertTrue(d.screen(), shown(RobCakeView.class) != null);
		acc.cakes[0] = 20;
		d.tap(764, 31);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof HomeScene));
		d.waitMs(500);
	}

	/**
	 * Job 34: home's 吃货; refreshing the B hero takes its cakes and offers the next one, a refresh with too few
	 * cakes opens the not-enough dialog; feeding the hero gives it and takes the cakes.
	 */
	private void job34TradeCakesForAHero() throws Exception {
		d.tap(514, 420);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(AssistantsShowInFoodieView.class) != null && d.visibleText().contains("甘宁")));
		d.waitMs(1000);
		int b = acc.cakes[2];
		d.tap(320, 370);
		tapText("确定刷新");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.cakes[2] == b - 5 && acc.foodie[1] == 7));
		d.waitMs(3000);
		acc.cakes[2] = 2;
		tapText("确定刷新");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(QuickBuyResourceDialog.class) != null));
		assertEquals(7, acc.foodie[1]);
		acc.cakes[2] = b - 5;
		tapTexture(shown(QuickBuyResourceDialog.class), "jm_close.png");
		d.waitMs(1000);
		tapTexture(shown(RefreshAssistantDialogInFoodie.class), "jm_close.png");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains(GameContext.getAssistantsDatabase().getAssistantFigureById(7).getNickName())));
		d.waitMs(1000);
		int[] cakes = acc.cakes.clone();
		d.tap(317, 264);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(ChangeAssistantViewInFoodieView.class) != null));
		d.waitMs(1000);
		tapText("马上喂!");
		tapText("确认");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.hero(7) != null && acc.cakes[0] == cakes[0] - 5 && acc.cakes[3] == cakes[3] - 5));
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shownCakes()[0] == cakes[0] - 5));
		d.waitMs(1500);
		tapText("确定");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> GameContext.getAssistantsDatabase().getAssistantFigureById(7).getQuanlity() > 0));
		d.waitMs(1500);
	}

	/**
	 * Job 33: the S cake card opens the rob view with four owners; two of them robbed through their fights, each
	 * result sent and the won cake counted; rob times bought.
	 */
	private void job33RobCakes() throws Exception {
		d.tap(522, 152);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> owners() == 4));
		for (int i = 0; i < 2; i++) {
			int cakes = acc.cakes[0];
			int times = acc.robCakeTimes;
			d.waitMs(1000);
			d.tap(522 + 163 * i, 152);
			assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FightScene));
			Account owner = d.server().byUid(acc.robTarget);
			int owned = owner.cakes[0];
			fight();
			assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.cakes[0] == cakes + 1 && owner.cakes[0] == owned - 1));
			assertEquals(times - 1, acc.robCakeTimes);
			assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shownCakes()[0] == cakes + 1));
			tapText("继续抢夺");
			assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(RobCakeView.class) != null));
		}
		int times = acc.robCakeTimes;
		int money = acc.money;
		tapText("补充次数");
		tapText("支付美钞");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.robCakeTimes == times + 1 && acc.robCakeBought == 1));
		assertTrue(acc.money < money);
	}

	/** Job 33, a rob lost to a far stronger owner: its result is sent once, also when the prize is closed. */
	private void job33LostRob() throws Exception {
		for (Account p : d.server().accounts()) {
			if (p != acc) {
				p.atk = p.def = p.life = p.attrArmy = 99999;
			}
		}
		int answered = d.server().answered.size();
		d.waitMs(1000);
		d.tap(522, 152);
		fight();
		assertTrue(d.screen(), d.visibleText().contains("抢夺失败"));
		tapTexture(field(FightingPrize.getInstance(), FightingPrize.class, "mBackground"), "jm_close.png");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> !FightingPrize.getInstance().hasParent()));
		d.waitMs(2000);
		assertEquals(1, java.util.Collections.frequency(d.server().answered.subList(answered, d.server().answered.size()), 317));
	}

	// ---- helpers

	/** Owner cards on the rob view shown. */
	private int owners() {
		RobCakeView v = shown(RobCakeView.class);
		int n = 0;
		for (int i = 0; v != null && i < v.getChildCount(); i++) {
			n += v.getChild(i) instanceof SimpleFriendInfoCard ? 1 : 0;
		}
		return n;
	}

	/** The cake counts the feeding view holds (its cards show them). */
	private int[] shownCakes() {
		Object v = field(GameContext.getAssistantScene().getFoodieView(), FoodieView.class, "mChangeAssistantViewInFoodieView");
		return (int[]) field(v, ChangeAssistantViewInFoodieView.class, "mCurrentCakeNum");
	}

	/** The card battle, skipped for money; the result, then the prize. */
	private void fight() throws Exception {
		d.skipFight();
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> FightingPrize.getInstance().hasParent()));
		d.waitMs(1500);
	}
}
