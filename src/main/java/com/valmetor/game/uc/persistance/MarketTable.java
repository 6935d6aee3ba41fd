/*
 * Builds the list of market goods of one type that the current user may buy. getGoodsByType calls
 * six private readers. Each of them runs the same select by type and pulls one column into an
 * array. It then zips those arrays by index and keeps only rows whose level range contains the
 * user's avatar level. The avatar level is read from GameContext at call time.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.gameResource.MarketGood;
import com.valmetor.game.uc.map.fight.Player;

import java.util.ArrayList;

// 市场
public class MarketTable extends Table {
	public static byte INDEX = 0;
	public final byte COLUMN_INDEX_SID = INDEX++;
	public final byte COLUMN_INDEX_TYPE = INDEX++;// 类型
	public final byte COLUMN_INDEX_PRIZE_TYPE = INDEX++;// 价格类型
	public final byte COLUMN_INDEX_PRIZE_NUM = INDEX++;// 价格
	public final byte COLUMN_INDEX_MIN_LEVEL = INDEX++;// 最小等级
	public final byte COLUMN_INDEX_MAX_LEVEL = INDEX++;// 最大等级
	public final byte COLUMN_INDEX_NUM = INDEX++;// 数量
	public final byte COLUMN_INDEX_IS_SUIT = INDEX++;
	public final byte COLUMN_INDEX_NAME = INDEX++;
	public final byte COLUMN_INDEX_APPEARANCE = INDEX++;

	/**
	 * Each helper runs its own select, so index i in every array refers to the same row only if
	 * select returns rows in a stable order.
	 */
	public ArrayList<MarketGood> getGoodsByType(byte type) {
		ArrayList<MarketGood> goods = new ArrayList<MarketGood>();
		String[] sID = getSid(type);
		byte[] prizeType = getPrizeType(type);
		int[] prizeNum = getPrize(type);
		int[] minLevel = getMinLevel(type);
		int[] maxLevel = getMaxLevel(type);
		int[] num = getNum(type);
		// The level is read once per call, so goods are filtered against the avatar level at this
		// moment.
		int userLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
		for (int i = 0; i < prizeType.length; i++) {
			// Bounds are inclusive: with min 5 and max 10, levels 5 and 10 keep the good and level
			// 11 skips it.
			if (userLevel < minLevel[i] || userLevel > maxLevel[i]) {
				continue;
			}
			// The sid and quantity are set after construction, and only kept goods are added, so
			// the list can be shorter than the number of matched rows.
			MarketGood good = new MarketGood(type, prizeType[i], prizeNum[i]);
			good.setSid(sID[i]);
			good.setNum(num[i]);
			goods.add(good);
		}
		return goods;
	}

	/**
	 * @param type
	 *            道具类型
	 * @return
	 */
	private String[] getSid(byte type) {
		// The result is parallel to the other per-column readers and indexed by the row's position
		// in the select result.
		String[] results = null;
		Record[] records = getRecords(type);
		results = new String[records.length];
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getString(COLUMN_INDEX_SID);
		}
		return results;
	}

	private byte[] getPrizeType(byte type) {
		byte[] results = null;
		Record[] records = getRecords(type);
		results = new byte[records.length];
		for (int i = 0; i < records.length; i++) {
			// The price type is stored as an int and narrowed to a byte.
			results[i] = (byte) records[i].getInt(COLUMN_INDEX_PRIZE_TYPE);
		}
		return results;
	}
	
	private int[] getPrize(byte type) {
		int[] results = null;
		Record[] records = getRecords(type);
		results = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getInt(COLUMN_INDEX_PRIZE_NUM);
		}
		return results;
	}
	
	private int[] getMinLevel(byte type) {
		int[] results = null;
		Record[] records = getRecords(type);
		results = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getInt(COLUMN_INDEX_MIN_LEVEL);
		}
		return results;
	}
	
	private int[] getMaxLevel(byte type) {
		int[] results = null;
		Record[] records = getRecords(type);
		results = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getInt(COLUMN_INDEX_MAX_LEVEL);
		}
		return results;
	}
	
	private int[] getNum(byte type) {
		int[] results = null;
		Record[] records = getRecords(type);
		results = new int[records.length];
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getInt(COLUMN_INDEX_NUM);
		}
		return results;
	}
	
	private Record[] getRecords(byte type) {
		// The type is matched as decimal text; every per-column reader funnels through this
		// select.
		return select(COLUMN_INDEX_TYPE, String.valueOf(type));
	}
}
