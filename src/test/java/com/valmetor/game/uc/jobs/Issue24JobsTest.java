/*
 * Covers recharge, buying and the not-enough dialogs in one test that brings a Device home and
 * shares it across five jobs in a fixed order, quitting it in finally. Each job taps fixed points
 * or text and compares the local resource counts from GameResourceProxy, or the server Account,
 * before and after. The order matters: job64 ends on SelfMapScene, and job63 starts by leaving
 * that map to go back home.
 */
package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSDK;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.avatar.BasicInfoScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;

import host.Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/**
 * Recharge, buying and the not-enough dialogs (jobs 61-64, 68), each from the home screen as a
 * player reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue24JobsTest {
	private Device mDevice;

	@Test
	public void rechargeAndBuyingRunFromHome() throws Exception {
		mDevice = new Device().home();
		try {
			job68ScreenshotIsNotOpen();
			job62BuyGoldWithMoney();
			job61RechargeGoesToTheBillingService();
			job64NotEnoughDialogs();
			job63FillFood();
		} finally {
			mDevice.quit();
		}
	}

	/**
	 * The local player's account on the Device's server; its values are compared with the local
	 * counts that local() returns.
	 */
	private Account account() {
		return mDevice.server().account("local");
	}

	private int local(GameResourceType type) {
		return GameResourceProxy.getInstance().getGameResource(type);
	}

	private void job68ScreenshotIsNotOpen() throws Exception {
		// run returns its output as text; the not-yet-open message must appear in what the tap and
		// the one-second wait produce.
		String shown = mDevice.run("tap 311 435") + mDevice.run("wait 1000");
		assertTrue(shown, shown.contains("此功能暂未开放"));
	}

	/** After the gold quick buy (job 64), back home from the escort map: the food is filled. */
	private void job63FillFood() throws Exception {
		mDevice.waitMs(1000);
		// Leaves the escort map that job64 ended on.
		mDevice.tap(753, 438);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.scene() instanceof HomeScene));
		mDevice.waitMs(1000);
		// Taken before the fill: it must use exactly one free fill.
		int free = account().freeFood;
		mDevice.tap(204, 122);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.visibleText().contains("补满粮草")));
		float[] fill = mDevice.centreOf("补满");
		mDevice.tap(fill[0], fill[1]);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> account().freeFood == free - 1));
		// Local food must reach GameContext.foodMax.
		assertTrue(mDevice.waitFor(5000, () -> local(GameResourceType.food) == GameContext.foodMax));
	}

	private void job62BuyGoldWithMoney() throws Exception {
		int gold = local(GameResourceType.gold);
		int money = account().money;
		// the resource bar's gold item on home
		mDevice.tap(497, 122);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.visibleText().contains("购买金币")));
		// The card that must add exactly 1000 gold.
		mDevice.tap(268, 300);
		payMoney();
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> local(GameResourceType.gold) == gold + 1000));
		// Only a drop in money is checked; the exact price is not fixed here.
		assertTrue(mDevice.waitFor(5000, () -> account().money < money));
		// the last card costs more money than the player has: refused, nothing changes
		int cash = local(GameResourceType.money);
		// Eight taps at (626, 305) move to the last card, which is then found by its price text
		// 956.
		for (int i = 0; i < 8; i++) {
			mDevice.tap(626, 305);
			mDevice.waitMs(400);
		}
		float[] dear = mDevice.centreOf("956");
		mDevice.tap(dear[0], dear[1]);
		payMoney();
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.visibleText().contains("美钞不足")));
		// Neither count may change after the refused purchase.
		assertEquals(gold + 1000, local(GameResourceType.gold));
		assertEquals(cash, local(GameResourceType.money));
		mDevice.tap(626, 103);
		mDevice.waitMs(500);
		mDevice.tap(626, 103);
		// the activity button above the gold item keeps its own taps
		mDevice.waitMs(1000);
		mDevice.tap(504, 41);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.scene() instanceof ActivityScene));
		mDevice.waitMs(1200);
		mDevice.tap(736, 24);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.scene() instanceof HomeScene));
	}

	private void payMoney() throws Exception {
		assertTrue(mDevice.screen(), mDevice.waitFor(3000, () -> mDevice.centreOf("支付美钞") != null));
		mDevice.waitMs(500);
		float[] pay = mDevice.centreOf("支付美钞");
		mDevice.tap(pay[0], pay[1]);
	}

	private void job61RechargeGoesToTheBillingService() throws Exception {
		int money = local(GameResourceType.money);
		mDevice.tap(60, 40);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.scene() instanceof BasicInfoScene));
		// System.out is captured so the order printed by the billing call can be read, and is
		// restored in finally so later output still reaches the console.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// unpaid: the billing service gives no order, and nothing is credited
			mDevice.tap(200, 370);
			mDevice.waitMs(500);
			// 10.0 is the card's amount, so it must not appear while unpaid.
			assertFalse(printed.toString(), printed.toString().contains("10.0"));
			// a payment made: the game takes the order of the card's amount
			UCGameSDK.payNextForTest();
			mDevice.tap(200, 370);
			assertTrue(mDevice.waitFor(3000, () -> printed.toString().contains(",10.0,")));
		} finally {
			System.setOut(out);
		}
		// The order alone must not change the local money.
		assertEquals(money, local(GameResourceType.money));
		mDevice.tap(762, 32);
		assertTrue(mDevice.screen(), mDevice.waitFor(3000, () -> mDevice.scene() instanceof HomeScene));
	}

	private void job64NotEnoughDialogs() throws Exception {
		// buying from one: the army dialog's supply card fills the army for money
		GameContext.getEngine().runOnUpdateThread(() -> GameContext.getArmyQuickBuyDialog().show());
		assertTrue(mDevice.screen(), mDevice.waitFor(3000, () -> mDevice.visibleText().contains("征兵可获得兵力")));
		int money = account().money;
		// The supply card: army must reach armyMax and the account's money must drop.
		mDevice.tap(489, 220);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> local(GameResourceType.army) == GameContext.armyMax));
		assertTrue(account().money < money);
		// jumping from one: the gold dialog's first card leads to the escort map's robbing
		GameContext.getEngine().runOnUpdateThread(() -> GameContext.getGoldQuickBuyDialog().show());
		assertTrue(mDevice.screen(), mDevice.waitFor(3000, () -> mDevice.visibleText().contains("赚金币")));
		mDevice.tap(311, 220);
		assertTrue(mDevice.screen(), mDevice.waitFor(10000, () -> mDevice.scene() instanceof SelfMapScene));
	}
}
