package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.stage.StageBattleInfo;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

// Closing the prize window: granting experience, gold and army rewards, and sending
// fight results to the server for the different fight sources.
public class FightingPrize extends AndviewContainer{
	
	private boolean isFirstOpen = false;
	
	private FightScene mFightingScene;
	
	private int reward;
	private LevelNumber mClock;
	
	private BattleReport mBattleReport;
	
	private int mEggExpNum = 0;
	private int[] expPrize;
	private int goldNums;
	
	private int mExtraExp;
	
	private void closePrize(){
		if(!isFirstOpen){  //没有打开窗口（相当于刚刚被构造好）时，不进行事件响应
			mClock.setNumber(0);
			return;
		}
		
		if(mFightingScene.getMapPlayer().getIsFromStage() && mBattleReport.IsQuickFight && mBattleReport.mIsFightDrastically){
			AndLog.d("FightingPrize", "Fight Drastically Exp:" + expPrize[0] + "   " + expPrize[1] + "   " + expPrize[2] + "   " + mExtraExp);
			
			int totalExpPrize = expPrize[0] + expPrize[1] + expPrize[2] + mExtraExp;
			UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
			userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp) + totalExpPrize);
			
			//update the exp of character
			GameContext.getUser().
				getAvatarFigure().setAttrib(Player.Attrib.exp, 
					GameContext.getUser().
					getAvatarFigure().getAttrib(Player.Attrib.exp) + totalExpPrize);
			
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
		}
		
		if(!mFightingScene.getMapPlayer().getIsFromArmory() && 
		   !mFightingScene.getMapPlayer().getIsFromFoodie() &&
		   !mBattleReport.mIsFightDrastically){
			//update the number of the golds
			if(mFightingScene.getMapPlayer().getIsFromFriend() || 
			   mFightingScene.getMapPlayer().getIsFromStage() || 
			   mFightingScene.getMapPlayer().getIsFromGoldOrPearchActivity()){
				GameResourceProxy.getInstance().offset(GameResourceType.gold, mBattleReport.PrizeNumbers[2]);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				
				//在关卡战斗中我们的经验是从这里加的
				UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
				userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp) + mBattleReport.PrizeNumbers[0] + mEggExpNum + mExtraExp);
				//update the exp of character
				GameContext.getUser().
					getAvatarFigure().setAttrib(Player.Attrib.exp, 
						GameContext.getUser().
						getAvatarFigure().getAttrib(Player.Attrib.exp) + mBattleReport.PrizeNumbers[0] + mEggExpNum + mExtraExp);
			} else {
				GameResourceProxy.getInstance().offset(GameResourceType.gold, goldNums);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, goldNums, 0, 0, 0);
			}
		}
		
		if(mFightingScene.getMapPlayer().getIsFromFriend()){
			GameContext.mLrsgProcedure.sendFightResultWithFriendToServer((int)mFightingScene.getMapPlayer().getUser().getID(), 
				mFightingScene.getMapPlayer().getIfActive(), mBattleReport.Result);
		}
		if(mBattleReport.Result == 2){ //如果和怪物战斗失败
			if(!mFightingScene.getMapPlayer().getIsFromArmory() && 
			   !mFightingScene.getMapPlayer().getIsFromFoodie() &&
			   !mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				mFightingScene.over();
				unLoadTextureRegion();
				//update the exp of character
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
			}
			
			if(mFightingScene.getFromEscortOrRob() == 2){
				mFightingScene.setFromEscortOrRob(0);
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2291");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
				AndLog.d("FightingPrize", "mFightingScene.getUserID()=" + mFightingScene.getUserID());
				AndLog.d("FightingPrize", "mFightingScene.getMapPlayer.getUserID()=" + mFightingScene.getMapPlayer().getUser().getID());
				
				if(mFightingScene.getUserID() > 30000){
					//send the request to server
					GameContext.mLrsgProcedure.requestRobFightResult(mFightingScene.getUserID(), (byte)0, 
						mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
				} else {
					GameContext.toast("劫镖失败！");
					GameContext.isCanClick = true;
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(GameContext.getEngine().getScene() instanceof SelfMapScene){
								GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view);
							}
						}
					}).start();
				}
			}
			
			if(mFightingScene.getFromEscortOrRob() == 1){
				mFightingScene.setFromEscortOrRob(0);
				
				if(mFightingScene.getMapPlayer().getUser().getID() > 30000){
					//send the request to server
					GameContext.mLrsgProcedure.requestRecaptureFightResult((int)mFightingScene.getMapPlayer().getUser().getID(), 
						(byte)0, mFightingScene.getTentID(), mFightingScene.getUserID());
				}
			}
			
			if(mFightingScene.getFromEscortOrRob() == 3)
			{
				mFightingScene.setFromEscortOrRob(0);
				
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2341");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
				//开启刷新界面的线程
				GameContext.isCanClick = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(GameContext.getEngine().getScene() instanceof SelfMapScene){
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view, 
								mFightingScene.getUserID(), mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
						}
					}
				}).start();
				
				GameContext.toast("劫镖失败！");
			}
			
			//战斗失败时清空QuestManager中已杀死的boss
			QuestManager.getInstance().clearKilledBosses(false);	
			
			//给兵营服务器告知结果
			if(mFightingScene.getMapPlayer().getIsFromArmory()){
				sendFightResultRequest((byte)2);
			}
			//给小吃点服务器告知结果
			if(mFightingScene.getMapPlayer().getIsFromFoodie()){
				sendFightResultInFoodie(0);
				mFightingScene.over();
				unLoadTextureRegion();
			}
			if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				mFightingScene.over();
				unLoadTextureRegion();
			}
		} 
		else{
			if(!mFightingScene.getMapPlayer().getIsFromArmory() && 
			   !mFightingScene.getMapPlayer().getIsFromFoodie() &&
			   !mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
				mFightingScene.over();
				unLoadTextureRegion();
				//update the exp of character
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
			}
			
			MapPlayer mPlayer = mFightingScene.getMapPlayer();
			//如果杀死的是NPC，则保存本次地图对应的杀死的NPC
			if(mPlayer.getUser() instanceof User){
				User user = mPlayer.getUser();
				if(user.isNPC()){
					String bossId = user.getNpcFigure().getmNpcID();
					QuestManager.getInstance().addKilledBoss(bossId);
				}
			}
			//清空已经杀死怪物奖励的任务奖励
			QuestManager.getInstance().clearAllDelayAwards();
			
			if(mFightingScene.getFromEscortOrRob() == 3){
				mFightingScene.setFromEscortOrRob(0);
				
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2397");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
				//开启刷新界面的线程
				GameContext.isCanClick = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						//update the number of the golds
						GameResourceProxy.getInstance().offset(GameResourceType.gold, reward);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
						
						if(GameContext.getEngine().getScene() instanceof SelfMapScene){
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view , 
								mFightingScene.getUserID(), mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
						}
					}
				}).start();
				
				AndLog.d("FightingPrize", "1 Reward:" + reward);
				GameContext.toast("劫镖成功奖励" + reward + "金币");
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
				return;
			}
			
			//如果从劫镖跳转过来
			if(mFightingScene.getFromEscortOrRob() == 2){
				mFightingScene.setFromEscortOrRob(0);
				
				GameResourceProxy.getInstance().offset(GameResourceType.army, -GameContext.mRobConsumeArmyNum);
				AndLog.d("FightingPrize", "Offset Army:2427");
				
				//update the number of the golds
				GameResourceProxy.getInstance().offset(GameResourceType.gold, reward);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				AndLog.d("FightingPrize", "mFightingScene.getUserID()=" + mFightingScene.getUserID());
				AndLog.d("FightingPrize", "mFightingScene.getMapPlayer.getUserID()=" + mFightingScene.getMapPlayer().getUser().getID());
				
				if(mBattleReport.Result == 0){ //如果劫镖成功
					if(mFightingScene.getUserID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRobFightResult(
								mFightingScene.getUserID(), (byte)2, 
							mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
					} else {
						AndLog.d("FightingPrize", "2 Reward:" + reward);
						GameContext.toast("劫镖成功奖励" + reward + "金币");
						//开启刷新界面的线程
						GameContext.isCanClick = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(GameContext.getEngine().getScene() instanceof SelfMapScene){
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view);
								}
							}
						}).start();
					}
				} else {
					if(mFightingScene.getUserID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRobFightResult(
								mFightingScene.getUserID(), (byte)1, 
							mFightingScene.getTentID(), (int)mFightingScene.getMapPlayer().getUser().getID());
					} else {
						AndLog.d("FightingPrize", "3 Reward:" + reward);
						GameContext.toast("劫镖成功奖励" + reward + "金币");
						//开启刷新界面的线程
						GameContext.isCanClick = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(GameContext.getEngine().getScene() instanceof SelfMapScene){
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_self_rob_view);
								}
							}
						}).start();
					}
				}
				
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
				
				return;
			}
			if(mFightingScene.getFromEscortOrRob() == 1){
				mFightingScene.setFromEscortOrRob(0);
				
				if(mBattleReport.Result == 0){ //如果夺回成功
					if(mFightingScene.getMapPlayer().getUser().getID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRecaptureFightResult((int)mFightingScene.getMapPlayer().getUser().getID(), 
							(byte)2, mFightingScene.getTentID(), mFightingScene.getUserID());
					} else {
						GameContext.toast("夺回金币奖励" + reward + "金币");
						
						//更新界面
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.recapture_escort_refresh_event);
					}
				} else {
					if(mFightingScene.getMapPlayer().getUser().getID() > 30000){
						//send the request to server
						GameContext.mLrsgProcedure.requestRecaptureFightResult((int)mFightingScene.getMapPlayer().getUser().getID(), 
							(byte)1, mFightingScene.getTentID(), mFightingScene.getUserID());
					} else {
						GameContext.toast("夺回金币奖励" + reward + "金币");
						
						//更新界面
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.recapture_escort_refresh_event);
					}
				}
				
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
				
				return;
			}
			if(!mFightingScene.getMapPlayer().getIsFromFriend()){
				if(mFightingScene.getMapPlayer().getIsFromStage()){
					MapPlayer mapPlayer = mFightingScene.getMapPlayer();
					StageBattleInfo stageBattleInfo = mapPlayer.getBattleInfo();
					
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.stage_fight_over, 
							stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(),
							mapPlayer.getFightDifficulty(), mapPlayer.getFightIndex());
					
					GameContext.getStageInfoDatabase().setFightWin(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(),
							mapPlayer.getFightDifficulty(), mapPlayer.getFightIndex(), (byte)1);	//将小关设为通关
					GameContext.getStageInfoDatabase().setFightIsOpened(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(),
							mapPlayer.getFightDifficulty(), mapPlayer.getFightIndex() + 1, (byte)1);	//将下一小关设为开启
					
					/*
					 * 如果新通过了一个大关，则将宝箱状态保存为可领状态
					 */
					StageConfigDatabase configDatabase = GameContext.getStageConfigDatabase();
					if(configDatabase.getBattlesNum(stageBattleInfo.getChapterIndex()) == (stageBattleInfo.getBattleIndex() + 1) &&
							configDatabase.getFightsNum(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(), 
									mapPlayer.getFightDifficulty()) == (mapPlayer.getFightIndex() + 1) &&
							GameContext.getStageInfoDatabase().getChapterPrizeBoxState(stageBattleInfo.getChapterIndex(), mapPlayer.getFightDifficulty()) !=
							2){ 
						 GameContext.getStageInfoDatabase().setChapterPrizeBoxStage(stageBattleInfo.getChapterIndex(), mapPlayer.getFightDifficulty(), (byte)1);
						
					}
				} else if(mFightingScene.getMapPlayer().getIsFromArmory()){
					
					if(mBattleReport.Result == 0){ 
						sendFightResultRequest((byte)0);
					} else {
						sendFightResultRequest((byte)1);
					}
				} else if(mFightingScene.getMapPlayer().getIsFromFoodie()){
					mFightingScene.over();
					unLoadTextureRegion();
				} else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
					mFightingScene.over();
					unLoadTextureRegion();	
				}
			}	
		}

		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_prize_result_window);
	}
	
	private void sendFightResultInFoodie(int result){
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.send_rob_cake_result);
			request.addField(new Field((byte)10, result));
			
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.response();
					
					if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
						ByteStreamReader br = new ByteStreamReader(mResponse.getField((byte)12).getValue());
						int[] mCurrentCakeNumbers = new int[4];
						for(int i = 0; i < 4; i++){
							mCurrentCakeNumbers[i] = br.getInt();
						}
						
						GameContext.getAssistantScene().getFoodieView().setLeftTimesOfRob(mResponse.getField((byte)11).getInt());
						GameContext.getAssistantScene().getFoodieView().setCurrentCakeNums(mCurrentCakeNumbers, null);
					} else {
						GameContext.toast("同步战斗结果失败！");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("同步战斗结果失败");
					AndLog.d("FightingPrize", "同步战斗结果失败");
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d("FightingPrize", "联网不成");
				e.printStackTrace();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	private void unLoadTextureRegion(){
	}

}
