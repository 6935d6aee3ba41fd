/*
 * Keeps the client's fixed server endpoints and database version numbers, and wraps Android
 * SharedPreferences in static get/set helpers. Login identity lives in one shared file and the
 * visitor account in a file of its own. Almost everything else goes to a per-account file named by
 * the stored platform id plus USER_PREFERENCE, so whatever saveNewUserInfo last stored decides
 * which file the later calls read and write. The building timer helpers turn the countdown totals
 * held in GameContext into cycle counts, leftover time and harvest estimates, and write these back
 * into GameContext. syncLoginLeftTime pushes the leftovers to the buildings, while
 * saveMannualLeftTime and getMannualLeftTime carry the totals between sessions.
 */
package com.valmetor.game.uc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.building.Building;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;

/**
 * All members are static and every preference access goes through GameContext.mContext, so that
 * context must be set before any method here is called.
 */
public class GameConfigs {
	public static final String ZXM_SERVER_IP = "203.0.113.6";
	public static final String ZXM_TCP_PORT = "9006";
	public static final String ZXM_HTTP_PORT = "9005";
	public static final String PENGFEI_SERVER_IP = "192.168.0.190";
	public static final String LIPING_SERVER_IP = "192.168.0.205";
	public static final String TEST_SERVER_IP = "203.0.113.80";
	
//	//////////////外网服务器地址///////////////	
	public static final String NORMAL_SERVER_IP = "game.example";
	public static final String NORMAL_TCP_PORT = "10415";
	public static final String NORMAL_HTTP_PORT = "8085";
	
	public static final String GATE_SERVER_PORT = "8080";
	public static final String GATE_SERVER_IP = "gate.example";
	
//	/////////////////正式服务器地址////////////////
	public static final String CURRENT_SERVER_IP = NORMAL_SERVER_IP;
	public static final String CURRENT_TCP_PORT = NORMAL_TCP_PORT;
	public static final String CURRENT_HTTP_PORT = NORMAL_HTTP_PORT;

	
	
	public static final int UserAttribDatabaseVersion = 24;
	public static final int StageInfoDatabaseVersion = 31;
	public static final int StageConfigDatabaseVersion = 31;
	public static final int QuestDatabaseVersion = 30;	
	public static final int AnalysisDatabaseVersion = 1;
	public static final int NewsDatabaseVersion = 30;
	public static final int EmailDatabaseVersion = 30;
	public static final int EquipDatabaseVersion = 30;
	public static final int ResourceDatabaseVersion = 30;
	public static final int AssistantsDatabaseVersion = 30;
	public static final int BuildingDatabaseVersion = 30;		
	public static final int FriendsDatabaseVersion = 30;
	public static final int LuanShiPlayerDatabaseVersion = 30;
	public static final int SkillOrProDatabaseVersion = 30;
	public static final int GameResourceDatabaseVersion = 30;
	
	
	/**
	 * Name of the file shared by all accounts; it holds the login identity that the per-account
	 * file name is built from.
	 */
	private static final String SHARED_PREFERENCE_NAME = "sharepreference";
	private static final String key_user_account = "userAccount";
	private static final String key_user_password = "userPassword";	
	private static final String key_chief_order = "chiefOrder";	
	private static final String key_platform_id = "platformid";	
	private static final String key_open_id = "openid";
	private static final String key_user_id = "userid";
	private static final String key_game_app_version = "gameAppVersion";
	private static final String key_load_quest = "key_load_quest";
	private static final String key_load_stage = "key_load_stage";
	private static final String key_load_email = "key_load_email";
	private static final String key_load_freeequips = "key_load_freeequips";
	
	
	/**
	 * The platform id is the server name and account joined with no separator, for example "s1"
	 * and "abc" give "s1abc". Per-account data then goes to "s1abcusersharepreference", so the
	 * same account on two servers gets two separate files. The raw account is kept separately as
	 * the open id.
	 */
	public static void saveNewUserInfo(String serverName, String userAccount){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key_platform_id, serverName + userAccount);
		editor.putString(key_open_id, userAccount);
		editor.commit();
	}
	
	/**
	 * Writes 0 to all four load flags in the current account's file; 0 is also the getters'
	 * default, so afterwards they read as if never set. Each setter commits on its own, which
	 * makes four separate disk writes.
	 */
	public static void resetUserInfo(){
		setLoadQuestFromServerState(0);
		setLoadStageFromServerState(0);
		setLoadEmailFromServerState(0);
		setLoadFreeEquipsFromServerState(0);
		
	}
	
	/**
	 * Returns the raw account saved by saveNewUserInfo, or "" if none was saved.
	 */
	public static String getUserOpenid(){
		return GameContext.mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key_open_id, "");
	}
	/**
	 * Returns the platform id (server name plus account), not the raw account; every per-account
	 * file name below is built from this value.
	 */
	public static String getUserAccount(){
		return GameContext.mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key_platform_id, "");
	}
	/**
	 * Reads from the shared login file and returns "" when no value is stored.
	 */
	public static String getUserPassword(){
		return GameContext.mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key_user_password, "");
	}
	/**
	 * Suffix added to getUserAccount() to name the per-account file; if no account has been saved,
	 * the name is this suffix alone.
	 */
	private static final String USER_PREFERENCE = "usersharepreference";	
	/**
	 * Stored per account, so switching the saved platform id hides the previous user's id;
	 * getUserId returns 0 when none is stored.
	 */
	public static void setUserId(int userId){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_user_id, userId);
		editor.commit();
	}
	/**
	 * commit() writes synchronously, so the value is on disk once this returns.
	 */
	public static void setGameAppVersion(String gameAppVersion){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key_game_app_version, gameAppVersion);
		editor.commit();
	}
	/**
	 * Returns "" when no version has been stored for the current account.
	 */
	public static String getGameAppVersion(){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);		
		preferences.edit();		
		return preferences.getString(key_game_app_version, "");
	}
	public static int getUserId(){
		return GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE).getInt(key_user_id, 0);
	}
	
	/**
	 * Kept in its own "visitor" file, apart from both the login file and any per-account file, so
	 * it is unaffected when the saved platform id changes.
	 */
	public static void setVisitorAccount(String account){
		
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences("visitor", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key_user_account, account);
		editor.commit();		
	}
	public static String getVisitorAccount(){
		return GameContext.mContext.getSharedPreferences("visitor", Context.MODE_PRIVATE).getString(key_user_account, "");
	}
	
	/**
	 * The four load-from-server flags below share one pattern: an int status in the per-account
	 * file, read back with a default of 0, which resetUserInfo restores.
	 */
	public static void setLoadQuestFromServerState(int status){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_load_quest, status);
		editor.commit();		
	}
	public static int getLoadQuestFromServerState(){
		return GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE).getInt(key_load_quest, 0);
	}
	
	public static void setLoadStageFromServerState(int status){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_load_stage, status);
		editor.commit();		
	}
	public static int getLoadStageFromServerState(){
		return GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE).getInt(key_load_stage, 0);
	}
	
	public static void setLoadEmailFromServerState(int status){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_load_email, status);
		editor.commit();		
	}
	public static int getLoadEmailFromServerState(){
		return GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE).getInt(key_load_email, 0);
	}
	
	public static void setLoadFreeEquipsFromServerState(int status){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_load_freeequips, status);
		editor.commit();		
	}
	public static int getLoadFreeEquipsFromServerState(){
		return GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE).getInt(key_load_freeequips, 0);
	}
	
	
	private static final String key_farm_mannual_time_left = "farmMannualTimeLeft";
	private static final String key_barrack_mannual_time_left = "barrackMannualTimeLeft";
	private static final String key_bank_mannual_time_left = "bankMannualTimeLeft";
	private static final String key_peachgarden_mannual_time_left = "peachGardenMannualTimeLeft";	
	/**
	 * Returns the stored total for one of the four manual buildings, or 43200 when nothing is
	 * stored yet or the type is not one of them. saveMannualLeftTime writes the values read here.
	 */
	public static int getMannualLeftTime(BuildingType type){
		int time = 43200;
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		switch (type) {
		case farm:
			time = preferences.getInt(key_farm_mannual_time_left, 43200);
			break;
		case barrack:
			time = preferences.getInt(key_barrack_mannual_time_left, 43200);
			break;
		case bank:
			time = preferences.getInt(key_bank_mannual_time_left, 43200);
			break;	
		case peachGarden:
			time = preferences.getInt(key_peachgarden_mannual_time_left, 43200);
			break;			
		default:
			break;
		}
		return time;
	}
	/**
	 * For each building, splits the stored total into whole 120-unit cycles and the remainder. For
	 * example, a farm total of 300 gives mFarmTimeLeft 300 % 120 = 60 and mFarmTimes =
	 * mFarmTimesAll = 2.
	 */
	public static void getBuildingLeftTime(){
		GameContext.mFarmTimeLeft = GameContext.mFarmTimeSum%120;
		// An exact multiple such as 240 would leave a remainder of 0, so the leftover is raised to
		// a full 120; only a total of 0 keeps a leftover of 0 (with 0 cycles).
		if (GameContext.mFarmTimeLeft == 0 && GameContext.mFarmTimeSum!=0) {
			GameContext.mFarmTimeLeft = 120;
		}
		GameContext.mFarmTimesAll = GameContext.mFarmTimes = GameContext.mFarmTimeSum/120;
		// The harvest figure is only recomputed when the facade has a farm; otherwise the previous
		// GameContext value stays and is still logged.
		if (BuildingFacade.getInstance().getBuilding(BuildingType.farm)!=null) {
			// Integer arithmetic, evaluated left to right: with a total of 300, (43200 - 300) /
			// 120 = 357 (the .5 is dropped), which is then multiplied by the manual income for the
			// farm's current level.
			GameContext.mCurrentFarmHarvestNum = (43200-GameContext.mFarmTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.
			getManualIncome(BuildingType.farm, BuildingFacade.getInstance().getBuilding(BuildingType.farm).getCurrentLevel());
		}
		AndLog.d("Configs", "GameContext.mCurrentFarmHarvestNum="+GameContext.mCurrentFarmHarvestNum);
		AndLog.d("Configs", "GameContext.mFarmTimes="+GameContext.mFarmTimes);
		AndLog.d("Configs", "GameContext.mFarmTimesAll="+GameContext.mFarmTimesAll);
		AndLog.d("Configs", "GameContext.mFarmTimeLeft="+GameContext.mFarmTimeLeft);
		
		GameContext.mBankTimeLeft = GameContext.mBankTimeSum%120;
		if (GameContext.mBankTimeLeft == 0 && GameContext.mBankTimeSum!=0) {
			GameContext.mBankTimeLeft = 120;
		}
		GameContext.mBankTimesAll = GameContext.mBankTimes = GameContext.mBankTimeSum/120;
		if (BuildingFacade.getInstance().getBuilding(BuildingType.bank)!=null) {
			GameContext.mCurrentBankHarvestNum = (43200-GameContext.mBankTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.
			getManualIncome(BuildingType.bank, BuildingFacade.getInstance().getBuilding(BuildingType.bank).getCurrentLevel());	
		}
		AndLog.d("Configs", "GameContext.mCurrentBankHarvestNum="+GameContext.mCurrentBankHarvestNum);
		AndLog.d("Configs", "GameContext.mBankTimes="+GameContext.mBankTimes);
		AndLog.d("Configs", "GameContext.mBankTimesAll="+GameContext.mBankTimesAll);
		AndLog.d("Configs", "GameContext.mBankTimeLeft="+GameContext.mBankTimeLeft);
		
		GameContext.mBarrackTimeLeft = GameContext.mBarrackTimeSum%120;
		if (GameContext.mBarrackTimeLeft == 0 && GameContext.mBarrackTimeSum!=0) {
			GameContext.mBarrackTimeLeft = 120;
		}
		GameContext.mBarrackTimesAll = GameContext.mBarrackTimes = GameContext.mBarrackTimeSum/120;
		if (BuildingFacade.getInstance().getBuilding(BuildingType.barrack)!=null) {
			GameContext.mCurrentBarrackHarvestNum = (43200-GameContext.mBarrackTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.
			getManualIncome(BuildingType.barrack, BuildingFacade.getInstance().getBuilding(BuildingType.barrack).getCurrentLevel());
		}
		AndLog.d("Configs", "GameContext.mCurrentBarrackHarvestNum="+GameContext.mCurrentBarrackHarvestNum);
		AndLog.d("Configs", "GameContext.mBarrackTimes="+GameContext.mBarrackTimes);
		AndLog.d("Configs", "GameContext.mBarrackTimesAll="+GameContext.mBarrackTimesAll);
		AndLog.d("Configs", "GameContext.mBarrackTimeLeft="+GameContext.mBarrackTimeLeft);
		
		// Unlike the other three, the peach garden gets cycles and leftover here but no harvest
		// number; getBuildingTypeLeftTime does compute mCurrentPeachHarvestNum.
		GameContext.mPeachTimeLeft = GameContext.mPeachTimeSum%120;
		if (GameContext.mPeachTimeLeft == 0 && GameContext.mPeachTimeSum!=0) {
			GameContext.mPeachTimeLeft = 120;
		}
		GameContext.mPeachTimesAll = GameContext.mPeachTimes = GameContext.mPeachTimeSum/120;

		AndLog.d("Configs", "GameContext.mPeachTimes="+GameContext.mPeachTimes);
		AndLog.d("Configs", "GameContext.mPeachTimesAll="+GameContext.mPeachTimesAll);
		AndLog.d("Configs", "GameContext.mPeachTimeLeft="+GameContext.mPeachTimeLeft);
	}

	/**
	 * Same split and harvest formula as getBuildingLeftTime, but for the one building passed in,
	 * using its own type and level instead of looking it up in the facade. Types other than the
	 * four listed change nothing.
	 */
	public static void getBuildingTypeLeftTime(Building building){
		BuildingType type = building.getBuildingType();
		if (type == BuildingType.farm) {
			// Example: a total of 120 gives a remainder of 0, which becomes 120 because the total
			// is nonzero, and 1 cycle.
			GameContext.mFarmTimeLeft = GameContext.mFarmTimeSum%120;
			if (GameContext.mFarmTimeLeft == 0 && GameContext.mFarmTimeSum!=0) {
				GameContext.mFarmTimeLeft = 120;
			}
			GameContext.mFarmTimesAll = GameContext.mFarmTimes = GameContext.mFarmTimeSum/120;

			AndLog.d("Configs", "GameContext.mFarmTimes="+GameContext.mFarmTimes);
			AndLog.d("Configs", "GameContext.mFarmTimesAll="+GameContext.mFarmTimesAll);
			AndLog.d("Configs", "GameContext.mFarmTimeLeft="+GameContext.mFarmTimeLeft);			
			
			// The income uses building.getCurrentLevel(), so after a level change the harvest
			// estimate follows the new level.
			GameContext.mCurrentFarmHarvestNum = (43200-GameContext.mFarmTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.
			getManualIncome(type, building.getCurrentLevel());
			AndLog.d("Configs", "GameContext.mCurrentFarmHarvestNum="+GameContext.mCurrentFarmHarvestNum);
		}else if(type == BuildingType.bank){
			GameContext.mBankTimeLeft = GameContext.mBankTimeSum%120;
			if (GameContext.mBankTimeLeft == 0 && GameContext.mBankTimeSum!=0) {
				GameContext.mBankTimeLeft = 120;
			}
			GameContext.mBankTimesAll = GameContext.mBankTimes = GameContext.mBankTimeSum/120;

			AndLog.d("Configs", "GameContext.mBankTimes="+GameContext.mBankTimes);
			AndLog.d("Configs", "GameContext.mBankTimesAll="+GameContext.mBankTimesAll);
			AndLog.d("Configs", "GameContext.mBankTimeLeft="+GameContext.mBankTimeLeft);	
			
			GameContext.mCurrentBankHarvestNum = (43200-GameContext.mBankTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.
			getManualIncome(type, building.getCurrentLevel());
		}else if(type == BuildingType.barrack){
			GameContext.mBarrackTimeLeft = GameContext.mBarrackTimeSum%120;
			if (GameContext.mBarrackTimeLeft == 0 && GameContext.mBarrackTimeSum!=0) {
				GameContext.mBarrackTimeLeft = 120;
			}
			GameContext.mBarrackTimesAll = GameContext.mBarrackTimes = GameContext.mBarrackTimeSum/120;
			
			AndLog.d("Configs", "GameContext.mBarrackTimes="+GameContext.mBarrackTimes);
			AndLog.d("Configs", "GameContext.mBarrackTimesAll="+GameContext.mBarrackTimesAll);
			AndLog.d("Configs", "GameContext.mBarrackTimeLeft="+GameContext.mBarrackTimeLeft);
			
			GameContext.mCurrentBarrackHarvestNum = (43200-GameContext.mBarrackTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.
			getManualIncome(type, building.getCurrentLevel());
		}else if(type == BuildingType.peachGarden){
			GameContext.mPeachTimeLeft = GameContext.mPeachTimeSum%120;
			if (GameContext.mPeachTimeLeft == 0 && GameContext.mPeachTimeSum!=0) {
				GameContext.mPeachTimeLeft = 120;
			}
			GameContext.mPeachTimesAll = GameContext.mPeachTimes = GameContext.mPeachTimeSum/120;
			
			AndLog.d("Configs", "GameContext.mPeachTimes="+GameContext.mPeachTimes);
			AndLog.d("Configs", "GameContext.mPeachTimesAll="+GameContext.mPeachTimesAll);
			AndLog.d("Configs", "GameContext.mPeachTimeLeft="+GameContext.mPeachTimeLeft);
			
			GameContext.mCurrentPeachHarvestNum = (43200-GameContext.mPeachTimeSum)/120*GameContext.getConfigTableFacade().BuildingTable.
			getManualIncome(type, building.getCurrentLevel());
		}
	}
	/**
	 * Hands each building the leftover held in GameContext, so it should run after
	 * getBuildingLeftTime has refreshed those fields. It fetches all four buildings from the
	 * facade and calls them directly.
	 */
	public static void syncLoginLeftTime(){
		BuildingFacade.getInstance().getBuilding(BuildingType.bank).updateCountdownTime(GameContext.mBankTimeLeft);
		BuildingFacade.getInstance().getBuilding(BuildingType.barrack).updateCountdownTime(GameContext.mBarrackTimeLeft);
		BuildingFacade.getInstance().getBuilding(BuildingType.farm).updateCountdownTime(GameContext.mFarmTimeLeft);	
		BuildingFacade.getInstance().getBuilding(BuildingType.peachGarden).updateCountdownTime(GameContext.mPeachTimeLeft);	
	}
	
	/**
	 * Saves the four totals under the keys getMannualLeftTime reads, in one commit, so the next
	 * session starts from these values instead of the 43200 default.
	 */
	public static void saveMannualLeftTime(){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_bank_mannual_time_left, GameContext.mBankTimeSum);
		editor.putInt(key_barrack_mannual_time_left, GameContext.mBarrackTimeSum);
		editor.putInt(key_farm_mannual_time_left, GameContext.mFarmTimeSum);
		editor.putInt(key_peachgarden_mannual_time_left, GameContext.mPeachTimeSum);
		editor.commit();
	}
	
	private static final String KEY_WEI_NEW_ASSISTANT_NUM = "weiNewAssistantNum";
	private static final String KEY_SHU_NEW_ASSISTANT_NUM = "shuNewAssistantNum";
	private static final String KEY_WU_NEW_ASSISTANT_NUM = "wuNewAssistantNum";
	private static final String KEY_TA_NEW_ASSISTANT_NUM = "taNewAssistantNum";
	/**
	 * Maps countryType 0 to 3 onto four separate counters in the per-account file; any other value
	 * returns 0 without reading.
	 */
	public static int getNewAssistantNum(byte countryType){
		int currentNum = 0;
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		if (countryType == 0) {
			currentNum = preferences.getInt(KEY_WEI_NEW_ASSISTANT_NUM, 0);
		}else if(countryType == 1){
			currentNum = preferences.getInt(KEY_SHU_NEW_ASSISTANT_NUM, 0);
		}else if(countryType == 2){
			currentNum = preferences.getInt(KEY_WU_NEW_ASSISTANT_NUM, 0);
		}else if(countryType == 3){
			currentNum = preferences.getInt(KEY_TA_NEW_ASSISTANT_NUM, 0);
		}
		return currentNum;
	}
	/**
	 * Read-modify-write of one counter; the stored value is clamped at 0. For example, a stored 2
	 * with addNum -5 stores 0. For a countryType outside 0 to 3 nothing is written, but the empty
	 * edit is still committed.
	 */
	public static int updateNewAssistantNum(byte countryType, int addNum){
		int currentNum = 0;
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (countryType == 0) {
			currentNum = preferences.getInt(KEY_WEI_NEW_ASSISTANT_NUM, 0);
			editor.putInt(KEY_WEI_NEW_ASSISTANT_NUM, currentNum+addNum>=0?currentNum+addNum:0);
		}else if(countryType == 1){
			currentNum = preferences.getInt(KEY_SHU_NEW_ASSISTANT_NUM, 0);
			editor.putInt(KEY_SHU_NEW_ASSISTANT_NUM, currentNum+addNum>=0?currentNum+addNum:0);
		}else if(countryType == 2){
			currentNum = preferences.getInt(KEY_WU_NEW_ASSISTANT_NUM, 0);
			editor.putInt(KEY_WU_NEW_ASSISTANT_NUM, currentNum+addNum>=0?currentNum+addNum:0);
		}else if(countryType == 3){
			currentNum = preferences.getInt(KEY_TA_NEW_ASSISTANT_NUM, 0);
			editor.putInt(KEY_TA_NEW_ASSISTANT_NUM, currentNum+addNum>=0?currentNum+addNum:0);
		}
		editor.commit();
		// Returns the unclamped sum: the example above returns -3 while 0 is stored, and an
		// unknown countryType returns addNum itself.
		return currentNum + addNum;
	}
	
	private static final String key_farm_harvest_num = "farmHarvestNum";
	private static final String key_barrack_harvest_num = "barrackHarvestNum";
	private static final String key_bank_harvest_num = "bankHarvestNum";
	private static final String key_peachgarden_harvest_num = "peachGardenHarvestNum";
	/**
	 * Counts one harvest only while the client is not connected; when connected the call does
	 * nothing. clearBuildingManualHavestNum resets these counters.
	 */
	public static void updateBuildingManaulHavestNum(BuildingType buildingType){
		if(!GameContext.getClient().isConnected()){
			SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			switch (buildingType) {
			case farm:
				// Reads the current count from the same preferences and writes it back plus one,
				// so two calls give 2, starting from 0.
				editor.putInt(key_farm_harvest_num, preferences.getInt(key_farm_harvest_num, 0)+1);
				break;
			case barrack:
				editor.putInt(key_barrack_harvest_num, preferences.getInt(key_barrack_harvest_num, 0)+1);
				break;
			case bank:
				editor.putInt(key_bank_harvest_num, preferences.getInt(key_bank_harvest_num, 0)+1);
				break;
			case peachGarden:
				editor.putInt(key_peachgarden_harvest_num, preferences.getInt(key_peachgarden_harvest_num, 0)+1);
				break;	
			default:
				break;
			}
			editor.commit();
		}
	}
	
	/**
	 * Sets all four offline harvest counters to 0 in a single commit.
	 */
	public static void clearBuildingManualHavestNum(){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_farm_harvest_num, 0);
		editor.putInt(key_barrack_harvest_num, 0);
		editor.putInt(key_bank_harvest_num, 0);
		editor.putInt(key_peachgarden_harvest_num, 0);
		editor.commit();
	}
	
	/**
	 * Returns the offline harvest count for the type, or 0 for a missing key or a type other than
	 * the four.
	 */
	public static int getBuildingManaulHarvestNum(BuildingType buildingType){
		int num = 0;
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		switch (buildingType) {
		case farm:
			num = preferences.getInt(key_farm_harvest_num, 0);				
			break;
		case barrack:
			num= preferences.getInt(key_barrack_harvest_num, 0);
			break;
		case bank:
			num= preferences.getInt(key_bank_harvest_num, 0);
			break;
		case peachGarden:
			num= preferences.getInt(key_peachgarden_harvest_num, 0);
			break;	
		default:
			break;
		}
		return num;
	}
	
	/**
	 * The first-login flag is stored in the current account's file under a key equal to the
	 * platform id itself; it is first login until setFirstLoginFalse stores 1 there.
	 */
	public static boolean getIsFirstTimeLogin(){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		return (preferences.getInt(getUserAccount(), 0) == 0);
	}
	
	/**
	 * Looks up the given account as the key, but still in the file of the currently saved account,
	 * so it only matches setFirstLoginFalse when the two ids are the same.
	 */
	public static boolean getIsFirstTimeLoginByAccount(String userAccount){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		return (preferences.getInt(userAccount, 0) == 0);
	}
	
	/**
	 * Writes 1 under the current platform id, the key both first-login getters compare against 0.
	 */
	public static void setFirstLoginFalse(){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(getUserAccount(), 1);
		editor.commit();
	}
	
	
	
	private static final String key_map_refresh_time = "mapRefreshTime";
	private static final String key_map_refresh_num = "mapRefreshNum";
	private static final String key_map_time_stamp = "mapTimeStamp";
	/**
	 * Stores all three map values in one commit; getMapInfo reads them back as one array.
	 */
	public static void saveMapInfo(int mapRefreshTime, int mapFreeRefreshNum, int mapTimeStamp){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_map_refresh_time, mapRefreshTime);
		editor.putInt(key_map_refresh_num, mapFreeRefreshNum);
		editor.putInt(key_map_time_stamp, mapTimeStamp);
		editor.commit();
	}
	/**
	 * Changes only the free refresh count and leaves the stored refresh time and timestamp as they
	 * are.
	 */
	public static void setMapFreeRefreshNum(int freeRefreshNum){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_map_refresh_num, freeRefreshNum);
		editor.commit();
		
	}
	
	private static final String key_nick_name = "nickName";
	/**
	 * Stored per account; getNickName returns "" for an account that never set one.
	 */
	public static void setNickName(String nickName){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key_nick_name, nickName);
		editor.commit();
		
	}
	public static String getNickName(){
		return GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE).getString(key_nick_name, "");
	}
	
	/**
	 * key_chief_order is declared with the login keys, but the value goes to the per-account file,
	 * and the getter defaults to 0.
	 */
	public static void setChiefOrder(int chiefOrder){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key_chief_order, chiefOrder);
		editor.commit();
	}
	public static int getChiefOrder(){
		return GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE).getInt(key_chief_order, 0);
	}
	
	/**
	 * Returns {refreshTime, refreshNum, timeStamp} in the order saveMapInfo takes them. Missing
	 * values default to 0, 0 and 1; the timestamp default differs from the other two.
	 */
	public static int[] getMapInfo(){
		SharedPreferences preferences = GameContext.mContext.getSharedPreferences(getUserAccount() + USER_PREFERENCE, Context.MODE_PRIVATE);
		int refreshTime = preferences.getInt(key_map_refresh_time, 0);
		int refreshNum = preferences.getInt(key_map_refresh_num, 0);
		int timeStamp = preferences.getInt(key_map_time_stamp, 1);
		return new int[]{refreshTime, refreshNum, timeStamp};
	}
	
	
}
