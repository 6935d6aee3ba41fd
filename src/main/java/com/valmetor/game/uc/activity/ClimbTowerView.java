/*
 * Hosts a fixed 648x395 panel that shows one of two child views at a time: an init view or a
 * fighting view. Whichever constructor is used creates its own child first, and the other stays
 * null until it is first needed. After that, a child is reused by calling setContent on it.
 * mCurrentContainer always points at the shown child. Each switch hides that child, then shows or
 * creates the target and reassigns the pointer. Switches come from setClimbTowerInitView or from
 * two dispatcher events that carry their data as positional parameters.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;

import java.util.ArrayList;

public class ClimbTowerView extends AndviewContainer implements GameEventListener{
	private static final String TAG = "ClimbTowerView";
	private ClimbTowerInitView mClimbTowerInitView;
	private ClimbTowerFightingView mClimbTowerFightingView;
	/**
	 * The child currently shown. Both constructors set it, so the switch paths can hide it without
	 * a null check.
	 */
	private AndviewContainer mCurrentContainer;
	

	public ClimbTowerView( ArrayList<ClimbTowerArmoryInfo> mArmoryInfos, int mHasLoseTimes, int mLeftTimes,
			int mHistoryMaxLevel, int mHistoryMaxStar, int mCurrentRank,
			int mHasBuyTimes){
		super(648,395);
		// Registers with the global dispatcher so onEvent gets the switch events from this point
		// on.
		GameContext.getGameEventDispatcher().registerListener( this);
		
		mClimbTowerInitView = new ClimbTowerInitView(mArmoryInfos,
				 mHasLoseTimes,
				mLeftTimes,
				mHistoryMaxLevel,
				mHistoryMaxStar,
			 mCurrentRank,
				 mHasBuyTimes);
		// Registering the child as a touch area lets touches inside this container reach it;
		// attaching alone only draws it.
		this.registerTouchArea( mClimbTowerInitView);
		this.attachChild( mClimbTowerInitView);
		mCurrentContainer= mClimbTowerInitView;
		
	}
	
	public ClimbTowerView( int mCurrentRank, int mHistoryMaxLevel,
			int mHistoryMaxStar, int mCurrentLevel, int mWinGetStarNum, int mCurrentStar, ArrayList<ClimbingMsgInfo> msgInfos,int mSuggestLevel){
		super(648,395);
		GameContext.getGameEventDispatcher().registerListener( this);
		mClimbTowerFightingView = new ClimbTowerFightingView( mCurrentRank,
				mHistoryMaxLevel,
				mHistoryMaxStar,
				 mCurrentLevel,
				 mWinGetStarNum,
				 mCurrentStar,
				msgInfos, mSuggestLevel);
		this.registerTouchArea( mClimbTowerFightingView);
		this.attachChild( mClimbTowerFightingView);
		mCurrentContainer= mClimbTowerFightingView;
	}
	
	public void setClimbTowerInitView( ArrayList<ClimbTowerArmoryInfo> mArmoryInfos, int mHasLoseTimes, int mLeftTimes,
			int mHistoryMaxLevel, int mHistoryMaxStar, int mCurrentRank,
			int mHasBuyTimes){
		// Hides the current child first. If that child is already the init view, it is hidden here
		// and made visible again below.
		mCurrentContainer.setVisible( false);
		// The init view is created once. Later calls reuse it and only reload its content.
		if(mClimbTowerInitView==null){
			mClimbTowerInitView = new ClimbTowerInitView(mArmoryInfos,
					 mHasLoseTimes,
					mLeftTimes,
					mHistoryMaxLevel,
					mHistoryMaxStar,
				 mCurrentRank,
					 mHasBuyTimes);
			this.registerTouchArea( mClimbTowerInitView);
			this.attachChild( mClimbTowerInitView);
			mCurrentContainer= mClimbTowerInitView;
			
		} else{
			mClimbTowerInitView.setVisible( true);
			mClimbTowerInitView.setContent(mArmoryInfos,
					 mHasLoseTimes,
					mLeftTimes,
					mHistoryMaxLevel,
					mHistoryMaxStar,
				 mCurrentRank,
					 mHasBuyTimes);
			mCurrentContainer= mClimbTowerInitView;
		}	
	}
	
	@Override
	public void onEvent(GameEvent event, Object... param){
		// Expects eight params in this order: rank, history max level, history max star, current
		// level, stars for a win, current stars, message list, suggested level. Unboxing a null
		// param throws NullPointerException, and too few params throw
		// ArrayIndexOutOfBoundsException.
		if( event== GameEvent.button_clicked_in_Climb_tower_init){
			AndLog.d( TAG, "Receive Event");
			mCurrentContainer.setVisible( false);
			int mCurrentRank = ( Integer) param[0];
			int mHistoryMaxLevel = ( Integer) param[1];
			int mHistoryMaxStar = ( Integer) param[2];
			int mCurrentLevel = ( Integer) param[3];
			int mWinGetStarNum = ( Integer) param[4];
			int mCurrentStarNum = ( Integer) param[5];
			AndLog.d( TAG, "MaxLevel:"+mHistoryMaxLevel+ "   MaxStar:"+mHistoryMaxStar+"   CurrentStar:"+mCurrentStarNum);
			@SuppressWarnings("unchecked")
			ArrayList<ClimbingMsgInfo> msgInfos = ( ArrayList<ClimbingMsgInfo>) param[6];
			int mSuggestLevel = ( Integer) param[7];
			// Same lazy-create-or-reuse pattern as the init view, here for the fighting view.
			if( mClimbTowerFightingView==null){
				mClimbTowerFightingView = new ClimbTowerFightingView(  mCurrentRank, mHistoryMaxLevel, mHistoryMaxStar, mCurrentLevel, mWinGetStarNum, mCurrentStarNum,
						msgInfos, mSuggestLevel
						);
				this.registerTouchArea( mClimbTowerFightingView);
				this.attachChild( mClimbTowerFightingView);
				mCurrentContainer= mClimbTowerFightingView;
				
			} else{
				mClimbTowerFightingView.setVisible( true);
				mClimbTowerFightingView.setContent(  mCurrentRank, mHistoryMaxLevel, mHistoryMaxStar, mCurrentLevel, mWinGetStarNum, mCurrentStarNum,
						msgInfos, mSuggestLevel);
				mCurrentContainer= mClimbTowerFightingView;
			}	
			
			
		}
		else if( event== GameEvent.climb_tower_lose_to_init){
			// Expects seven params in the init constructor's order: armory list, lose count, times
			// left, history max level, history max star, rank, bought times.
			mCurrentContainer.setVisible( false);
			@SuppressWarnings("unchecked")
			ArrayList<ClimbTowerArmoryInfo> mArmoryInfos = ( ArrayList<ClimbTowerArmoryInfo>) param[0];
			int mHasLoseTimes= ( Integer) param[1];
			int mLeftTimes= ( Integer) param[2];
			int mHistoryMaxLevel= ( Integer) param[3];
			int mHistoryMaxStar= ( Integer) param[4];
			int mCurrentRank= ( Integer) param[5];
			int mHasBuyTimes= ( Integer) param[6];
			if( mClimbTowerInitView==null){
				mClimbTowerInitView = new ClimbTowerInitView(mArmoryInfos,
						 mHasLoseTimes,
						mLeftTimes,
						mHistoryMaxLevel,
						mHistoryMaxStar,
					 mCurrentRank,
						 mHasBuyTimes);
				this.registerTouchArea( mClimbTowerInitView);
				this.attachChild( mClimbTowerInitView);
				mCurrentContainer= mClimbTowerInitView;
				
			} else{
				mClimbTowerInitView.setVisible( true);
				mClimbTowerInitView.setContent(mArmoryInfos,
						 mHasLoseTimes,
						mLeftTimes,
						mHistoryMaxLevel,
						mHistoryMaxStar,
					 mCurrentRank,
						 mHasBuyTimes);
				mCurrentContainer= mClimbTowerInitView;	
			}	
		}
	}
	
	

}
