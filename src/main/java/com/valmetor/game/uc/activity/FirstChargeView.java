/*
 * Builds the first-charge activity panel: a background image, a money readout and a charge button
 * that opens the money resource dialog. The panel listens to game events and rewrites the money
 * text on each game_resource_update. It also defines a one-second countdown task that writes
 * hh:mm:ss into a text and calls a listener once it reaches zero. A further helper queues a dialog
 * showing an assistant's portrait and a gold award scaled by the assistant's type. When that
 * dialog is dismissed, it adds the gold, broadcasts a resource update and runs a quest check.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * @类名称：FirstChargeView.java
 * 
 * @类功能：显示首充活动
 */
public class FirstChargeView extends AndviewContainer implements GameEventListener
{
	private final static String TAG = "FirstChargeAndViewContainer";
	private CountDown mCountDown;
	/**
	 * Placed at (530, 87) with room for 20 characters, enough for the hh:mm:ss form convertTime
	 * produces.
	 */
	private ChangeableText mCountDownText = new ChangeableText(530, 87, ResourceFacade.font_white_18, "", 20);
	private ChangeableText mMoneyText;
	private AnimButton mChargeButton;
	private AnimButton mGetAwardButton;
	private Sprite btnBackgroundDisable;
	private Sprite btnBackgroundEnable;
	private AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
	private AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable; 
	public interface TimeCountDownCompletedListener
	{
		public void onCountDownCompleteListener();
	}
	public FirstChargeView(int width, int height)
	{
		super(width, height);
		// initBackground creates mMoneyText, the text that onEvent rewrites on resource updates.
		GameContext.getGameEventDispatcher().registerListener(this);
		
		initBackground();
		initButtons();
	}
	
	private void initBackground(){
		
		Sprite mBgSprite = new Sprite(3, 3,GameContext.getResourceFacade().getTextureRegion("hd_first_back.jpg"));
		this.attachChild(mBgSprite);
		
		int moneyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
		AndLog.d(TAG, "Money:" + moneyNum);
		// Sized for up to 50 characters so larger balances fit when onEvent rewrites the text.
		mMoneyText = new ChangeableText(0, 0, ResourceFacade.font_brown_18, String.valueOf(moneyNum), 50);
		// Centres the text on x = 580: a 40-pixel-wide text lands at x = 560.
		mMoneyText.setPosition(580 - mMoneyText.getWidth() / 2, 38);
		this.attachChild(mMoneyText);
		
	}
	private void initButtons(){
		
		Text mChargeText = new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.activity_center_charge));
		Text mAwardText = new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.activity_center_get_award));
		btnBackgroundEnable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		btnBackgroundDisable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png"));
		
		// The button takes the enabled background's size, so the background fills it exactly.
		mChargeButton = new AnimButton(btnBackgroundEnable.getWidth(), btnBackgroundEnable.getHeight()){
			@Override
			protected void onClick(AndButton3 andButton3)
			{
				// Opens the money resource dialog rather than charging directly.
				GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
	            mGameResourceInfo.show();
			}
		};
		mChargeButton.setNormalBg(btnBackgroundEnable);
		mChargeButton.setContent(mChargeText);
		mChargeButton.setPosition(375, 320);
		this.attachChild(mChargeButton);
		this.registerTouchArea(mChargeButton);
		
	}
	/**
	 * Splits seconds into zero-padded hours, minutes and seconds with no day cap. For example,
	 * 3725 gives "01:02:05" and 90000 gives "25:00:00".
	 */
	private String convertTime(long leftTime)
	{
		long hour = leftTime / 3600;
		long minute = leftTime % 3600 / 60;
		long second = leftTime % 60;
		
		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		String minuteStr = minute < 10 ? "0" + minute : "" + minute;
		String secondStr = second < 10 ? "0" + second : "" + second;
		
		String timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
		return timeStr;
	}
	/**
	 * Timer task that owns its own Timer and runs on that timer's thread. Each tick decrements
	 * before displaying, so the first tick shows one second less than leftTime. At 0, it calls the
	 * listener on every tick until setLeftTime raises the value again. The listener must not be
	 * null.
	 */
	class CountDown extends TimerTask
	{
	    private Timer mTimer = new Timer();
	    private long mLeftTime;
	    private ChangeableText mCountDownText;
	    private TimeCountDownCompletedListener mListener;
	    public CountDown(long leftTime, ChangeableText countDownText, TimeCountDownCompletedListener listener)
	    {
	        mLeftTime = leftTime;
	        mCountDownText = countDownText;
	        mListener = listener;
	    }
	    public void start()
	    {
	        // With new Date() as the start, the first tick runs immediately, then every 1000 ms. A
	        // TimerTask can only be scheduled once, so a second call to start throws
	        // IllegalStateException.
	        mTimer.scheduleAtFixedRate(this, new Date(), 1000);
	    }
	    public void setLeftTime(long leftTime){
	    	mLeftTime = leftTime;
	    }
	    @Override
	    public void run()
	    {
	    	if(mLeftTime > 0)
	        {
	            mLeftTime--;
	            mCountDownText.setText(convertTime(mLeftTime));
	        }
	        else
	        {
	        	AndLog.d(TAG, "onComplete");
	            mListener.onCountDownCompleteListener();
	        }
	    }
	}
	private void showLevelUpCompleteDialog(final AssistantFigure assistantFigure){
		// Content area sized to match the 515x331 dialog built below.
		final AndviewContainer mContent = new AndviewContainer(515,331);
		
		//副将头像
		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setNationAndRank(assistantFigure);
		avatarCard.setPosition(35, 66);
		mContent.attachChild(avatarCard);
		
		//描述
		Text mText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.assistant_levelup_complete_content, assistantFigure.getNickName()));
		mText.setPosition(190, 66);
		mContent.attachChild(mText);
		
		//金钱
		Sprite mGoldSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		mGoldSprite.setPosition(210, 170);
		mContent.attachChild(mGoldSprite);
		
		//金钱数量
		NumberEntity mGoldNum = new NumberEntity(NumberEntity.Color.orange, this.getGoldAwardNum(assistantFigure), false);
		mGoldNum.setPosition(280, 180);
		mContent.attachChild(mGoldNum);
		
		final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky),
				mContent, International.getString(R.string.confirm), 515, 331);
		LightEffect mLight = new LightEffect(10);
		mLight.setPosition(400, 240);
		dialog.setListener(new LRSGDialog.DialogListener()
		{
			
			// Intentionally empty. The award is paid in onDismissed, which runs however the dialog
			// is closed.
			@Override
			public void onOkClicked()
			{
			}
			
			@Override
			public void onDismissed()
			{
				//增加金钱
				GameResourceProxy.getInstance().offset(GameResourceType.gold, getGoldAwardNum(assistantFigure));
	            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
	            //5-副将任意招募        
				AndLog.d("Task System", "更新任务系统: 5-副将任意招募");
				QuestManager.getInstance().checkQuests(new String[]{"5", "-1"});
			}
		});
		// Queued rather than shown directly, so it waits its turn behind other dialogs.
		DialogQueue.enqueue(dialog);
	}
	/**
	 * Maps assistant type to gold: common 10000, famous 20000, murder 30000, chief 40000. Any
	 * other type leaves the default of 0.
	 */
	private int getGoldAwardNum(AssistantFigure assistantFigure){
		int goldNum = 0;
		
		switch (assistantFigure.getType())
		{
		case common:
			goldNum = 10000;
			break;
		case famous:
			goldNum = 20000;
			break;
		case murder:
			goldNum = 30000;
			break;
		case chief:
			goldNum = 40000;
			break;
		}
		
		return goldNum;
	}
	@Override
	public void onEvent(GameEvent event, Object... param)
	{
		if(event == GameEvent.first_charge_activity_finished){
		}else if(event == GameEvent.game_resource_update){
			// Re-reads the money balance from the proxy instead of applying a delta, so the text
			// matches the stored value.
			mMoneyText.setText(String.valueOf(GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
		}
	}
}
