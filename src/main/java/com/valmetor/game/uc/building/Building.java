/*
 * Models one building's level, appearance and manual-harvest countdown, and runs its upgrade and
 * cooldown-clearing flows. The countdown is stored as a remaining-seconds value plus a
 * SystemClock.elapsedRealtime start stamp. updateCountdownTime sets both, and getHarvestTimeLeft
 * reads them. For farm, bank, barrack and peach garden, getHarvestTimeLeft also restarts the cycle
 * and advances shared counters in GameContext when the countdown reaches zero. Money-paid upgrades
 * and cooldown clears send a request through the game client and apply their local changes only in
 * the response callback, guarded by GameContext's consume-money flag. Upgrades paid any other way
 * charge gold and apply at once.
 */
package com.valmetor.game.uc.building;

import android.os.SystemClock;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.HashMap;

public  class Building {
	
	private static final String TAG = "Building1";

	private String mAnimID;
	
	/**
	 * 建筑等级
	 */
	private int mCurrentLevel = 1;
	
	/**
	 * 是否可以进行手动收获
	 */
	private boolean mCanManualHarvest = false;
	
	/**
	 * Start of the current countdown in elapsedRealtime milliseconds; while it is 0 or less,
	 * getHarvestTimeLeft skips the calculation entirely.
	 */
	private long mCountdownTimestamp;

	/**
	 * 更新countdown时，剩余时间
	 */
	private int mLeftWhenCountdownTime;
	
	/**
	 * Only read and written through getCanAutoCountdown and setCanAutoCountdown; nothing in this
	 * class acts on it.
	 */
	private boolean mCanAutoCountdown = true;
	
	private final BuildingType mBuildingType; //建筑类型
	 
	/**可手动收获资源列表*/ 
	private final HashMap<GameResourceType, ArrayList<Integer>> mManualResource = new HashMap<GameResourceType, ArrayList<Integer>>();
	
	/**可手动收获资源的数量*/
	private final int[] mResourceNum = new int[4];
	
	/**
	 * Package-private, so instances come from this package; the level starts at 1 and no countdown
	 * runs until a timestamp is set.
	 */
	Building(BuildingType type) {
		mBuildingType = type;
	}
	
	public boolean canManualHarvest(){
		return mCanManualHarvest;
	}
	
	void setManualHarvest(boolean b){
		mCanManualHarvest = b;
	}
	

	/**
	 * 返回-1时，不显示countdown
	 */
	public int getHarvestTimeLeft() {
		// Stays -1 when manual harvest is off or no countdown start has been recorded.
		int timeLeft = -1;
		if (mCanManualHarvest && mCountdownTimestamp > 0) {
			// Remaining seconds are the value stored at the last restart minus whole seconds
			// elapsed since then, e.g. 120 stored and 45.9 s elapsed gives 120 - 45 = 75.
			timeLeft = mLeftWhenCountdownTime - (int)((SystemClock.elapsedRealtime() - mCountdownTimestamp) / 1000L);
			if (timeLeft < 0) {
				timeLeft = 0;
			}
			// At zero, each of the four harvestable types consumes one cycle from its own
			// GameContext counter and restarts a 120-second countdown, so this getter mutates
			// shared state and the cycle only advances when it is polled.
			if(mBuildingType == BuildingType.farm){
				if (timeLeft == 0) {
					if(GameContext.mFarmTimes>0){
						GameContext.mFarmTimes--;
						// The harvest total grows with cycles used: with mFarmTimes now 300,
						// (43200 - 300*120)/120 = 60, times the level's manual income (say 5)
						// gives 300.
						GameContext.mCurrentFarmHarvestNum=((43200-GameContext.mFarmTimes*120)/120)*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(mBuildingType, mCurrentLevel);
						timeLeft =   120;
						AndLog.d(TAG, "GameContext.mFarmTimes="+GameContext.mFarmTimes);
						AndLog.d(TAG, "mCurrentFarmHarvestNum="+GameContext.mCurrentFarmHarvestNum);
						
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.increase_one_hour_harvest_number, mBuildingType);
						
						// Restarting here makes the next call count down from 120 again instead of
						// hitting zero on every poll.
						updateCountdownTime(timeLeft);
					}else{
						// With no cycles left the countdown stays at 0 and nothing is dispatched.
						timeLeft =   0;
					}
				}
			}else if(mBuildingType == BuildingType.bank){
				if (timeLeft == 0) {
					if(GameContext.mBankTimes>0){
						GameContext.mBankTimes--;
						timeLeft =   120;
						GameContext.mCurrentBankHarvestNum=((43200-GameContext.mBankTimes*120)/120)*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(mBuildingType, mCurrentLevel);
						AndLog.d(TAG, "GameContext.mBankTimes="+GameContext.mBankTimes);
						AndLog.d(TAG, "mCurrentBankHarvestNum="+GameContext.mCurrentBankHarvestNum);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.increase_one_hour_harvest_number, mBuildingType);
						
						updateCountdownTime(timeLeft);
					}else{
						timeLeft =   0;
					}
				}
			}else if(mBuildingType == BuildingType.barrack){
				if (timeLeft == 0) {
					
					if(GameContext.mBarrackTimes>0){
						GameContext.mBarrackTimes--;
						timeLeft =   120;
						
						GameContext.mCurrentBarrackHarvestNum=((43200-GameContext.mBarrackTimes*120)/120)*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(mBuildingType, mCurrentLevel);
						AndLog.d(TAG, "GameContext.mBarrackTimes="+GameContext.mBarrackTimes);
						AndLog.d(TAG, "mCurrentBarrackHarvestNum="+GameContext.mCurrentBarrackHarvestNum);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.increase_one_hour_harvest_number, mBuildingType);
						
						updateCountdownTime(timeLeft);
					}else{
						timeLeft =   0;
					}
				}
			}else if(mBuildingType == BuildingType.peachGarden){
				if (timeLeft == 0) {
					
					if(GameContext.mPeachTimes>0){
						GameContext.mPeachTimes--;
						timeLeft =   120;
						
						GameContext.mCurrentPeachHarvestNum=((43200-GameContext.mPeachTimes*120)/120)*GameContext.getConfigTableFacade().BuildingTable.getManualIncome(mBuildingType, mCurrentLevel);
						AndLog.d(TAG, "GameContext.mPeachTimes="+GameContext.mPeachTimes);
						
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.increase_one_hour_harvest_number, mBuildingType);
						
						updateCountdownTime(timeLeft);
					}else{
						timeLeft =   0;
					}
				}
			}
			
			
		}

		return timeLeft;
	}
	
	public boolean getCanAutoCountdown() {
		return mCanAutoCountdown;
	}

	public void setCanAutoCountdown(boolean mCanAutoCountdown) {
		this.mCanAutoCountdown = mCanAutoCountdown;
	}

	public int getCurrentLevel(){
			return mCurrentLevel;		
	}
	
	public String getAnimID(){
		return mAnimID;
	}
	
	/**
	 * 是否可以升级
	 */
	public boolean canLevelUp(){
		return true;
	}
	
	/**
	 * A money upgrade changes nothing locally until the server answers; any other type is charged
	 * in gold from the config table and applied immediately, without a request.
	 */
	public void doUpgrade(GameResourceType type) {
		BuildingDatabase mBuildingDatabase = GameContext.getBuildingDatabase();
		final BuildingTable mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
		
		if(type == GameResourceType.money) {
			// The consume-money flag serialises money spending. It is cleared before sending and
			// set back on send failure, an error response or no connection, so a second tap while
			// a request is pending only shows a toast.
			if(GameContext.getIfCanConsumeMoney() != true) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast(International.getString(R.string.consume_money_to_fast));
			}else{
				GameContext.setIfCanConsumeMoney(false);
				
				LRSGClient client = GameContext.getClient();
				Request request = RequestFactory.createRequest( CommandID.building_force_upgrade);
				request.addField(new Field((byte) 10, mBuildingType.getType()));
				// Field 11 carries the next level and field 16 the table appearance for that
				// level.
				request.addField(new Field((byte) 11, (byte)mCurrentLevel+1));
				request.addField(new Field((byte) 14,mBuildingTable.getLevelUpMoneyCost(mBuildingType, mCurrentLevel)));
				request.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
				request.addField(new Field((byte) 16, mBuildingTable.getAppearanceId(mBuildingType, mCurrentLevel+1)));
				
				request.Callback = new Request.Callback() {
					
					@Override
					public void onSendFailed(
							com.valmetor.socketclient.Transaction transaction) {
						AndLog.d(TAG, "升级消息发送失败！");
						GameContext.toast("发送失败");
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.setIfCanConsumeMoney(true);
					}
					
					@Override
					public void onResponseReceived(
							com.valmetor.socketclient.Transaction transaction) {
						Response response = transaction.response();
						byte errorCode = response.getField(FieldType.ResponseCode).getByte();
						if(errorCode == 0x00) {
							MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
							// The level is bumped first so the appearance lookup below uses the
							// new level. The cost deduction then uses mCurrentLevel-1, the level
							// whose price was sent in field 14.
							mCurrentLevel++;
							
							String newAnimId = mBuildingTable.getAppearanceId(mBuildingType, mCurrentLevel);
							BuildingDatabase mdatabase = GameContext.getBuildingDatabase();
							
							// A substring of the new appearance id selects a type code for the
							// database lookup; if none matches, the code stays 0.
							int type = 0;
							if(newAnimId.contains("nz"))
								type = 17;
							else if(newAnimId.contains("qz"))
								type = 14;
							else if(newAnimId.contains("by"))
								type = 15;
							else if(newAnimId.contains("wa"))
								type = 16;
							else if(newAnimId.contains("mk"))
								type = 18;
							
							// An appearance already recorded as in use for that code overrides the
							// table's default for display, but the database is still written with
							// the table appearance.
							String usingAppearance = mdatabase.getUsingBuildingByType(type);
							if(usingAppearance != null) {
								setAnimID(usingAppearance);
							}else{
								setAnimID(newAnimId);
							}
							
							//更新数据库
							GameContext.getBuildingDatabase().setBuildingIdAndLevel(mBuildingType, newAnimId, (byte) mCurrentLevel);

							//更新硬币数据
							GameResourceProxy.getInstance().offset(GameResourceType.money, mBuildingTable.getLevelUpMoneyCost(mBuildingType, mCurrentLevel-1)*(-1));
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
							int level = mCurrentLevel;
							//升级成功,new 升级成功dialog
							new BuildingUpdateSuccess(Building.this,level,newAnimId).show();
							
						}else{
							AndLog.d(TAG, "升级失败!");
							GameContext.setIfCanConsumeMoney(true);
							GameContext.debugToast("升级失败!ResponseCode = " + errorCode);
						}						
					}
					
				};
				try
				{
					client.sendRequest(request);
				}
				catch( LRSGClient.NotConnectedException e )
				{
					GameContext.setIfCanConsumeMoney(true);
					AndLog.d(TAG, "没有连接到服务器,无法升级!");
					GameContext.toast("没有连接到服务器,无法升级!");
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					return;
				}
			}
		}else{
			// Both lookups run before the increment below, so the appearance is the next level's
			// and the cost is for leaving the current one.
			String appearanceId = mBuildingTable.getAppearanceId(mBuildingType, getCurrentLevel()+1);
			int costGold = mBuildingTable.getLevelUpGoldCost(mBuildingType, getCurrentLevel());
			BuildingDatabase mdatabase = GameContext.getBuildingDatabase();
			
			int shopType = 0;
			if(appearanceId.contains("nz"))
				shopType = 17;
			else if(appearanceId.contains("qz"))
				shopType = 14;
			else if(appearanceId.contains("by"))
				shopType = 15;
			else if(appearanceId.contains("wa"))
				shopType = 16;
			else if(appearanceId.contains("mk"))
				shopType = 18;
			
			String curAni = mdatabase.getUsingBuildingByType(shopType);
			// The table appearance is shown only when the database has no in-use appearance for
			// that code; otherwise the displayed one is left unchanged.
			if(curAni == null) {
				setAnimID(appearanceId);
			}
			
			//更新元宝值
			GameResourceProxy.getInstance().offset(GameResourceType.gold,costGold*(-1));
	
			// The stored level is computed before mCurrentLevel++, so both name the new level,
			// e.g. level 3 stores 4 and the dialog then shows 4.
			mBuildingDatabase.setBuildingIdAndLevel(mBuildingType, appearanceId, (byte)(getCurrentLevel()+1));
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
			
			mCurrentLevel++;
			//播放音效
			MyMusicManager.getInstance().play(MyMusicManager.BUILDING_LEVEL_UP);
			//升级成功,new 升级成功dialog
			new BuildingUpdateSuccess(Building.this,mCurrentLevel,appearanceId).show();
		}
	}
	
	/**
	 * Clears the harvest cooldown for costMoney coins through the server; the local effects happen
	 * in clearTime only after a zero response code, under the same consume-money flag as money
	 * upgrades.
	 */
	public void doClearTime(final int costMoney){
		if( GameContext.getIfCanConsumeMoney() != true) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast(International.getString(R.string.consume_money_to_fast));
		} else{
			GameContext.setIfCanConsumeMoney(false);
			
			BuildingTable mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest( CommandID.building_clear_time);
			
			request.addField(new Field((byte) 10, mBuildingType.getType()));
			// Field 11 carries the building's manual income at its current level.
			request.addField(new Field((byte) 11, mBuildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
			request.addField(new Field((byte) 14, costMoney));
			request.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
			
			request.Callback = new Request.Callback() {
				
				@Override
				public void onSendFailed(
						com.valmetor.socketclient.Transaction transaction) {
					AndLog.d(TAG, "清除CD发送失败");
					GameContext.setIfCanConsumeMoney(true);
				}
				
				@Override
				public void onResponseReceived(
						com.valmetor.socketclient.Transaction transaction) {
					
					Response response = transaction.response();
					byte errorCode = response.getField(FieldType.ResponseCode).getByte();
					if(errorCode == 0x00) {
						MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
						// clearTime also deducts costMoney, so coins change only after the server
						// accepts.
						Building.this.clearTime(costMoney);
						MyMusicManager.getInstance().play(MyMusicManager.CLEAR_CD_SUCCESS);
					} else {
						GameContext.setIfCanConsumeMoney(true);
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("清除CD失败");
						AndLog.d(TAG, "清除CD失败");
					}
				}
			};
			
			try
			{
				client.sendRequest(request);
			}
			catch( LRSGClient.NotConnectedException e )
			{
				GameContext.setIfCanConsumeMoney(true);
				GameContext.debugToast("没有连接到服务器，无法清除CD！");
				return;
			}
		}
	}
	
	/**
	 * 手动收获资源
	 */
	public void doMannualHarvest() {
		// Puts the level's manual income under a per-type field tag (10 farm, 11 barrack, 12 bank,
		// 14 peach garden; other types add no field), then restarts the local countdown.
		BuildingTable buildingTable = GameContext.getConfigTableFacade().BuildingTable;
		// 请求只被构建，不会发送
			Request req = RequestFactory.createRequest( CommandID.manural_harvest);
			switch(mBuildingType){
			case farm:
				req.addField(new Field((byte) 10, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
				break;
			case barrack:
				req.addField(new Field((byte) 11, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
				break;
			case bank:
				req.addField(new Field((byte) 12, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
				break;		
			case peachGarden:
				req.addField(new Field((byte) 14, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
				break;
			default:
				break;
			}
			req.Callback = new Request.Callback() {
				
				@Override
				public void onSendFailed(Transaction transaction) {
				}
				
				@Override
				public void onResponseReceived(Transaction transaction) {
				}
			};
			
		// The countdown restart runs without waiting on any response.
		updateManualHarvest();
	}
	
	/**
	 * 自动收获手动收获的资源
	 */
	public void doAutoHarvest() {
		// Uses the same per-type field layout as doMannualHarvest, with the auto-harvest command.
		BuildingTable buildingTable = GameContext.getConfigTableFacade().BuildingTable;
		// 请求只被构建，不会发送
		Request req = RequestFactory.createRequest(CommandID.auto_harvest);
		switch(mBuildingType){
		case farm:
			req.addField(new Field((byte) 10, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
			break;
		case barrack:
			req.addField(new Field((byte) 11, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
			break;
		case bank:
			req.addField(new Field((byte) 12, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
			break;		
		case peachGarden:
			req.addField(new Field((byte) 14, buildingTable.getManualIncome(mBuildingType, mCurrentLevel)));
			break;
		default:
			break;
		}
		req.Callback=new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "自动收获发送失败");			
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				response.getField(FieldType.ResponseCode).getByte();
			}
		};
	}
	
	private void updateManualHarvest() {

		// Listeners are told to show the harvested resource first; the countdown then restarts
		// from the remaining time GameContext keeps for this type, and other types get only the
		// event.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.show_harvest_resource, mBuildingType);
		
		BuildingTable buildingTable = GameContext.getConfigTableFacade().BuildingTable;
		if(mBuildingType == BuildingType.farm){
			buildingTable.getManualIncomeInterver(mBuildingType, mCurrentLevel);
			updateCountdownTime(GameContext.mFarmTimeLeft);
		}
		if(mBuildingType == BuildingType.bank){
				buildingTable.getManualIncomeInterver(mBuildingType, mCurrentLevel);
			updateCountdownTime(GameContext.mBankTimeLeft);
		}
		if(mBuildingType == BuildingType.barrack){
				buildingTable.getManualIncomeInterver(mBuildingType, mCurrentLevel);
			updateCountdownTime(GameContext.mBarrackTimeLeft);

		}
		if(mBuildingType == BuildingType.peachGarden){
				buildingTable.getManualIncomeInterver(mBuildingType, mCurrentLevel);
			updateCountdownTime(GameContext.mPeachTimeLeft);

		}
	}
	
	void setCurrentLevel(int level){
		mCurrentLevel = level;
	}

	public void setAnimID(String animID){
		mAnimID = animID;
	}
	
	/**
	 * Changes only the start stamp, unlike updateCountdownTime, which also sets the remaining
	 * seconds.
	 */
	void setManualHarvestTimestamp(long time){
		mCountdownTimestamp = time;
	}
	
	/**
	 * Sets both the remaining seconds and the start stamp, so getHarvestTimeLeft measures from
	 * this moment.
	 */
	public void updateCountdownTime(int time) {
		mLeftWhenCountdownTime = time;
		mCountdownTimestamp = SystemClock.elapsedRealtime();
	}
	
	public BuildingType getBuildingType() {
		return mBuildingType;
	}
	
	/**
	 * 清除建筑收获时间
	 * @param costMoney 消耗的硬币数
	 */
	public void clearTime(int costMoney) {
		//触发建筑可以收获相关事件,更新view
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.clear_building_harvest_time, mBuildingType);
		GameContext.toast(getBuildingName() + International.getString( R.string.can_harvest));
	
		//检查完成任务
		int id = -1;
		// Types without a quest entry leave id at -1, which is still passed to the quest check as
		// "-1".
		switch(mBuildingType){
		case farm:
			id = QuestManager.FORCE_HARVEST_BUILDING_FINISH_VALUES[0];
			break;
		case barrack:
			id = QuestManager.FORCE_HARVEST_BUILDING_FINISH_VALUES[1];
			break;
		case bank:
			id = QuestManager.FORCE_HARVEST_BUILDING_FINISH_VALUES[2];
			break;
		case peachGarden:
			id = QuestManager.FORCE_HARVEST_BUILDING_FINISH_VALUES[3];
			break;
		default:
			break;
		}
		
		// Quests are checked with the key "30" and the type's id, both as strings.
		QuestManager.getInstance().checkQuests(new String[]{"30", ""+id});
		//更新硬币数据
		GameResourceProxy proxy = GameResourceProxy.getInstance();
		// The resource-update event carrying costMoney is sent only when offset reports that the
		// balance changed.
		boolean changed = proxy.offset(GameResourceType.money, -costMoney);
		if (changed){
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, 0, costMoney);
		}
	}
	
	public String getBuildingName(){
		int id;
		switch(mBuildingType){
		case farm:
			id = R.string.farm;
			break;
		case barrack:
			id = R.string.barrack;
			break;
		case bank:
			id = R.string.bank;
			break;
		case peachGarden:
			id = R.string.peachgarden;
			break;
		case citywall:
			id = R.string.citywall;
			break;
		case market:
			id = R.string.market;
			break;
		// Any type not listed above reuses the market name.
		default:
			id = R.string.market;
		}
		return International.getString(id);
	}

	/**
	 * Returns the live map, so changes made by callers affect this building directly.
	 */
	public HashMap<GameResourceType, ArrayList<Integer>> getManualResource() {
		return mManualResource;
	}

	/**
	 * Returns the live four-element array, shared with callers.
	 */
	public int[] getResourceNum() {
		return mResourceNum;
	}
}
