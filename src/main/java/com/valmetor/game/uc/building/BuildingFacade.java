/*
 * Holds one Building per BuildingType in a single shared instance, created eagerly when the class
 * loads. initBuilding restores a building from saved time, level and appearance, updates the
 * shared harvest totals in GameContext, and prefers an appearance stored in the building database.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;

import java.util.HashMap;
import java.util.Map;

public class BuildingFacade {
	private static BuildingFacade instance = new BuildingFacade();
	private HashMap<BuildingType, Building> mBuildings = new HashMap<BuildingType, Building>(
			6);

	public static final BuildingFacade getInstance() {
		return instance;
	}

	private BuildingFacade() {
		// values() yields every constant, so each type has its Building before any getBuilding
		// call.
		BuildingType[] arr = BuildingType.values();
		for (int i = 0; i < arr.length; i++) {
			BuildingType btype = arr[i];
			Building building = createBuilding(btype);

			mBuildings.put(btype, building);
		}
	}

	private Building createBuilding(BuildingType type) {
		return new Building(type);
	}
	/**
	 * 建筑初始化时刷新收取时间
	 * @param type
	 * @param time
	 * @param level
	 * @param appearance
	 */
	public void initBuilding(BuildingType type, int time, int level,
			String appearance) {
		Building building = getBuilding(type);

		BuildingDatabase mDatabase = GameContext.getBuildingDatabase();
		Map map = mDatabase.queryUsingBuilding();
		int key = 0;
		// Type codes map to database keys: 0→17, 1→15, 2→14, 3→18, 4→16; code 5 leaves the key at
		// 0.
		switch (type.getType()) {
		case 0:
			key = 17;
			// Twelve hours in seconds minus the elapsed sum, in whole 120-second steps, times the
			// income per step; a sum of 3600 gives (43200−3600)/120 = 330 steps.
			GameContext.mCurrentFarmHarvestNum=((60 * 60 * 12) - GameContext.mFarmTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(type,level);
			break;
		case 1:
			key = 15;
			GameContext.mCurrentBarrackHarvestNum=((60 * 60 * 12) - GameContext.mBarrackTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(type,level);
			break;
		case 2:
			key = 14;
			GameContext.mCurrentBankHarvestNum=((60 * 60 * 12) - GameContext.mBankTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(type,level);
			break;
		case 3:
			key = 18;
			break;
		case 4://城墙工厂
			key = 16;
			break;
		case 5:
			GameContext.mCurrentPeachHarvestNum=((60 * 60 * 12) - GameContext.mPeachTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(type,level);
			break;
		}

		// A negative time turns manual harvest off; zero or more turns it on.
		if (time < 0)
			building.setManualHarvest(false);
		else
			building.setManualHarvest(true);

		building.setCurrentLevel(level);
		GameConfigs.getBuildingTypeLeftTime(building);
		building.updateCountdownTime(time);
		// A stored appearance for this key overrides the one passed in.
		if(map!=null && map.containsKey(key))
		{
			building.setAnimID((String) map.get(key));
			AndLog.e("BuildingFacade", "appearance:"+appearance+",newani:"+(String) map.get(key));
		}
		else
		{
			building.setAnimID(appearance);
		}
	}

	public Building getBuilding(BuildingType type) {
		return mBuildings.get(type);
	}
}
