/*
 * Reports each building's manual-harvest countdown to listeners about once per second while the
 * client is connected. Each tick, every BuildingType's getHarvestTimeLeft is read, and negative
 * values are skipped. For values of zero or more, manual_harvest_countdown is dispatched with the
 * type and seconds left. The isShow map latches per type, so clear_building_harvest_time (at zero)
 * or one_hour_show_harvest_pop (while positive) is dispatched at most once.
 */
package com.valmetor.game.uc.updateHandler;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.event.GameEvent;

import java.util.HashMap;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class ManualHarvestUpdateHandler implements IUpdateHandler{
	
	private final String TAG = "ManualHarvestUpdateHandler";
	private float mTime;
	private HashMap<BuildingType, Boolean> isShow = new HashMap<BuildingType, Boolean>();
	
	
	
	public ManualHarvestUpdateHandler() {
		BuildingType[] types = BuildingType.values();
		for (BuildingType type : types) {
			isShow.put(type, false);
		}
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		// While disconnected, mTime does not accumulate, so no countdown events are sent.
		if(GameContext.getClient().isConnected() == false)
		{
			return;
		}
		// 每秒更新一次各建筑的收获倒计时
		mTime += pSecondsElapsed;
		// mTime is set to zero rather than reduced by one, so each interval runs slightly longer
		// than a second.
		if ( mTime > 1){
			BuildingType[] types = BuildingType.values();
			for (BuildingType type : types) {
				int leftTime = BuildingFacade.getInstance().getBuilding(type).getHarvestTimeLeft();
				if(leftTime > -1){
					if (leftTime == 0) {
						// The same latch serves both states. If a popup was already shown while
						// time was positive, the zero-state event is not dispatched for that type.
						if (!(isShow.get(type))) {
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.clear_building_harvest_time, type);
							isShow.put(type, true);
						}
					} else if (leftTime > 0) {
						if (!(isShow.get(type))) {
							// A popup is sent only for farm, bank and barrack, and only while
							// their GameContext counters are at most 90.
							if (type == BuildingType.farm&&GameContext.mFarmTimes<=90) {
								GameContext.getGameEventDispatcher().dispatchEvent(
										GameEvent.one_hour_show_harvest_pop, type);
								isShow.put(type, true);
							}
							if (type == BuildingType.bank&&GameContext.mBankTimes<=90) {
								GameContext.getGameEventDispatcher().dispatchEvent(
										GameEvent.one_hour_show_harvest_pop, type);
								isShow.put(type, true);
							}
							if (type == BuildingType.barrack&&GameContext.mBarrackTimes<=90) {
								GameContext.getGameEventDispatcher().dispatchEvent(
										GameEvent.one_hour_show_harvest_pop, type);
								isShow.put(type, true);
							}
						}

					} else {
						isShow.put(type, false);
					}
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.manual_harvest_countdown,type,leftTime);
				}
			}
			mTime = 0;
		}
	}

	@Override
	public void reset() {
		
	}

}
