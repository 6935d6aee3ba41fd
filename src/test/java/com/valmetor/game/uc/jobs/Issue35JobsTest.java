/*
 * Plays job 39 against the stub server: from home into the mailbox, where a duel notice against
 * account other2 is fought back three times. The test writes the local account's friends map
 * directly before each try (2 for a request only, 3 for mutual) and reads its duels list to see
 * that the server recorded the fight. Refusals are read from the latest toast through
 * Robolectric's ShadowToast.
 */
package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.map.fight.FightScene;

import host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Account;

/** Issue 35: a duel with a friend (job 39), fought back from the friend's duel notices in the mailbox. */
@RunWith(RobolectricTestRunner.class)
public class Issue35JobsTest {
	/**
	 * The upper bound for each waitFor, in milliseconds.
	 */
	private static final long MAX_MS = 30000;
	private Device d;

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	/** 反击 on a notice: refused while the friend is not mutual; then fought, its result sent; a second the same day refused. */
	@Test
	public void job39DuelFriend() throws Exception {
		d = new Device().home();
		Account a = d.server().account("local");
		Account friend = d.server().account("other2");
		String notice = "你挑战" + friend.nick + "胜利了";
		d.tap(223, 435); // the mail button
		// The mailbox counts as ready once the 0元可购买0美钞 entry is shown. Its row is then used to
		// delete it.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof MailScene && d.centreOf("0元可购买0美钞") != null));
		d.waitMs(1000);
		float[] money = d.centreOf("0元可购买0美钞");
		d.tap(702, money[1] + 10); // deletes the newest notice: the duel notices move up into view
		// The notice must sit above y 440 so that the button below its text can be tapped.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.centreOf("0元可购买0美钞") == null && d.centreOf(notice) != null && d.centreOf(notice)[1] < 440));
		d.waitMs(1000);
		a.friends.put(friend.uid, 2); // only requested: not mutual
		fightBack(notice);
		// With friendship value 2, fighting back is refused with the not-mutual toast. Value 3
		// then lets the duel through.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> "非双向好友不可比武！".equals(ShadowToast.getTextOfLatestToast())));
		a.friends.put(friend.uid, 3);
		d.waitMs(1500);
		fightBack(notice);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FightScene));
		// No duel is recorded until the fight has ended.
		assertFalse(a.duels.contains(friend.uid));
		fight();
		// The finished fight must record the friend's uid in duels and return to the mailbox.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> a.duels.contains(friend.uid) && d.scene() instanceof MailScene));
		d.waitMs(1500);
		fightBack(notice);
		// A second fight back against the same friend is refused with the once-a-day toast, and
		// the mailbox stays current.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> "一天内每个好友只能战斗一次哦！".equals(ShadowToast.getTextOfLatestToast())));
		d.waitMs(1000);
		assertTrue(d.screen(), d.scene() instanceof MailScene);
	}

	/** The 反击 button of the first notice that reads so. */
	private void fightBack(String notice) throws Exception {
		// Taps x 702, 10 below the notice text's centre, where its button sits. A notice that is
		// not found gives null here and an exception.
		float[] row = d.centreOf(notice);
		d.tap(702, row[1] + 10);
	}

	/** The card battle, skipped for money; the result, then the prize, closed (as Issue19JobsTest). */
	private void fight() throws Exception {
		// skipFight ends the card battle. After 1.5 s, the tap at (709, 425) closes the prize.
		d.skipFight();
		d.waitMs(1500);
		d.tap(709, 425);
	}
}
