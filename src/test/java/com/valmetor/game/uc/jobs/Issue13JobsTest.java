package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.login.CreatePlayerScene;

import host.Device;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Account;

/**
 * Jobs 1-7 (login and session) from the start. The game keeps its engine in statics, so each
 * start that needs other settings (a new account, the socket down, a newer version) is its own
 * test with its own sandbox (another instrumentation config). Sound "yes" and the returning
 * login are in SoundChoiceTest/StartTest; here: what they leave out.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue13JobsTest {
	private static final long MAX_MS = 60000;

	private Device mDevice;
	private final StringBuilder mSeen = new StringBuilder();

	@After
	public void tearDown() {
		if (mDevice != null) {
			mDevice.quit();
		}
		System.clearProperty("uc.account");
		System.clearProperty("stubserver.areas");
		System.clearProperty("stubserver.newVersion");
		System.clearProperty("stubserver.level");
	}

	/** A returning player: sound on, area choice, enter, reconnect, exit. */
	@Test
	public void returningPlayerSession() throws Exception {
		System.setProperty("uc.account", "local");
		System.setProperty("stubserver.areas", "2");
		// a download into a subfolder cut short when the game was killed: its empty file, with no length recorded
		Path cut = Paths.get(LRSGApplication.getInstance().getInternalResourceDir(), "gfx/ui/tb999.png");
		Files.createDirectories(cut.getParent());
		Files.createFile(cut);
		mDevice = new Device().start();
		job01SoundOnLoadsSounds();
		assertTrue("the start deletes the broken download", !Files.exists(cut));
		job02ChooseArea();
		job04EnterWithRole();
		job06ReconnectAfterDrop();
		job07Exit();
	}

	/** A new account without sound: random nick, refused names, faction, home with that name. */
	@Test
	@Config(instrumentedPackages = "host")
	public void newPlayerCreatesRole() throws Exception {
		System.setProperty("uc.account", "new");
		mDevice = new Device().start();
		mDevice.press("sound_no_btn");
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof CreatePlayerScene));
		assertEquals("no sound, no sounds loaded", 0, sounds());
		job03CreateRole();
	}

	/** With the game server's socket down the new role goes on offline with local data. */
	@Test
	@Config(instrumentedPackages = "stubserver")
	public void serverDownGoesOffline() throws Exception {
		System.setProperty("uc.account", "new");
		mDevice = new Device().start();
		mDevice.server().refuseSockets();
		mDevice.press("sound_no_btn");
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof CreatePlayerScene));
		mDevice.waitMs(1000);
		mDevice.tap(626, 447);
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof HomeScene));
		assertTrue(seen(), seen().contains("进入离线模式"));
		assertTrue(!GameContext.getClient().isConnected() && !mDevice.server().answered.contains(1));
		// a new role has no local data yet: level 1, shown offline
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.visibleText().contains("离线状态")));
	}

	/** /status names a newer version: the update dialog downloads the package to the phone's /sdcard and installs it. */
	@Test
	@Config(instrumentedPackages = { "host", "stubserver" })
	public void newerVersionOffersUpdate() throws Exception {
		System.setProperty("uc.account", "local");
		System.setProperty("stubserver.newVersion", "99.0.0");
		mDevice = new Device().start();
		mDevice.press("sound_no_btn");
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.visibleText().contains("(Lv")));
		tapText("进入");
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.centreOf("更新") != null));
		Path saved = Paths.get("/sdcard/update/lrsg.apk");
		Files.deleteIfExists(saved);
		tapText("更新");
		assertTrue(seen(), waitSeen("application/vnd.android.package-archive"));
		assertTrue(mDevice.server().asked.toString(), mDevice.server().asked.contains("/res/lrsg.apk"));
		assertTrue(seen(), seen().contains("act=android.intent.action.VIEW dat=file:///"));
		// the progress events reach the dialog on the update thread, after the package is handed over
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.visibleText().contains("100%")));
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("target/aapt/resources.ap_")), Files.readAllBytes(saved)));
		assertTrue(!(mDevice.scene() instanceof HomeScene));
	}

	/**
	 * The connection drops on the home screen and the player taps VIP: below level 5 no day's activities were
	 * shown, so the button asks the server; the request cannot go out, a toast says so, and no loading view is
	 * left over home.
	 */
	@Test
	@Config(instrumentedPackages = { "org.anddev", "stubserver" })
	public void vipWhileDroppedLeavesHomeUsable() throws Exception {
		System.setProperty("uc.account", "local");
		System.setProperty("stubserver.level", "4");
		mDevice = new Device().home();
		mDevice.server().dropConnections();
		assertTrue(mDevice.waitFor(10000, () -> !GameContext.getClient().isConnected()));
		mDevice.tap(47, 98); // VIP
		assertTrue(seen(), waitSeen("网络连接失败"));
		mDevice.waitMs(500);
		assertTrue(mDevice.screen(), mDevice.scene() instanceof HomeScene && !mDevice.screen().contains("LoadingUIAndviewContainer"));
	}

	// ---- steps

	private void job01SoundOnLoadsSounds() throws Exception {
		mDevice.press("sound_yes_btn");
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.centreOf("进入") != null));
		assertTrue("sounds loaded: " + sounds(), sounds() > 40);
	}

	private void job02ChooseArea() throws Exception {
		Account a = mDevice.server().account("local");
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.visibleText().contains(a.nick + "(Lv" + a.level + ")")));
		mDevice.tap(305, 410); // 选区, off the list that opens over it
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.centreOf("2区-") != null && mDevice.centreOf("一区-") != null));
		tapText("2区-");
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.visibleText().contains("无角色")));
		assertEquals("2", GameContext.mGamePlatformInfo.serverinfo.serverid);
		mDevice.waitMs(1000);
		mDevice.tap(305, 410); // 选区, off the list that opens over it
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.centreOf("一区-") != null));
		tapText("一区-");
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.visibleText().contains(a.nick + "(Lv")));
		assertEquals("1", GameContext.mGamePlatformInfo.serverinfo.serverid);
	}

	private void job03CreateRole() throws Exception {
		// the name field takes taps from half a second after it is made
		mDevice.waitMs(1000);
		tapName("");
		String empty = mDevice.visibleText();
		mDevice.tap(754, 79); // random nick
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.server().asked.contains("/get_random_nick")
				&& !mDevice.visibleText().equals(empty)));
		tapName("");
		mDevice.tap(626, 447);
		assertTrue(seen(), waitSeen("输入昵称不能为空"));
		tapName("一二三四五六七八九十一二三四五六七");
		assertTrue(seen(), waitSeen(String.format(International.getString(R.string.nick_length_limit), 16)));
		mDevice.tap(626, 447);
		assertTrue(mDevice.scene() instanceof CreatePlayerScene && !mDevice.server().account("new").hasRole);
		tapName("关云长");
		mDevice.tap(100, 400); // faction: the lower left figure
		mDevice.tap(626, 447);
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof HomeScene));
		Account a = mDevice.server().account("new");
		assertEquals("关云长", a.nick);
		assertEquals(0, a.country);
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.visibleText().contains("关云长")));
	}

	private void job04EnterWithRole() throws Exception {
		Account a = mDevice.server().account("local");
		tapText("进入");
		mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof ActivityScene);
		mDevice.tap(736, 24);
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.scene() instanceof HomeScene));
		List<Integer> cmds = mDevice.server().answered;
		assertTrue(cmds.toString(), cmds.contains(1) && cmds.contains(100));
		assertTrue(mDevice.screen(), mDevice.waitFor(MAX_MS, () -> mDevice.visibleText().contains(a.nick)
				&& mDevice.visibleText().contains(String.valueOf(a.gold))));
	}

	private void job06ReconnectAfterDrop() throws Exception {
		int logins = count(1);
		mDevice.server().dropConnections();
		assertTrue(mDevice.waitFor(10000, () -> !GameContext.getClient().isConnected()));
		mDevice.tap(534, 173); // the hero recruit button needs the connection: the net dialog opens
		String retry = International.getString(R.string.try_connect_net);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.centreOf(retry) != null));
		assertEquals("no login before the retry", logins, count(1));
		tapText(retry);
		assertTrue(mDevice.screen(), mDevice.waitFor(10000, () -> GameContext.getClient().isConnected() && count(1) == logins + 1));
		assertTrue(seen(), waitSeen("连接成功"));
		// reconnect_net_suceess with isFromLuanShi: the home hides its offline label and rebuilds the escort map
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.scene() instanceof SelfMapScene));
		mDevice.waitMs(1000);
		mDevice.tap(753, 438);
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.scene() instanceof HomeScene));
		assertTrue(mDevice.centreOf(retry) == null && mDevice.centreOf("离线状态") == null);
	}

	/** The exit dialog's OK saves and sends exit_game, then the game exits. */
	private void job07Exit() throws Exception {
		NoExit guard = new NoExit();
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(guard);
		try {
			openExitDialog();
			tapText(International.getString(R.string.btn_ok));
			assertTrue(mDevice.server().answered.toString(), mDevice.waitFor(10000, () -> guard.exits == 1));
			assertTrue(mDevice.server().answered.contains(101));
		} finally {
			System.setSecurityManager(old);
		}
	}

	/**
	 * Data repair: the exit dialog's second button, then the repair dialog's; the game exits. Its own sandbox (an
	 * instrumented package of its own), so the game starts with fresh statics, as a process does.
	 */
	@Test
	@Config(instrumentedPackages = "org.anddev")
	public void job07RepairData() throws Exception {
		System.setProperty("uc.account", "local");
		mDevice = new Device().home();
		NoExit guard = new NoExit();
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(guard);
		try {
			assertTrue(GameContext.getStageConfigDatabase().getNpcNum() > 0);
			openExitDialog();
			tapText("数据恢复");
			assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.centreOf("修复") != null));
			tapText("修复");
			assertTrue(seen(), mDevice.waitFor(10000, () -> guard.exits == 1 && mDevice.ended()));
			assertTrue(mDevice.server().asked.toString(), mDevice.server().asked.contains("/change_data_stream"));
			assertEquals(0, GameContext.getStageConfigDatabase().getNpcNum());
			assertTrue(!mDevice.server().answered.contains(101));
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** The back key on the home screen opens the exit dialog. */
	private void openExitDialog() throws InterruptedException {
		mDevice.waitMs(500); // the game takes the next key 400 ms after the last
		mDevice.back();
		assertTrue(mDevice.screen(), mDevice.waitFor(5000, () -> mDevice.centreOf(International.getString(R.string.exit_game)) != null));
	}

	// ---- helpers

	/** Sounds the game has handed to the engine's music manager. */
	private static int sounds() throws ReflectiveOperationException {
		Object mm = GameContext.getEngine().getMusicManager();
		Field f = mm.getClass().getDeclaredField("mMusics");
		f.setAccessible(true);
		return ((List<?>) f.get(mm)).size();
	}

	private void tapText(String text) throws InterruptedException {
		float[] c = mDevice.centreOf(text);
		assertNotNull(text + " not shown:\n" + mDevice.screen(), c);
		mDevice.tap(c[0], c[1]);
	}

	/** Types a name into CreatePlayerView's name field (its input dialog). */
	private void tapName(String name) throws InterruptedException {
		mDevice.waitMs(600); // the field drops a tap within half a second of the last
		mDevice.tap(633, 88);
		mDevice.text(name);
		mDevice.press("button1");
	}

	private int count(int cmd) {
		int n = 0;
		for (int c : mDevice.server().answered) {
			n += c == cmd ? 1 : 0;
		}
		return n;
	}

	/** What the device reported so far (toasts, activities started outside the app). */
	private String seen() {
		mSeen.append(mDevice.summary());
		return mSeen.toString();
	}

	private boolean waitSeen(String text) throws InterruptedException {
		BooleanSupplier c = () -> seen().contains(text);
		return mDevice.waitFor(10000, c);
	}

	/** Turns the game's System.exit into an exception, so the test JVM lives on. */
	static final class NoExit extends SecurityManager {
		volatile int exits;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			exits++;
			throw new SecurityException("the game called System.exit(" + status + ")");
		}
	}
}
