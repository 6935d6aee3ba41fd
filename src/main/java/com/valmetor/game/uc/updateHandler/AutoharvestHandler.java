/*
 * Runs one auto-harvest countdown for each of four building types and pays out income when a
 * countdown expires. Each frame, a building's slot in mCountTime loses the elapsed seconds, but
 * only if the player's level is high enough and the building's canAutoCountdown flag is true. On
 * expiry the flag is cleared, the slot is reset to 60, and doAutoHarvest dispatches an income
 * event for that building. Because the flag is cleared, each building harvests once and then stops
 * counting until something sets its flag true again.
 */
package com.valmetor.game.uc.updateHandler;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.BuildingTable;

import java.util.HashMap;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class AutoharvestHandler implements IUpdateHandler {

	/**
	 * 日志标签
	 */
	private static final String TAG = "AutoharvestHandler";
	
	/**
	 * 计时器
	 */
	private HashMap<BuildingType, Float> mCanCountDown = new HashMap<BuildingType, Float>();
	
	/**
	 * 建筑自动收获的负向计时
	 */
	private float[] mCountTime = { 60f, 60f, 60f, 60f};
	
	public AutoharvestHandler(){
		mCanCountDown.put(BuildingType.bank, 60f);
		mCanCountDown.put(BuildingType.farm, 60f);
		mCanCountDown.put(BuildingType.peachGarden, 60f);
		mCanCountDown.put(BuildingType.barrack, 60f);
	}
	
	/* (non-Javadoc)
	 * @see org.anddev.andengine.engine.handler.IUpdateHandler#onUpdate(float)
	 */
	@Override
	public void onUpdate(float pSecondsElapsed) {
		// 玩家级别达到5级，银号开启
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 5) {
			// 银号可否计数
			if (BuildingFacade.getInstance().getBuilding(BuildingType.bank)
					.getCanAutoCountdown()) {
				// 银行计数减少自动收获时间
				mCountTime[0] -= pSecondsElapsed;

				// This fires on the first frame in which the slot goes below zero. Any overshoot
				// is dropped: going from 0.2 to -0.3 on a 0.5 s frame still starts the next cycle
				// at exactly 60. The flag is cleared before the harvest is dispatched.
				if (mCountTime[0] < 0) {
					// 银号不可计数
					BuildingFacade.getInstance().getBuilding(BuildingType.bank)
							.setCanAutoCountdown(false);
					// 银号时间重置
					mCountTime[0] = 60f;
					// 银号自动收获
					doAutoHarvest(0);
				}
			}
		}
		// The farm unlocks at player level 2 and uses slot 1. While the player's level is below a
		// building's threshold, that building's countdown is frozen, not reset.
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 2) { 
			// 粮田可否计数
			if (BuildingFacade.getInstance().getBuilding(BuildingType.farm)
					.getCanAutoCountdown()) {
				// 粮田计数减少自动收获时间
				mCountTime[1] -= pSecondsElapsed;

				if (mCountTime[1] < 0) {
					// 粮田不可计数
					BuildingFacade.getInstance().getBuilding(BuildingType.farm)
							.setCanAutoCountdown(false);
					// 粮田时间重置
					mCountTime[1] = 60f;
					// 粮田自动收获
					doAutoHarvest(1);
				}
			}
		}
		// The barrack uses slot 2, even though the constructor adds peachGarden before it. Slot
		// numbers in onUpdate must match the cases in doAutoHarvest.
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 6) {
			// 练兵场可否计数
			if (BuildingFacade.getInstance().getBuilding(BuildingType.barrack)
					.getCanAutoCountdown()) {
				// 练兵场计数减少自动收获时间
				mCountTime[2] -= pSecondsElapsed;

				if (mCountTime[2] < 0) {
					// 练兵场不可计数
					BuildingFacade.getInstance()
							.getBuilding(BuildingType.barrack)
							.setCanAutoCountdown(false);
					// 练兵场时间重置
					mCountTime[2] = 60f;
					// 练兵场自动收获
					doAutoHarvest(2);
				}
			}
		}
		// 桃园可否计数
		if (BuildingFacade.getInstance().getBuilding(BuildingType.peachGarden)
				.getCanAutoCountdown()) {
			// 桃园计数减少自动收获时间
			mCountTime[3] -= pSecondsElapsed;

			// The peach garden has no level requirement and counts whenever its flag is set.
			if (mCountTime[3] < 0) {
				// 桃园不可计数
				BuildingFacade.getInstance()
						.getBuilding(BuildingType.peachGarden)
						.setCanAutoCountdown(false);
				// 桃园时间重置
				mCountTime[3] = 60f;
				// 桃园自动收获
				doAutoHarvest(3);
			}
		}
	}

	@Override
	public void reset() {
	}

	/**
	 * 发送自动收获事件，后续处理
	 * 
	 * @param index
	 */
	public void doAutoHarvest(int index) {
		// 获得建筑表参数
		BuildingTable mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
		// The index selects the building and its event. The income is looked up in BuildingTable
		// by that building's current level and sent as the event parameter. For example, index 1
		// reads the farm's level and dispatches auto_harvest_food with the amount. Indices outside
		// 0 to 3 do nothing.
		switch (index) {
		case 0:// 收集银钱
			// 当前等级的自动收入
			int goldIncome = mBuildingTable.getAutoIncome(BuildingType.bank, BuildingFacade.getInstance().getBuilding(BuildingType.bank).getCurrentLevel());
			// 银行自动收获
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.auto_harvest_gold, goldIncome);
			break;
		case 1:// 收集粮食
			// 当前等级的自动收入
			int foodIncome = mBuildingTable.getAutoIncome(BuildingType.farm, BuildingFacade.getInstance().getBuilding(BuildingType.farm).getCurrentLevel());
			// 粮田自动收获
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.auto_harvest_food, foodIncome);
			break;
		case 2:// 收集兵
			// 当前等级的自动收入
			int armyIncome = mBuildingTable.getAutoIncome(BuildingType.barrack, BuildingFacade.getInstance().getBuilding(BuildingType.barrack).getCurrentLevel());
			// 练兵自动收获
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.auto_harvest_army, armyIncome);
			break;
		case 3:// 收集经验
			// 当前等级的自动收入
			int expIncome = mBuildingTable.getAutoIncome(BuildingType.peachGarden, BuildingFacade.getInstance().getBuilding(BuildingType.peachGarden).getCurrentLevel());
			// 桃花坞自动收获
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.auto_harvest_exp, expIncome);
			break;
		default:
			break;
		}
	}

}
