/*
 * Counts down the shared food and army recovery timers in GameContext and asks the server for a
 * recovery when one runs out. About once per second, each timer drops by one. At zero or below, an
 * hour_harvest request is sent; otherwise a time-changed event is dispatched. On a success
 * response, the resource goes up by one if it is below its cap. The timer is then set to 900
 * seconds for food or 1800 seconds for army.
 */
package com.valmetor.game.uc.updateHandler;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class ResourceRecoverUpdateHandler implements IUpdateHandler{
	
	
	private static final String TAG = "ResourceRecoverUpdateHandler";
	private float mTime;

	@Override
	public void onUpdate(float pSecondsElapsed) {
		//更新资源恢复倒计时
		mTime += pSecondsElapsed;
		// Each tick lowers the timers by exactly one, however long the frame was. A single 3 s
		// frame still counts as one second.
		if ( mTime > 1){
			GameContext.mFoodRecoverTimeLeft--;
			// The timer is reset only inside a successful response callback. Until then it stays
			// at or below zero, so every tick sends another request.
			if( GameContext.mFoodRecoverTimeLeft <= 0 ){
				requestFoodResourceRecover();
			}
			else{
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.food_recover_time_changed);
			}
			GameContext.mArmyRecoverTimeLeft--;
			if( GameContext.mArmyRecoverTimeLeft <= 0 ){
				requestArmyResourceRecover();
			}
			else{
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.army_recover_time_changed);
			}
			mTime = 0;
		}
	}

	@Override
	public void reset() {
		
	}
	
	private void requestFoodResourceRecover(){		
		LRSGClient mLrsgClient =  GameContext.getClient() ;
		Request r = RequestFactory.createRequest(CommandID.hour_harvest);
		// This request differs from the army request only in this field's second byte: 0 here, 1
		// there.
		Field f = new Field((byte) 10, (byte) 0);
		r.addField(f);
		r.Callback = new Request.Callback() {
			
			@Override
			public void onResponseReceived(Transaction t) {
				
				byte responseCode = t.getResponse().getField(
						FieldType.ResponseCode).getByte();
				if (responseCode == 0) {
					// If food is already at foodMax, no food is added, but the timer below is
					// still restarted.
					if( GameResourceProxy.getInstance().getGameResource(GameResourceType.food) < GameContext.foodMax ){
						GameResourceProxy.getInstance().offset(GameResourceType.food, 1);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					}
					
					GameContext.mFoodRecoverTimeLeft = 900;
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.food_recover_time_changed);
				}
				else{
					AndLog.d(TAG, "收获请求发送失败Food");
				}
			}
			
			@Override
			public void onSendFailed(Transaction t) {
				AndLog.d(TAG, "收获请求发送失败");
			}
		};
		try {
			mLrsgClient.sendRequest(r);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
		}		
	}
	
	private void requestArmyResourceRecover(){
		LRSGClient mLrsgClient =  GameContext.getClient() ;
		Request r = RequestFactory.createRequest(CommandID.hour_harvest);
		Field f = new Field((byte) 10, (byte) 1);
		r.addField(f);
		r.Callback = new Request.Callback() {
			
			@Override
			public void onResponseReceived(Transaction t) {
				
				byte responseCode = t.getResponse().getField(
						FieldType.ResponseCode).getByte();
				if (responseCode == 0) {
					// Army is capped at GameContext.armyMax. At the cap, the 1800-second wait
					// restarts without a gain.
					if( GameResourceProxy.getInstance().getGameResource(GameResourceType.army) < GameContext.armyMax ){
					GameResourceProxy.getInstance().offset(GameResourceType.army, 1);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					}
					GameContext.mArmyRecoverTimeLeft = 1800;
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.army_recover_time_changed);
				}
				else{
					AndLog.d(TAG, "收获请求发送失败Army");
				}
			}
			
			@Override
			public void onSendFailed(Transaction t) {
				AndLog.d(TAG, "收获请求发送失败");
			}
		};
		try {
			mLrsgClient.sendRequest(r);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
		}		
	}
	
}
