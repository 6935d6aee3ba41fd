/*
 * Base container for an activity panel. It draws a narrow left panel for a function-button list
 * and a wide right panel, plus up and down arrow buttons that scroll mListView by 100 in either
 * direction. Subclasses must assign mListView before an arrow is clicked and must implement
 * onItemClick. FunctionButtonAdapter pads short button lists with placeholder tiles.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;

public abstract class ActivityView extends AndviewContainer {
	/**
	 * Activity type ids. ActivityScene matches the same numbers 6, 7, 9 and 10 against
	 * ActivityInfo.getActivityType().
	 */
	protected static final int DAILY_RESCUE = 0x01;
	protected static final int FIRST_CHARGE = 0x02;
	protected static final int ACCUMULATE_CHARGE = 0x03;
	protected static final int DAILY_SALARY = 0x04;
	protected static final int ASSISTANT_GET = 0x05;
	protected static final int GOLD_JEHAD = 0x06;
	protected static final int PEACH_GARDEN = 0x07;
	protected static final int CLIMB_TOWER = 0x08;
	protected static final int DAILY_LOGIN = 0x09;
	protected static final int TREASURE_HUNT = 0x0a;
	protected static final int GOLD_ALLIANCE = 0x0b;
	protected static final int NEW_PLAYER_PRIVILEGE = 0x0c;
	
	protected List<ActivityListItem> mFunctionButtonListItems = new ArrayList<ActivityListItem>();
	protected AndListView mListView;
	protected ActivityListItem mSelectedListItem;
	protected AndviewContainer mCurrentContainer;
	protected String[] mContentNames;
	
	public ActivityView(float width, float height) {
		super(width, height);
		
		AndviewContainer mBlackGrayBg = UiTools.getBlackGrayRect(100, 395);
		mBlackGrayBg.setPosition(22, 65);
		this.attachChild(mBlackGrayBg);
		
		AndviewContainer mBlackGrayBg2 = UiTools.getBlackGrayRect(648, 395);
		mBlackGrayBg2.setPosition(131, 65);
		this.attachChild(mBlackGrayBg2);
		
		createDirectionButton();
	}
	
	private void createDirectionButton() {
		final Sprite mUpArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
		// One arrow texture serves both buttons, rotated -90 for up and 90 for down.
		mUpArrowSprite.setRotation(-90);
		final Sprite mDownArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
		mDownArrowSprite.setRotation(90);
		
		AnimButton mUpDirectionButton = new AnimButton(mUpArrowSprite.getWidth(), mUpArrowSprite.getHeight()) {
			
			@Override
			protected void onClick(AndButton3 button) {
				directionButtonClicked(0);
			}
		};
		
		mUpDirectionButton.setNormalBg(mUpArrowSprite);
		mUpDirectionButton.setPosition(57, 63);
		this.attachChild(mUpDirectionButton);
		this.registerTouchArea(mUpDirectionButton);
		mUpDirectionButton.setScale(0.7f);
		
		final AnimButton mDownDirectionButton = new AnimButton(mDownArrowSprite.getWidth(), mDownArrowSprite.getHeight()) {
			
			@Override
			protected void onClick(AndButton3 button) {
				directionButtonClicked(1);
			}
		};
		
		mDownDirectionButton.setNormalBg(mDownArrowSprite);
		mDownDirectionButton.setPosition(57, 424);
		this.attachChild(mDownDirectionButton);
		this.registerTouchArea(mDownDirectionButton);
		mDownDirectionButton.setScale(0.7f);
	}
	
	private void directionButtonClicked(int index) {
		// Index 0, the upper arrow, scrolls by +100 and index 1 by -100; other indices do nothing.
		switch (index) {
		case 0:
			mListView.scrollBy(100);
			break;
		case 1:
			mListView.scrollBy(-100);
			break;
		}
	}
	
	protected class FunctionButtonAdapter implements AndListView.AndListAdapter {
		private List<ActivityListItem> mViews = null;
		private int gap = 0;

		public FunctionButtonAdapter(List<ActivityListItem> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			// At least four rows are reported. Example: 2 items give 4, so indices 2 and 3 become
			// placeholders, while 6 items give 6.
			return mViews.size() >= 4 ? mViews.size() : 4;
		}

		@Override
		public AndView getView(int index) {
			AndView mAndView = null;
			if(index < mViews.size()) {
				mAndView = mViews.get(index);
			} else {
				// A new placeholder is built on every call for a padded index.
				mAndView = new PlaceHolderBg();
			}
			
			
			// Every row, real or placeholder, is shrunk to 80 percent around its own centre.
			mAndView.setScale(0.80f);
			mAndView.setScaleCenter(mAndView.getWidth() / 2, mAndView.getHeight() / 2);
			return mAndView;
		}

		@Override
		public int getGap() {
			return gap;
		}
	}
	
	protected class PlaceHolderBg extends AndviewContainer {
		
		public PlaceHolderBg() {
			super(82, 83);
			
			Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
			this.attachChild(mBgSprite);
		}
	}
	
	/**
	 * 功能按钮被点击时触发此方法
	 * @param activityListItem 按钮对应的ActivityListItem
	 */
	protected abstract void onItemClick(ActivityListItem activityListItem, int index);
}
