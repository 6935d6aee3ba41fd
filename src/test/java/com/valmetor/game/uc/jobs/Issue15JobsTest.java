/*
 * Plays the hero jobs from the home screen, using `d`, `MAX_MS` and the tap and lookup helpers
 * that `Steps` supplies. `heroJobsRunFromTheStart` logs in once and runs the jobs in a fixed order
 * on one device. Each job opens a screen from home and returns there with `closeToHome`. The
 * checks compare the client's hero database, looked up by nick name through `hero`, with the stub
 * server's "local" account. The second test calls the level-down refund calculation directly,
 * without a device.
 */
package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.assistants.AssistantFightSettingUp;
import com.valmetor.game.uc.assistants.AssistantLevelDownUtiles;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.assistants.GetTenAssistants;
import com.valmetor.game.uc.assistants.SkillTeachDialog;
import com.valmetor.game.uc.getAssistantViaCake.FoodieView;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.persistance.AssistantGroupTable;
import com.valmetor.game.uc.ui.Backpack;

import host.Device;
import host.Steps;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;

/** Issue 15, jobs 14-19: the heroes, played from the home screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class Issue15JobsTest extends Steps {

	@After
	public void tearDown() {
		if (d != null) {
			d.quit();
		}
	}

	@Test
	public void heroJobsRunFromTheStart() throws Exception {
		// Logs in through `Device.home()`; all the jobs below share this device and account state.
		home();
		job16SkillTeach();
		job18HeroGroups();
		job14BrowseLevelUpDownBuy();
		job15RecruitOneAndTen();
		job17TeamAndFormation();
		job19EquipFromBackpack();
	}

	/** The level-down refund rule: the gold of each level step by the hero's type (the normal way gives half). */
	@Test
	public void levelDownRefundsTheGoldOfTheLevels() {
		// Level 1 has no level step to give back, so the refund is 0.
		assertEquals(0, AssistantLevelDownUtiles.getGoldBackNum(1, AssistantFigure.Type.famous));
		assertEquals(300, AssistantLevelDownUtiles.getGoldBackNum(3, AssistantFigure.Type.famous));
		assertEquals(1200, AssistantLevelDownUtiles.getGoldBackNum(2, AssistantFigure.Type.chief));
	}

	/** Cao Ren's skill teach: a C cake card teaches; the S card with no S cakes sends to robbing cakes. */
	private void job16SkillTeach() throws Exception {
		Account acc = d.server().account("local");
		// Index 0 is set to 0 so the S card later has no cakes and is refused; index 3 is the
		// stock the C card uses.
		acc.cakes[0] = 0;
		tapAndWait(534, 173, () -> d.scene() instanceof AssistantScene);
		d.tap(59, 28);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("曹仁")));
		int cakes = acc.cakes[3];
		// The hero's id is the key of `acc.skillTeach` on the server.
		int id = (int) hero("曹仁").getUser().getID();
		d.tap(748, 380);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(SkillTeachDialog.class) != null));
		d.waitMs(1000);
		// the C card: the first teach of a tier is free, the next costs the table's cakes
		d.tap(615, 301);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> Integer.valueOf(1).equals(acc.skillTeach.get(id))));
		// Waits before the next teach so the tap is not taken as part of the first.
		d.waitMs(3000);
		d.tap(615, 301);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> Integer.valueOf(2).equals(acc.skillTeach.get(id))));
		// Only the second teach costs; the table gives that price for (1, 3).
		assertEquals(cakes - GameContext.getConfigTableFacade().skillTeachCostTable.getCakeCost(1, 3), acc.cakes[3]);
		d.waitMs(3000);
		// the S card without S cakes: off to robbing cakes
		d.tap(195, 301);
		// The switch to the cake-robbing view closes the teach dialog.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(FoodieView.class) != null && shown(SkillTeachDialog.class) == null));
		closeToHome(764, 31);
	}

	/**
	 * The avatar opens the team view; 布阵: a hero in reserve takes the second place of the fight order, the one
	 * there goes to reserve; the chief's card shows the combat score atk+def+life+army; the next visit syncs.
	 */
	private void job17TeamAndFormation() throws Exception {
		Account acc = d.server().account("local");
		tapAndWait(200, 300, () -> d.scene() instanceof AvatarInfoScene);
		tapText("布阵");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(AssistantFightSettingUp.class) != null && d.visibleText().contains("诸葛亮")));
		d.waitMs(1000);
		AvatarFigure chief = GameContext.getUser().getAvatarFigure();
		int score = 0;
		// The combat score is the sum of atk, def, life and army, each being the attribute without
		// the teaching bonus plus the teaching bonus.
		for (Player.Attrib a : new Player.Attrib[] { Player.Attrib.atk, Player.Attrib.def, Player.Attrib.life, Player.Attrib.army }) {
			score += chief.getTotalAttribWithoutSSTAttrib(a) + GameContext.getSSTTeachAttrib(a);
		}
		// Newlines on both sides match the score as a whole line of text, not as part of a longer
		// number.
		assertTrue(d.visibleText(), d.visibleText().contains("\n" + score + "\n"));
		// The hero at index 1 of the user's figures, expected to move to reserve (order −1) after
		// the swap.
		String out = ((AssistantFigure) GameContext.getUser().getAvatarFigure(1)).getNickName();
		d.tap(121, 146); // 诸葛亮 in reserve
		d.tap(242, 391); // the second place of the fight order
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> hero("诸葛亮").getOrderInWar() == 1 && hero(out).getOrderInWar() == -1));
		d.tap(762, 283);
		d.waitMs(1500);
		closeToHome(736, 24);
		int id = (int) hero("诸葛亮").getUser().getID();
		tapAndWait(200, 300, () -> d.scene() instanceof AvatarInfoScene);
		// The server's copy of the hero is checked only after the team view is opened again, which
		// sends the change.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.hero(id) != null && acc.hero(id).order == 1));
		closeToHome(736, 24);
	}

	/** Button 将星录 opens tab 6: every group of the table is listed; the second, not yet whole, shows its heroes owned and its first bonus. */
	private void job18HeroGroups() throws Exception {
		AssistantGroupTable t = GameContext.getConfigTableFacade().assistantGroupTable;
		// Waits until the list shows group 1's name followed by "(", the form every group entry
		// takes.
		tapAndWait(699, 173, () -> d.scene() instanceof AssistantScene && d.visibleText().contains(t.getGroupName(1) + "("));
		for (int g = 1; g <= t.getAssistantGroupNum(); g++) {
			assertTrue(d.visibleText(), d.visibleText().contains(t.getGroupName(g) + "("));
		}
		tapText(t.getGroupName(2) + "(");
		int owned = 0;
		for (int id : t.getAssistantIDs(2)) {
			AssistantFigure f = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
			// A hero counts as owned only if it is in the database with quality above 0.
			owned += f != null && f.getQuanlity() > 0 ? 1 : 0;
		}
		int n = t.getAssistantIDs(2).length;
		// the first level of a group gives the table's base bonus
		String bonus = "激活1级：" + new String[] { "", "攻击", "防御", "生命", "技能伤害", "带兵" }[t.getSkillType(2)] + "提高"
				+ t.getHarmBaseAndIncrease(2)[0] + "%";
		String shown = d.visibleText();
		// `owned < n` confirms the group is not whole, which is why it is shown as not activated.
		assertTrue(shown, owned < n && shown.contains("未激活（" + owned + "/" + n + "）") && shown.contains(bonus));
		closeToHome(764, 31);
	}

	/** The change-equipment button of the first hero of tab 0 opens the backpack; an item of the bag is put on him. */
	private void job19EquipFromBackpack() throws Exception {
		tapAndWait(534, 173, () -> d.scene() instanceof AssistantScene);
		d.tap(59, 28);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("更换装备")));
		d.waitMs(1000);
		tapText("更换装备");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(Backpack.class) != null));
		d.waitMs(2000);
		Backpack bag = shown(Backpack.class);
		// The backpack's private `mUserID` says which hero gets the item.
		int user = (int) (Integer) field(bag, Backpack.class, "mUserID");
		int worn = GameContext.getEquipDatabase().getEquipByUserID(user).size();
		// The first item slot of the bag.
		d.tap(121, 390);
		d.waitMs(1500);
		tapTexture(bag, "jm_ok.png");
		// One more equip for this user shows the item was put on.
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> GameContext.getEquipDatabase().getEquipByUserID(user).size() == worn + 1));
		tapTexture(bag, "jm_close.png");
		closeToHome(764, 31);
	}

	/** Tab 0 (Wei): Cao Ren one level up with gold, refused without gold, down again with money; Zhang Liao bought. */
	private void job14BrowseLevelUpDownBuy() throws Exception {
		Account acc = d.server().account("local");
		tapAndWait(534, 173, () -> d.scene() instanceof AssistantScene);
		d.tap(59, 28);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("曹仁")));
		AssistantFigure caoRen = hero("曹仁");
		// `getQuanlity` serves as the hero's level here.
		int level = caoRen.getQuanlity();
		int gold = resource(GameResourceType.gold);
		d.tap(531, 85);
		tapText("金币升级");
		assertEquals(level + 1, hero("曹仁").getQuanlity());
		// Only the direction is checked; the exact gold cost is not asserted.
		assertTrue(resource(GameResourceType.gold) < gold);
		// without gold the next level is refused: the dialog closes, the level stays
		GameResourceProxy.getInstance().initGameResource(GameResourceType.gold, 0);
		// A button takes one click a second.
		d.waitMs(1500);
		tapText("金币升级");
		assertEquals(level + 1, hero("曹仁").getQuanlity());
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(QuickBuyResourceDialog.class) != null));
		tapTexture(shown(QuickBuyResourceDialog.class), "jm_close.png");
		// level down, the money way: all the gold comes back, money is spent on the server
		int money = acc.money;
		d.tap(640, 85);
		tapText("美钞降级");
		tapText("确定降级");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> hero("曹仁").getQuanlity() == 1));
		assertTrue(acc.money < money);
		// Gold was set to 0 above, so any gold now is the refund.
		assertTrue(resource(GameResourceType.gold) > 0);
		// the next hero of the tab is not owned yet: buy him
		d.tap(778, 251);
		d.waitMs(1500);
		d.tap(170, 263);
		money = acc.money;
		tapText("支付");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> hero("张辽") != null && hero("张辽").getQuanlity() > 0));
		assertTrue(acc.money < money);
		closeToHome(764, 31);
	}

	/** Tab 4: one recruit and ten, paid with money; the announcement list names other players. */
	private void job15RecruitOneAndTen() throws Exception {
		Account acc = d.server().account("local");
		tapAndWait(534, 173, () -> d.scene() instanceof AssistantScene);
		d.tap(392, 28);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains("幸运地获得了")));
		int heroes = acc.heroes.size();
		int money = acc.money;
		d.waitMs(1000);
		tapText("抽取");
		tapText("确定");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.heroes.size() == heroes + 1));
		// One recruit costs 20 money on the server.
		assertEquals(money - 20, acc.money);
		tapText("确定"); // the drawn hero's card
		money = acc.money;
		tapText("十连抽");
		tapText("确定");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(GetTenAssistants.class) != null));
		// Ten recruits cost 200, that is ten times one.
		assertEquals(money - 200, acc.money);
		d.waitMs(3000);
		tapText("返回");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> shown(GetTenAssistants.class) == null));
		closeToHome(764, 31);
	}

	// ---- the user's hands and eyes on what Device does not reach

	private void home() throws Exception {
		// Unlike `Issue14JobsTest`, this relies on `Device.home()` to log in and reach home.
		d = new Device().home();
	}

	private static int resource(GameResourceType t) {
		return GameResourceProxy.getInstance().getGameResource(t);
	}

	private static AssistantFigure hero(String name) {
		// Returns the first hero with this nick name, or null when none matches.
		for (AssistantFigure f : GameContext.getAssistantsDatabase().getAssistantFigures()) {
			if (name.equals(f.getNickName())) {
				return f;
			}
		}
		return null;
	}

}
