/*
 * Shows the gold-alliance remaining time as "<days>天hh:mm:ss" in an 82x77 container, with a
 * pulsing alert icon while GameContext.mIfHaveGoldAllianceClimable is set. The remaining seconds
 * live in the shared GameContext.mGoldAllianceLeftTime. Each view's CountDown ticks that value
 * down every second, rewrites its own text centred, and optionally rewrites a second text a caller
 * supplied. Starting a CountDown cancels the timer of the previously started one through the
 * static sActiveCountDown. Detaching the view cancels its own timer, and
 * refresh_gold_alliance_alert re-reads the alert flag.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * @类名称：GoldAllianceTimeView.java
 * 
 * @类功能：倒计时
 */
public class GoldAllianceTimeView extends AndviewContainer implements GameEventListener
{
	private final static String TAG = "GoldAllianceTimeView";
	private CountDown mCountDown;
	/**
	 * The most recently started countdown across all instances, read and replaced only under the
	 * class lock in start.
	 */
	private static CountDown sActiveCountDown;
	/**
	 * Shows the shared value as it is at construction, before the first tick changes it.
	 */
	private ChangeableText mLeftTimeText = new ChangeableText(0, 4, ResourceFacade.font_white_15, convertTime(GameContext.mGoldAllianceLeftTime));
	
	private Sprite mAlertSprite;
	public interface TimeCountDownCompletedListener
	{
		public void onCountDownCompleteListener();
	}
	public GoldAllianceTimeView()
	{
		super(82, 77);
		this.attachChild(mLeftTimeText);
		// Position 0 and width 82 match the container, so each tick centres the text over the
		// whole view.
		mCountDown = new CountDown(mLeftTimeText, 0, 82);
		mCountDown.start();
		
		//提示
		mAlertSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("error.png"));
		mAlertSprite.setPosition(30, -20);
		this.attachChild(mAlertSprite);
		
		// Pulses the icon from 0.5 to 0.7 and back in 0.4 s, repeating with no loop count.
		LoopEntityModifier loopEntityModifier = new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.2f, 0.5f, 0.7f), new ScaleModifier(0.2f, 0.7f, 0.5f)));
		mAlertSprite.registerEntityModifier(loopEntityModifier);
		
		if(GameContext.mIfHaveGoldAllianceClimable)
			mAlertSprite.setVisible(true);
		else
			mAlertSprite.setVisible(false);
		
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	
	/**
	 * Only one extra text is kept, so a later call replaces an earlier one. That text is updated
	 * each tick but not repositioned.
	 */
	public void addCountDownTimeText(ChangeableText countDownTimeText){
		mCountDown.addLeftTimeText(countDownTimeText);
	}
	
	public void setTimeUpListener(TimeCountDownCompletedListener lrActivityCountDownTimer){
		mCountDown.setCountDownCompletedListener(lrActivityCountDownTimer);
	}
	
	/**
	 * The day count is unpadded while the other fields are zero-padded. For example, 90061 seconds
	 * gives day 1, hour 1, minute 1, second 1, shown as "1天01:01:01".
	 */
	private String convertTime(long leftTime)
	{
		long day = leftTime / (24 * 3600);
		long hour = leftTime % (24 * 3600) / 3600;
		long minute = leftTime % (24 * 3600) % 3600 / 60;
		long second = leftTime % 60;
		
		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		String minuteStr = minute < 10 ? "0" + minute : "" + minute;
		String secondStr = second < 10 ? "0" + second : "" + second;
		
		String timeStr = day + "天" + hourStr + ":" + minuteStr + ":" + secondStr;
		return timeStr;
	}
	class CountDown extends TimerTask
	{
	    private Timer mTimer = new Timer();
	    private ChangeableText mCountDownText01;
	    private ChangeableText mCountDownText02;
	    private TimeCountDownCompletedListener mListener;
	    private int mTextWidth;
	    private int mTextPositionX;
	    public CountDown(ChangeableText countDownText, int textPositionX, int textWidth)
	    {
	        mCountDownText01 = countDownText;
	        mTextWidth = textWidth;
	        mTextPositionX = textPositionX;
	    }
	    
	    public void setCountDownCompletedListener(TimeCountDownCompletedListener listener){
	    	mListener = listener;
	    }
	    
	    public void addLeftTimeText(ChangeableText countDownText){
	    	mCountDownText02 = countDownText;
	    }
	    
	    public void start()
	    {
	        // The lock keeps concurrent starts from both replacing the previous countdown.
	        // Cancelling the older Timer stops its thread, so only this task keeps ticking the
	        // shared value.
	        synchronized (GoldAllianceTimeView.class)
	        {
	            if(sActiveCountDown != null)
	                sActiveCountDown.mTimer.cancel();
	            sActiveCountDown = this;
	        }
	        // The first tick runs immediately, then every 1000 ms.
	        mTimer.scheduleAtFixedRate(this, new Date(), 1000);
	    }
	    @Override
	    public void run()
	    {
	    	// Decrements the shared GameContext value, not a field of this instance. Only the
	    	// instance started last runs, so the value falls one second per tick.
	    	if(GameContext.mGoldAllianceLeftTime > 0)
	        {
	    		GameContext.mGoldAllianceLeftTime--;
	    		
	            mCountDownText01.setText(convertTime(GameContext.mGoldAllianceLeftTime));
	            // Recentres after each change because the text width varies with the digits. For
	            // example, a 60-pixel text gets x = 41 + 0 - 30 = 11.
	            mCountDownText01.setPosition(mTextWidth / 2 + mTextPositionX - mCountDownText01.getWidth() / 2, mCountDownText01.getY());
	            
	            if(mCountDownText02 != null){
	            	mCountDownText02.setText(convertTime(GameContext.mGoldAllianceLeftTime));
	            }
	        }
	        else
	        {
	        	AndLog.d(TAG, "onComplete");
	        	// The listener is optional. At 0 it is called on every tick while the value stays
	        	// at 0, until the view is detached.
	        	if(mListener != null)
	        		mListener.onCountDownCompleteListener();
	        }
	    }
	}
	@Override
	public void onDetached()
	{
		super.onDetached();
		// Stops this view's ticks once it leaves the scene. Cancelling a Timer that was already
		// cancelled by a newer start has no further effect.
		mCountDown.mTimer.cancel();
	}
	@Override
	public void onEvent(GameEvent event, Object... param)
	{
		// The event carries no data. The icon's visibility is re-read from the shared GameContext
		// flag.
		if(event == GameEvent.refresh_gold_alliance_alert)
		{
			if(GameContext.mIfHaveGoldAllianceClimable)
				mAlertSprite.setVisible(true);
			else
				mAlertSprite.setVisible(false);
		}
		
	}
}
