/*
 * A pooled animation sprite for one avatar part. doSpecialAction maps an AvatarAction to a frame
 * animation on the inherited Animation state. The static listeners are shared end-of-animation
 * callbacks: they fire a lottery-over event, or send the battle's attacker or defender back home.
 * isBusy/setBusy and reset let an object pool hand the sprite out and clear its listener, running
 * flag, loop count and frame index before reuse.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.animator.Animation;
import com.valmetor.andengine.ext.animator.Animator;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.map.fight.FlopBattleAndViewContainer;

/**
 * 这个Sprite显示AvatarPart，相当于Animator
 */
public class AvatarPartSprite extends Animation implements IUIResource {
	private static final String TAG = "AvatarPartSprite";
	
	/**
	 * Only read and written through isBusy/setBusy. It marks whether the pool has this sprite
	 * checked out.
	 */
	private boolean isBusy = false;//在ObjectPool中使用

	public AvatarPartSprite(Animator animator) {
		super(animator);
	}
	
	/** 
	 * @deprecated
	 * @param isInPool
	 * @param animator
	 */
	public AvatarPartSprite(boolean isInPool,Animator animator){
		super(animator);
	}
	
	/**
	 * Each call resets the delay ratio to 1.0, so only skillAttack runs at 0.8 and no ratio
	 * carries over between actions. fear, prepare and shakeHead change nothing beyond that reset.
	 * shy plays the same normal loop as none.
	 */
	void doSpecialAction(AvatarAction action,int normalRandomAction){
		setDelayRatio(1.0f);
		if (action == AvatarAction.none) {
			normalAnimation(normalRandomAction);
        } else if (action == AvatarAction.attack) {
        	attackAnimation();
        } else if (action == AvatarAction.stop) {
        	stopAnimation();
        } else if (action == AvatarAction.skillAttack) {
        	setDelayRatio(0.8f);
        	skillAttackAnimation();
        } else if (action == AvatarAction.assistantLottery) {
            assitantLotteryAnimation();
        }  else if (action == AvatarAction.cry) {
            cryAnimation();
        }  else if (action == AvatarAction.fear) {

        } else if (action == AvatarAction.prepare) {

        } else if (action == AvatarAction.shakeHead) {

        } else if (action == AvatarAction.sos) {
        	animateLoop(3);
        } else if (action == AvatarAction.shy) {
        	normalAnimation(normalRandomAction);
        }
	}
	
	private void cryAnimation(){
		animateLoop(9);
	}
	
	private void assitantLotteryAnimation(){
		this.animate(5, 0);
		
	}
	
	private void stopAnimation(){
		this.setAnimationRunning(false);
	}
	
	private void attackAnimation(){
		this.animate(5, 0);
	}
	
	private void skillAttackAnimation(){
		this.animate(5, 0);
	}
	
	private void normalAnimation(int normalRandomAction){
		
		animateLoop(normalRandomAction);
	}
	
	

	/**
	 * Shared by all sprites. It dispatches a single assistantLottery_over event each time an
	 * animation using it ends.
	 */
	public static final Animation.IAnimationListenr assistantLottery_over_Listener = new Animation.IAnimationListenr() {

		@Override
		public void onAnimationEnd(Animation paramAnimation,
				int paramInt) {
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.assistantLottery_over);
		}
	};
	
	/**
	 * 技能攻击结束后，攻击方回到原位
	 */
	public static final Animation.IAnimationListenr skillAtkListener = new Animation.IAnimationListenr() {
		
		@Override
		public void onAnimationEnd(Animation paramAnimation, int paramInt) {
			AndLog.d(TAG, "skill atk listener");
			
			// Battle listeners do nothing when no FlopBattleAndViewContainer instance exists, so a
			// late animation end after the battle closes is ignored.
			if(FlopBattleAndViewContainer.existsInstance()){
				FlopBattleAndViewContainer.getInstance().goBackHome(true, true);
			}
		}
	};
	/**
	 * 技能攻击的被攻击者动作结束后回到原位
	 */
	public static final Animation.IAnimationListenr skillDefListener = new Animation.IAnimationListenr() {
		
		@Override
		public void onAnimationEnd(Animation paramAnimation, int paramInt) {
			AndLog.d(TAG, "skill atk listener");
			if(FlopBattleAndViewContainer.existsInstance()){
				FlopBattleAndViewContainer.getInstance().goBackHome(true, false);
			}
		}
	};
	
	/** 
	 * 普通攻击的攻击方播完攻击动作后回到原位
	 */
	public static final Animation.IAnimationListenr goBackHomeAtkListener = new Animation.IAnimationListenr() {
		
		@Override
		public void onAnimationEnd(Animation paramAnimation, int paramInt) {
			AndLog.d(TAG, "normal atk listener");
			if(FlopBattleAndViewContainer.existsInstance()){
				FlopBattleAndViewContainer.getInstance().goBackHome(false, true);
			}
		}
	};
	/**
	 * 普通攻击的被攻击者动作结束后回到原位
	 */
	public static final Animation.IAnimationListenr goBackHomeDefListener = new Animation.IAnimationListenr() {
		
		@Override
		public void onAnimationEnd(Animation paramAnimation, int paramInt) {
			AndLog.d(TAG, "normal atk listener");
			if(FlopBattleAndViewContainer.existsInstance()){
				FlopBattleAndViewContainer.getInstance().goBackHome(false, false);
			}
		}
	};
	
	
	
	@Override
	public boolean isBusy() {
		return isBusy;
	}
	@Override
	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
	}
	@Override
	public void reset() {
		AndLog.d(TAG, "reset");
		this.setmAnimationListener(null);
		this.setAnimationRunning(true);
		this.mLoopCount = 0;
		this.mCurrentFrameIndex = 0;
	}
}
