package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.andengine.ext.SceneWrapper;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.FriendHomeScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.ui.AnnouncementView;

import host.Device;

import java.lang.reflect.Field;
import java.security.Permission;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;
import stubserver.StubServer;
import stubserver.Wire;

/**
 * Issue 20: the mailbox (40-43), server pushes (44) and the home marquee (70), played from the
 * start on the game's own screens with the server stand-in's mails. The mailbox keeps its pages
 * once built, so every mail the steps act on is on the server before the first opening; later
 * ones come by push. Dialogs are drawn by a SceneWrapper, which the host's eyes don't see:
 * tapDialogButton reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class Issue20JobsTest {
	private Device d;
	private Account me;

	@Test
	public void jobs() throws Exception {
		d = new Device().home();
		me = d.server().account("local");
		try {
			job40OpenMailbox();
			job41FriendRequests();
			job42Dynamics();
			job43ClaimGift();
			job44NewMailAndRecharge();
			job70Marquee();
			job44KickOffline();
		} finally {
			d.quit();
		}
	}

	private Account other(int n) {
		return d.server().account("other" + n);
	}

	/** A tap as a user gives it: after a look at the screen, and then a moment for the game to answer. */
	private void tapAt(float x, float y) throws InterruptedException {
		d.waitMs(800);
		d.tap(x, y);
		d.waitMs(800);
	}

	private void tapText(String text) throws InterruptedException {
		float[] c = d.centreOf(text);
		assertNotNull(text + " not shown:\n" + d.screen(), c);
		tapAt(c[0], c[1]);
	}

	/** Taps the button at x in the mail-list row that shows this message. */
	private void tapRow(String message, float x) throws InterruptedException {
		float[] c = d.centreOf(message);
		assertNotNull(message + " not listed:\n" + d.screen(), c);
		tapAt(x, c[1] + 10);
	}

	/**
	 * Taps the button labelled so on the dialog at the top. A dialog scene (SceneWrapper) draws
	 * its entity without attaching it, so the host's eyes don't see it; a button draws its label
	 * without attaching it either.
	 */
	private void tapDialogButton(String label) throws Exception {
		Scene top = (Scene) d.scene();
		while (top.getChildScene() != null) {
			top = top.getChildScene();
		}
		assertTrue("no dialog:\n" + d.screen(), top instanceof SceneWrapper);
		Field f = SceneWrapper.class.getDeclaredField("mEntity");
		f.setAccessible(true);
		float[] c = button((IEntity) f.get(top), label);
		assertNotNull(label + " not on the dialog", c);
		tapAt(c[0], c[1]);
	}

	private static float[] button(IEntity e, String label) throws Exception {
		if (e instanceof AndButton3) {
			Field f = AndButton3.class.getDeclaredField("mContent");
			f.setAccessible(true);
			Object c = f.get(e);
			if (c instanceof Text && ((Text) c).getText().startsWith(label)) { // a counting button adds its seconds
				return e.convertLocalToSceneCoordinates(((AndButton3) e).getWidth() / 2, ((AndButton3) e).getHeight() / 2);
			}
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			float[] c = button(e.getChild(i), label);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	private void openMailbox() throws InterruptedException {
		tapAt(223, 435);
		assertTrue(d.screen(), d.waitFor(10000, () -> d.scene() instanceof MailScene));
	}

	private void closeMailbox() throws InterruptedException {
		tapAt(736, 24);
		assertTrue(d.screen(), d.waitFor(10000, () -> d.scene() instanceof HomeScene));
	}

	private boolean shows(String text) {
		return d.visibleText().contains(text);
	}

	/** 40: the mail button opens the dynamics (a visit, a gift) and, on the second tab, the friend requests. */
	private void job40OpenMailbox() throws Exception {
		// besides the seeded mails: two more requests, an accepted request, an armory and an escort notice
		mail(me, 105, other(5).uid, 1, "");
		mail(me, 105, other(6).uid, 1, "");
		mail(me, 105, other(4).uid, 0, "");
		mail(me, 106, other(2).uid, 0, "");
		mail(me, 106, other(1).uid, 8, "英雄榜战报");
		mail(me, 106, other(2).uid, 9, "押镖战报");
		openMailbox();
		assertTrue(d.screen(), d.waitFor(5000, () -> shows("赵云拜访了你") && shows("系统奖励")));
		// an armory notice (240, with the attacker's level) pushed while the list is open, from a
		// player who is no friend and whom the search no longer finds: it is listed all the same,
		// and deleted so that the rows below stay where the later jobs tap them
		int gone = 39999; // no account has this uid
		d.server().push(me, 240, StubServer.fields().i32(10, nextMail++).i32(11, gone).text(12, "英雄榜被挑战").i32(13, 25)
				.i32(14, (int) (System.currentTimeMillis() / 1000) - 120));
		assertTrue(d.screen(), d.waitFor(5000, () -> shows("英雄榜被挑战")));
		tapRow("英雄榜被挑战", 565);
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows("英雄榜被挑战")));
		tapAt(140, 25); // the requests tab
		assertTrue(d.screen(), d.waitFor(5000, () -> shows("黄忠向你发送了好友请求")));
		closeMailbox();
	}

	/** 41: accept one request, ignore one, delete an accepted notice, then accept all that are left, and again for a new one. */
	private void job41FriendRequests() throws Exception {
		Account huang = other(3), guan = other(4), five = other(5), six = other(6);
		openMailbox();
		// the requests were read in 40 and the notices are now: the requests are no longer marked new
		assertFalse(GameContext.getEmailDatabase().getIfHaveNewMail((byte) 1));
		tapAt(140, 25); // the requests tab
		String fiveAsks = five.nick + "向你发送了好友请求", sixAsks = six.nick + "向你发送了好友请求";
		String guanAccepted = guan.nick + "接受了你的好友请求", huangAsks = huang.nick + "向你发送了好友请求";
		assertTrue(d.screen(), d.waitFor(5000, () -> shows(fiveAsks)));
		// with 50 friends an accept is refused and the request stays
		for (int uid = 90001; me.friends.size() < 50; uid++) {
			me.friends.put(uid, 3);
		}
		d.summary();
		tapRow(fiveAsks, 702);
		assertTrue(d.summary().contains("最多可拥有50名好友"));
		assertTrue(d.screen(), shows(fiveAsks) && !me.friends.containsKey(five.uid));
		assertTrue(me.mails.stream().anyMatch(m -> m.kind == 105 && m.uid == five.uid));
		me.friends.keySet().removeIf(uid -> uid > 90000);
		d.waitMs(1000); // the row takes a second tap after a second
		tapRow(fiveAsks, 702);
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows(fiveAsks)));
		assertEquals(Integer.valueOf(3), me.friends.get(five.uid));
		tapRow(sixAsks, 565);
		tapDialogButton("删除");
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows(sixAsks)));
		assertFalse(me.friends.containsKey(six.uid));
		tapRow(guanAccepted, 702);
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows(guanAccepted)));
		tapText("全部接受");
		tapDialogButton("确定");
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows(huangAsks)));
		assertEquals(Integer.valueOf(3), me.friends.get(huang.uid));
		// a request pushed after that is accepted by a second accept-all, with the same (only) row
		Account eight = other(8);
		String eightAsks = eight.nick + "向你发送了好友请求";
		Account.Mail req = mail(me, 105, eight.uid, 1, "");
		d.server().push(me, 133, StubServer.fields().i32(10, eight.uid).text(11, "加个好友").i8(12, 0).i32(13, req.time).i32(14, req.id));
		assertTrue(d.screen(), d.waitFor(5000, () -> shows(eightAsks)));
		tapText("全部接受");
		tapDialogButton("确定");
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows(eightAsks)));
		assertEquals(3, GameContext.getFriendsDatabase().getFriendType(eight.uid));
		assertTrue(me.mails.stream().noneMatch(m -> m.kind == 105));
		closeMailbox();
	}

	/** 42: delete a notice, visit its sender, go to the armory and the escort map from one, delete all. */
	private void job42Dynamics() throws Exception {
		openMailbox();
		String zhaoVisit = other(1).nick + "拜访了你", maVisit = other(2).nick + "拜访了你";
		int mails = me.mails.size();
		tapRow(maVisit, 565);
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows(maVisit) && me.mails.size() == mails - 1));
		tapRow("英雄榜战报", 702);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof CityWallScene));
		tapAt(736, 24);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof MailScene));
		tapRow("押镖战报", 702);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof SelfMapScene));
		tapAt(753, 438);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof HomeScene));
		openMailbox();
		tapRow(zhaoVisit, 702);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof FriendHomeScene));
		tapAt(753, 437);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof HomeScene));
		openMailbox();
		tapText("全部删除");
		tapDialogButton("确定");
		assertTrue(d.screen(), d.waitFor(5000, () -> !shows("0元可购买0美钞")));
		// a gift not yet taken stays, here and on the server
		assertTrue(d.screen(), shows("系统奖励"));
		assertTrue(me.mails.stream().allMatch(m -> m.giftType != 0));
		closeMailbox();
	}

	/** 43: the gift mail's button checks the gift, its dialog takes it, and the gold rises. */
	private void job43ClaimGift() throws Exception {
		int gold = me.gold;
		int local = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
		openMailbox();
		tapRow("系统奖励", 702);
		tapDialogButton("确定");
		assertTrue(d.screen(), d.waitFor(5000, () -> me.gold == gold + 1000));
		assertTrue(d.waitFor(5000, () -> GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) == local + 1000));
		closeMailbox();
	}

	/** 44: a pushed friend request shows in the mailbox; a pushed recharge (200) raises money and VIP. */
	private void job44NewMailAndRecharge() throws Exception {
		Account seven = other(7);
		Account.Mail m = mail(me, 105, seven.uid, 1, "");
		d.server().push(me, 133, StubServer.fields().i32(10, seven.uid).text(11, "加个好友").i8(12, 0).i32(13, m.time).i32(14, m.id));
		openMailbox();
		tapAt(140, 25); // the requests tab
		assertTrue(d.screen(), d.waitFor(5000, () -> shows(seven.nick + "向你发送了好友请求")));
		closeMailbox();

		int money = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
		int answered = d.server().answered.size();
		d.server().recharge(me, 30, 300);
		assertTrue(d.waitFor(5000, () -> d.server().answered.subList(answered, d.server().answered.size()).contains(202)));
		assertTrue(d.waitFor(5000, () -> GameResourceProxy.getInstance().getGameResource(GameResourceType.money) == money + 300));
		assertEquals(me.vip, GameContext.mCurrentVipGrade);
		assertTrue(d.screen(), d.waitFor(5000, () -> d.visibleText().contains(String.valueOf(money + 300))));
	}

	/** 70 (and 44's broadcast): a pushed broadcast slides the home marquee down, shows it and slides it away. */
	private void job70Marquee() throws Exception {
		AnnouncementView marquee = GameContext.mAnnouncementView;
		assertEquals(-30f, marquee.getY(), 0.1f);
		d.server().push(me, 192, StubServer.fields().i32(10, 71).add(71, Wire.b().str("赵云").str("ts_001")));
		assertTrue(d.screen(), d.waitFor(5000, () -> marquee.getY() == 0 && shows("赵云") && shows("[抽装备]")));
		assertTrue(d.scene() instanceof HomeScene && marquee.getParent() == d.scene());
		assertTrue(d.screen(), d.waitFor(15000, () -> marquee.getY() == -30 && !shows("[抽装备]")));
	}

	/** 44: a pushed kick-offline (301) shows the notice; its button saves to the server and ends the game. */
	private void job44KickOffline() throws Exception {
		d.server().push(me, 301, StubServer.fields().text(10, "您的账号在别处登录"));
		assertTrue(d.screen(), d.waitFor(5000, () -> d.scene() instanceof Scene && ((Scene) d.scene()).getChildScene() instanceof SceneWrapper));
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			int answered = d.server().answered.size();
			tapDialogButton("下线");
			assertTrue(d.waitFor(5000, () -> noExit.status != null));
			assertTrue(d.server().answered.subList(answered, d.server().answered.size()).contains(101));
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Stops the game's System.exit, which would end the test's JVM, and notes it. */
	private static final class NoExit extends SecurityManager {
		volatile Integer status;

		@Override
		public void checkPermission(Permission p) {
		}

		@Override
		public void checkPermission(Permission p, Object context) {
		}

		@Override
		public void checkExit(int s) {
			status = s;
			throw new SecurityException("exit " + s);
		}
	}

	private static int nextMail = 70001;

	/** A mail the server holds for the player, newer than those the client has. */
	private static Account.Mail mail(Account to, int kind, int from, int type, String msg) {
		Account.Mail m = new Account.Mail();
		m.id = nextMail++;
		m.kind = kind;
		m.uid = from;
		m.type = type;
		m.msg = msg;
		m.state = 1;
		m.time = (int) (System.currentTimeMillis() / 1000);
		to.mails.add(m);
		return m;
	}
}
