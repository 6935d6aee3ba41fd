/*
 * Drives one step-by-step guide. Step i pairs the tip at index i of tips with the BlackRect at
 * index i of blackRects. Showing a step attaches its tip to the innermost scene and calls
 * arrange(true) on its rect; recovering a step detaches the tip and calls arrange(false).
 * currentStep is the step reached and showingStep is the step last shown, so goNextStep only
 * advances once show or detachTipAndShield has brought showingStep up to currentStep. The guide
 * finishes when currentStep reaches the number of tips, and steps listed in directSteps are shown
 * right after advancing.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;

// 引导基类
public class GuideBase implements IGuideBase {
	private static final String TAG = "Guide Base";
	// 当前进行步骤（从0开始，0表示第一步）
	protected int currentStep = 0;
	// 是否已经完成
	protected boolean isFinished = false;
	// 当前显示步骤（-1表示引导还未show）
	protected int showingStep = -1;
	// 每个引导步骤要显示的提示
	protected ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
	// 每个引导步骤要显示的黑块
	protected ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
	// 引导ID
	protected int mGuideId;

	public GuideBase() {
	}
	
	/**
	 * Keeps the given list references rather than copies, so clearTipsAndBlackRects also empties
	 * the caller's lists.
	 */
	public GuideBase(ArrayList<AndviewContainer> tips, ArrayList<BlackRect> rects) {
		this.tips = tips;
		this.blackRects = rects;
	}
	
	/**
	 * 事件响应
	 */
	public void onEvent(GameEvent e, Object[] param) {
	}

	@Override
	public int getCurrentStep() {
		return currentStep;
	}

	@Override
	public boolean isFinished() {
		// Every call on a finished guide recovers the touch areas and tip of showingStep again;
		// recoverTip only posts a detach while the tip still has a parent.
		if(isFinished) {
			recoverTouchAreas(showingStep);
			recoverTip(showingStep);
		}
		return isFinished;
	}

	@Override
	public void setFinished(boolean flag) {
		isFinished = flag;
	}
	
	public void setGuideID(int mGuideID) {
		this.mGuideId = mGuideID;
	}

	/**
	 * 恢复被屏蔽的触摸区域
	 */
	protected void recoverTouchAreas(final int step) {
		AndLog.d(TAG, "BlackRectsSize:"+blackRects.size());
		if (step >= 0 && step < blackRects.size()) {
			BlackRect r = blackRects.get(step);
			if (r != null) {
				r.arrange(false);
			}
		}
	}
	
	@Override
	public int getGuideId() {
		return mGuideId;
	}

	@Override
	public int getStepCount() {
		return tips.size();
	}

	@Override
	public void show() {
		AndLog.d(TAG, "show step:" + currentStep);
		// Step 0 has no earlier step to undo; for step 2, the tip and rect of step 1 are removed
		// before step 2 is applied.
		if (currentStep > 0) {
			recoverTouchAreas(currentStep - 1);
			recoverTip(currentStep - 1);
		}
		this.showingStep = this.currentStep;
		ignoreTouchAreas(currentStep);
		showTip(currentStep);
	}
	
	public void detachTipAndShield() {
		AndLog.d(TAG, "CurrentStep:" + currentStep);
		if (currentStep > 0) {
			recoverTouchAreas(currentStep - 1);
			recoverTip(currentStep - 1);
		}
		// Marking the step as showing here lets goNextStep advance even though the tip and shield
		// are applied later by showTipAndShield.
		this.showingStep = currentStep;
	}
	
	public void showTipAndShield() {
		AndLog.d(TAG, "Show CurrentStep:" + currentStep);
		ignoreTouchAreas(currentStep);
		showTip(currentStep);
	}
	
	protected void recoverTip(final int step) {
		AndLog.d(TAG, "TipsSize:"+tips.size());
		if(step >= 0 && step < tips.size()) {
			final AndviewContainer tip = tips.get(step);
			if (tip != null) {
				if(tip.hasParent()) {
					// Detaching goes through the engine's update thread, as attaching does in
					// showTip, so both scene changes run on the same thread.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							tip.detachSelf();
						}
					});
				}
			}
		}
	}
	/**
	 * 显示提示
	 */
	protected void showTip(final int step) {
		// 显示新引导
		if (step < tips.size()) {
			final AndviewContainer tip = tips.get(step);
			if (tip != null) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						if (tip.hasParent()) {
							tip.detachSelf();
						}
						Scene s = GameContext.getEngine().getScene();
						// Walks down to the innermost child scene so the tip is attached above any
						// open child scene.
						while (s.hasChildScene())
							s = s.getChildScene();

						s.attachChild(tip);
					}
				});
			}
		} else
			AndLog.d(TAG, "no tip found for step: " + step);
	}

	/**
	 * 忽略特定区域内的触摸
	 */
	protected void ignoreTouchAreas(int step) {
		if (step < blackRects.size()) {
			BlackRect r = blackRects.get(step);
			if (r != null) {
				r.arrange(true);
			}
		} else
			AndLog.d(TAG, "no black rect found for step " + step);
	}


	@Override
	public void clear() {
		if(showingStep >= 0) {
			recoverTouchAreas(showingStep);
			recoverTip(showingStep);
		} else
			AndLog.d(TAG, "nothing to clear for " + mGuideId);
	}
	
	public void clearTipsAndBlackRects() {
		tips.clear();
		blackRects.clear();
	}

	/**
	 * 显示下一步引导
	 */
	@Override
	public void goNextStep() {
		// 原引导未结束不能进入下一步
		if(showingStep == currentStep) {
			AndLog.d(TAG, "go step " + currentStep + "->" + (currentStep + 1));
			// Example with three tips: after step 2 is shown, currentStep becomes 3, directShow
			// finds no tip or rect for 3 and only logs, and 3 >= 3 marks the guide finished.
			currentStep++;
			directShow();
			// 全部完成
			if(currentStep >= tips.size())
			{
				isFinished = true;
				
				AndLog.d(TAG, "finished: guide=" + mGuideId);
				
				// 特殊引导处理
				if(mGuideId == GuideSystem.AFTER_OPEN_ASSISTANT_EQUIP) {
					AndLog.d(TAG, "try to start lucky equip 2nd part");
					// Switching the singleton to the next guide replaces this one. isFinished is
					// already true, so setCurrentGuideId does not clear this guide as unfinished.
					GuideSystem.getInstance().setCurrentGuideId(GuideSystem.JUST_FOR_LUCKY_EQUIP);
				}	
			}
		} else {
			AndLog.w(TAG, "bad update currentStep=" + currentStep + ", showingStep=" + showingStep);
		}
	}

	protected List<Integer> directSteps;
	
	/**
	 * 当前步骤在directSteps中时直接显示
	 */
	protected void directShow() {
		AndLog.d(TAG, "direct_show");
		AndLog.d(TAG, "DirectIsNull:" + (directSteps != null));
		if (directSteps != null) {
			AndLog.d(TAG, "direct steps=" + directSteps);
			AndLog.d(TAG, "IsContains:" + directSteps.contains(Integer.valueOf(currentStep)));
			// contains boxes currentStep to an Integer, so entries are matched by value.
			if (directSteps.contains(currentStep))
				show();
		}
	}
}
