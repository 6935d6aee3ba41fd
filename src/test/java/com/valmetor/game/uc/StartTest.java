/*
 * Drives the whole start through host.Device under Robolectric and checks the result against the
 * stub server's Account. Each test sets the uc.account property before Device.start, and the same
 * key later names the account on the server. tearDown quits the device and clears the property, so
 * the next test starts without them. Every wait polls a condition for up to MAX_MS and passes the
 * screen dump as its failure message.
 */
package com.valmetor.game.uc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.login.CreatePlayerScene;

import host.Device;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Account;

/**
 * The start as the README's start command plays it: sound choice, logo, loading, UC sign-in and
 * server list; then a new account registers and creates its player, a returning one logs in; both
 * end on HomeScene showing the player's name, level and resources. The second test has its own
 * sandbox (a fresh process): the game keeps its engine and scenes in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Upper bound, in milliseconds, for each wait in this class.
	 */
	private static final long MAX_MS = 60000;

	private Device mDevice;

	@After
	public void tearDown() {
		if (mDevice != null) {
			mDevice.quit();
		}
		System.clearProperty("uc.account");
	}

	@Test
	public void newAccountCreatesPlayerAndReachesHome() throws Exception {
		System.setProperty("uc.account", "new");
		mDevice = new Device().start();
		mDevice.press("sound_no_btn");
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof CreatePlayerScene));

		// the name field takes taps from half a second after it is made
		mDevice.waitMs(1000);
		// 633,88 is the name field, the same point tapName in Issue13JobsTest taps, and button1 is
		// the positive button of its input dialog.
		mDevice.tap(633, 88);
		mDevice.text("赵子龙");
		mDevice.press("button1");
		// The tap at 100,100 chooses the faction, and the test later expects country 2. The
		// lower-left figure at 100,400 in Issue13JobsTest gives 0. 626,447 then confirms the
		// creation.
		mDevice.tap(100, 100);
		mDevice.tap(626, 447);
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof HomeScene));

		Account a = mDevice.server().account("new");
		assertTrue("赵子龙".equals(a.nick) && a.country == 2);
		assertShowsPlayer(a);
	}

	@Test
	@Config(instrumentedPackages = "host")
	public void returningAccountLogsInAndReachesHome() throws Exception {
		System.setProperty("uc.account", "local");
		mDevice = new Device().start();
		Account a = mDevice.server().account("local");
		mDevice.press("sound_yes_btn");
		// the server list has come when the login view shows the player's role
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.visibleText().contains(a.nick + "(Lv" + a.level + ")")));

		// centreOf gives the x and y of the shown text's centre.
		float[] enter = mDevice.centreOf("进入");
		mDevice.tap(enter[0], enter[1]);
		// a player of level 5 or more first sees the day's activities
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof ActivityScene));
		mDevice.tap(736, 24);
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof HomeScene));

		assertShowsPlayer(a);
	}

	/**
	 * Splits the visible text into lines and needs whole-line matches, so a number that only
	 * appears inside a longer line does not count. It polls because the values can appear after
	 * the scene has switched.
	 */
	private void assertShowsPlayer(Account a) throws InterruptedException {
		assertNotNull(a.nick);
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> {
			List<String> shown = Arrays.asList(mDevice.visibleText().split("\n"));
			return shown.contains(a.nick) && shown.contains(String.valueOf(a.level))
					&& shown.contains(String.valueOf(a.gold)) && shown.contains(String.valueOf(a.money));
		}));
	}
}
