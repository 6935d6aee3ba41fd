package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.building.DressUpScene;
import com.valmetor.game.uc.luckyegg.LuckyEggScene;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.FarmInfoScene;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;

import host.Device;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.Account;

/** Issue 14: home screen and buildings (jobs 8-13 and 65), played from the start on HomeScene. */
@RunWith(RobolectricTestRunner.class)
public class Issue14JobsTest {
	private static final long MAX_MS = 30000;
	private Device d;
	private Account a;

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void homeJobs() throws Exception {
		d = home();
		job08HarvestBubble();
		job09Farm();
		job10Shortcuts();
		job12PlayerInfo();
		job13LevelUp();
		job65SpendingSyncs();
		levelGates();
		job11BuildingLook();
		job12AddFood();
	}

	/** The farm's bubble comes when its countdown ends; a tap sends hour_harvest and the food rises. */
	private void job08HarvestBubble() throws Exception {
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> centreOfImage("tb012.png") != null));
		int food = res(GameResourceType.food);
		int sent = count(211);
		// the bubble grows in; its top edge is clear of the home button below it
		d.waitMs(1500);
		float[] bubble = centreOfImage("tb028.png", 1);
		d.tap(bubble[0], bubble[1] - 21);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> count(211) > sent && res(GameResourceType.food) > food));
		// the food drops to the ground (y 430 and below), where it waits to be tapped
		d.waitMs(1500);
		float[] last = centreOfImage("tb035.png", 4);
		assertTrue(d.screen(), last != null && last[1] > 440);
		// the dropped food is gathered by itself and the bubble goes
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("ManualHavestSprite [455,326 208x162] hidden")));
		// the barrack's bubble: the army rises
		int army = res(GameResourceType.army);
		float[] barrack = centreOfImage("tb028.png");
		d.tap(barrack[0], barrack[1] - 14);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> count(211) > sent + 1 && res(GameResourceType.army) > army));
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("ManualHavestSprite [646,150 190x176] hidden")));
	}

	private void job09Farm() throws Exception {
		// the farm, above the home buttons that overlap its lower part
		d.tap(560, 365);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FarmInfoScene));
		// the harvest countdown (120 s a step) runs out: food is there to collect
		ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
		d.waitMs(1500);
		// the bubble's harvest went over the food cap (GameContext.foodMax); the food is eaten
		GameResourceProxy.getInstance().initGameResource(GameResourceType.food, 0, false);
		int sent = count(211);
		float[] collect = centreOfImage("shouliang.png");
		d.tap(collect[0], collect[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> count(211) > sent && res(GameResourceType.food) > 0));

		// upgrade with gold (local): level 1 -> 2, the gold cost is paid and the shown cost changes
		com.valmetor.game.uc.building.Building farm = BuildingFacade.getInstance().getBuilding(BuildingType.farm);
		int gold = res(GameResourceType.gold);
		assertTrue(d.visibleText(), d.visibleText().contains("500"));
		float[] up = centreOfImage("tb019.png");
		d.tap(up[0], up[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> farm.getCurrentLevel() == 2));
		assertEquals(gold - 500, res(GameResourceType.gold));
		assertEquals(2, GameContext.getBuildingDatabase().getBuildingLevel(BuildingType.farm));
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("\u519c\u7530\u5efa\u7b51\u5347\u52302\u7ea7")));
		assertTrue(d.visibleText(), d.visibleText().contains("1000"));
		float[] ok = d.centreOf("\u786e\u5b9a");
		d.tap(ok[0], ok[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.centreOf("\u786e\u5b9a") == null));

		// not enough gold: refused, the level stays
		GameResourceProxy.getInstance().initGameResource(GameResourceType.gold, 10, false);
		d.waitMs(1000); // a button takes one click a second
		d.tap(up[0], up[1]);
		// the gold quick-buy offer comes instead
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("QuickBuyResourceDialog")));
		assertEquals(2, farm.getCurrentLevel());
		assertEquals(10, res(GameResourceType.gold));
		GameResourceProxy.getInstance().initGameResource(GameResourceType.gold, gold - 500, false);
		float[] close = centreOfImage("jm_close.png", 1);
		d.tap(close[0], close[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> !d.screen().contains("QuickBuyResourceDialog")));
		d.tap(736, 24);
		backHome();
	}

	/** Each building opens its screen (level 30 passes every gate); each screen's close leads home. */
	private void job10Shortcuts() throws Exception {
		// touch points on each building that no home button covers
		opens(610, 260, AssistantScene.class); // peach garden: heroes, recruit tab
		opens(780, 240, ArmyInfoScene.class); // barrack
		opens(700, 365, LuckyEggScene.class); // market
		opens(400, 180, DressUpScene.class); // bank
		opens(250, 110, CityWallScene.class); // city wall
	}

	/** BuildingPack (level 30): a farm look bought with gold goes to the bag; worn, the farm shows it. */
	private void job11BuildingLook() throws Exception {
		// the build button sits in the menu the corner button opens (taps below the overlapping labels)
		float[] menu = centreOfImage("tb008.png");
		d.tap(menu[0], 465);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> centreOfImage("tb005.png") != null));
		d.waitMs(1000);
		d.tap(centreOfImage("tb005.png")[0], 465);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> centreOfImage("tb050.png") != null));
		d.waitMs(1000);
		float[] store = centreOfImage("tb050.png");
		d.tap(store[0], store[1]);
		d.waitMs(1000);
		// the farm tab's first look, priced in gold (tb013)
		d.tap(121, 390);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.centreOf("\u652f\u4ed8") != null));
		assertTrue(d.screen(), centreOfImage("tb013.png") != null && d.visibleText().contains("100"));
		int gold = res(GameResourceType.gold);
		float[] pay = d.centreOf("\u652f\u4ed8");
		d.tap(pay[0], pay[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> res(GameResourceType.gold) == gold - 100));
		d.waitMs(1000);
		// back to the bag: the bought look is there; tapped it previews, 确定 (jm_ok) wears it
		d.tap(store[0], store[1]);
		d.waitMs(1000);
		d.tap(121, 390);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> centreOfImage("jm_ok.png") != null));
		d.waitMs(1000);
		float[] ok = centreOfImage("jm_ok.png");
		d.tap(ok[0], ok[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("Sprite [455,326 208x162] gfx/texture/jz_nz_02.png")
				&& GameContext.getBuildingDatabase().getBuildingShopPng().stream()
						.anyMatch(row -> row[0].equals("jz_nz_02.png") && row[1].equals("using"))));
		d.waitMs(1000);
		float[] close = centreOfImage("jm_close.png");
		d.tap(close[0], close[1]);
		backHome();
		d.tap(menu[0], 465);
		d.waitMs(1000);
	}

	/** The experience bar opens BasicInfoScene with name, level, VIP and resources; food is filled there for money. */
	private void job12PlayerInfo() throws Exception {
		d.tap(60, 50);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() == GameContext.mBasicInfoScene && d.scene() != null));
		String shown = d.visibleText();
		assertTrue(shown, shown.contains(a.nick) && shown.contains("LV" + a.level));
		assertTrue(d.screen(), d.screen().contains("VIP_2.png") && d.screen().contains("=" + a.vip));
		assertTrue(shown, shown.contains(res(GameResourceType.food) + "/" + GameContext.foodMax)
				&& shown.contains(String.valueOf(res(GameResourceType.money))));
		d.waitMs(1000);
		d.tap(762, 32);
		backHome();
	}

	/** 补满 on BasicInfoScene fills the food to its cap for the refill price in money (consume_money_new 40). */
	private void job12AddFood() throws Exception {
		d.tap(60, 50);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() == GameContext.mBasicInfoScene));
		// food has been eaten below its cap; 补满 fills it for the refill price in money (consume_money_new 40)
		GameResourceProxy.getInstance().initGameResource(GameResourceType.food, 5, false);
		int money = res(GameResourceType.money);
		int sent = count(107);
		d.tap(174 + 20, 204 + 15);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> dialogOk() != null));
		d.waitMs(500);
		float[] fill = dialogOk();
		d.tap(fill[0], fill[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> res(GameResourceType.food) == GameContext.foodMax && count(107) > sent));
		assertEquals(money - 10, res(GameResourceType.money));
		assertEquals(a.money, res(GameResourceType.money));
	}

	/** Enough experience for the next level: the level-up popup shows the new level. */
	private void job13LevelUp() throws Exception {
		com.valmetor.game.uc.avatar.AvatarFigure me = GameContext.getUser().getAvatarFigure();
		int level = me.getAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.level);
		int next = GameContext.getConfigTableFacade().LevelUpTable.getNextLevelExp(level);
		// experience comes in as a harvest of the peach garden brings it (HandHarvestNumberSprite)
		GameContext.getEngine().runOnUpdateThread(() -> {
			me.setAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.exp, next);
			GameContext.getGameEventDispatcher().dispatchEvent(com.valmetor.game.uc.event.GameEvent.player_update_exp);
		});
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("AvatarLevelUpDialog")));
		assertEquals(level + 1, me.getAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.level));
		assertEquals(level + 1, GameContext.getUserAttribDatabase().getAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.level));
		// the popup shows the gains of the new level: life +10, army +23, atk +5, def +3
		assertTrue(d.visibleText(), d.visibleText().contains("23"));
		float[] ok = d.centreOf("\u786e\u5b9a");
		d.tap(ok[0], ok[1]);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> !d.screen().contains("AvatarLevelUpDialog")));
		backHome();
	}

	/**
	 * 13 twice before the first popup closes: each popup opens its own level's function. (Its own
	 * sandbox: the game starts afresh.)
	 */
	@Test
	@Config(instrumentedPackages = "host")
	public void twoLevelUpsOpenTheirOwnFunctions() throws Exception {
		d = home();
		setLevel(10);
		levelUp();
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains("AvatarLevelUpDialog")));
		levelUp();
		// the second popup, then the functions of 11 (the friend bar) and 12 (the battle setting)
		for (String shown : new String[] { "AvatarLevelUpDialog", "\u597d\u53cb\u680f", "\u51fa\u6218\u8bbe\u7f6e" }) {
			d.waitMs(1000);
			float[] ok = d.centreOf("\u786e\u5b9a");
			d.tap(ok[0], ok[1]);
			assertTrue(shown + "\n" + d.screen(), d.waitFor(MAX_MS, () -> d.screen().contains(shown)));
		}
	}

	private void levelUp() {
		com.valmetor.game.uc.avatar.AvatarFigure me = GameContext.getUser().getAvatarFigure();
		int next = GameContext.getConfigTableFacade().LevelUpTable.getNextLevelExp(me.getAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.level));
		GameContext.getEngine().runOnUpdateThread(() -> {
			me.setAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.exp, next);
			GameContext.getGameEventDispatcher().dispatchEvent(com.valmetor.game.uc.event.GameEvent.player_update_exp);
		});
	}

	/** Spending: too little is refused; food spent from its cap asks hour_harvest to recover it (once, at the cap); money spent is synced. */
	private void job65SpendingSyncs() throws Exception {
		GameResourceProxy proxy = GameResourceProxy.getInstance();
		// too little is refused and nothing changes
		assertFalse(proxy.offset(GameResourceType.money, -res(GameResourceType.money) - 1));
		// food taken from its cap asks for its recovery
		proxy.initGameResource(GameResourceType.food, GameContext.foodMax, false);
		int recovers = count(211);
		assertTrue(proxy.offset(GameResourceType.food, -1));
		assertTrue(d.waitFor(MAX_MS, () -> count(211) > recovers));
		proxy.offset(GameResourceType.food, -1);
		d.waitMs(1000);
		assertEquals(recovers + 1, count(211));
		// a money spend sends the money left (synchrodata_to_server) and the server keeps it
		int syncs = count(99);
		int money = res(GameResourceType.money);
		assertTrue(proxy.offset(GameResourceType.money, -1));
		assertTrue(d.waitFor(MAX_MS, () -> count(99) > syncs && a.money == money - 1));
	}

	/** The buildings' level gates: below them a tap only tells the level needed. */
	private void levelGates() throws Exception {
		com.valmetor.game.uc.avatar.AvatarFigure me = GameContext.getUser().getAvatarFigure();
		int level = me.getAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.level);
		setLevel(7);
		gated(560, 365, "\u6b64\u529f\u80fd8\u7ea7\u5f00\u542f"); // farm: 8
		gated(700, 365, "\u6b64\u529f\u80fd\u9700\u89819\u7ea7\u624d\u53ef\u5f00\u542f\u3002"); // market: 9
		gated(250, 110, "22\u7ea7\u540e\u53ef\u5f00\u542f\u82f1\u96c4\u699c\uff0c\u8fd8\u80fd\u8fdb\u884c\u8f6f\u59b9\u8c03\u6559\u54e6!"); // wall: 22
		gated(400, 180, com.valmetor.game.International.getString(com.valmetor.game.uc.R.string.dress_up_scene_not_opened, 25)); // bank: 25
		setLevel(level);
	}

	private void setLevel(int level) {
		GameContext.getUser().getAvatarFigure().setAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.level, level);
		GameContext.getUserAttribDatabase().setAttrib(com.valmetor.game.uc.map.fight.Player.Attrib.level, level);
	}

	private void gated(float x, float y, String toast) throws Exception {
		d.waitMs(1000);
		d.tap(x, y);
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
				d.waitFor(MAX_MS, () -> toast.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(d.scene() instanceof HomeScene && ((HomeScene) d.scene()).getChildScene() == null);
	}

	private void opens(float x, float y, Class<?> screen) throws Exception {
		d.tap(x, y);
		assertTrue(screen.getSimpleName() + "\n" + d.screen(), d.waitFor(MAX_MS, () -> screen.isInstance(d.scene())));
		d.waitMs(1000);
		float[] close = centreOfImage("jm_close.png");
		d.tap(close[0], close[1]);
		backHome();
	}

	private void backHome() throws Exception {
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof HomeScene && ((HomeScene) d.scene()).getChildScene() == null));
		d.waitMs(1000);
	}

	// ---- helpers

	/**
	 * Centre of the OK button of the LRSGDialog shown in the top child scene, or null. The dialog is drawn by
	 * its SceneWrapper, not attached, so the screen's entity tree does not show it.
	 */
	private float[] dialogOk() {
		try {
			org.anddev.andengine.entity.scene.Scene top = (org.anddev.andengine.entity.scene.Scene) d.scene();
			while (top != null && top.getChildScene() != null) {
				top = top.getChildScene();
			}
			if (!(top instanceof com.valmetor.andengine.ext.SceneWrapper)) {
				return null;
			}
			java.lang.reflect.Field f = com.valmetor.andengine.ext.SceneWrapper.class.getDeclaredField("mEntity");
			f.setAccessible(true);
			Object e = f.get(top);
			if (!(e instanceof com.valmetor.game.uc.ui.LRSGDialog)) {
				return null;
			}
			com.valmetor.andengine.ext.widget.AnimButton ok = ((com.valmetor.game.uc.ui.LRSGDialog) e).getOkButton();
			return ok.convertLocalToSceneCoordinates(ok.getWidth() / 2, ok.getHeight() / 2);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private int res(GameResourceType t) {
		return GameResourceProxy.getInstance().getGameResource(t);
	}

	private int count(int cmd) {
		int n = 0;
		for (Integer c : d.server().answered) {
			if (c == cmd) {
				n++;
			}
		}
		return n;
	}

	private static final Pattern BOX = Pattern.compile("\\[(-?[\\d.]+),(-?[\\d.]+) ([\\d.]+)x([\\d.]+)\\] \\S*/");

	/** Centre of the first shown entity drawing this image (from the screen's entity tree), or null. */
	private float[] centreOfImage(String png) {
		return centreOfImage(png, 0);
	}

	/** The same for the nth (0-based) such entity. */
	private float[] centreOfImage(String png, int nth) {
		for (String line : d.screen().split("\n")) {
			if (line.contains("/" + png) && !line.contains("hidden")) {
				Matcher m = BOX.matcher(line);
				if (m.find() && nth-- == 0) {
					return new float[] { Float.parseFloat(m.group(1)) + Float.parseFloat(m.group(3)) / 2,
							Float.parseFloat(m.group(2)) + Float.parseFloat(m.group(4)) / 2 };
				}
			}
		}
		return null;
	}

	/** As Device.home(), but taps 进入 only once the server list has shown the role (an early tap is refused). */
	private Device home() throws Exception {
		Device dev = new Device().start();
		a = dev.server().account("local");
		// food and army are counted against small caps (GameContext.foodMax, armyMax): start below them
		a.food = 10;
		a.army = 5;
		dev.press("sound_no_btn");
		if (!dev.waitFor(60000, () -> dev.visibleText().contains("(Lv"))) {
			throw new IllegalStateException("no role:\n" + dev.screen());
		}
		float[] enter = dev.centreOf("\u8fdb\u5165");
		dev.tap(enter[0], enter[1]);
		// a player of level 5 or more first sees the day's activities, opened just after HomeScene
		if (!dev.waitFor(60000, () -> dev.scene() instanceof ActivityScene)) {
			throw new IllegalStateException("no activities:\n" + dev.screen());
		}
		dev.tap(736, 24);
		if (!dev.waitFor(60000, () -> dev.scene() instanceof HomeScene)) {
			throw new IllegalStateException("not home:\n" + dev.screen());
		}
		return dev;
	}
}
