/*
 * A button container that draws one of three backgrounds by state, then its content views and the
 * container's own drawing, and turns touches into press, click and long-click callbacks. Every
 * touch is passed to a TouchState, whose listeners update the pressing flag and call the
 * overridable onPressed, onClick and onLongClick hooks. Clicks are throttled: once one is handled,
 * further clicks are ignored until a background thread reopens the gate about one second later.
 * The button always reports touches as handled.
 */
package com.valmetor.andengine.ext.widget;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.RunnableDispatcher;
import com.valmetor.andengine.ext.TouchState;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.guide.GuideSystem;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 带有onPressed事件回调的按钮
 */
public class AndButton3 extends AndviewContainer {

	private static final String TAG = "AndButton3";
	private volatile boolean mSelected = false;
	private volatile boolean mPressing = false;
	protected AndView mNormalBg;
	protected AndView mPressingBg;
	protected AndView mSelectedBg;
	protected AndView mContent;
	protected AndView mContent2;
	private TouchState mTouchState;
	/**
	 * This is the click gate: it is cleared when a click is handled and set back to true by a
	 * background thread one second later.
	 */
	private boolean isCanClick = true;

	public AndButton3(float w, float h) {
		this(w, h, null);
	}

	public AndButton3(float w, float h, AndView bg) {
		this(w, h, bg, null);
	}

	public AndButton3(float w, float h, AndView bg, RunnableDispatcher dispatcher) {
		super(w, h);
		this.mNormalBg = bg;

		// The TouchState gets this button and interprets the raw events passed in from
		// onAreaTouched.
		mTouchState = new TouchState(this);
		mTouchState.setTouchStateLisener(new TouchState.TouchStateListener() {

			@Override
			public void stateChanged(TouchState touchState) {
				// onPressed fires each time the state becomes pressed, and mPressing decides which
				// background doDraw uses.
				if (touchState.isPressed()) {
					AndLog.d(TAG, "reset press state to true!");
					mPressing = true;
					onPressed(AndButton3.this);
				} else {
					AndLog.d(TAG, "reset press state to false!");
					mPressing = false;
				}
			}
		});
		mTouchState.setOnClickListener(new TouchState.OnClickListener() {

			@Override
			public void onClick() {
				// A second click within the one-second window is dropped entirely, with no guide
				// update and no onClick.
				if(isCanClick){//防快速点击
					isCanClick=false;
					AndLog.d(TAG, "on clicked!");
					AndLog.d(TAG, "IsShowingGuideDialog:"+GameContext.isShowingGuideDialog);
					// The guide system is updated before onClick runs, unless a guide dialog is
					// showing.
					if(!GameContext.isShowingGuideDialog){
						GuideSystem.getInstance().update();
					}
					AndButton3.this.onClick(AndButton3.this);
					// The sleeping thread reopens the gate; if it is interrupted, it prints the
					// trace and still re-enables clicks.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isCanClick=true;
						}
					}).start();
				}
				
			}
		});
		mTouchState.setOnlongClickListener(new TouchState.OnLongClickListener() {
			
			@Override
			public void onLongClick() {
				AndButton3.this.onLongClick(AndButton3.this);
			}
		});
	}

	@Override
	public void setAlpha(float pAlpha) {
		// Only the normal background takes the alpha; the pressed and selected backgrounds and
		// both content views keep theirs.
		if (mNormalBg != null) {
			mNormalBg.setAlpha(pAlpha);
		}
	}
	
	protected void onClick(AndButton3 andButton3) {

	}

	protected void onPressed(AndButton3 andButton3) {

	}

	protected void onLongClick(AndButton3 andButton3) {

	}

	public void setNormalBg(AndView bg) {
		if (mNormalBg != null) {
			// The old normal background is detached from its parent before it is replaced.
			mNormalBg.detachSelf();
		}
		mNormalBg = bg;
	}

	public void setPressingBg(AndView bg) {
		mPressingBg = bg;
	}

	public void setSelectedBg(AndView bg) {
		this.mSelectedBg = bg;
	}

	public void setSelected(boolean b) {
		this.mSelected = b;
	}

	public void setContent(AndView content) {
		if (mContent != null) {
			mContent.detachSelf();
		}
		mContent = content;
		if (mContent != null) {
			// Centers the content once: a 100-wide button with 40-wide content puts it at x=30. It
			// is not re-centered later.
			float offsetX = (getWidth() - mContent.getWidth()) / 2;
			float offsetY = (getHeight() - mContent.getHeight()) / 2;
			mContent.setPosition(offsetX, offsetY);
		}
	}

	public AndView getContent() {
		return mContent;
	}

	public void setContentPosition(float x, float y) {
		if (mContent != null) {
			mContent.setPosition(x, y);
		}
	}

	public void setContent2(AndView content) {
		this.mContent2 = content;
	}

	public boolean isSelected() {
		return mSelected;
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		// Only one background is drawn. Selected wins over pressed, and pressed over normal, each
		// falling through when its view is null.
		if (mSelected && mSelectedBg != null) {
			mSelectedBg.onDraw(pGL, pCamera);
		} else if (mPressing && mPressingBg != null) {
			mPressingBg.onDraw(pGL, pCamera);
		} else if (mNormalBg != null){
			mNormalBg.onDraw(pGL, pCamera);
		}
		if (mContent != null) {
			mContent.onDraw(pGL, pCamera);
		}
		if (mContent2 != null) {
			// Unlike mContent, the second content view is re-centered on every frame before it is
			// drawn.
			float offsetX = (getWidth() - mContent2.getWidth()) / 2;
			float offsetY = (getHeight() - mContent2.getHeight()) / 2;
			mContent2.setPosition(offsetX, offsetY);
			mContent2.onDraw(pGL, pCamera);
		}

		// The container's own drawing runs last, after the backgrounds and content.
		super.doDraw(pGL, pCamera);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		mTouchState.onTouchEvent(pSceneTouchEvent);
		super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		// Always returns true, reporting the touch as handled whatever TouchState did with it.
		return true;
	}
}
