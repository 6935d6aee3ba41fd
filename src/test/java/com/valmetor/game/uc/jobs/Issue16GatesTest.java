/*
 * Plays a level-4 player tapping gated features and checks that each refusal is the expected
 * toast, with home still showing. The level comes from the `stubserver.level` property, which is
 * set before the `Device` starts and cleared after the test. Toasts are seen through `d.summary()`
 * text that `toasts()` accumulates, and `check` polls a condition and fails with all of that text
 * and the screen.
 */
package com.valmetor.game.uc.jobs;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.assistants.AvatarInfoScene;

import host.Device;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 16's level gates, for a level-4 player: synthesis opens at 5, the lucky egg at 8, the store
 * of the backpack at 12, dress-up at 25, the gold quick-buy's escort at 10; each refusal is the code's
 * toast and nothing opens or is left over the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue16GatesTest {
	private Device d;
	/**
	 * Holds every summary read so far, so a toast shown once still matches on later polls until it
	 * is cleared.
	 */
	private final StringBuilder toasts = new StringBuilder();

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
		// Cleared so other tests start with the server's default level.
		System.clearProperty("stubserver.level");
	}

	@Test
	public void lowLevelPlayerIsRefused() throws Exception {
		System.setProperty("stubserver.level", "4");
		d = new Device().home();
		refused(699, 241, "该功能5级开放");
		refused(534, 241, "【抽装备】玩法8级开启。");
		refused(534, 310, "装扮功能25级开放");
		// the gold quick-buy dialog (as job 64 opens it): its first card, the escort, opens at 10;
		// the toast shows, no loading view is left, and home keeps its taps (the heroes below)
		GameContext.getEngine().runOnUpdateThread(() -> GameContext.getGoldQuickBuyDialog().show());
		check(() -> d.visibleText().contains("赚金币"));
		d.tap(311, 220);
		check(() -> toasts().contains("【护送】玩法10级开放"));
		d.waitMs(500);
		// After the refusal no loading view may be left over home.
		check(() -> d.scene() instanceof HomeScene && !d.screen().contains("LoadingUIAndviewContainer"));
		// the heroes (peach garden, tab 0): hero level-up opens at 6, refused on every tap
		d.tap(558, 270);
		check(() -> d.scene() instanceof AssistantScene);
		d.tap(59, 28);
		// Two taps show the refusal is repeated, not just shown on the first tap.
		for (int i = 0; i < 2; i++) {
			d.waitMs(1500); // a button takes one click a second
			// Emptied so each loop needs a fresh toast.
			toasts.setLength(0);
			d.tap(531, 85);
			check(() -> toasts().contains("【武将升级】6级开放"));
		}
		d.tap(764, 31);
		check(() -> d.scene() instanceof HomeScene);
		// the avatar (Lv3) opens; its backpack has no store below 12, its dress button nothing below 25
		d.tap(200, 250);
		check(() -> d.scene() instanceof AvatarInfoScene);
		float[] change = d.centreOf("更换装备");
		d.tap(change[0], change[1]);
		d.waitMs(1500);
		d.tap(714, 339);
		check(() -> toasts().contains("此功能需要12级才可开启。"));
		d.tap(762, 277);
		d.waitMs(800);
		d.tap(737, 238);
		check(() -> toasts().contains("【装饰】玩法，25级开启"));
	}

	private void refused(float x, float y, String toast) throws InterruptedException {
		d.tap(x, y);
		check(() -> toasts().contains(toast));
		// The short wait lets anything opened late show before home is checked.
		d.waitMs(300);
		check(() -> d.scene() instanceof HomeScene);
	}

	private void check(BooleanSupplier cond) throws InterruptedException {
		if (!d.waitFor(30000, cond)) {
			// The message carries every toast seen and the screen dump.
			throw new AssertionError(toasts + d.screen());
		}
	}

	private String toasts() {
		// Each call appends the current summary, so the text only grows until it is reset.
		return toasts.append(d.summary()).toString();
	}
}
