/*
 * Shows an avatar with equipment overrides for previewing. preView holds one optional part sprite
 * per anchor, and getAnimations draws an override where one is set and the base avatar's animation
 * elsewhere. prechange fills slots and turns blinking on, showEquipTemp fills them without
 * blinking, and unPrechange restores colour and clears every slot. The SplashUpdateHandler,
 * registered in the constructor, pulses the brightness of the overrides each frame while blinking
 * is on.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.animator.Animation;
import com.valmetor.andengine.ext.animator.Animator;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * 
 * 预览人物主要作用
 *
 */
public class PreviewAvatarSprite extends AvatarSprite {
	private static final String TAG = "PreviewAvatarSprite";
	public static boolean preChange = false;			//是否在预览换装
	public static boolean cancelChange = false;		//在预览过程中是否点击了取消
	public static boolean sameEquip = false;
	protected List<AvatarPartSprite> preView;
	private boolean mIsBlinking = true;
	
	public PreviewAvatarSprite(AvatarFigure avatar, AvatarConfig cfg) {
		super(avatar, cfg);
		doAction(AvatarAction.none);
		// Filled with one null per anchor so that set(index, ...) works without growing the list;
		// null means that anchor has no override.
		preView = new ArrayList<AvatarPartSprite>(AvatarAnchor.AVATAR_PART_COUNT);
		
		for (int i=0; i<AvatarAnchor.AVATAR_PART_COUNT; i++) {
			preView.add(null);
		}
		registerUpdateHandler(new SplashUpdateHandler());
	}
	
	public PreviewAvatarSprite(AvatarFigure avatar) {
		this(avatar, AvatarSprite.DEFAULT);
	}
	
	/** 选择新的预览装备 **/
	public void prechange(AvatarPart ap){
		mIsBlinking = true;
		// The static flag is true only while preview_change_avater is dispatched, and is reset
		// before the method returns.
		preChange = true;							//预览换装
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.preview_change_avater);
		AvatarAnchor[] aa = ap.getAvatarAnchor();
		String[] appearance = ap.getAppearanceID();
		for(int i=0;i<appearance.length;i++){
			AndLog.e(TAG, "ani的名字:"+appearance[i]);
		}
		for (int i=0; i<aa.length; i++) {
			int index = AvatarAnchor.getAnchorIndex(aa[i]);
			// aa and appearance are parallel arrays, so anchor i takes appearance i. Part sprites
			// are shared through AvatarCache and are created and cached on a miss.
			AvatarPartSprite aps = (AvatarPartSprite) AvatarCache.get(appearance[i]);
			if (aps == null) {
				Animator animator = GameContext.mResourceFacade.getAnimator(appearance[i]);//创建Animator
				aps = new AvatarPartSprite(animator);
				AvatarCache.cache(appearance[i], aps);
			}
			preView.set(index, aps);
		}
		preChange = false;
	}
	public void showEquipTemp(AvatarPart ap){
		mIsBlinking = false;
		AvatarAnchor[] aa = ap.getAvatarAnchor();
		String[] appearance = ap.getAppearanceID();
		for(int i=0;i<appearance.length;i++){
			AndLog.e(TAG, "ani的名字:"+appearance[i]);
		}
		for (int i=0; i<aa.length; i++) {
			Animator animator = GameContext.mResourceFacade.getAnimator(appearance[i]);//创建Animator
			int index = AvatarAnchor.getAnchorIndex(aa[i]);
			// Unlike prechange, each call builds a new sprite and leaves the cache untouched.
			AvatarPartSprite aps = new AvatarPartSprite(animator);
			preView.set(index, aps);
		}
	}
	/** 取消预览 **/
	public void unPrechange(){
		mIsBlinking = false;
		for (int i=0,size=preView.size(); i<size; i++) {
			if (preView.get(i)!= null) {
				// Removes the tint left by the blinking and marks the sprite not busy before its
				// slot is cleared.
				preView.get(i).setColor(1, 1, 1, 1);
				preView.get(i).setBusy(false);
			}
			
			preView.set(i, null);
		}
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.change_avater_finishorcancel);
	}
	
	
	@Override
	protected Animation getAnimations(int index) {
		Animation pre = preView.get(index);
		if (pre == null) {
			pre = super.getAnimations(index);
		} 
		
		return pre;
	}
	
	private class SplashUpdateHandler implements IUpdateHandler{
		private final Float MIN = 0.5f;
		private final Float MAX = 1f;
		private float STEP = 0.04f;
		private float percent = MIN;
		
		@Override
		public void onUpdate(float pSecondsElapse) {
			if(mIsBlinking){
				Iterator<AvatarPartSprite> itr = preView.iterator();
				AvatarPartSprite ps;
				while (itr.hasNext()) {
					ps = itr.next();
					if (ps != null) {
						ps.setColor(percent, percent, percent, 1);
					}
				}
				
				percent += STEP;
				
				// Brightness moves 0.04 per frame, not per second, ignoring pSecondsElapse.
				// Starting from 0.5 it takes about 13 frames to pass 1 and reverse, so it swings
				// between roughly 0.5 and 1.
				if (percent <= MIN || percent >= MAX) {
					STEP *= -1f;
				}
			}
			
		}

		@Override
		public void reset() {
			
		}
		
	}
	
}
