package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.andengine.ext.SceneWrapper;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.armory.SSTAttribInfoDialog;
import com.valmetor.game.uc.armory.SSTDialog;
import com.valmetor.game.uc.map.fight.FightScene;

import host.Device;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/** Issue 17, jobs 28-29: the hero ranking and the soft-sister teach of the city wall, played from home. */
@RunWith(RobolectricTestRunner.class)
public class Issue17JobsTest {
	private static final long MAX_MS = 30000;
	private Device d;

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void armoryJobsRunFromTheStart() throws Exception {
		home();
		job29SoftSisterTeach();
		job28HeroRanking();
	}

	/**
	 * Home shows the rank; the ranking: collect gold; with no attempts left the challenge opens the buy dialog;
	 * buy attempts; challenge a rival (fight, prize, result sent back); home shows the new rank.
	 */
	private void job28HeroRanking() throws Exception {
		Account acc = d.server().account("local");
		assertTrue(d.screen(), Arrays.asList(d.visibleText().split("\n")).contains(String.valueOf(acc.armoryRank)));
		acc.armoryFights = 0;
		tapAndWait(439, 424, () -> d.scene() instanceof CityWallScene && d.visibleText().contains("复仇"));
		int gold = acc.gold;
		d.tap(87, 235);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.gold == gold + 500 && acc.armoryGold == 0));
		d.tap(679, 138);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> dialogText().contains("购买抢夺次数")));
		tapTexture(wrapped().get(wrapped().size() - 1), "jm_close.png");
		// three attempts for money
		int money = acc.money;
		d.tap(194, 235);
		tapText("支付美钞");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.armoryFights == 3 && acc.money < money));
		d.waitMs(1000);
		int coins = acc.sstCoins;
		int rank = acc.armoryRank;
		d.tap(679, 138);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FightScene));
		assertEquals(2, acc.armoryFights);
		// the fight plays itself; the paid skip ends it at once
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> "fighting".equals(String.valueOf(field(d.scene(), FightScene.class, "mState")))));
		d.waitMs(2000);
		d.tap(255, 90);
		tapText("跳过战斗");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> "result".equals(String.valueOf(field(d.scene(), FightScene.class, "mState")))));
		d.waitMs(2000);
		d.tap(400, 240);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.sstCoins > coins)); // the prize was asked for
		d.waitMs(2000);
		// closing the prize sends the result back: a win over a better rank swaps the ranks
		d.tap(736, 24);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof CityWallScene && acc.armoryRank < rank));
		d.waitMs(1000);
		closeToHome(736, 24);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> Arrays.asList(d.visibleText().split("\n")).contains(String.valueOf(acc.armoryRank))));
	}

	/** Tab 1: attribute info, teach, one-key teach, buy teach times; with every attribute at 100, the breakthrough. */
	private void job29SoftSisterTeach() throws Exception {
		Account acc = d.server().account("local");
		acc.teach[0] = 97;
		acc.teach[1] = acc.teach[2] = acc.teach[3] = 100;
		acc.sstCoins = 100000;
		tapAndWait(700, 310, () -> d.scene() instanceof CityWallScene && d.visibleText().contains("LV97"));
		d.tap(240, 142);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(SSTAttribInfoDialog.class) != null && dialogText().contains("LV97")));
		tapTexture(shown(SSTAttribInfoDialog.class), "jm_close.png");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(SSTAttribInfoDialog.class) == null));
		// teach attack once, then one-key teach it to 100
		int left = acc.teachesLeft;
		int coins = acc.sstCoins;
		d.tap(337, 196);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(SSTDialog.class) != null));
		tapText("开始调教");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.teach[0] == 98 && acc.teachesLeft == left - 1 && acc.sstCoins < coins));
		d.waitMs(3000);
		// buy teach times from the teach dialog
		int money = acc.money;
		int times = acc.teachesLeft;
		tapTexture(shown(SSTDialog.class), "tb054.png");
		tapText("支付美钞");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.teachesLeft > times && acc.money < money));
		d.waitMs(1000);
		tapText("一键调教");
		tapText("确认调教");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.teach[0] == 100));
		// every attribute at 100: the breakthrough (a player of VIP 14 may break through at every stage)
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("breakgroughBg.png")));
		int vip = GameContext.mCurrentVipGrade;
		GameContext.mCurrentVipGrade = 14;
		int level = acc.sstLevel;
		d.tap(499, 245);
		tapText("突破");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.sstLevel == level + 1));
		GameContext.mCurrentVipGrade = vip;
		d.waitMs(2000);
		closeToHome(736, 24);
	}

	// ---- the user's hands and eyes on what Device does not reach

	private void home() throws Exception {
		d = new Device().home();
	}

	private void tapAndWait(float x, float y, java.util.function.BooleanSupplier c) throws Exception {
		d.tap(x, y);
		assertTrue(d.screen(), d.waitFor(MAX_MS, c));
		d.waitMs(500);
	}

	private void closeToHome(float x, float y) throws Exception {
		tapAndWait(x, y, () -> d.scene() instanceof HomeScene);
	}

	/** Taps the labelled button, in the scene or in a dialog drawn by a wrapper scene. */
	private void tapText(String text) throws Exception {
		float[][] at = new float[1][];
		assertTrue(d.screen() + dialogText(), d.waitFor(MAX_MS, () -> (at[0] = find(text)) != null));
		d.tap(at[0][0], at[0][1]);
		d.waitMs(500);
	}

	/** Where the topmost (last drawn) visible text is, in the scenes or the dialogs of wrapper scenes. */
	private float[] find(String text) {
		float[] at = null;
		for (IEntity r : roots()) {
			float[] f = find(r, text, true);
			at = f != null ? f : at;
		}
		for (IEntity r : at != null ? java.util.Collections.<IEntity>emptyList() : roots()) {
			float[] f = find(r, text, false);
			at = f != null ? f : at;
		}
		return at;
	}

	private java.util.List<IEntity> roots() {
		java.util.List<IEntity> roots = new java.util.ArrayList<>();
		for (Scene s = (Scene) d.scene(); s != null; s = s.getChildScene()) {
			roots.add(s);
			if (s instanceof SceneWrapper) {
				roots.add((IEntity) field(s, SceneWrapper.class, "mEntity"));
			}
		}
		return roots;
	}

	private String dialogText() {
		StringBuilder b = new StringBuilder();
		for (IEntity e : wrapped()) {
			texts(e, b);
		}
		return b.toString();
	}

	/** The visible entity of this class in the scene, its child scenes or their dialogs, or null. */
	private <T> T shown(Class<T> c) {
		for (IEntity r : roots()) {
			IEntity e = shown(r, c);
			if (e != null) {
				return c.cast(e);
			}
		}
		return null;
	}

	private static IEntity shown(IEntity e, Class<?> c) {
		if (!e.isVisible()) {
			return null;
		}
		if (c.isInstance(e)) {
			return e;
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			IEntity f = shown(e.getChild(i), c);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps the button drawing this texture inside the given view. */
	private void tapTexture(Object in, String png) throws Exception {
		float[] at = in == null ? null : findTexture((IEntity) in, png);
		assertNotNull(d.screen() + dialogText(), at);
		d.tap(at[0], at[1]);
		d.waitMs(500);
	}

	private static float[] findTexture(IEntity e, String png) {
		if (e instanceof AndButton3) {
			for (String n : new String[] { "mNormalBg", "mContent" }) {
				Object p = field(e, AndButton3.class, n);
				if (p instanceof BaseSprite && ((BaseSprite) p).getTextureRegion() != null
						&& String.valueOf(((BaseSprite) p).getTextureRegion().getSourcePath()).endsWith(png)) {
					return e.convertLocalToSceneCoordinates(((AndButton3) e).getWidth() / 2, ((AndButton3) e).getHeight() / 2);
				}
			}
		}
		for (int i = e.getChildCount() - 1; i >= 0; i--) {
			float[] f = e.getChild(i).isVisible() ? findTexture(e.getChild(i), png) : null;
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The entities the wrapper scenes over the current scene draw (dialogs opened in a new scene). */
	private java.util.List<IEntity> wrapped() {
		java.util.List<IEntity> l = new java.util.ArrayList<>();
		Scene s = (Scene) d.scene();
		while (s != null) {
			if (s instanceof SceneWrapper) {
				l.add((IEntity) field(s, SceneWrapper.class, "mEntity"));
			}
			s = s.getChildScene();
		}
		return l;
	}

	/** The last visible button labelled so (buttons only), or the last visible text so. */
	private static float[] find(IEntity e, String text, boolean button) {
		if (!e.isVisible()) {
			return null;
		}
		if (!button && e instanceof Text && text.equals(String.valueOf(((Text) e).getText()))) {
			return e.convertLocalToSceneCoordinates(((Text) e).getWidth() / 2, ((Text) e).getHeight() / 2);
		}
		if (e instanceof AndButton3) {
			Object c = field(e, AndButton3.class, "mContent");
			if (button && c instanceof IEntity && (c instanceof Text ? text.equals(String.valueOf(((Text) c).getText())) : find((IEntity) c, text, false) != null)) {
				return e.convertLocalToSceneCoordinates(((AndButton3) e).getWidth() / 2, ((AndButton3) e).getHeight() / 2);
			}
		}
		float[] at = null;
		for (int i = 0; i < e.getChildCount(); i++) {
			float[] f = find(e.getChild(i), text, button);
			at = f != null && f[0] >= 0 && f[0] < 800 && f[1] >= 0 && f[1] < 480 ? f : at;
		}
		return at;
	}

	private static void texts(IEntity e, StringBuilder b) {
		if (!e.isVisible()) {
			return;
		}
		if (e instanceof Text) {
			b.append(((Text) e).getText()).append('\n');
		}
		if (e instanceof AndButton3 && field(e, AndButton3.class, "mContent") instanceof Text) {
			b.append(((Text) field(e, AndButton3.class, "mContent")).getText()).append('\n');
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			texts(e.getChild(i), b);
		}
	}

	private static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException x) {
			throw new IllegalStateException(x);
		}
	}
}
