package com.valmetor.game.uc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.armory.ArmoryDatas;
import com.valmetor.game.uc.armory.ArmoryFightRecord;
import com.valmetor.game.uc.armory.ArmoryScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.armory.SSTAttribInfoDialog;
import com.valmetor.game.uc.armory.SSTDialog;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.FightScene;
import com.valmetor.game.util.StringUtil;

import host.Device;
import host.Steps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Account;

/** Issue 17, jobs 28-29: the hero ranking and the soft-sister teach of the city wall, played from home. */
@RunWith(RobolectricTestRunner.class)
public class Issue17JobsTest extends Steps {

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
	 * The ranking's refresh brings a fight record between two other players: the record shows its
	 * time. (Its own sandbox: the game starts afresh.)
	 */
	@Test
	@Config(instrumentedPackages = "host")
	@SuppressWarnings("unchecked")
	public void fightRecordOfOtherPlayersShows() throws Exception {
		home();
		tapAndWait(439, 424, () -> d.scene() instanceof CityWallScene && d.visibleText().contains("复仇"));
		ArmoryFightRecord record = new ArmoryFightRecord();
		record.setPlayerName("马超");
		record.setEnemyName("黄忠");
		record.setTime(1400000000);
		ArmoryDatas datas = new ArmoryDatas();
		datas.setFightRecord(new ArrayList<ArmoryFightRecord>(Arrays.asList(record)));
		datas.setAnnouceSystem(new ArrayList<ArmoryFightRecord>());
		datas.setMapPlayers(new ArrayList<>((ArrayList<MapPlayer>) field(GameContext.getArmoryScene(), ArmoryScene.class, "mMapPlayers")));
		datas.setPlayerRank(d.server().account("local").armoryRank);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_armory_view, datas);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.visibleText().contains(StringUtil.parseTime(1400000000 * 1000L))));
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
		int local = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
		d.tap(87, 235);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.gold == gold + 500 && acc.armoryGold == 0
				&& GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) == local + 500));
		// nothing pending: a second collect sends nothing
		int collects = Collections.frequency(d.server().answered, 234);
		d.tap(87, 235);
		d.waitMs(1000);
		assertEquals(collects, Collections.frequency(d.server().answered, 234));
		d.tap(679, 138);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> dialogText().contains("购买抢夺次数")));
		tapTexture(wrapped().get(wrapped().size() - 1), "jm_close.png");
		// three attempts for money
		int money = acc.money;
		int answered = d.server().answered.size();
		d.tap(194, 235);
		tapText("支付美钞");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.armoryFights == 3 && acc.money < money));
		// the sync after the spend keeps the collected gold on the server
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.server().answered.subList(answered, d.server().answered.size()).contains(99)));
		assertEquals(gold + 500, acc.gold);
		d.waitMs(1000);
		int coins = acc.sstCoins;
		int rank = acc.armoryRank;
		d.tap(679, 138);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof FightScene));
		assertEquals(2, acc.armoryFights);
		// the fight plays itself; the paid skip ends it at once
		skipFightByDialog();
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.sstCoins > coins)); // the prize was asked for
		d.waitMs(2000);
		// closing the prize sends the result back: a win over a better rank swaps the ranks
		d.tap(736, 24);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> d.scene() instanceof CityWallScene && acc.armoryRank < rank));
		d.waitMs(1000);
		closeToHome(736, 24);
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> Arrays.asList(d.visibleText().split("\n")).contains(String.valueOf(acc.armoryRank))));
		assertTrue(d.screen(), Arrays.asList(d.visibleText().split("\n")).contains(String.valueOf(local + 500))); // the gold on home
	}

	/** Tab 1: attribute info, teach, one-key teach, buy teach times; with every attribute at 100, the breakthrough. */
	private void job29SoftSisterTeach() throws Exception {
		Account acc = d.server().account("local");
		acc.teach[0] = 97;
		acc.teach[1] = acc.teach[2] = acc.teach[3] = 100;
		acc.sstCoins = 100000;
		tapAndWait(700, 310, () -> d.scene() instanceof CityWallScene && d.visibleText().contains("LV97"));
		int perBuy = 100 - acc.teachesLeft; // what a purchase adds, up to the 100 one may hold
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
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> dialogText().contains("单次购买可增加" + perBuy + "次")));
		tapText("支付美钞");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.teachesLeft == times + perBuy && acc.money < money));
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
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> acc.sstLevel == level + 1 && Arrays.stream(acc.teach).allMatch(t -> t == 0)));
		GameContext.mCurrentVipGrade = vip;
		d.waitMs(2000);
		closeToHome(736, 24);
	}

	// ---- the user's hands and eyes on what Device does not reach

	private void home() throws Exception {
		d = new Device().home();
	}

}
