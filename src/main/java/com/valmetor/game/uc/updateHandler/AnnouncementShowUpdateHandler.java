/*
 * Adds a system announcement whenever the queue has been empty for a while. While
 * GameContext.mAnnounceQueue is empty, frame time is subtracted from a 30-second countdown. When
 * it expires, a fixed AnnouncementInfo is queued and receive_new_system_announcement is
 * dispatched. The handler also registers itself as a listener for that event, which restarts the
 * countdown.
 */
package com.valmetor.game.uc.updateHandler;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.ui.AnnouncementInfo;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class AnnouncementShowUpdateHandler implements IUpdateHandler,GameEventListener{
	/**
	 * 30秒计数
	 */
	private static final float TOTAL_TIME = 30f;
	private float mCountDownTime = TOTAL_TIME ;
	
	public AnnouncementShowUpdateHandler(){
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	
	@Override
	public void onUpdate(float pSecondsElapsed) {
		// 系统公告队列为空时倒计时，到时加入一条公告
		if( GameContext.mAnnounceQueue.size() == 0 ){
			mCountDownTime -= pSecondsElapsed;
			if( mCountDownTime < 0 ){
				mCountDownTime = TOTAL_TIME ;
				AnnouncementInfo ai = new AnnouncementInfo(5,"","",0,0);
				GameContext.mAnnounceQueue.offer(ai);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.receive_new_system_announcement);
			}
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Any dispatch of this event, from this class or from other code, restarts the full
		// 30-second wait.
		if( event == GameEvent.receive_new_system_announcement ){
			mCountDownTime = TOTAL_TIME ;
		}
	}

}
