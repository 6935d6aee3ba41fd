/*
 * Drives the game on a Robolectric device from login to the home screen, then plays the quest
 * dialog, a quest's guide, completing a quest through a friend request, and the help tab, all in
 * one fixed sequence. jobs() sets the shared Device d and the local Account me before any step
 * runs. The steps must run in the given order: job45Quests ends on the ArmyInfoScene that
 * job69Guide starts from, and job67Help leaves the client disconnected, which questRules needs.
 * Dialogs are read by reflection: dialog() finds the top child scene's private entity, texts() and
 * find() walk that entity tree, and tapAt paces every tap. A second test checks BlackRect's strips
 * on a grid of points.
 */
package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.andengine.ext.SceneWrapper;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.BlackRect;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.guide.TouchRect;
import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.quest.QuestBase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.TaskStrategyDialog;

import host.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/**
 * Issue 21: quests (45), completing one (46), help (67) and the guide (69), played from the start
 * on the game's own screens. The task dialog and other dialogs are drawn by a SceneWrapper, which
 * the host's eyes don't see: the helpers below read and tap them. The player holds, besides the
 * seeded quests, the 寻宝 section with 砸金蛋 (its "go" starts guide 292) and 结交好友 (done by
 * accepting a friend request).
 */
@RunWith(RobolectricTestRunner.class)
public class Issue21JobsTest {
	/**
	 * The simulated device, built by home(); every helper reads screens and sends taps through it.
	 */
	private Device d;
	/**
	 * The local player's account on the stub server; job46CompleteQuest reads its quest states
	 * after the sync.
	 */
	private Account me;

	@Test
	public void jobs() throws Exception {
		d = home();
		me = d.server().account("local");
		try {
			job45Quests();
			job69Guide();
			job46CompleteQuest();
			job67Help();
			// Runs last because it needs the client disconnected, which job67Help leaves behind.
			questRules();
		} finally {
			// Quitting in finally stops the device even when a step's assertion fails partway
			// through.
			d.quit();
		}
	}

	/** The rule of a guide step's touch rectangle: BlackRect shields the 800x480 screen but for the rectangle. */
	@Test
	public void guideShieldLeavesOnlyTheTouchRectOpen() {
		// Each row is x, y, width, height of a touch rectangle, placed at corners and edges so
		// that strips meeting the screen border are checked.
		int[][] holes = { { 720, 400, 70, 70 }, { 732, 0, 70, 64 }, { 0, 0, 800, 54 }, { 8, 394, 82, 83 } };
		for (int[] h : holes) {
			ArrayList<Rectangle> strips = new BlackRect(new TouchRect(h[0], h[1], h[2], h[3])).getTouchAreas();
			// Samples every seventh pixel; the hole test uses half-open bounds, so with hole
			// {720,400,70,70} the point (785,400) is inside and must be covered by no strip.
			for (int x = 1; x < 800; x += 7) {
				for (int y = 1; y < 480; y += 7) {
					boolean inHole = x >= h[0] && x < h[0] + h[2] && y >= h[1] && y < h[1] + h[3];
					int covering = 0;
					for (Rectangle r : strips) {
						if (r.contains(x, y)) {
							covering++;
						}
					}
					// Every point outside the hole must lie in exactly one strip, so overlapping
					// strips fail as surely as gaps do, and no strip may reach into the hole.
					assertEquals("(" + x + "," + y + ") with hole " + Arrays.toString(h), inHole ? 0 : 1, covering);
				}
			}
		}
	}

	/**
	 * Taps the task icon and waits up to five seconds for the top dialog to be a
	 * TaskStrategyDialog, which it returns for tapTab.
	 */
	private TaskStrategyDialog openTasks() throws Exception {
		tapAt(47, 435);
		assertTrue(d.screen(), d.waitFor(5000, () -> dialogOf() instanceof TaskStrategyDialog));
		return (TaskStrategyDialog) dialogOf();
	}

	/**
	 * Wraps dialog() for use inside waitFor lambdas, which can't throw checked exceptions;
	 * reflection failures come out as IllegalStateException.
	 */
	private IEntity dialogOf() {
		try {
			return dialog();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps tab i of the task dialog (0 main, 1 daily, 2 help). */
	private void tapTab(TaskStrategyDialog tasks, int i) throws Exception {
		// The tab host is a private field, so it is read by reflection; the tap goes to the tab
		// button's centre converted to scene coordinates, so it lands wherever the dialog is
		// placed.
		Field f = TaskStrategyDialog.class.getDeclaredField("taskTabHost");
		f.setAccessible(true);
		IEntity tab = ((AndTabHost) f.get(tasks)).getTabs()[i];
		float[] c = tab.convertLocalToSceneCoordinates(((AndButton3) tab).getWidth() / 2, ((AndButton3) tab).getHeight() / 2);
		tapAt(c[0], c[1]);
	}

	/**
	 * 45: the task icon opens the quests (main, then daily at level 30, help); "go" on the lucky-egg
	 * task starts its guide, and the guide's open rectangle leads to the lucky-egg screen (job 69
	 * goes on from there and returns home).
	 */
	private void job45Quests() throws Exception {
		TaskStrategyDialog tasks = openTasks();
		// Checks that the tab shown on opening holds both section names before any tab is tapped.
		assertTrue(dialogText(), dialogText().contains("新手上路") && dialogText().contains("寻宝"));
		tapTab(tasks, 1);
		assertTrue(dialogText(), dialogText().contains("每日任务"));
		// Returns to the main tab so that the section and task taps below find their texts.
		tapTab(tasks, 0);
		tapDialogText("寻宝");
		tapDialogText("砸金蛋");
		assertTrue(dialogText(), dialogText().contains("砸一次金蛋"));
		tapDialogText("开始任务");
		assertEquals(292, GuideSystem.getInstance().getCurrentGuideId());
		assertTrue(d.screen(), shows("点此抽装备"));
		tapAt(533, 244); // the step's open rectangle (470,217,126,54)
		// The scene change gets the longer wait; the second wait checks for a text of the
		// lucky-egg screen itself.
		assertTrue(d.screen(), d.waitFor(10000, () -> d.scene() instanceof ArmyInfoScene));
		assertTrue(d.screen(), d.waitFor(5000, () -> shows("切换至尊彩蛋")));
	}

	/** 69: the guide's next step masks the lucky-egg screen but for its rectangle; a masked tap offers to skip; skipping ends the guide. */
	private void job69Guide() throws Exception {
		assertTrue(d.screen(), d.scene() instanceof ArmyInfoScene);
		tapAt(736, 24); // the close button lies under the mask: the screen stays
		assertTrue(d.screen(), d.scene() instanceof ArmyInfoScene);
		// The masked tap brings up the skip confirmation in a dialog, which dialogText reads.
		assertTrue(d.screen(), d.waitFor(5000, () -> dialogText().contains("真的要跳过引导？")));
		tapDialogText("跳过引导");
		// Once the guide is skipped, the current guide id reads 0.
		assertEquals(0, GuideSystem.getInstance().getCurrentGuideId());
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows("切换至尊彩蛋")));
		// With the mask gone, the same close tap now reaches the button and leads home.
		tapAt(736, 24);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof HomeScene));
	}

	/** 46: accepting a friend request completes 结交好友: the complete dialog shows, gold rises, the server learns it. */
	private void job46CompleteQuest() throws Exception {
		// Gold is read before the request so that the rise of 300 can be checked against it.
		int gold = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
		tapAt(223, 435); // the mail button
		assertTrue(d.screen(), d.waitFor(10000, () -> d.scene() instanceof MailScene));
		tapAt(140, 25); // the requests tab
		// Finds the request line by the other account's nick; a null result means the request
		// isn't listed.
		float[] request = d.centreOf(d.server().account("other3").nick + "向你发送了好友请求");
		assertNotNull(d.screen(), request);
		// Notes how many requests the stub server had answered, so that only answers after the
		// accept are searched for 322.
		int answered = d.server().answered.size();
		// The accept button lies at the right of the row, slightly below the request text's
		// centre.
		tapAt(702, request[1] + 10); // its accept button
		assertTrue(d.screen(), d.waitFor(5000, () -> dialogText().contains("确认")));
		assertEquals(gold + 300, GameResourceProxy.getInstance().getGameResource(GameResourceType.gold));
		// the dialog sends the quests' states as they stand (the task met, 1) with synchronize_task_info
		assertTrue(d.waitFor(5000, () -> d.server().answered.subList(answered, d.server().answered.size()).contains(322)));
		// The stub keeps a state for each quest id; quest 6, the friend task, must now read 1.
		assertEquals(Integer.valueOf(1), me.quests.get(6));
		tapDialogText("确认");
		// Waits for dialog() to return null before tapping the close button behind the dialog.
		assertTrue(d.screen(), d.waitFor(5000, () -> dialogOf() == null));
		tapAt(736, 24);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof HomeScene));
	}

	/** 67: the help tab lists the entries of cfg/help.dat, also without a connection. */
	private void job67Help() throws Exception {
		// Pass 0 runs online, and its end disconnects the client, so pass 1 checks the help tab
		// offline along with the daily tab's offline notice.
		for (int pass = 0; pass < 2; pass++) {
			TaskStrategyDialog tasks = openTasks();
			if (pass == 1) { // offline the daily tab says it needs the network
				d.summary();
				tapTab(tasks, 1);
				assertTrue(d.summary().contains("日常任务需要在联网情况下才能完成!"));
			}
			tapTab(tasks, 2);
			assertTrue(dialogText(), dialogText().contains("建筑") && dialogText().contains("战斗"));
			tapDialogText("立即前往");
			assertTrue(d.screen(), d.waitFor(5000, () -> dialogOf() == null));
			// Disconnects on both passes; the second pass leaves the client offline for
			// questRules.
			GameContext.getClient().disConnect();
			assertFalse(GameContext.getClient().isConnected());
		}
	}

	/**
	 * The completion rules of the quests above: a level quest finishes at its level or more, the
	 * friend quest on its exact value, a daily one only with a connection (the game is offline now).
	 */
	private void questRules() {
		QuestBase level5 = QuestManager.getInstance().get("3").clone();
		// Each array holds a condition and a value: quest 3 fails at level 4 and passes at 5.
		assertFalse(level5.checkQuest(new String[] { "3", "4" }));
		assertTrue(level5.checkQuest(new String[] { "3", "5" }));
		QuestBase friend = QuestManager.getInstance().get("6").clone();
		// The friend quest needs both parts to match: a value of 0 fails, a condition of 3 fails,
		// and only {10, -1} passes.
		assertFalse(friend.checkQuest(new String[] { "10", "0" }));
		assertFalse(friend.checkQuest(new String[] { "3", "-1" }));
		assertTrue(friend.checkQuest(new String[] { "10", "-1" }));
		assertFalse(GameContext.getClient().isConnected());
		// Daily quest 102 fails even with its values given, because the client is offline.
		assertFalse(QuestManager.getInstance().get("102").clone().checkQuest(new String[] { "37", "1" }));
	}

	/** The entity the top dialog scene (SceneWrapper) draws without attaching it, or null. */
	private IEntity dialog() throws Exception {
		// Follows child scenes to the topmost one, where a dialog is drawn over the current scene.
		Scene top = (Scene) d.scene();
		while (top.getChildScene() != null) {
			top = top.getChildScene();
		}
		// Any top scene that isn't a SceneWrapper counts as no dialog.
		if (!(top instanceof SceneWrapper)) {
			return null;
		}
		// The entity that gets drawn is held in a private field, read by reflection.
		Field f = SceneWrapper.class.getDeclaredField("mEntity");
		f.setAccessible(true);
		return (IEntity) f.get(top);
	}

	/** The visible texts of an entity tree, button labels included. */
	private static void texts(IEntity e, StringBuilder b) throws Exception {
		// An invisible entity is skipped together with its whole subtree, so texts of hidden parts
		// stay out.
		if (!e.isVisible()) {
			return;
		}
		if (e instanceof Text) {
			b.append(((Text) e).getText()).append('\n');
		}
		if (e instanceof AndButton3) {
			// A button's label is its private content, not a child, so it is read by reflection
			// and appended as well.
			Field f = AndButton3.class.getDeclaredField("mContent");
			f.setAccessible(true);
			if (f.get(e) instanceof Text) {
				b.append(((Text) f.get(e)).getText()).append('\n');
			}
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			texts(e.getChild(i), b);
		}
	}

	/** Scene coordinates of the centre of the first visible text (or button with that label) on the top dialog. */
	private float[] dialogCentreOf(String text) throws Exception {
		IEntity e = dialog();
		return e == null ? null : find(e, text);
	}

	/**
	 * Searches depth-first in child order and returns the first exact match, centred in scene
	 * coordinates, or null; a button matches on its label and is tapped at the button's own
	 * centre.
	 */
	private static float[] find(IEntity e, String text) throws Exception {
		if (!e.isVisible()) {
			return null;
		}
		if (e instanceof Text && ((Text) e).getText().equals(text)) {
			return e.convertLocalToSceneCoordinates(((Text) e).getWidth() / 2, ((Text) e).getHeight() / 2);
		}
		if (e instanceof AndButton3) {
			Field f = AndButton3.class.getDeclaredField("mContent");
			f.setAccessible(true);
			Object c = f.get(e);
			if (c instanceof Text && ((Text) c).getText().equals(text)) {
				return e.convertLocalToSceneCoordinates(((AndButton3) e).getWidth() / 2, ((AndButton3) e).getHeight() / 2);
			}
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			float[] c = find(e.getChild(i), text);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	private void tapDialogText(String text) throws Exception {
		float[] c = dialogCentreOf(text);
		// The failure message lists the dialog's texts to show what was there instead.
		assertNotNull(text + " not on the dialog:\n" + dialogText(), c);
		tapAt(c[0], c[1]);
	}

	/**
	 * Returns the top dialog's texts one per line, or an empty string when no dialog is open;
	 * checked exceptions are rethrown unchecked for use in lambdas.
	 */
	private String dialogText() {
		try {
			StringBuilder b = new StringBuilder();
			IEntity e = dialog();
			if (e != null) {
				texts(e, b);
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Searches the device's visible text, which doesn't include dialogs drawn by a SceneWrapper;
	 * dialogText covers those.
	 */
	private boolean shows(String text) {
		return d.visibleText().contains(text);
	}

	/** A tap as a user gives it: after a look at the screen, and then a moment for the game to answer. */
	private void tapAt(float x, float y) throws InterruptedException {
		d.waitMs(800);
		d.tap(x, y);
		d.waitMs(800);
	}

	/** As Device.home(), but taps 进入 once the server list has named the role and waits for the activities. */
	private Device home() throws Exception {
		// The quest states are put on the stub account before the sound prompt is answered and the
		// game logs in.
		Device d = new Device().start();
		Account a = d.server().account("local");
		// current quests besides the seeded section: the lucky-egg task (its "go" has a guide) and the friend task
		a.quests.put(4, 0);
		a.quests.put(5, 0);
		a.quests.put(6, 0);
		d.press("sound_no_btn");
		// Waits up to a minute for the server list to show the role's nick and level before
		// tapping enter.
		d.waitFor(60000, () -> d.visibleText().contains(a.nick + "(Lv"));
		float[] enter = d.centreOf("进入");
		d.tap(enter[0], enter[1]);
		// a player of level 5 or more first sees the day's activities
		assertTrue(d.screen(), d.waitFor(60000, () -> d.scene() instanceof ActivityScene));
		d.waitMs(500);
		// Taps the activity screen's close point to reach home.
		d.tap(736, 24);
		assertTrue(d.screen(), d.waitFor(60000, () -> d.scene() instanceof HomeScene));
		d.waitMs(1000);
		return d;
	}
}
