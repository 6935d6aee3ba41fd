/*
 * Builds a three-slot recruitment screen in which each slot shows a price, a countdown to its next
 * free draw and a draw button. A button opens a free or a paid confirmation dialog. Confirming
 * sends a server request, and a success response picks an assistant figure; showModifier then
 * swaps the slot's placeholder for an animated avatar and queues a result dialog after a short
 * pause. Dismissing that dialog runs resetScene, restarts the slot's countdown when it was free,
 * and updates roster and quests. The isDoingGet flag is shared by all three slots, so only one
 * draw proceeds at a time.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.SkillExperenceTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Children are placed at absolute coordinates. The constructor must run initBackground before
 * initCountDown, because the countdown text is centred on the time-box sprites that initBackground
 * creates.
 */
public class AssistantGetView extends AndviewContainer
{
	private static final String TAG = "AssistantGetView";
    /**
     * Waiting periods are in seconds and are compared against differences of the int time
     * parameters. This one is 86400 seconds and belongs to slot 2.
     */
    private static final int TOTAL_TIME_ZHULIN = 24*60*60;
    /**
     * 3600 seconds, slot 1's wait between free draws.
     */
    private static final int TOTAL_TIME_JIESHI = 60*60;
    /**
     * 259200 seconds, slot 3's wait between free draws; convertTime shows it as 72 hours.
     */
    private static final int TOTAL_TIME_XIANSHAN = 3*24*60*60;
	private ResourceFacade mResourceFacade;
	/**
	 * The capacity of 20 characters covers the longest text written here, such as the 11-character
	 * output of convertTime.
	 */
	private ChangeableText mCountDown1=new ChangeableText(0, 0,
			ResourceFacade.font_white_18, "",20);
	private ChangeableText mCountDown2=new ChangeableText(0, 0,
			ResourceFacade.font_white_18, "",20);
	private ChangeableText mCountDown3=new ChangeableText(0, 0,
			ResourceFacade.font_white_18, "",20);
	/**
	 * Per-slot free flags. The constructor sets them from elapsed time, CountDown sets them when
	 * it reaches zero, and restartCountDown clears them after a free draw is shown.
	 */
	private boolean isFreeObtain1=false;
	private boolean isFreeObtain2=false;
	private boolean isFreeObtain3 = false;
	/**
	 * Set by a button before its dialog opens. Cleared on send failure, non-zero response, lost
	 * connection, dialog dismissal, insufficient money or resetScene, so further taps are ignored
	 * until the current draw ends.
	 */
	private boolean isDoingGet = false;
	/**
	 * Start times of each slot's current waiting period, in the same second-based clock as
	 * mCurrentTime.
	 */
	private int mStartTime1;
	private int mStartTime2;
	private int mStartTime3;
	private int mCurrentTime;
    /**
     * Remaining free draws for slot 1. A value of exactly 5 makes slot 1 free regardless of its
     * timer, and a value of 0 or less routes slot 1 to the paid dialog. Only
     * getAssistantFromServer decrements it.
     */
    private byte mFreeLeftTimes;
    /**
     * When 0, the slot's ribbon sprite is shown. A paid draw in that slot changes it to 2, which
     * makes resetScene rebuild the placeholder without the ribbon.
     */
    private byte mStateDC;
    private byte mStateLB;
	/**
	 * Static, so it is shared by every instance. It is incremented once per dismissed result
	 * dialog.
	 */
	public static int getAssistantNum =0;
	private AssistantsDatabase mAssistantsDatabase;
	private AssistantsTable mAssistantsTable;
	
	/**
	 * Example: currentTime 10000 and startTime1 6000 give an elapsed 4000 > 3600, so slot 1 starts
	 * free. An elapsed time of exactly 3600 does not count, because the test is strictly greater.
	 */
	public AssistantGetView(int startTime1,int startTime2,int startTime3,int currentTime,byte freeLeftTimes,byte stateDC,byte stateLB)
	{
		mStartTime1 = startTime1;
		mStartTime2 = startTime2;
		mStartTime3 = startTime3;
		mCurrentTime = currentTime;
		mFreeLeftTimes = freeLeftTimes;
        mStateDC = stateDC;
        mStateLB = stateLB;
		if(mCurrentTime-mStartTime1>TOTAL_TIME_JIESHI)
		{
			isFreeObtain1 = true;
		}
        if(mCurrentTime - mStartTime2>TOTAL_TIME_ZHULIN)
        {
            isFreeObtain2 = true;
        }
		if(mCurrentTime-mStartTime3>TOTAL_TIME_XIANSHAN)
		{
		    isFreeObtain3 = true;
		}
		// The facade must be set before initBackground and initButtons, which load every texture
		// through it.
		mResourceFacade = GameContext.getResourceFacade();
		
		mAssistantsDatabase = GameContext.getAssistantsDatabase();
		mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		
		// Order matters: initCountDown reads mTimeBoxSprite01..03, which only exist after
		// initBackground.
		initBackground();
		initButtons();
        initCountDown(mStartTime1,mStartTime2,mStartTime3,mCurrentTime);		
	}
	
	/**
	 * The parameters shadow the fields of the same names and receive the same values from the
	 * constructor.
	 */
	private void initCountDown(int mStartTime1,int mStartTime2,int mStartTime3,int mCurrentTime)
	{
		CountDown mCountDown01;
		
	    // Slot 1 has three label states: 5 left shows the free label, none left shows the
	    // end-of-day label, and otherwise the timer decides.
	    if(mFreeLeftTimes == 5)
		{
	        mCountDown1.setText("本次免费");
		}else if(mFreeLeftTimes <=0)
		{
		    mCountDown1.setText("今日免费结束");
		}else
		{
		    AndLog.d(TAG, mCurrentTime+"   "+mStartTime1+"  "+(mCurrentTime - mStartTime1));
	        if(mCurrentTime - mStartTime1>TOTAL_TIME_JIESHI)
	        {
	            mCountDown1.setText("本次免费");
	        }else
	        {
	            // Example: current 10000 and start 7000 give elapsed 3000, so 600 seconds are left
	            // and the label reads 00:10:00 followed by the suffix.
	            long mLeftTime1 = TOTAL_TIME_JIESHI - (mCurrentTime - mStartTime1);
	            mCountDown1.setText(convertTime(mLeftTime1));
	            // The CountDown is not kept in a field. It runs on its own Timer thread until it
	            // reaches zero and then cancels that timer.
	            mCountDown01 = new CountDown(mLeftTime1, mCountDown1,1);
	            mCountDown01.start();
	        }
		}
		
		
        // Centring uses x = boxX + (boxW - textW) / 2. It has to come after setText because the
        // text width depends on the content.
        mCountDown1.setPosition(mTimeBoxSprite01.getX()+(mTimeBoxSprite01.getWidth()-mCountDown1.getWidth())/2, mTimeBoxSprite01.getY()+(mTimeBoxSprite01.getHeight()-mCountDown1.getHeight())/2);
        attachChild(mCountDown1);
        
        
        AndLog.d(TAG, mCurrentTime+"   "+mStartTime2+"   "+(mCurrentTime - mStartTime2));
        // Slot 2 has no daily limit; only its 24-hour timer decides whether it is free.
        if(mCurrentTime - mStartTime2>TOTAL_TIME_ZHULIN)
        {
            mCountDown2.setText("本次免费");
        }else
        {
            long mLeftTime2 = TOTAL_TIME_ZHULIN - (mCurrentTime - mStartTime2);
            mCountDown2.setText(convertTime(mLeftTime2));
            CountDown mCountDown02 = new CountDown(mLeftTime2, mCountDown2,2);
            mCountDown02.start();
        }
		
		
        mCountDown2.setPosition(mTimeBoxSprite02.getX()+(mTimeBoxSprite02.getWidth()-mCountDown2.getWidth())/2, mTimeBoxSprite02.getY()+(mTimeBoxSprite02.getHeight()-mCountDown2.getHeight())/2);
        attachChild(mCountDown2);
        
        
        AndLog.d(TAG, mCurrentTime+"   "+mStartTime3+"   "+(mCurrentTime - mStartTime3));
		// Slot 3 follows the same pattern with its three-day period.
		if(mCurrentTime - mStartTime3>TOTAL_TIME_XIANSHAN)
		{
		    mCountDown3.setText("本次免费");
		}else
		{
		    long mLeftTime3 = TOTAL_TIME_XIANSHAN - (mCurrentTime - mStartTime3);
		    mCountDown3.setText(convertTime(mLeftTime3));
			CountDown mCountDown03 = new CountDown(mLeftTime3,mCountDown3,3);
			mCountDown03.start();
		}
		
        mCountDown3.setPosition(mTimeBoxSprite03.getX()+(mTimeBoxSprite03.getWidth()-mCountDown3.getWidth())/2, mTimeBoxSprite03.getY()+(mTimeBoxSprite03.getHeight()-mCountDown3.getHeight())/2);
        attachChild(mCountDown3);
	}
	
	/**
	 * Formats seconds as zero-padded HH:MM:SS followed by a suffix. Hours do not wrap at 24, so
	 * 259200 becomes 72:00:00, and 100 hours or more would print three hour digits.
	 */
	private String convertTime(long leftTime)
	{
	    long hour = leftTime / 3600;
        // This evaluates left to right as (leftTime % 3600) / 60. Example: 3725 gives 125 / 60 = 2
        // minutes, with hour 1 and second 5, so the result is 01:02:05.
        long minute = leftTime % 3600 / 60;
        long second = leftTime % 60;

        String hourStr;
        if (hour < 10)
        {
            hourStr = "0" + hour;
        } else
        {
            hourStr = "" + hour;
        }

        String minuteStr;
        if (minute < 10)
        {
            minuteStr = "0" + minute;
        } else
        {
            minuteStr = "" + minute;
        }

        String secondStr;
        if (second < 10)
        {
            secondStr = "0" + second;
        } else
        {
            secondStr = "" + second;
        }
        // The fixed suffix is appended after the clock, so every countdown label ends with it.
        String timeStr = hourStr+":"+minuteStr+":"+secondStr+"后免费";
        
        return timeStr;
	}
	/**
	 * Created in initBackground. initCountDown, restartCountDown and CountDown centre the
	 * countdown labels on these boxes.
	 */
	private Sprite mTimeBoxSprite01;
	private Sprite mTimeBoxSprite02;
	private Sprite mTimeBoxSprite03;
	/**
	 * Created only when mStateDC or mStateLB is 0 during construction and null otherwise, which is
	 * why resetScene checks them for null.
	 */
	private Sprite ribbonSprite01,ribbonSprite02;
	/**
	 * Buttons 2 and 3 detach and clear this container, if set, before starting a draw.
	 */
	private AndviewContainer containerTip;
	/**
	 * Lays out three columns at left edges near 11, 270 and 535. Children added later are drawn
	 * above earlier ones, so the ribbons and time boxes sit over the placeholders and shadows.
	 */
	private void initBackground()
	{
		Sprite mLineSprite01 = new Sprite(261, 56, mResourceFacade.getTextureRegion("zm_line.png"));
		Sprite mLineSprite02 = new Sprite(525, 56, mResourceFacade.getTextureRegion("zm_line.png"));
		attachChild(mLineSprite01);
		attachChild(mLineSprite02);
		
		// Each light effect sits in its own container wrapped in a Viewport, so the rotating light
		// stays inside the column area.
		AndviewContainer mContainer01 = new AndviewContainer(255, 414);
		mlightEffect01 = new LightEffect(10);
		mlightEffect01.setPosition(mContainer01.getWidth()/2, mContainer01.getHeight()/2);
		// The effect is frozen until showModifier enables it for the slot being drawn, and
		// resetScene freezes it again.
		mlightEffect01.setIgnoreUpdate(true);
		mContainer01.attachChild(mlightEffect01);
		Viewport mViewport01 = new Viewport(250, 414,mContainer01,true);
		mViewport01.setPosition(11, 56);
		attachChild(mViewport01);
        AndviewContainer mContainer02 = new AndviewContainer(255, 414);
        mlightEffect02 = new LightEffect(10);
        mlightEffect02.setPosition(mContainer02.getWidth()/2, mContainer02.getHeight()/2);
        mlightEffect02.setIgnoreUpdate(true);
        mContainer02.attachChild(mlightEffect02);
        Viewport mViewport02 = new Viewport(255, 414,mContainer02,true);
        mViewport02.setPosition(270, 56);
        attachChild(mViewport02);
        AndviewContainer mContainer03 = new AndviewContainer(255, 414);
        mlightEffect03 = new LightEffect(10);
        mlightEffect03.setPosition(mContainer03.getWidth()/2, mContainer03.getHeight()/2);
        mlightEffect03.setIgnoreUpdate(true);
        mContainer03.attachChild(mlightEffect03);
        Viewport mViewport03 = new Viewport(255, 414,mContainer03,true);
        mViewport03.setPosition(535, 56);
        attachChild(mViewport03);
		Sprite mLvIconSprite01 = new Sprite(14, 66, mResourceFacade.getTextureRegion("gfx/ui/lv_icon.png"));
		// The scale centre at (0, 0) keeps the top-left corner fixed, so the given position stays
		// the visible top-left after scaling.
		mLvIconSprite01.setScale(0.47f);
		mLvIconSprite01.setScaleCenter(0, 0);
		Sprite mLvIconSprite02 = new Sprite(277, 66, mResourceFacade.getTextureRegion("gfx/ui/lv_icon.png"));
		mLvIconSprite02.setScale(0.47f);
		mLvIconSprite02.setScaleCenter(0, 0);
		Sprite mLvIconSprite03 = new Sprite(541, 66, mResourceFacade.getTextureRegion("gfx/ui/lv_icon.png"));
		mLvIconSprite03.setScale(0.47f);
		mLvIconSprite03.setScaleCenter(0, 0);
		attachChild(mLvIconSprite01);
		attachChild(mLvIconSprite02);
		attachChild(mLvIconSprite03);
		Sprite mZm01 = new Sprite(80, 82, mResourceFacade.getTextureRegion("zm_01.png"));
		Sprite mZm02 = new Sprite(342, 69, mResourceFacade.getTextureRegion("zm_02.png"));
		Sprite mZm03 = new Sprite(600, 73, mResourceFacade.getTextureRegion("zm_03.png"));
		attachChild(mZm01);
		attachChild(mZm02);
		attachChild(mZm03);
		Sprite mCoinsSprite = new Sprite(18, 178, mResourceFacade.getTextureRegion("zm_01_Coins.png"));
		Sprite mSilverSprite = new Sprite(281, 166, mResourceFacade.getTextureRegion("zm_02_silver.png"));
		Sprite mGoldsSprite = new Sprite(554, 166, mResourceFacade.getTextureRegion("zm_03_Gold.png"));
		attachChild(mCoinsSprite);
		attachChild(mSilverSprite);
		attachChild(mGoldsSprite);
		Sprite mShadowSprite01 = new Sprite(44, 276, mResourceFacade.getTextureRegion("shadow.png"));
		mShadowSprite01.setScale(0.6f);
		mShadowSprite01.setScaleCenter(0, 0);
		Sprite mShadowSprite02 = new Sprite(308, 276, mResourceFacade.getTextureRegion("shadow.png"));
		mShadowSprite02.setScale(0.6f);
		mShadowSprite02.setScaleCenter(0, 0);
		Sprite mShadowSprite03 = new Sprite(564, 276, mResourceFacade.getTextureRegion("shadow.png"));
		mShadowSprite03.setScale(0.6f);
		mShadowSprite03.setScaleCenter(0, 0);
		attachChild(mShadowSprite01);
		attachChild(mShadowSprite02);
		attachChild(mShadowSprite03);
		// Placeholder shown until a draw. showModifier shrinks it to zero and detaches it, and
		// resetScene puts it back at scale 0.5.
		mRandomSprite01 = new Sprite(-8, 70, mResourceFacade.getTextureRegion("randomcharactor.png"));
		mRandomSprite01.setScale(0.5f);
        attachChild(mRandomSprite01);
        
        // The placeholder is built in both branches. Only state 0 adds the ribbon, which is
        // attached after the placeholder so it draws on top.
        if(mStateDC ==0){
            ribbonSprite01 = new Sprite(310,260, mResourceFacade.getTextureRegion("zm_02_dc.png"));
            mRandomSprite02 = new Sprite(248, 70, mResourceFacade.getTextureRegion("randomcharactor.png"));
            mRandomSprite02.setScale(0.5f);
            attachChild(mRandomSprite02);
            attachChild(ribbonSprite01);
        }else
        {
            mRandomSprite02 = new Sprite(248, 70, mResourceFacade.getTextureRegion("randomcharactor.png"));
            mRandomSprite02.setScale(0.5f);
            attachChild(mRandomSprite02);
        }
        
        // Slot 3 mirrors slot 2, using mStateLB and the second ribbon.
        if(mStateLB == 0){
            ribbonSprite02 = new Sprite(580,260, mResourceFacade.getTextureRegion("zm_02_lb.png"));
            mRandomSprite03 = new Sprite(520, 70, mResourceFacade.getTextureRegion("randomcharactor.png"));
            mRandomSprite03.setScale(0.5f);
            attachChild(mRandomSprite03);
            attachChild(ribbonSprite02);
        }else
        {
            mRandomSprite03 = new Sprite(520, 70, mResourceFacade.getTextureRegion("randomcharactor.png"));
            mRandomSprite03.setScale(0.5f);
            attachChild(mRandomSprite03);
        }
        
		Sprite mZm01b = new Sprite(231, 187, mResourceFacade.getTextureRegion("zm_01_b.png"));
		Sprite mZm02a = new Sprite(495, 187, mResourceFacade.getTextureRegion("zm_02_a.png"));
		Sprite mZm03s = new Sprite(757, 187, mResourceFacade.getTextureRegion("zm_03_s.png"));
		attachChild(mZm01b);
		attachChild(mZm02a);
		attachChild(mZm03s);
		// These three boxes are the anchors for the countdown labels; their positions decide where
		// the timer text lands.
		mTimeBoxSprite01 = new Sprite(54, 436, mResourceFacade.getTextureRegion("zm_box1.png"));
		mTimeBoxSprite02 = new Sprite(330, 436, mResourceFacade.getTextureRegion("zm_box1.png"));
		mTimeBoxSprite03 = new Sprite(581, 436, mResourceFacade.getTextureRegion("zm_box1.png"));
		attachChild(mTimeBoxSprite01);
		attachChild(mTimeBoxSprite02);
		attachChild(mTimeBoxSprite03);
		Sprite mGoldSprite = new Sprite(55, 349, mResourceFacade.getTextureRegion("tb047.png"));
		mGoldSprite.setScale(0.8f);
		mGoldSprite.setScaleCenter(0, 0);
		Sprite mMoneySprite01 = new Sprite(330, 349, mResourceFacade.getTextureRegion("tb047.png"));
		mMoneySprite01.setScale(0.8f);
		mMoneySprite01.setScaleCenter(0, 0);
		Sprite mMoneySprite02 = new Sprite(586, 349, mResourceFacade.getTextureRegion("tb047.png"));
		mMoneySprite02.setScale(0.8f);
		mMoneySprite02.setScaleCenter(0, 0);
		attachChild(mGoldSprite);
		attachChild(mMoneySprite01);
		attachChild(mMoneySprite02);
		// Prices are read once from PriceManager when the view is built. The buttons and cost
		// dialog read the same getters again when pressed, so the shown number and the charged
		// number come from one source.
		mGoldNumEntity = new NumberEntity(NumberEntity.Color.green,PriceManager.getInstance().getAssistantGetType1Cost(),false);
		mGoldNumEntity.setPosition(111, 353);
		attachChild(mGoldNumEntity);
		mMoney01NumEntity = new NumberEntity(NumberEntity.Color.green,PriceManager.getInstance().getAssistantGetType2Cost(),false);
		mMoney01NumEntity.setPosition(386, 353);
		attachChild(mMoney01NumEntity);
		Text mText = new Text(620, 325, ResourceFacade.font_brown_18, "原价1888");
		attachChild(mText);
		mMoney02NumEntity = new NumberEntity(NumberEntity.Color.green,PriceManager.getInstance().getAssistantGetType3Cost(),false);
		mMoney02NumEntity.setPosition(643, 353);
		attachChild(mMoney02NumEntity);
	}
	
	/**
	 * Placeholder, revealed avatar and light effect for each slot. The avatars are created per
	 * draw in the response handlers and detached by resetScene.
	 */
	private Sprite mRandomSprite01,mRandomSprite02,mRandomSprite03;
	private PreviewAvatarSprite mAssistantAvatarSprite01,mAssistantAvatarSprite02,mAssistantAvatarSprite03;
	private LightEffect mlightEffect01,mlightEffect02,mlightEffect03;
	private NumberEntity mGoldNumEntity;
	private NumberEntity mMoney01NumEntity;
	private NumberEntity mMoney02NumEntity;
	/**
	 * Each button needs registerTouchArea to receive touches. All three share one background
	 * sprite instance, btnBackgroundEnable, as their normal background.
	 */
	private void initButtons()
	{
		Sprite btnBackgroundEnable = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png"));
		AnimButton mAnimButton01 = new AnimButton(btnBackgroundEnable.getWidth(), btnBackgroundEnable.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3)
			{
	                // A draw starts only when the client is connected and
	                // GameContext.isCanGetPrice is set; otherwise the network dialog is shown and
	                // isDoingGet is left untouched.
	                if(GameContext.getClient().isConnected() && GameContext.isCanGetPrice){
			            // Only the first tap while no draw is running goes on; later taps are
			            // ignored until a failure, cancel or reset path clears the flag.
			            if(!isDoingGet){
				            isDoingGet = true;
				            // Slot 1 decision: free and free draws left opens the free dialog with
				            // request type 2; free with none left, or not free, opens the paid
				            // dialog with type 1.
				            if(isFreeObtain(1))
				            {
				                if(mFreeLeftTimes <= 0)
				                {
				                    showCostDialog(1, PriceManager.getInstance().getAssistantGetType1Cost(),1);
				                }else{
				                    // A running guide (id above 0) is shown first, and the free
				                    // dialog opens anyway.
				                    if (GuideSystem.getInstance().getCurrentGuideId() > 0)
				                    {
				                        GuideSystem.getInstance().show();
				                    }
				                    showFreeDialog(1,2);
				                }
				            }else
				            {
				                showCostDialog(1, PriceManager.getInstance().getAssistantGetType1Cost(),1);
				            }
			            }
	                }else{
	                    GameContext.showNetWorkConnectionDialog();
	                }
			}
		};
		mAnimButton01.setScale(0.8f);
		mAnimButton01.setScaleCenter(0, 0);
		mAnimButton01.setPosition(80, 388);
		mAnimButton01.setNormalBg(btnBackgroundEnable);

		Text btnLabelEnable = new Text(0, 0, ResourceFacade.font_white_22, "抽取");
		mAnimButton01.setContent(btnLabelEnable);
		attachChild(mAnimButton01);
		registerTouchArea(mAnimButton01);
		AnimButton mAnimButton02 = new AnimButton(btnBackgroundEnable.getWidth(), btnBackgroundEnable.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3)
			{
			    // While guide 283 is current, this button only advances the guide and starts no
			    // draw.
			    if(GuideSystem.getInstance().getCurrentGuideId() == 283)
			    {
			        GuideSystem.getInstance().show();
			    }else{
                    if(GameContext.getClient().isConnected() && GameContext.isCanGetPrice)
                    {
                        if (containerTip != null)
                        {
                            containerTip.detachSelf();
                            containerTip = null;
                        }

                        // Free slot 2 sends request type 4. The paid path uses the cost dialog
                        // with type 3, which getAssistantByMoney does not forward.
                        if (!isDoingGet)
                        {
                            isDoingGet = true;
                            if (isFreeObtain(2))
                            {
                                showFreeDialog(2, 4);
                            } else
                            {
                                showCostDialog(2, PriceManager.getInstance().getAssistantGetType2Cost(), 3);
                            }
                        }

                    }else{
                        GameContext.showNetWorkConnectionDialog();
                    }
			    }
			}
		};
		mAnimButton02.setScale(0.8f);
		mAnimButton02.setScaleCenter(0, 0);
		mAnimButton02.setPosition(354, 388);
		mAnimButton02.setNormalBg(btnBackgroundEnable);

		Text btnLabelEnable1 = new Text(0, 0, ResourceFacade.font_white_22, "抽取");
		mAnimButton02.setContent(btnLabelEnable1);
		attachChild(mAnimButton02);
		registerTouchArea(mAnimButton02);
		AnimButton mAnimButton03 = new AnimButton(btnBackgroundEnable.getWidth(), btnBackgroundEnable.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3)
			{
			    if(GameContext.getClient().isConnected() && GameContext.isCanGetPrice){
			        if (containerTip != null)
			        {
			            containerTip.detachSelf();
			            containerTip = null;
			        }

			        if (!isDoingGet)
			        {
			            isDoingGet = true;
			            // Slot 3 uses request type 6 when free and type 5 on the paid path, with
			            // the same guard as the other buttons.
			            if (isFreeObtain(3))
			            {
			                showFreeDialog(3, 6);
			            } else
			            {
			                showCostDialog(3, PriceManager.getInstance().getAssistantGetType3Cost(), 5);
			            }
			        }
			    }else{
	                GameContext.showNetWorkConnectionDialog();
			    }
			}
		};
		mAnimButton03.setScale(0.8f);
		mAnimButton03.setScaleCenter(0, 0);
		mAnimButton03.setPosition(606, 388);
		mAnimButton03.setNormalBg(btnBackgroundEnable);

		Text btnLabelEnable2 = new Text(0, 0, ResourceFacade.font_white_22, "抽取");
		mAnimButton03.setContent(btnLabelEnable2);
		attachChild(mAnimButton03);
		registerTouchArea(mAnimButton03);
	}

	/**
	 * Maps a slot index to its free state. Slot 1 is also free when exactly 5 free draws remain,
	 * and any index other than 1 to 3 returns false.
	 */
	private boolean isFreeObtain(int index)
	{
		boolean result = false;
		switch (index)
		{
		case 1:
			if (isFreeObtain1 || mFreeLeftTimes ==5)
			{
				result = true;
			}
			break;
		case 2:
			if (isFreeObtain2)
			{
				result = true;
			}
			break;
		case 3:
			if (isFreeObtain3)
			{
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Reveal animation. The placeholder shrinks, then the avatar bounces in, the slot's light
	 * starts, and after 500 ms a background thread queues the result dialog. Both money and free
	 * response handlers call this after building and placing the avatar sprite.
	 */
	private void showModifier(final Sprite mRandomSprite,final PreviewAvatarSprite mAssistantAvatarSprite,final int index,final int newAssistantID)
	{
	    // Sets the avatar's action to stop before the reveal; it is set to attack once the avatar
	    // is attached.
	    mAssistantAvatarSprite.doAction(AvatarAction.stop);
	    // Shrinks from 0.5 (the placeholder's scale) to 0 over 0.2 s around the sprite's centre.
	    // It is sized from the passed sprite but registered on the field chosen by index, which
	    // the callers pass as the same object.
	    IEntityModifier mShrinkModifier = new ScaleAtModifier(0.2f, 0.5f, 0f, mRandomSprite.getWidth()/2, mRandomSprite.getHeight()/2);
		switch (index)
        {
        case 1:
            mRandomSprite01.registerEntityModifier(mShrinkModifier);
            break;
        case 2:
            mRandomSprite02.registerEntityModifier(mShrinkModifier);
            break;
        case 3:
            mRandomSprite03.registerEntityModifier(mShrinkModifier);
            break;
        default:
            break;
        }
        // The reveal starts only when the shrink finishes, so the placeholder vanishes before the
        // avatar appears.
        mShrinkModifier.addModifierListener(new IModifier.IModifierListener<IEntity>()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                // Detaching and attaching are posted to the engine's update thread rather than
                // done inside the modifier callback.
                GameContext.getEngine().runOnUpdateThread(new Runnable()
                {
                	
                    @Override
                    public void run()
                    {
                    	mRandomSprite.detachSelf();
                    	
                    	// Two 0.1 s steps: 0 to 0.65, then back to 0.55. The avatar overshoots and
                    	// settles at 0.55, the scale the response handlers set.
                    	IEntityModifier mExpandModifier = new SequenceEntityModifier(new ScaleAtModifier(1/10f, 0f, 0.65f, mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2),new ScaleAtModifier(1/10f, 0.65f, 0.55f, mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2));
                		mAssistantAvatarSprite.registerEntityModifier(mExpandModifier);
                		switch (index)
                        {
                        case 1:
                            mlightEffect01.setIgnoreUpdate(false);
                            break;
                        case 2:
                            mlightEffect02.setIgnoreUpdate(false);
                            break;
                        case 3:
                            mlightEffect03.setIgnoreUpdate(false);
                            break;
                        default:
                            break;
                       }
                		mAssistantAvatarSprite.doAction(AvatarAction.attack);
                    	attachChild(mAssistantAvatarSprite);
                    	
                        // The dialog choice runs on a separate thread after a 500 ms sleep; an
                        // interrupt only prints a stack trace and continues.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(500);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                int newAssistantQuanlity = GameContext.getAssistantsDatabase().getAssistantFigureById(newAssistantID).getQuanlity();
                                // Compares the assistant's quality with the player's level.
                                // Example: quality 3 at level 3 leads to the gold-award dialog,
                                // while quality 2 at level 3 leads to the normal result dialog and
                                // a guide tip.
                                if (newAssistantQuanlity  >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level))
                                {
                                    showLevelUpCompleteDialog(newAssistantID, index);
                                } else
                                {
                                    showAssistantDialog(newAssistantID, index);
                                    GuideSystem.getInstance().showTipAndShield();
                                }
                            }
                        }).start();
                    }
                });
            }
        });
    
	}

	/**
	 * Paid draw: sends a consume-money request with the slot index and the current money amount,
	 * and reveals the server-chosen assistant on success. Money is deducted locally only after a
	 * success code.
	 */
	private void getAssistantByMoney(final int index,final int cost)
	{
		Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
        mRequest.addField(new Field((byte) 10, (byte) 20));
        mRequest.addField(new Field((byte) 11,(byte) index));
        mRequest.addField(new Field((byte) 12,String.valueOf(1)));
        mRequest.addField(new Field((byte) 13,GameResourceProxy
                .getInstance().getGameResource(GameResourceType.money)));
        // Marks the request's state object as FALSE; the request layer reads it.
        mRequest.setStateObject(Boolean.FALSE);
        mRequest.Callback = new Request.Callback()
        {
			@Override
			public void onSendFailed(Transaction transaction)
			{
				isDoingGet = false;
				AndLog.d(TAG, "获取副将失败MoneyFailed");
				GameContext.toast("获取副将失败MoneyFailed");
			}

			@Override
			public void onResponseReceived(Transaction transaction)
			{
				Response mResponse = transaction.getResponse();
				// Response code 0 is success; any other code clears isDoingGet and shows a toast,
				// leaving money unchanged.
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0)
				{
					// Deducts the cost locally with offsetMoneyNotSyn and broadcasts the change as
					// -cost, so resource displays update without a new fetch.
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, -cost);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,-cost,0,0,0);
					// The server returns the drawn assistant's id in field 10.
					final int newAssistantID = mResponse.getField((byte) 10).getInt();
					
					switch (index)
                    {
                    case 1:
                        // Default equipment is loaded before the avatar sprite is built, so the
                        // preview shows the assistant equipped.
                        AssistantFigure mAssistantFigure3 = mAssistantsDatabase.getAssistantFigureById(newAssistantID);
                        LRSGUtil.loadDefaultEquip(mAssistantFigure3);
                        mAssistantAvatarSprite01 = new PreviewAvatarSprite(mAssistantFigure3);
                        mAssistantAvatarSprite01.setScaleCenter(mAssistantAvatarSprite01.getWidth()/2, mAssistantAvatarSprite01.getHeight()/2);
                        mAssistantAvatarSprite01.setScale(0.55f);
                        mAssistantAvatarSprite01.setPosition(-38, 110);
                        showModifier(mRandomSprite01, mAssistantAvatarSprite01, index, newAssistantID);
                        break;
                    case 2:
                        AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(newAssistantID);
                        LRSGUtil.loadDefaultEquip(assistantFigure);
                        mAssistantAvatarSprite02 = new PreviewAvatarSprite(assistantFigure);
                        mAssistantAvatarSprite02.setScaleCenter(mAssistantAvatarSprite02.getWidth()/2, mAssistantAvatarSprite02.getHeight()/2);
                        mAssistantAvatarSprite02.setScale(0.55f);
                        mAssistantAvatarSprite02.setPosition(228, 110);
                        // A paid draw in slot 2 moves state 0 to 2, which makes resetScene drop
                        // the ribbon and rebuild the placeholder. The free path never changes this
                        // state.
                        if (mStateDC == 0)
                        {
                            mStateDC = 2;
                        }
                        showModifier(mRandomSprite02, mAssistantAvatarSprite02, index, newAssistantID);
                        break;
                    case 3:
                        AssistantFigure assistantFigure2 = mAssistantsDatabase.getAssistantFigureById(newAssistantID);
                        LRSGUtil.loadDefaultEquip(assistantFigure2);
                        mAssistantAvatarSprite03 = new PreviewAvatarSprite(assistantFigure2);
                        mAssistantAvatarSprite03.setScaleCenter(mAssistantAvatarSprite03.getWidth()/2, mAssistantAvatarSprite03.getHeight()/2);
                        mAssistantAvatarSprite03.setScale(0.55f);
                        mAssistantAvatarSprite03.setPosition(490, 110);
                        if (mStateLB == 0)
                        {
                            mStateLB = 2;
                        }
                        
                        showModifier(mRandomSprite03, mAssistantAvatarSprite03, index, newAssistantID);
                        break;
                    default:
                        break;
                    }
				}else
				{
				    isDoingGet = false;
					AndLog.d(TAG, "获取副将失败Money");
					GameContext.toast("获取副将失败Money");
				}
			}
        };
        // If the client is not connected, sending throws; the flag is cleared so the button works
        // again, and the user is told.
        try
        {
            GameContext.getClient().sendRequest(mRequest);
        }
        catch (LRSGClient.NotConnectedException e)
        {
            isDoingGet = false;
            e.printStackTrace();
            GameContext.toast("网络连接失败");
        }
	}
	/**
	 * Free draw, called only from showFreeDialog with cost 0 and isCostGold false. The slot's type
	 * code is sent as field 10. When the player owns no assistants, the revealed id is overridden
	 * by group.
	 */
	private void getAssistantFromServer(int type,final int index,final int cost,final boolean isCostGold)
	{
		Request mRequest = RequestFactory.createRequest(CommandID.request_assistant_get_obtain);

		mRequest.addField(new Field((byte) 10,  type));

		mRequest.Callback = new Request.Callback()
        {
			@Override
			public void onSendFailed(Transaction transaction)
			{
				isDoingGet = false;
				AndLog.d(TAG, "获取副将失败Failed");
				GameContext.toast("获取副将失败Failed");
			}

			@Override
			public void onResponseReceived(Transaction transaction)
			{
				Response mResponse = transaction.getResponse();
				// A success code selects the slot branch. Failure only logs and clears the flag,
				// with no toast.
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0)
				{
					final int newAssistantID = mResponse.getField((byte) 10).getInt();
					AndLog.d(TAG, "NewAssistantID:"+newAssistantID);
					switch (index)
                    {
                    case 1:
                        // Only slot 1 charges gold or consumes a free draw. A free draw lowers
                        // mFreeLeftTimes, which restartCountDown later reads to choose between a
                        // new timer and the end-of-day label.
                        if(isCostGold){
                            GameResourceProxy.getInstance().offset(GameResourceType.gold, -cost);
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
                        }else if(mFreeLeftTimes > 0)
                        {
                            mFreeLeftTimes--;
                        }
                        
                        // With no assistants yet, the first one is fixed by the player's group
                        int id = newAssistantID;
                        if(mAssistantsDatabase.getAssistantsNum()==0)
                        {
	                        if(GameContext.getUser().getAvatarFigure().getGroup()==0)
	                       {
	                    	   id = 2;
	                       }
	                       if(GameContext.getUser().getAvatarFigure().getGroup()==1)
	                       {
	                    	   id = 1;
	                       }
	                       if(GameContext.getUser().getAvatarFigure().getGroup()==2)
	                       {
	                    	   id = 3;
	                       }
                        }
                        // The id passed on, possibly overridden, is used for the avatar, the
                        // result dialogs and the roster update. Example: a group 1 player with no
                        // assistants gets id 1 whatever the server sent.
                        AssistantFigure mAssistantFigure = mAssistantsDatabase.getAssistantFigureById(id);
                        LRSGUtil.loadDefaultEquip(mAssistantFigure);
                        mAssistantAvatarSprite01 = new PreviewAvatarSprite(mAssistantFigure);
                        mAssistantAvatarSprite01.setScaleCenter(mAssistantAvatarSprite01.getWidth()/2, mAssistantAvatarSprite01.getHeight()/2);
                        mAssistantAvatarSprite01.setScale(0.55f);
                        mAssistantAvatarSprite01.setPosition(-38, 110);
                        showModifier(mRandomSprite01, mAssistantAvatarSprite01, index, id);
                        break;
                    case 2:
                        // Slots 2 and 3 apply the same override; any group other than 0, 1 or 2
                        // keeps the server's id.
                        int id2 = newAssistantID;
                        if(mAssistantsDatabase.getAssistantsNum()==0)
                        {
                             if(GameContext.getUser().getAvatarFigure().getGroup()==0)
                            {
                            id2 = 2;
                            }
                            if(GameContext.getUser().getAvatarFigure().getGroup()==1)
                            {
                            id2 = 1;
                            }
                            if(GameContext.getUser().getAvatarFigure().getGroup()==2)
                            {
                            id2 = 3;
                           }
                        }
                        AssistantFigure mAssistantFigure2 = mAssistantsDatabase.getAssistantFigureById(id2);
                        LRSGUtil.loadDefaultEquip(mAssistantFigure2);
                        mAssistantAvatarSprite02 = new PreviewAvatarSprite(mAssistantFigure2);
                        mAssistantAvatarSprite02.setScaleCenter(mAssistantAvatarSprite02.getWidth()/2, mAssistantAvatarSprite02.getHeight()/2);
                        mAssistantAvatarSprite02.setScale(0.55f);
                        mAssistantAvatarSprite02.setPosition(228, 110);
                        showModifier(mRandomSprite02, mAssistantAvatarSprite02, index, id2);
                        break;
                    case 3:
                        int id3 = newAssistantID;
                        if(mAssistantsDatabase.getAssistantsNum()==0)
                        {
                             if(GameContext.getUser().getAvatarFigure().getGroup()==0)
                            {
                            id3 = 2;
                            }
                            if(GameContext.getUser().getAvatarFigure().getGroup()==1)
                            {
                            id3 = 1;
                            }
                            if(GameContext.getUser().getAvatarFigure().getGroup()==2)
                            {
                            id3 = 3;
                           }
                        }
                        AssistantFigure mAssistantFigure3 = mAssistantsDatabase.getAssistantFigureById(id3);
                        LRSGUtil.loadDefaultEquip(mAssistantFigure3);
                        mAssistantAvatarSprite03 = new PreviewAvatarSprite(mAssistantFigure3);
                        mAssistantAvatarSprite03.setScaleCenter(mAssistantAvatarSprite03.getWidth()/2, mAssistantAvatarSprite03.getHeight()/2);
                        mAssistantAvatarSprite03.setScale(0.55f);
                        mAssistantAvatarSprite03.setPosition(490, 110);
                        
                        showModifier(mRandomSprite03, mAssistantAvatarSprite03, index, id3);
                        break;
                    default:
                        break;
                    }
					

				}else
				{
				    // Here a failed response only logs, unlike the paid path, which also toasts.
				    isDoingGet = false;
					AndLog.d(TAG, "获取副将失败");
				}
			}
        };
        try
        {
            GameContext.getClient().sendRequest(mRequest);
        }
        catch (LRSGClient.NotConnectedException e)
        {
            isDoingGet = false;
            e.printStackTrace();
            GameContext.toast("网络连接失败");
        }
	}
	/**
	 * The index picks the title and message, and type is forwarded to the server. OK starts
	 * getAssistantFromServer, and dismissal clears isDoingGet so the slot can be tapped again.
	 */
	private void showFreeDialog(final int index,final int type)
	{
		String title = null;
		AndviewContainer mContent = new AndviewContainer(433, 289);
		Text messageText = null;
		switch (index)
		{
		case 1:
			title = "街市巧遇";
			messageText = new Text(0, 0,ResourceFacade.font_brown_24, International.getString(R.string.assistant_get_cost_dialog_content,"街市巧遇","A"));
			break;
		case 2:
			title = "竹林访贤";
			messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.assistant_get_cost_dialog_content,"竹林访贤","S"));
			break;
		case 3:
		    title = "仙山寻隐";
		    messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.assistant_get_cost_dialog_content,"仙山寻隐","S"));
		    break;
		default:
			break;
		}
		// Centres the message in the 433-wide content: 433 / 2 is 216 in int arithmetic, so x =
		// 216 - width / 2.
		messageText.setPosition(433 / 2 - messageText.getWidth() / 2, 100);
		mContent.attachChild(messageText);
		LRSGDialog mDialog = new LRSGDialog(title, mContent, International.getString(R.string.assistant_get_free_this_time), true);
		mDialog.setListener(new LRSGDialog.DialogListener()
        {
			@Override
			public void onOkClicked()
			{
				// Cost 0 and isCostGold false mean no resource is deducted for this draw.
				getAssistantFromServer(type,index, 0,false);
			}
			@Override
			public void onDismissed2()
			{
				super.onDismissed();
				isDoingGet = false;
			}
        });
		mDialog.show();
	}

	/**
	 * Paid confirmation dialog. All three slots show the same coin icon with the passed cost. OK
	 * checks money locally before getAssistantByMoney sends the request. Type is accepted but not
	 * forwarded.
	 */
	private void showCostDialog(final int index, final int cost, final int type)
	{
		String title = null;
		AndviewContainer mContent = new AndviewContainer(433, 289);
		Text messageText = null;
		Sprite iconSprite = null;
		NumberEntity moneyCostEntity = null;
		switch (index)
		{
		case 1:
			title = "街市巧遇";
			messageText = new Text(0, 0,ResourceFacade.font_brown_24, International.getString(R.string.assistant_get_cost_dialog_content,"街市巧遇","A"));
			iconSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("tb047.png"));
			moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost, false);
			break;
		case 2:
			title = "竹林访贤";
			messageText = new Text(0, 0,ResourceFacade.font_brown_24, International.getString(R.string.assistant_get_cost_dialog_content,"竹林访贤","S"));
			iconSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("tb047.png"));
			moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost, false);
			break;
		case 3:
		    title = "仙山寻隐";
		    messageText = new Text(0, 0,ResourceFacade.font_brown_24, International.getString(R.string.assistant_get_cost_dialog_content,"仙山寻隐","S"));
		    iconSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		    moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost, false);
		    break;
		default:
			break;
		}

		messageText.setPosition(433 / 2 - messageText.getWidth() / 2, 75);
		// The icon and number are centred as a pair. Example: a 40-wide icon and a 60-wide number
		// put the icon at 216 - 20 - 30 = 166 and the number at 216 + 20 - 30 + 4 = 210, leaving a
		// 4 px gap after the icon's right edge at 206.
		iconSprite.setPosition(433 / 2 - iconSprite.getWidth() / 2 - moneyCostEntity.getWidth() / 2, 140);
		moneyCostEntity.setPosition(433 / 2 + iconSprite.getWidth() / 2 - moneyCostEntity.getWidth() / 2 + 4, 151);
		mContent.attachChild(iconSprite);
		mContent.attachChild(moneyCostEntity);
		mContent.attachChild(messageText);
		LRSGDialog mDialog = new LRSGDialog(title, mContent, International.getString(R.string.pay_money), true);
		mDialog.setListener(new LRSGDialog.DialogListener()
        {
			@Override
			public void onOkClicked()
			{
                // Compares the locally known money with the cost before sending, so an obviously
                // short balance opens the not-enough view with the needed amount instead of making
                // a request.
                if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < cost)
                {
                    isDoingGet =false;
                    GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
                    if (view != null)
                    {
                        view.setTotalNeedResourceNum(cost);
                        view.show();
                        return;
                    }
                }
				
				getAssistantByMoney(index,cost);
			}
			@Override
            public void onDismissed2()
            {
                super.onDismissed();
                isDoingGet = false;
            }
        });
		mDialog.show();
	}

	/**
	 * Result dialog for a normal draw. A quality of 0 means the assistant is not owned yet, so it
	 * is treated as a first get. The figure's fields are changed only for display; onDismissed
	 * reloads the figure and persists the change.
	 */
	private void showAssistantDialog(final int mNewAssistantID,final int index)
	{
		AndLog.d("AssistantGetSprite", "show assistant dlg");

		MyMusicManager.getInstance().play(MyMusicManager.ASSSISTANT_LOTTERY_OVER);
		AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID);
		LRSGUtil.loadDefaultEquip(assistantFigure);
		boolean isFirstGet = false;
		String messageString;
		// Quality 0 also forces skill level 1 before getNewSkillLevelInfo runs, so a first get
		// starts from level 1.
		if (assistantFigure.getQuanlity() == 0)
		{
		    isFirstGet = true;
            assistantFigure.setmSkillLevel(1);
		}
		// Returns {level, level + 1, 0, 1}. Entries 0 and 1 differ by one, so the level-up message
		// and full bar are chosen below.
		int[] newLevelInfo = getNewSkillLevelInfo(assistantFigure, 1);
	
		// Raises the quality from 0 to 1 on this copy, which keeps the skill-level-up title check
		// at 1070 false for a first get.
		if (assistantFigure.getQuanlity() == 0)
		{
			assistantFigure.setQuanlity(assistantFigure.getQuanlity()+1);
			messageString = International.getString(R.string.fight_prize_get_assistant_first,assistantFigure.getNickName(),assistantFigure.getNickName());
		} else
		{
			// Applies the next level and its experience to the displayed figure. Example: level 3
			// becomes 4 with experience 0.
			assistantFigure.setmSkillLevel(newLevelInfo[1]);
			assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
			if (newLevelInfo[0] != newLevelInfo[1])
			{
				messageString = International.getString(R.string.get_assistant_skill_level_up,
						assistantFigure.getNickName(), newLevelInfo[1]);
			} else
			{
				int skillUpPercent = (int) (100.0f / newLevelInfo[3]);
				messageString = International.getString(R.string.get_assistant_skill_up,
						assistantFigure.getNickName(), skillUpPercent);
			}
		}

		SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		AndviewContainer content = new AndviewContainer(515, 331);

		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setNationAndRank(assistantFigure);
		avatarCard.setPosition(35, 66);
		content.attachChild(avatarCard);
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, messageString);
		messageText.setPosition((content.getWidth() - messageText.getWidth()) / 2, 220);
		content.attachChild(messageText);
		AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
		mAttribBg.setPosition(170, 66);
		content.attachChild(mAttribBg);
		// The skill panel is shown only when the assistant's CG entry is not the literal "-" and
		// this is not a first get; otherwise the no-skill text is shown.
		if(!mAssistantsTable.getAssistantCG((int)assistantFigure.getUser().getID()).equals("-")&&!isFirstGet){
		    Text skillInfo = new Text(0, 0, ResourceFacade.font_white_22, "技能：" + mSkillAndPropTable.getName(mAssistantsTable.getAssistantSkill((int)assistantFigure.getUser().getID()))[0] + " LV " + assistantFigure.getmSkillLevel());
		    skillInfo.setPosition(182, 87);
		    content.attachChild(skillInfo);
		    Text experence = new Text(0, 0, ResourceFacade.font_white_22, "熟练:");
		    experence.setPosition(182, 130);
		    content.attachChild(experence);
		    
		    // The first entry of the skill's increase values fills the damage-up line.
		    int skillIncrease = mSkillAndPropTable.getIncrease(mAssistantsTable.getAssistantSkill((int)assistantFigure.getUser().getID()))[0];
		    Text experenceInfoText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.skill_demage_up_to, skillIncrease));
		    experenceInfoText.setPosition(327 - experenceInfoText.getWidth() / 2, 173);
		    content.attachChild(experenceInfoText);
		    
		    AndviewContainer backgroundBar = UiTools.getThreePartsAndviewContainer(231, 23, "exp_bg.png", "exp_bg_x.png");
		    backgroundBar.setPosition(232, experence.getY() + experence.getHeight() / 2 - backgroundBar.getHeight() / 2);
		    content.attachChild(backgroundBar);
		    
		    AndviewContainer yellowBar = UiTools.getThreePartsSplashAndviewContainer(223, 17, "yellowbar.png", "yellowbar_x.png");
		    Viewport skillExperenceLevelViewport = new Viewport(yellowBar.getWidth(), yellowBar.getHeight(), yellowBar, false);
		    skillExperenceLevelViewport.setPosition(backgroundBar.getX() + 4, backgroundBar.getY() + 3);
		    content.attachChild(skillExperenceLevelViewport);
		    
		    // On a level-up the bar keeps its full width and a splash arrow, registered with
		    // EffectManager, is added after the skill text. Otherwise the bar width is scaled by
		    // entry 2 over entry 3.
		    if (newLevelInfo[0] != newLevelInfo[1])
		    {
		        skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth());
		        SplashSprite up_jiantou = new SplashSprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
		        up_jiantou.setPosition(skillInfo.getX() + skillInfo.getWidth() + 3, skillInfo.getY() + skillInfo.getHeight() / 2 - up_jiantou.getHeight() / 2);

		        EffectManager.getInstance().addEffect(up_jiantou);

		        content.attachChild(up_jiantou);

		    } else
		    {
		        skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth() * newLevelInfo[2] / newLevelInfo[3]);
		    }
	
		    // Shows the bar as a before/after percentage. With entry 3 equal to 1, oldExp is 0,
		    // giving "0%(+100%)". A fullExp of 4 would give 75% (+25%).
		    int oldExp = newLevelInfo[3] - 1;
		    int fullExp = newLevelInfo[3];
		    int oldPercent = (int) (oldExp * 100.0f / fullExp);
		    int addedPercent = 100 - oldPercent;
		    String skillExpString = oldPercent + "%" + "(+" + addedPercent + "%" + ")";
		    Text skillExpLevelText = new Text(0, 0, ResourceFacade.font_white_22, skillExpString);
		    skillExpLevelText.setPosition(backgroundBar.getX() + backgroundBar.getWidth() / 2 - skillExpLevelText.getWidth() / 2, backgroundBar.getY()+backgroundBar.getHeight()/2-skillExpLevelText.getHeight()/2);
		    content.attachChild(skillExpLevelText);
		}else
		{
		    Text skillInfo = new Text(154, 3, ResourceFacade.font_white_22, International.getString(R.string.have_no_skill));
		    skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 174);
           content.attachChild(skillInfo);
		}
		
		
		// A first get shows army, life, attack and defence in a 2x2 grid, 134 px between columns
		// and 48 px between rows, each value 4 px right of its icon and vertically centred on it.
		if (isFirstGet)
		{
			Sprite armyIcon = new Sprite(190, 77, GameContext.getResourceFacade().getTextureRegion("army32.png"));
			Sprite hpIcon = new Sprite(armyIcon.getX() + 134, armyIcon.getY(), GameContext.getResourceFacade()
					.getTextureRegion("hp32.png"));
			Sprite atkIcon = new Sprite(armyIcon.getX(), armyIcon.getY() + 48, GameContext.getResourceFacade()
					.getTextureRegion("atk32.png"));
			Sprite defIcon = new Sprite(atkIcon.getX() + 134, atkIcon.getY(), GameContext.getResourceFacade()
					.getTextureRegion("def32.png"));
			content.attachChild(armyIcon);
			content.attachChild(hpIcon);
			content.attachChild(atkIcon);
			content.attachChild(defIcon);
			Text armyText = new Text(0, 0, ResourceFacade.font_white_22, assistantFigure.getAttrib(Player.Attrib.army) + "");
			armyText.setPosition(190 + armyIcon.getWidth() + 4, armyIcon.getY() + armyIcon.getHeight() / 2
					- armyText.getHeight() / 2);
			Text hpText = new Text(0, 0, ResourceFacade.font_white_22, assistantFigure.getAttrib(Player.Attrib.life) + "");
			hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4, hpIcon.getY() + hpIcon.getHeight() / 2
					- hpText.getHeight() / 2);
			Text atkText = new Text(0, 0, ResourceFacade.font_white_22, assistantFigure.getAttrib(Player.Attrib.atk) + "");
			atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4, atkIcon.getY() + atkIcon.getHeight() / 2
					- atkText.getHeight() / 2);
			Text defText = new Text(0, 0, ResourceFacade.font_white_22, assistantFigure.getAttrib(Player.Attrib.def) + "");
			defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4, defIcon.getY() + defIcon.getHeight() / 2
					- defText.getHeight() / 2);
			content.attachChild(armyText);
			content.attachChild(hpText);
			content.attachChild(atkText);
			content.attachChild(defText);
		}
		String dialogTitle = International.getString(R.string.good_lucky);
		// The title switches to skill level up only for assistants with a CG entry and quality
		// above 1.
		if(!mAssistantsTable.getAssistantCG((int)assistantFigure.getUser().getID()).equals("-"))
		{
		    if(assistantFigure.getQuanlity()>1)
		    {
		        dialogTitle = International.getString(R.string.skill_level_up);
		    }
		}
		LRSGDialog dialog = new LRSGDialog(dialogTitle, content, International.getString(R.string.confirm), 515,331);
		LightEffect mLightEffect = new LightEffect(10);
		mLightEffect.setPosition(800/2, 480/2);
		// On dismissal: reset the slot, count the draw, restart the timer if the slot still counts
		// as free, update the roster on a background thread, and run the quest check without
		// waiting for that thread.
		dialog.setListener(new LRSGDialog.DialogListener()
        {
			@Override
            public void onOkClicked()
            {
            }

			@Override
    		public void onDismissed()
    		{
			    resetScene(index);
				getAssistantNum++;
				// Restarts the timer only while isFreeObtain still reports the slot free, which is
				// the state after a free draw; restartCountDown then clears the flag.
				if(isFreeObtain(index))
				{
				    restartCountDown(index);
				}
				new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                	AndLog.d("Card", "获取");
        			boolean isNewAssistant = false;
        			// Persistence works on the object from getNewAssistantFigureById, not the
        			// display copy edited above, so quality and skill are set again here.
        			AssistantFigure assistantFigure = mAssistantsDatabase.getNewAssistantFigureById(mNewAssistantID);
        			int assistantId = (int) assistantFigure.getUser().getID();
        			if (assistantFigure.getQuanlity() == 0)
        			{
        				isNewAssistant = true;
                        assistantFigure.setQuanlity(1);
        				assistantFigure.setmSkillLevel(1);
        				
        				int herosInWarNum = GameContext.getUser().getHerosInWarNum();
        				
        				// With fewer than 5 heroes in war, the assistant takes the next order and
        				// is then swapped with the hero at count - 1. Example: 3 heroes give order
        				// 3, swapped with the one at order 2.
        				if (herosInWarNum < 5)
        				{
        					assistantFigure.setOrderInWar(herosInWarNum);
        					GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(),assistantFigure);
        					GameContext.getUser().switchOrder(assistantFigure, GameContext.getUser().getAvatarFigure(herosInWarNum-1));
        					
        					int mHerosNum = GameContext.getUser().getHerosInWarNum();
        					// This loop only logs the resulting order of assistants and chief.
        					for (int order = 0; order < mHerosNum; order++) 
        					{
        						AvatarFigure figure = GameContext.getUser().getAvatarFigure(order);
        						if(figure.getUser().getID()!=GameContext.getUser().getID())
        						{
        							AssistantFigure assistant = ((AssistantFigure) figure);
        							AndLog.d("AssistantsInfo", "GetAssistantName:"+assistant.getNickName());
        							AndLog.d("AssistantsInfo", "GetAssistantOrder:"+assistant.getOrderInWar());
        						}
        						if(figure.getUser().getID()==GameContext.getUser().getID())
        						{
        							AndLog.d("AssistantsInfo", "GetChiefName:"+figure.getUser().getNickName());
        							AndLog.d("AssistantsInfo", "GetChiefOrder:"+figure.getUser().getChiefIndex());
        						}
        					}
        				} else
        				{
        					// With 5 or more heroes the assistant is added with order -1, outside
        					// the war line-up.
        					assistantFigure.setOrderInWar(-1);
                            GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(),assistantFigure);
        				}
        			} else
        			{
        			    // An owned assistant gets the next skill level, is saved through the
        			    // database, and then has its state changed to 2.
        			    AndLog.d(TAG, "AssistantQuanty:"+assistantFigure.getQuanlity());
        	            int[] newLevelInfo = getNewSkillLevelInfo(assistantFigure, 1);
        			    assistantFigure.setmSkillLevel(newLevelInfo[1]);
        	            assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
        	            mAssistantsDatabase.saveAssistant(assistantFigure);
        			    
        			    mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);
        			}
        			// Only assistants in war orders 0 to 4 have their quality and four attributes
        			// copied onto the object returned by getUser().getAssistant.
        			if (assistantFigure.getOrderInWar() >= 0 && assistantFigure.getOrderInWar() < 5)
        			{
        				GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setQuanlity(assistantFigure.getQuanlity());
        				GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.life,assistantFigure.getAttrib(Player.Attrib.life));
        				GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.def,assistantFigure.getAttrib(Player.Attrib.def));
        				GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.atk,assistantFigure.getAttrib(Player.Attrib.atk));
        				GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.army,assistantFigure.getAttrib(Player.Attrib.army));
        			}
        			AndLog.d(TAG,"IsNewAssistant:"+isNewAssistant);
        			// Broadcasts the drawn id, its country and whether it is newly owned so other
        			// views can react.
        			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant, mNewAssistantID,
        					mAssistantsTable.getAssistantCountry(mNewAssistantID), isNewAssistant, false,assistantFigure);
                }
            }).start();
				// The quest check runs on the dismissing thread right after the background thread
				// starts, so it can run before the roster update finishes.
				AndLog.d("Task System", "更新任务系统: 5-副将任意招募");
				QuestManager.getInstance().checkQuests(new String[]{"5", "-1"});
    		}
		});
		DialogQueue.enqueue(dialog);
	}

	/**
	 * Starts a full waiting period for a slot after a free draw and clears its free flag. Slot 1
	 * first checks the remaining free draws: 1 left before the draw leaves 0, so the label shows
	 * the end-of-day text and no timer starts.
	 */
	private void restartCountDown(int index)
	{
		CountDown mCountDown01;
		switch (index)
        {
        case 1:
            isFreeObtain1 = false;
            if(mFreeLeftTimes<=0)
            {
                mCountDown1.setText("今日免费结束");
                mCountDown1.setPosition(mTimeBoxSprite01.getX()+(mTimeBoxSprite01.getWidth()-mCountDown1.getWidth())/2, mTimeBoxSprite01.getY()+(mTimeBoxSprite01.getHeight()-mCountDown1.getHeight())/2);
            }else{
                mCountDown1.setText(convertTime(TOTAL_TIME_JIESHI));
                mCountDown1.setPosition(mTimeBoxSprite01.getX()+(mTimeBoxSprite01.getWidth()-mCountDown1.getWidth())/2, mTimeBoxSprite01.getY()+(mTimeBoxSprite01.getHeight()-mCountDown1.getHeight())/2);
                mCountDown01 = new CountDown(TOTAL_TIME_JIESHI, mCountDown1,1);
                mCountDown01.start();
            }
            
            break;
        case 2:
            isFreeObtain2 = false;
            mCountDown2.setText(convertTime(TOTAL_TIME_ZHULIN));
            mCountDown2.setPosition(mTimeBoxSprite02.getX()+(mTimeBoxSprite02.getWidth()-mCountDown2.getWidth())/2, mTimeBoxSprite02.getY()+(mTimeBoxSprite02.getHeight()-mCountDown2.getHeight())/2);
            CountDown mCountDown02 = new CountDown(TOTAL_TIME_ZHULIN,mCountDown2,2);
            mCountDown02.start();
            break;
        case 3:
            isFreeObtain3 = false;
            mCountDown3.setText(convertTime(TOTAL_TIME_XIANSHAN));
            mCountDown3.setPosition(mTimeBoxSprite03.getX()+(mTimeBoxSprite03.getWidth()-mCountDown3.getWidth())/2, mTimeBoxSprite03.getY()+(mTimeBoxSprite03.getHeight()-mCountDown3.getHeight())/2);
            CountDown mCountDown03 = new CountDown(TOTAL_TIME_XIANSHAN,mCountDown3,3);
            mCountDown03.start();
            break;
        default:
            break;
        }
	}
	
	/**
	 * Returns {current level, current level + 1, 0, 1} for the figure; expNum does not change the
	 * result. Example: level 3 gives {3, 4, 0, 1}. showAssistantDialog reads entries 0 to 3, and
	 * the dismissal thread applies entries 1 and 2.
	 */
	private int[] getNewSkillLevelInfo(AssistantFigure assistantFigure, int expNum)
	{
		SkillExperenceTable skillExperenceTable = GameContext.getConfigTableFacade().skillExperenceTable;
		skillExperenceTable.getExperenceToNextLevel(assistantFigure.getmSkillLevel(), assistantFigure.getType());

		int[] newLevelAndExp = new int[4];
		newLevelAndExp[0] = assistantFigure.getmSkillLevel();
		newLevelAndExp[1] = assistantFigure.getmSkillLevel() + 1;
		newLevelAndExp[3] = 1;
		return newLevelAndExp;
	}
	
	/**
	 * Undoes showModifier for one slot. Sprite changes are posted to the update thread, while
	 * freezing the light and clearing isDoingGet happen at once on the calling thread.
	 */
	private void resetScene(final int index)
	{
	    switch (index)
        {
        case 1:
            GameContext.getEngine().runOnUpdateThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mAssistantAvatarSprite01.detachSelf();
                        // The placeholder is normally already detached by showModifier; this guard
                        // detaches it if it is still attached, so it is not attached a second
                        // time.
                        if(mRandomSprite01.hasParent())
                        mRandomSprite01.detachSelf();
                        // The shrink modifier left the scale at 0, so it is put back to 0.5 before
                        // reattaching.
                        mRandomSprite01.setScale(0.5f);
                        attachChild(mRandomSprite01);
                    }
                });
            mlightEffect01.setIgnoreUpdate(true);
            isDoingGet =false;
            break;
        case 2:
            GameContext.getEngine().runOnUpdateThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mAssistantAvatarSprite02.detachSelf();
                        mRandomSprite02.setScale(0.5f);
                        
                        // State 2 (after a paid draw) builds a fresh placeholder and removes the
                        // ribbon. Otherwise the old placeholder returns and the ribbon is detached
                        // and reattached, so it draws above it again.
                        if(mStateDC == 2)
                        {
                            mRandomSprite02 = new Sprite(248, 70, mResourceFacade.getTextureRegion("randomcharactor.png"));
                            mRandomSprite02.setScale(0.5f);
                            if(ribbonSprite01!=null&&ribbonSprite01.hasParent())
                                ribbonSprite01.detachSelf();
                            attachChild(mRandomSprite02);
                        }else
                        {
                            attachChild(mRandomSprite02);
                            if (ribbonSprite01 != null)
                            {
                                ribbonSprite01.detachSelf();
                                attachChild(ribbonSprite01);
                            }
                        }
                    }
                });
            mlightEffect02.setIgnoreUpdate(true);
            isDoingGet =false;
            break;
        case 3:
            GameContext.getEngine().runOnUpdateThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mAssistantAvatarSprite03.detachSelf();
                        mRandomSprite03.setScale(0.5f);
                        // Slot 3 follows slot 2's rules, using mStateLB and the second ribbon.
                        if(mStateLB == 2)
                        {
                            mRandomSprite03 = new Sprite(520, 70, mResourceFacade.getTextureRegion("randomcharactor.png"));
                            mRandomSprite03.setScale(0.5f);
                            if(ribbonSprite02!=null&&ribbonSprite02.hasParent())
                                ribbonSprite02.detachSelf();
                            attachChild(mRandomSprite03);
                        }else
                        {
                            attachChild(mRandomSprite03);
                            if (ribbonSprite02 != null)
                            {
                                ribbonSprite02.detachSelf();
                                attachChild(ribbonSprite02);
                            }
                        }
                    }
                });
            mlightEffect03.setIgnoreUpdate(true);
            isDoingGet =false;
            break;
        default:
            break;
        }
	    
	}
	
	/**
	 * Shown instead of showAssistantDialog when the drawn assistant's quality is at least the
	 * player's level. It displays a fixed gold award. Dismissal resets the slot, restarts its
	 * timer when free, credits the gold and checks quests.
	 */
	private void showLevelUpCompleteDialog(final int mNewAssistantID, final int index)
	{
		final AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID);
		AndviewContainer mContent = new AndviewContainer(515, 331);
		
		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setNationAndRank(assistantFigure);
		avatarCard.setPosition(35, 66);
		mContent.attachChild(avatarCard);

		
		Text mText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.assistant_levelup_complete_content, assistantFigure.getNickName()));
		mText.setPosition(190, 66);
		mContent.attachChild(mText);
		
		Sprite mGoldSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		mGoldSprite.setPosition(210, 170);
		mContent.attachChild(mGoldSprite);
		// The award depends only on index, so this value matches the gold credited on dismissal.
		NumberEntity mGoldNum = new NumberEntity(NumberEntity.Color.orange, getGoldAwardNum(index,assistantFigure), false);
		mGoldNum.setPosition(280, 180);

		mContent.attachChild(mGoldNum);
		
		LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky), mContent, International.getString(
				R.string.confirm), 515, 331);
		LightEffect mLightEffect = new LightEffect(10);
		mLightEffect.setPosition(800/2, 480/2);
		dialog.setListener(new LRSGDialog.DialogListener()
        {

            @Override
            public void onOkClicked()
            {
            }

            @Override
    		public void onDismissed()
    		{
				getAssistantNum++;
				resetScene(index);
				if(isFreeObtain(index))
				{
				    restartCountDown(index);
				}
				// Gold is credited only when the dialog is dismissed, followed by a resource
				// update event.
				GameResourceProxy.getInstance().offset(GameResourceType.gold, getGoldAwardNum(index,assistantFigure));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
                AndLog.d("Task System", "更新任务系统: 5-副将任意招募");
                QuestManager.getInstance().checkQuests(new String[]{"5", "-1"});
			}
		});
		DialogQueue.enqueue(dialog);
	}
	
	/**
	 * Fixed award per slot: 1000, 28800 or 88800. Any other index gives 0.
	 */
	private int getGoldAwardNum(int index,AssistantFigure assistantFigure)
	{
		   int goldNum = 0;
			switch (index)
	        {
	        case 1:
	         goldNum = 1000;
	            break;
	        case 2:
	            goldNum = 28800;
	            break;
	        case 3:
	            goldNum = 88800;
	            break;
	        default:
	            break;
	        }
		   return goldNum;
	}
	
	/**
	 * One-second countdown for a slot label, each instance with its own Timer and background
	 * thread. A TimerTask can be scheduled only once, so start must be called once per instance.
	 */
	class CountDown extends TimerTask
	{
		private Timer mTimer= new Timer();
		private long mLeftTime;
		private ChangeableText mCountDownText;
		private int index;
		public CountDown(long leftTime,ChangeableText countDownText,int index)
		{
			mLeftTime = leftTime;
			mCountDownText = countDownText;
			this.index = index;
		}
		
		public void start()
		{
			// The first run is immediate, then every 1000 ms at a fixed rate. Example: leftTime 3
			// shows 2, 1, 0 at 0, 1 and 2 seconds, and the slot becomes free at 3 seconds.
			mTimer.scheduleAtFixedRate(this, new Date(), 1000);
		}
		@Override
		public void run()
		{
			// At zero the slot is marked free, its label is set and re-centred, and the timer is
			// cancelled, which ends its thread.
			if (mLeftTime > 0)
			{
				mLeftTime--;
				mCountDownText.setText(convertTime(mLeftTime));
			} else
			{
				AndLog.d(TAG, "倒计时完成");
				switch (index)
				{
				case 1:
					isFreeObtain1 = true;
					mCountDown1.setText("本次免费");
					mCountDown1.setPosition(mTimeBoxSprite01.getX()+(mTimeBoxSprite01.getWidth()-mCountDown1.getWidth())/2, mTimeBoxSprite01.getY()+(mTimeBoxSprite01.getHeight()-mCountDown1.getHeight())/2);
					break;
				case 2:
					isFreeObtain2 = true;
					mCountDown2.setText("本次免费");
					mCountDown2.setPosition(mTimeBoxSprite02.getX()+(mTimeBoxSprite02.getWidth()-mCountDown2.getWidth())/2, mTimeBoxSprite02.getY()+(mTimeBoxSprite02.getHeight()-mCountDown2.getHeight())/2);
					break;
				case 3:
				    isFreeObtain3 = true;
                    mCountDown3.setText("本次免费");
                    mCountDown3.setPosition(mTimeBoxSprite03.getX()+(mTimeBoxSprite03.getWidth()-mCountDown3.getWidth())/2, mTimeBoxSprite03.getY()+(mTimeBoxSprite03.getHeight()-mCountDown3.getHeight())/2);
                    break;
				default:
					break;
				}
				mTimer.cancel();
			}
		}
	}
	
	/**
	 * Thread-based countdown that sleeps before each decrement. Example: leftTime 2 shows 1 after
	 * one second and 0 after two, then marks the slot free.
	 */
	class CountDownThread extends Thread
	{
		private long mLeftTime;
		private ChangeableText mCountDownText;
		private int index;
		public CountDownThread(long leftTime,ChangeableText countDownText,int index)
		{
			mLeftTime = leftTime;
			mCountDownText = countDownText;
			this.index = index;
		}
		
		@Override
		public void run()
		{
			while (mLeftTime > 0)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					// An interrupt only prints a stack trace, and the loop still decrements, so
					// that second ends early.
					e.printStackTrace();
				}
				mLeftTime--;
				mCountDownText.setText(convertTime(mLeftTime));
			}
			AndLog.d(TAG, "倒计时完成");
			switch (index)
            {
            case 1:
                isFreeObtain1 = true;
                mCountDown1.setText("本次免费");
                mCountDown1.setPosition(mTimeBoxSprite01.getX()+(mTimeBoxSprite01.getWidth()-mCountDown1.getWidth())/2, mTimeBoxSprite01.getY()+(mTimeBoxSprite01.getHeight()-mCountDown1.getHeight())/2);
                break;
            case 2:
                isFreeObtain2 = true;
                mCountDown2.setText("本次免费");
                mCountDown2.setPosition(mTimeBoxSprite02.getX()+(mTimeBoxSprite02.getWidth()-mCountDown2.getWidth())/2, mTimeBoxSprite02.getY()+(mTimeBoxSprite02.getHeight()-mCountDown2.getHeight())/2);
                break;
            case 3:
                isFreeObtain3 = true;
                mCountDown3.setText("本次免费");
                mCountDown3.setPosition(mTimeBoxSprite03.getX()+(mTimeBoxSprite03.getWidth()-mCountDown3.getWidth())/2, mTimeBoxSprite03.getY()+(mTimeBoxSprite03.getHeight()-mCountDown3.getHeight())/2);
                break;
            default:
                break;
            }
		}
	}
}
