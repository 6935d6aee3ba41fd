/*
 * Switches an 800x480 container among three child pages: the assistant overview, the
 * change-assistant page and the rob-cake page. Each navigation method detaches the current page
 * and unregisters its touch area, then attaches and registers the next one, so only the visible
 * page receives touches. The pages are created lazily and then reused. Rob counts and purchase
 * counts are cached in fields so that a RobCakeView built later can be filled with them.
 * onManagedUpdate asks the rob page to refetch messages every 30 seconds while the view is flagged
 * as shown.
 */
package com.valmetor.game.uc.getAssistantViaCake;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.guide.GuideSystem;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * 吃货
 */
public class FoodieView extends AndviewContainer {
	
	/**
	 * 将得到的助手信息显示到助手页面
	 */
	private AssistantsShowInFoodieView mAssistantsShowInFoodieView;
	private ChangeAssistantViewInFoodieView mChangeAssistantViewInFoodieView;
	private RobCakeView mRobCakeView;
	
	private int mAddedRobTimesToday;
	private int mTotalAddedTimes;
	private byte mCurrentCakeType; // 当前玩家要去抢的吃货蛋糕的类型
	/**
	 * Cached so that cakeCardClicked can fill a newly created or reused rob page.
	 */
	private int mLeftTimesOfRob; // 把当前从服数据保存一下，以防需要重建rob view
	
	private boolean mIfHaveCakeWhileWin; // 玩家在战斗胜利后是否能得到吃货蛋糕
	
	/**
	 * Gates the 30-second polling in onManagedUpdate.
	 */
	private boolean mIsInFoodieView;
	public void setIsInFoodieView(boolean isInFoodieView) {
		mIsInFoodieView = isInFoodieView;
	}
	
	public void setIsLastAssistantCardZooming (boolean ifZooming) {
		// Does nothing until resetFoodieView has created the assistant page; it passes index 3 to
		// that page.
		if (mAssistantsShowInFoodieView != null) {
			mAssistantsShowInFoodieView.setAssistantCardZooming(3, ifZooming);
		}
	}
	

	public FoodieView() {
		super(800, 480);
		initBackground();
		// Starts the polling clock, so the first poll happens at least 30 seconds after
		// construction.
		startTime = System.currentTimeMillis();
	}

	/**
	 * 重置页面
	 */
	public void resetFoodieView() {
		// The child pages are removed on the engine's update thread and not directly on the
		// calling thread.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (mChangeAssistantViewInFoodieView != null) {
					mChangeAssistantViewInFoodieView.detachSelf();
					unRegisterTouchArea(mChangeAssistantViewInFoodieView);
				}
				
				if (mRobCakeView != null) {
					mRobCakeView.detachSelf();
					unRegisterTouchArea(mRobCakeView);
				}
			}
		});
		
		
		// On first use the page is attached right away, unless the scene asks to go straight to
		// robbing; in that case the page is built but left hidden.
		if (mAssistantsShowInFoodieView == null) {
			mAssistantsShowInFoodieView = new AssistantsShowInFoodieView(this);
			// 判读是否需要显示此页面
			if (!GameContext.getAssistantScene().mIfGotoRobCakeImmediately) {
				attachChild(mAssistantsShowInFoodieView);
				registerTouchArea(mAssistantsShowInFoodieView);
			}
			// Asked after the detaches queued above, so the views its reply attaches stay.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mAssistantsShowInFoodieView.refreshNewAssistants();
				}
			});
		} else {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {	
				@Override
				public void run() {
					// Detaching before re-attaching stops the page from being attached twice when
					// it was already showing.
					mAssistantsShowInFoodieView.detachSelf();
					unRegisterTouchArea(mAssistantsShowInFoodieView);
					
					if (!GameContext.getAssistantScene().mIfGotoRobCakeImmediately) {
						attachChild(mAssistantsShowInFoodieView);
						registerTouchArea(mAssistantsShowInFoodieView);
					}
					
					mAssistantsShowInFoodieView.refreshNewAssistants();
				}
			});
		}
	}
	
	private void initBackground () {
    	// 设置灰色背景
		Sprite mBlackGrayBg = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("chihuoBg.jpg"));
		mBlackGrayBg.setPosition(
				400 - mBlackGrayBg.getWidth() / 2 ,
				61);
		this.attachChild(mBlackGrayBg);
	}
	
	
	/**
	 * Stored even when no rob page exists yet, so that cakeCardClicked can apply the counts later.
	 */
	public void setTimesOfBuyRobingTimes (int newAdded, int totalAdded) {
		mAddedRobTimesToday = newAdded;
		mTotalAddedTimes = totalAdded;
		
		if (mRobCakeView != null) {
			mRobCakeView.setTimesOfBuyRobingTimes(mAddedRobTimesToday, mTotalAddedTimes);
		}
	}

	/**
	 * 跳转到更改助手页面
	 * @param assistantFigure // 当前要上阵的助手的头像
	 * @param currentCakeNums // 玩家当前的吃货蛋糕数量
	 * @param needCakeNums // 更换助手后需要的吃货蛋糕数量
	 */
	public void gotoChangeAssistantView(int index, AssistantFigure assistantFigure, int[] currentCakeNums, int[] needCakeNums) {
		// 跳转到更改助手页面
		if (mChangeAssistantViewInFoodieView == null) {
			mChangeAssistantViewInFoodieView = new ChangeAssistantViewInFoodieView(this);
		}
		
		// Assumes resetFoodieView has already created the assistant page.
		mAssistantsShowInFoodieView.detachSelf();
		unRegisterTouchArea(mAssistantsShowInFoodieView);
		attachChild(mChangeAssistantViewInFoodieView);
		registerTouchArea(mChangeAssistantViewInFoodieView);
		
		mChangeAssistantViewInFoodieView.showAssistantID(assistantFigure);
		mChangeAssistantViewInFoodieView.refreshCakeCards(currentCakeNums, needCakeNums);
		
		// Moves the guide from step 319 to step 320 only when the player is exactly on step 319.
		if (GuideSystem.getInstance().getCurrentGuideId() == 319) {
			GuideSystem.getInstance().setCurrentGuideId(320);
			GuideSystem.getInstance().show();
		}
	}
	
	/**
	 * 跳转到抢吃货蛋糕界面
	 * @param cakeType
	 */
	public void cakeCardClicked(int cakeType) {
		// A newly created rob page skips the message fetch below, while a reused page refetches
		// its messages each time it is opened.
		boolean isCreateNewRobCakeView = false;

		if (mRobCakeView == null) {
			isCreateNewRobCakeView = true;
			mRobCakeView = new RobCakeView(this);
		}
		
		// Assumes gotoChangeAssistantView has already created the change-assistant page.
		mChangeAssistantViewInFoodieView.detachSelf();
		unRegisterTouchArea(mChangeAssistantViewInFoodieView);
		attachChild(mRobCakeView);
		registerTouchArea(mRobCakeView);
		
		mRobCakeView.refreshPlayersCard((byte) cakeType);
		mRobCakeView.refreshLeftTimesOfRobing(mLeftTimesOfRob);
		mRobCakeView.setTimesOfBuyRobingTimes(mAddedRobTimesToday, mTotalAddedTimes);
		if (!isCreateNewRobCakeView) {
			mRobCakeView.getMessagesFromServer();
		}
	}
		
	public void changeAssistantViewBackButtonClicked() {
		mChangeAssistantViewInFoodieView.detachSelf();
		unRegisterTouchArea(mChangeAssistantViewInFoodieView);
		attachChild(mAssistantsShowInFoodieView);
		registerTouchArea(mAssistantsShowInFoodieView);
	}
	
	public void robCakeViewBackButtonClicked() {
		// Returns to the change-assistant page; the rob page is kept and reused by the next
		// cakeCardClicked.
		mRobCakeView.detachSelf();
		unRegisterTouchArea(mRobCakeView);
		attachChild(mChangeAssistantViewInFoodieView);
		registerTouchArea(mChangeAssistantViewInFoodieView);
	}
	
	/**
	 * 更新当前要抢劫的吃货蛋糕类型
	 * @param cakeType
	 */
	public void setCurrentCakeType (byte cakeType) {
		mCurrentCakeType = cakeType;
	}
	
	public byte getCurrentCakeType () {
		return mCurrentCakeType;
	}
	
	public void setLeftTimesOfRob (int leftTimes) {
		mLeftTimesOfRob = leftTimes;
		
		if (mRobCakeView != null) {
			mRobCakeView.refreshLeftTimesOfRobing(mLeftTimesOfRob);
		}
	}
	
	/**
	 * 与更新左侧的吃货蛋糕数量一样
	 * @param currentCakeNum
	 * @param needCakeNum
	 */
	public void setCurrentCakeNums (int[] currentCakeNum, int[] needCakeNum) {
		// Requires the change-assistant page to exist, so this is only valid after
		// gotoChangeAssistantView.
		mChangeAssistantViewInFoodieView.refreshCurrentCakeCards(currentCakeNum, needCakeNum);
	}
	
	public void setIfHaveCakeWhileWin (boolean ifCanHaveCake) {
		mIfHaveCakeWhileWin = ifCanHaveCake;
	}
	
	public boolean getIfHaveCakeWhileWin () {
		return mIfHaveCakeWhileWin;
	}
	
	public RobCakeView getRobCakeView () {
		return mRobCakeView;
	}
	
	private long startTime;
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// The timer restarts even when no poll is sent, so after entering the view the first poll
		// can come up to 30 seconds later.
		if (System.currentTimeMillis() - startTime >= 30 * 1000) {
			if (mIsInFoodieView && mRobCakeView != null) {
				mRobCakeView.getMessagesFromServer();
			}
			startTime = System.currentTimeMillis();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	
}
