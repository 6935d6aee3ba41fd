/*
 * Makes an 82x83 tappable icon tile, a tb015 frame with the named texture centred on it, that
 * reports lift-off taps to an ActivityListItemListener. Taps are throttled so that at least 500 ms
 * pass between reported clicks, and setSelected shows selection by scaling the tile about its
 * centre.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class ActivityListItem extends AndviewContainer implements AndviewContainer.TouchEventListener{

	/**
	 * Set to the construction time, so a tap within 500 ms of creation is also ignored.
	 */
	private long mCurrentTime = 0;
	private boolean isSelected = false;
	private ActivityListItemListener mListener = null;
	
	public ActivityListItem(String resourceName){
		super(82, 83);
		initContent(resourceName);
		mCurrentTime = System.currentTimeMillis();
	}
	
	private void initContent(String resourceName) {
		Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		Sprite mContentSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(resourceName));
		mContentSprite.setPosition(mBgSprite.getWidth() / 2 - mContentSprite.getWidth() / 2, 
								mBgSprite.getHeight() / 2 - mContentSprite.getHeight() / 2);
		
		this.attachChild(mBgSprite);
		this.attachChild(mContentSprite);
		this.setTouchEventListener(this);
	}

	/**
	 * Scales around the centre so the tile shrinks in place: 1.0 when selected, 0.8 otherwise.
	 */
	public void setSelected(boolean isSelected){
		setScaleCenter(this.getWidth()/2, this.getHeight()/2);
		if(isSelected){
			setScale(1f);
		}else{
			setScale(0.8f);
		}
	}
	public void setListener(ActivityListItemListener mListener){
		this.mListener = mListener;
	}
	
	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		// 两次点击间隔需超过500毫秒
		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
			// Example: if the last reported click was at 1000 ms, a lift at 1400 ms is dropped and
			// one at 1600 ms is reported and becomes the new reference time.
			if(mListener != null && (System.currentTimeMillis() - mCurrentTime > 500)){
				mCurrentTime = System.currentTimeMillis();
				mListener.onItemClicked();		
			}
		}
		
		// Returns true whatever the action, including throttled and unlistened taps.
		return true;
	}

	
	
	public interface ActivityListItemListener{
		public void onItemClicked();
	}

}
