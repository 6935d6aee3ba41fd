/*
 * Holds the game's price table in memory, filled by init from server fields and then read by type,
 * sub-type and value. The constructor publishes itself as the shared instance, and init decodes
 * each field into a PriceData stored under a concatenated string key. Each keyed lookup rebuilds
 * that same key, so construction and then init must come before any getter. The int constants
 * supply the type numbers and the small sub-type numbers that go into those keys. The fixed-cost
 * getters read a single entry and return its cost, while getPrices and getResourcePrice gather
 * every entry of one type and sub-type, sorted by ascending cost.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.game.uc.GameContext;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 接管数据库游戏价格表
 */
public class PriceManager {
	/**
	 * Last instance constructed; every caller of getInstance shares it.
	 */
	private static PriceManager instance;
	/**
	 * Price entries keyed by the decimal type, then the decimal sub-type, then the value, joined
	 * with no separator; init writes it and every getter reads it.
	 */
	private Map<String, PriceData> mPriceDatas = new HashMap<String, PriceData>();
	
	/** 买后备 */
	public final static int BUY_ITEM = 10;
	/** 换装 */
	public final static int BUY_DRESSUP = 8;
	/** 购买装备 */
	public final static int BUY_EQUIP = 9;
	/** 升级 */
	public final static int BUY_BUILDING = 11;
	/** 充值 */
	public final static int MONEY_RECHARGE = 13;
	/** 继续战斗 */
	public final static int FIGHT_CONTINUE = 14;
	/** 任务快刷 */
	public final static int QUEST_QUICK_FINISH = 16;
	/** 购买VIP */
	public final static int BUY_VIP = 17;
	/** 围观求助：刷新协助者 */
	public final static  int HELP_ASSISTANT_REFRESH = 18;
	/** 加粮草车 */
	public final static int Add_ROB_CAKE_TIMES = 24;
	/** 刷新协助者 */
	public final static int MONEY_MAP_REFRESH = 7;
	/** 快速战斗 */
	public final static int QUICK_FIGHT = 12;
	/** 获得协助者 */
	public final static int MONEY_GETASSISTANT = 4; 
	/** 购买挑战塔次数 */
	public final static int BUY_CLIMB_TOWER_TIMES = 36;
	/** 挑战塔继续*/
	public final static int CONTINUE_CLIMB_TOWER = 23;
	/** 购买教场次数 */
	public final static int BUY_SST_TEACH_TIMES = 35;
	/** 协助者等级下降 */
	public final static int ASSISTANT_LEVEL_DOWN = 25;
	/** 购买世界将领次类*/
	public final static int BUY_WORLDHEROS_COUNT = 19;
	/** 招募协助者相关 */
	public final static int ASSISTANT_GET = 20;
	/** 招募协助者首次购买*/
	public final static int ASSISTANT_GET_TYPE1 = 1;
	/** 招募协助者2次购买*/
	public final static int ASSISTANT_GET_TYPE2 = 2;
	/** 招募协助者3次购买*/
	public final static int ASSISTANT_GET_TYPE3 = 3;
	/** 招募协助者剩余4次购买*/
	public final static int ASSISTANT_GET_TYPE4 = 4;
	/** 运镖更换协助者相关*/
	public final static int CHANGE_ESCORT_GENERAL = 22;
	/** 运镖刷新 */
	public final static int CHANGE_ESCORT_GENERAL_TYPE1 =1;
	/** 运镖购买刷新 */
	public final static int CHANGE_ESCORT_GENERAL_TYPE2 = 2;
	/** 运镖GroupMap刷新*/
	public final static int CHANGE_ESCORT_GENERAL_TYPE3 = 3;
	/** 运镖满足条件刷新*/
	public final static int CHANGE_ESCORT_GENERAL_TYPE4 = 4;
	/** 说客更换 */
	public final static int CHANGE_ESCORT_GENERAL_TYPE5=5;
	/** 使者更换*/
	public final static int CHANGE_ESCORT_GENERAL_TYPE6=6;
	public final static int CHANGE_ESCORT_GENERAL_TYPE7 = 7; 
	/** 征兵*/
	public final static int RESOURCE_ARMY = 2;
	public final static int FIRST_BUY_CLIMB_TIMES = 1;
	public final static int SECOND_BUY_CLIMB_TIMES = 2;
	public final static int THIRD_BUY_CLIMB_TIMES = 3;
	public final static int FORTH_BUY_CLIMB_TIMES = 4;
	/** 修理拥有的装备 */
	public final static int EQUIP_RENEW = 15;
	/** 购买资源相关 */
	public final static int RESOURCE_BUY = 3;
	public final static int RESOURCE_GOLD = 3;
	/**金坷垃相关*/
	public final static int GOLD_JEHAD_COST =26;
	public final static int RESOURCE_SSTCORN = 4;
	/**合成装备*/
	public final static int EQUIP_SYNTHETIZE = 6;
	/**扫荡*/
	public final static int SKIP_FIGHT_COST =28;
	/** 体力 */
	public final static int RESOURCE_FOOD = 1;
	/** 属性*/
	public final static int ADD_FOOD_COST =40;
	/** 铜钱 */
	public final static int RESOURCE_ZMONEY = 4;
	/**军力属性*/
	public final static int ADD_ARMY_COST =41;
	/** 刺绣相关 */
	public final static int PEARCH_GARDEN_COST =27;
	/**美容科主的四个等级*/
	public final static int DRESSUP_MASTER_LEVEL1 =1;
	public final static int DRESSUP_MASTER_LEVEL2 =2;
	public final static int DRESSUP_MASTER_LEVEL3 =3;
	public final static int DRESSUP_MASTER_LEVEL4 =4;
	/**
	 * Sub-type 5, the fifth and last slot in the array returned by getDressUpMasterCost.
	 */
	public final static int DRESSUP_MASTER_LEVEL4_MONEY =5;
	/** 发型*/
	public final static int DRESSUP_HAIR = 1;
	/** 眼睛 */
	public final static int DRESSUP_EYE =2;
	/** 眉毛*/
	public final static int DRESSUP_MOUSH =3;
	/**换装科技更换价格*/
	public final static int DRESS_UP_MASTER_COST =39;
	/**头盔*/
	public final static int EQUIP_HEAD = 1;
	/** 铠甲*/
	public final static int EQUIP_BODY = 2;
	/** 兵器*/
	public final static int EQUIP_WEAPON = 3;
	/** 坐骑*/
	public final static int EQUIP_HORSE = 4;
	/**寻宝相关*/
	public final static int TREASURE_HUNT_COST = 37;
	public final static int TREASURE_HUNT_NORMAL =1;
	public final static int TREASURE_HUNT_TEN =2;
	public final static int ASSISTANT_ID = 1;
	public final static int ASSISTANT_UPGRADE = 5;
	public final static int BUILDING_BANK = 1;
	public final static int BUILDING_BARRACK = 2;
	public final static int BUILDING_FRAM = 4;
	public final static int BUILDING_HARVEST = 1;
	public final static int BUILDING_MARKET = 5;
	public final static int BUILDING_UPGRADE = 2;
	public final static int BUILDING_WALL = 3;
	
	/**
	 * Each construction replaces the shared instance, so entries loaded into an earlier instance
	 * are no longer reached through getInstance.
	 */
	public PriceManager() {
		instance = this;
	}
	
	/**
	 * Fails with a RuntimeException until the constructor has run at least once; it does not check
	 * whether init has loaded any prices.
	 */
	public static final PriceManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("PriceManager is not initiallized!");
		}
		return instance;
	}
	
	/**
	 * Decodes each field's bytes into one PriceData and stores it by key; a later field with the
	 * same key replaces the earlier one, and entries from earlier calls stay in the map.
	 */
	public void init(ArrayList<Field> fields) {
		for(Field field:fields) {
			ByteStreamReader reader = new ByteStreamReader(field.getValue());
			// These reads must keep this order to match the byte layout: type byte, sub-type byte,
			// value string, cost int, cost-type byte, extra-attribute int.
			byte type = reader.getByte();
			byte sub_type = reader.getByte();
			String value = reader.getString();
			int cost = reader.getInt();
			byte cost_type = reader.getByte();
			int extra_attribute = reader.getInt();
			PriceData priceData = new PriceData();
			priceData.type = type;
			priceData.sub_type = sub_type;
			priceData.value = value;
			priceData.cost = cost;
			priceData.cost_type = cost_type;
			priceData.extra_attribute = extra_attribute;
			// Example: type 20, sub-type 2 and value "1" give the key "2021"; the fixed getters
			// rely on this exact format.
			String key = String.valueOf(type) + String.valueOf(sub_type) + value;
			mPriceDatas.put(key, priceData);
		}
		
		// Sets the flag only when at least one entry exists; an empty load leaves it as it was,
		// and nothing here sets it back to false.
		if(mPriceDatas.size() > 0)
			GameContext.isCanGetPrice = true;
	}
	
	public PriceData getPrice(int type, int subtype, String value) {
		// Yields null when no entry has that key, unlike the fixed getters, which dereference the
		// map result directly.
		PriceData data = mPriceDatas.containsKey(String.valueOf(type) + String.valueOf(subtype) + value) ? mPriceDatas.get(String.valueOf(type) + String.valueOf(subtype) + value) : null;
		return data;
	}
	
	/** 从小到大 */
	public ArrayList<PriceData> getResourcePrice(int subtype) {
		// Collects every RESOURCE_BUY entry whose sub-type matches; the map has no fixed order, so
		// entries enter the list in an arbitrary order.
		ArrayList<PriceData> list = new ArrayList<PriceData>();
		Iterator<Map.Entry<String, PriceData>> iter = mPriceDatas.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, PriceData> entry = iter.next();
			PriceData data = entry.getValue();
			if(data.type == RESOURCE_BUY && data.sub_type == subtype) {
				list.add(data);
			}
		}
		// Sorts in place by ascending cost: for each i, any later j with a lower cost is swapped
		// into i. With costs 30, 10, 20, i=0 swaps in 10 to give 10, 30, 20, and i=1 swaps in 20
		// to give 10, 20, 30. Entries with equal cost keep no defined order.
		for(int i=0;i<list.size();i++) {
			for(int j=i;j<list.size();j++) {
				if(list.get(j).cost < list.get(i).cost) {
					PriceData temp = list.get(j);
					list.set(j, list.get(i));
					list.set(i, temp);
				}
			}
		}
		return list;
	}
	
	/** 从小到大 */
	public ArrayList<PriceData> getPrices(int type, int subtype) {
		// Same filter and sort as getResourcePrice, but for any type; a pair with no entries
		// yields an empty list.
		ArrayList<PriceData> list = new ArrayList<PriceData>();
		Iterator<Map.Entry<String, PriceData>> iter = mPriceDatas.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, PriceData> entry = iter.next();
			PriceData data = entry.getValue();
			if(data.type == type && data.sub_type == subtype) {
				list.add(data);
			}
		}
		for(int i=0;i<list.size();i++) {
			for(int j=i;j<list.size();j++) {
				if(list.get(j).cost < list.get(i).cost) {
					PriceData temp = list.get(j);
					list.set(j, list.get(i));
					list.set(i, temp);
				}
			}
		}
		return list;
	}
	
	/** 获得协助者价格 */
	public int getMoneyGetAssistantPrice() {
		// Key "411" (type 4, sub-type 1, value "1"); if init loaded no such row, get returns null
		// and reading cost throws a NullPointerException. The fixed getters below follow the same
		// pattern.
		return mPriceDatas.get(String.valueOf(MONEY_GETASSISTANT)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 刷新价格 */
	public int getMoneyMapRefreshPrice() {
		return mPriceDatas.get(String.valueOf(MONEY_MAP_REFRESH)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 主线副本继续战斗 */
	public int getContinueFightPrice() {
		return mPriceDatas.get(String.valueOf(FIGHT_CONTINUE)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 刷新满足加粮草车需求的协助员 */
	public int getSosAssistantPrice() {
		return mPriceDatas.get(String.valueOf(HELP_ASSISTANT_REFRESH)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 加粮草车次数 */
	public int getAddRobTimesPrice() {
		return mPriceDatas.get(String.valueOf(Add_ROB_CAKE_TIMES)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 购买教场总派遣次数 */
	public int getBuyTeachTimesPrice() {
		return mPriceDatas.get(String.valueOf(BUY_SST_TEACH_TIMES)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 协助者等级下降 */
	public int getAssistantLevelDownPrice() {
		return mPriceDatas.get(String.valueOf(ASSISTANT_LEVEL_DOWN)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 购买世界将领上限次数 */
	public int getBuyWorldHerosCountPrice() {
		return mPriceDatas.get(String.valueOf(BUY_WORLDHEROS_COUNT)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/** 招募getType1 */
	public int getAssistantGetType1Cost() {
		// Sub-types 1 to 4 of ASSISTANT_GET select the four recruitment prices: this key is
		// "2011", and getAssistantGetType4Cost uses "2041".
		return mPriceDatas.get(String.valueOf(ASSISTANT_GET)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	
	
	/** 招募getType2*/
	public int getAssistantGetType2Cost() {
		return mPriceDatas.get(String.valueOf(ASSISTANT_GET)+ String.valueOf(2) + String.valueOf(1)).cost;
	}
	
	/** 招募getType3 */
	public int getAssistantGetType3Cost() {
		return mPriceDatas.get(String.valueOf(ASSISTANT_GET)+ String.valueOf(3) + String.valueOf(1)).cost;
	}
	
	
	/** 挑战塔继续消耗 */
	public int getContinueClimbTowerCost() {
		return mPriceDatas.get(String.valueOf(CONTINUE_CLIMB_TOWER)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	/** 招募getType4 */
	public int getAssistantGetType4Cost() {
		return mPriceDatas.get(String.valueOf(ASSISTANT_GET)+ String.valueOf(4) + String.valueOf(1)).cost;
	}
	
	/** 获得运镖更换协助者所需的消费*/
	public int getEscortChangeAssistantCost(int changeType) {
		// changeType becomes the sub-type, so 5 gives the key "2251"; only sub-types present in
		// the loaded table return a cost.
		return mPriceDatas.get(String.valueOf(CHANGE_ESCORT_GENERAL)+ String.valueOf(changeType) + String.valueOf(1)).cost;
	}
	
	/**金坷垃*/
	public int getGoldJehadCost(int difficultyType){
		// difficultyType fills the sub-type slot, so 2 gives the key "2621".
		return mPriceDatas.get(String.valueOf(GOLD_JEHAD_COST)+ String.valueOf(difficultyType) + String.valueOf(1)).cost;
	}
	
	/**刺绣*/
	public int getPearchGarden(int difficultyType){
		return mPriceDatas.get(String.valueOf(PEARCH_GARDEN_COST)+ String.valueOf(difficultyType) + String.valueOf(1)).cost;
	}
	
	/**扫荡*/
	public int getSkipFightCost(){
		return mPriceDatas.get(String.valueOf(SKIP_FIGHT_COST)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/**主线任务的快速战斗*/
	public int getQuickFightCost(){
		return mPriceDatas.get(String.valueOf(QUICK_FIGHT)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/**
	 * 挑战塔次数
	 * subType代表当开启第几次挑战塔
	 */
	public int getClimbTowerTimes(int subType){
		// subType fills the sub-type slot, so 3 gives the key "3631".
		return mPriceDatas.get(String.valueOf(BUY_CLIMB_TOWER_TIMES)+ String.valueOf(subType) + String.valueOf(1)).cost;
		
	}
	/**寻宝*/
	public int getTreasureHuntCost(int subType){
		return mPriceDatas.get(String.valueOf(TREASURE_HUNT_COST)+ String.valueOf(subType) + String.valueOf(1)).cost;
	}
	
	/**资源堂中属性上限的值*/
	public int getAddFoodCost(){
		return mPriceDatas.get(String.valueOf(ADD_FOOD_COST)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/**资源堂中属性上限的值*/
	public int getAddArmyCost(){
		return mPriceDatas.get(String.valueOf(ADD_ARMY_COST)+ String.valueOf(1) + String.valueOf(1)).cost;
	}
	
	/**换装科技的升级花费*/
	public  int[]  getDressUpMasterCost(){
		// Slots 0 to 4 hold sub-types 1 to 5 of type 39, keys "3911" through "3951"; all five must
		// be loaded, or the first absent one throws.
		int[]  dressUpMaster= new int[]{
		mPriceDatas.get(String.valueOf(DRESS_UP_MASTER_COST)+ String.valueOf(DRESSUP_MASTER_LEVEL1) + String.valueOf(1)).cost,
		mPriceDatas.get(String.valueOf(DRESS_UP_MASTER_COST)+ String.valueOf(DRESSUP_MASTER_LEVEL2) + String.valueOf(1)).cost,
		mPriceDatas.get(String.valueOf(DRESS_UP_MASTER_COST)+ String.valueOf(DRESSUP_MASTER_LEVEL3) + String.valueOf(1)).cost,
		mPriceDatas.get(String.valueOf(DRESS_UP_MASTER_COST)+ String.valueOf(DRESSUP_MASTER_LEVEL4) + String.valueOf(1)).cost,
		mPriceDatas.get(String.valueOf(DRESS_UP_MASTER_COST)+ String.valueOf(DRESSUP_MASTER_LEVEL4_MONEY) + String.valueOf(1)).cost};
		return dressUpMaster;
	}
	

}
