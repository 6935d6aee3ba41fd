/*
 * Turns the touch events of one touch area into pressed-state changes, click and long-click
 * callbacks, using Android's ViewConfiguration timings. A down sets PREPRESSED and schedules
 * CheckForTap. If that runs before the up, it sets PRESSED and, when a long-click listener exists,
 * schedules CheckForLongPress. An up posts a click unless a long click already fired, then clears
 * the pressed state. Timers and callbacks run through a Handler on the main looper, and each
 * pressed-state change notifies the TouchStateListener, routed through the static
 * RunnableDispatcher when one is set.
 */
package com.valmetor.andengine.ext;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * 组件的按下状态
 * <br/>1)监听控件的按下/放开/长按
 * <br/>2)记录控件的按下/未按下状态
 * <br/>3)在状态改变时触发TouchStateListener的监听事件
 * 
 *
 */
public class TouchState {
	
	private static final String TAG="TouchState";
	
	/**
	 * Bit set holding PREPRESSED and PRESSED. Both bits can be set at once, for example briefly
	 * during a quick tap's up.
	 */
	private int mPrivateFlags=0;
    /**
     * index starts at 1 and is shifted left before each assignment, so PREPRESSED is 2 and PRESSED
     * is 4. The declaration order of these three fields fixes those values.
     */
    private static int index=1;
    private static final int PREPRESSED = (index = index << 1);
    private static final int PRESSED = (index = index << 1);
    
    /**
     * Set once a long click has been posted. The following up then skips the click, so one press
     * never yields both callbacks.
     */
    private boolean mHasPerformedLongPress;
    
    private Handler mHandler;
    
    private PerformClick mPerformClick=null;
    private UnsetPressedState mUnsetPressedState=null;
    private PerformLongClick mPerformLongCick=null;
    private CheckForTap mPendingCheckForTap=null;
    private CheckForLongPress mPendingCheckForLongPress;
    
    private OnClickListener mOnClickListener;
    private OnLongClickListener mOnlongclClickListener;
    private TouchStateListener mListener;
    private Scene.ITouchArea mTouchArea;
    
    
    
	/**
	 * 
	 * @param touchArea 注册了OnClick/OnLongClick/TouchState的ITouchArea
	 */
	public TouchState(Scene.ITouchArea touchArea){
		if(touchArea==null){
			throw new RuntimeException("touchArea cannot be NULL!");
		}
		mTouchArea=touchArea;
		// The Handler is bound to the main looper, so all delayed checks and callbacks run on the
		// UI thread whatever thread feeds the touch events.
		mHandler=new Handler(Looper.getMainLooper());
	}

	public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

	public void setOnlongClickListener(OnLongClickListener l) {
        mOnlongclClickListener = l;
    }

	public void setTouchStateLisener(TouchStateListener l){
		mListener=l;
	}
	
	//若已设置,监听回调通过此分发器执行
	public static RunnableDispatcher mRunnableDispatcher;
	
	 /**
	  * Reads nothing at post time. The listener gets this TouchState and sees the pressed state as
	  * it is when the callback finally runs.
	  */
	 private Runnable mFireStateChanged=new Runnable() {
		@Override
		public void run() {
			//在主线程执行
			if(mListener!=null){
				AndLog.d(TAG, "in fire state changed runnable!pressed="+isPressed());
				if(mRunnableDispatcher!=null){
					mRunnableDispatcher.post(new Runnable() {
						
						@Override
						public void run() {
							mListener.stateChanged(TouchState.this);
						}
					});
				}else{
					mListener.stateChanged(TouchState.this);
				}
			}
		}
	};
	
	/**
	 * 触碰事件处理
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent(TouchEvent event){
		
		AndLog.d(TAG, "on touch event.action="+event.getAction());
		
		if(mHandler==null){
			mHandler=new Handler();
		}
        
        float x = event.getX();
		float y = event.getY();

		int action = event.getAction();
        switch (action) {
            case TouchEvent.ACTION_DOWN:
                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new CheckForTap();
                }
                mPrivateFlags |= PREPRESSED;
                mHasPerformedLongPress = false;
                // The press is shown as pressed only if the finger stays down for the tap timeout.
                // An earlier up goes down the prepressed branch of ACTION_UP.
                mHandler.postDelayed(mPendingCheckForTap, ViewConfiguration.getTapTimeout());
                break;

            case TouchEvent.ACTION_CANCEL:
                // removeTapCallback also clears PREPRESSED. A pending CheckForLongPress that still
                // runs finds isPressed() false and fires no long click.
                mPrivateFlags &= ~PRESSED;
                refreshDrawableState();
                removeTapCallback();
                break;

            case TouchEvent.ACTION_MOVE:
                // Uses the scene coordinates of the event against the area's contains(). Moves
                // that stay inside the area change nothing.
                if (!mTouchArea.contains(x, y)) {
                	
                	AndLog.d(TAG, "move out of the touch area.x="+x+",y="+y);
                	
                	// Remove any future long press/tap checks
                    removeTapCallback();
                    if ((mPrivateFlags & PRESSED) != 0) {
                        // Remove any future long press checks
                        removeLongPressCallback();

                        // Need to switch from pressed to not pressed
                        mPrivateFlags &= ~PRESSED;
                        refreshDrawableState();
                    }
                }
                break;

            case TouchEvent.ACTION_UP:
                // prepressed is true when the up arrives before CheckForTap has run, meaning the
                // press was shorter than the tap timeout.
                final boolean prepressed = (mPrivateFlags & PREPRESSED) != 0;
                if ((mPrivateFlags & PRESSED) != 0 || prepressed) {
                	AndLog.d(TAG, "pressed when action up!");

                    if (!mHasPerformedLongPress) {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback();

	                    if (mOnClickListener != null) {
	                    	AndLog.d(TAG, "perform click!");
							if (mPerformClick == null) {
								mPerformClick = new PerformClick();
							}
							mHandler.post(mPerformClick);
	                    }
	                }

                    if (mUnsetPressedState == null) {
                        mUnsetPressedState = new UnsetPressedState();
                    }

                    // For a quick tap, PRESSED is set now so the listener sees a pressed state. It
                    // is cleared after getPressedStateDuration. Otherwise the unpress is posted at
                    // once. Handler.post returns false when the looper is exiting, and then the
                    // unpress runs inline.
                    if (prepressed) {
                        mPrivateFlags |= PRESSED;
                        refreshDrawableState();
                        mHandler.postDelayed(mUnsetPressedState, ViewConfiguration.getPressedStateDuration());
                    } else if (!mHandler.post(mUnsetPressedState)) {
                        // If the post failed, unpress right now
                        mUnsetPressedState.run();
                    }
                    removeTapCallback();
                }
                break;
        }
		// Every event is reported as consumed, including moves outside the area.
		return true;
	}
	
	/**
     * 延迟发送长按事件检测Runnable
     */
	private void postCheckForLongClick(int delayOffset) {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mHandler.postDelayed(mPendingCheckForLongPress,
                ViewConfiguration.getLongPressTimeout() - delayOffset);
    }
	
    /**
     * Changes PRESSED directly, without touching PREPRESSED or the pending checks, and always
     * notifies the state listener.
     */
    public void setPressed(boolean pressed) {
        if (pressed) {
            mPrivateFlags |= PRESSED;
        } else {
            mPrivateFlags &= ~PRESSED;
        }
        refreshDrawableState();
    }

    class CheckForLongPress implements Runnable {

        public void run() {
        	AndLog.d(TAG, "check for long pressed finished!This's a long click!");
            // A long click fires only if the press is still active. A cancel or a move out of the
            // area clears PRESSED first.
            if (isPressed()) {
            	if(mOnlongclClickListener!=null){
		            if (mPerformLongCick == null) {
		            	mPerformLongCick = new PerformLongClick();
		            }
	                mHandler.post(mPerformLongCick);
	                mHasPerformedLongPress = true;
            	}
            }
        }
    }
    
    /**
     * 移除长按事件检测
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
        	mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }
    /**
     * 移除"按下"效果检测
     */
    private void removeTapCallback() {
        // CheckForTap exists after the first down. Before that, no tap can be pending and the flag
        // is left alone.
        if (mPendingCheckForTap != null) {
            mPrivateFlags &= ~PREPRESSED;
            mHandler.removeCallbacks(mPendingCheckForTap);
        }
    }
    
    /**
     * 状态改变的时候会调用stateChanged事件
     * 
     */
    private void refreshDrawableState() {
    	
    	AndLog.d(TAG, "Touch state changed.pressed="+isPressed());
    	
    	if(mListener!=null){
    		// The same Runnable instance is posted each time. Several state changes in a row
    		// produce several calls that may all see the latest state.
    		mHandler.post(mFireStateChanged);
    	}
        
    }
    
    /**
     * 是否按下
     * @return
     */
    public boolean isPressed(){
    	
    	 return (mPrivateFlags & PRESSED) == PRESSED;
    }

    /**
     * Runs after the tap timeout if no up, cancel or outward move removed it, and promotes
     * PREPRESSED to PRESSED.
     */
    private final class CheckForTap implements Runnable {
        public void run() {
        	
        	AndLog.d(TAG, "check for tag finished!This's a tap!");
        	
        	mPrivateFlags &= ~PREPRESSED;
            mPrivateFlags |= PRESSED;
            refreshDrawableState();
            if (mOnlongclClickListener != null) {
            	postCheckForLongClick(ViewConfiguration.getTapTimeout());
            }
        }
    }

    private final class UnsetPressedState implements Runnable {
        public void run() {
            setPressed(false);
        }
    }

    /**
     * Checks the listener again at run time, so a listener cleared after the up was posted gets no
     * click.
     */
    private class PerformClick implements Runnable {
	    public void run() {
	        if (mOnClickListener != null) {
	        	if(mRunnableDispatcher!=null){
	        		mRunnableDispatcher.post(new Runnable() {
						
						@Override
						public void run() {
							mOnClickListener.onClick();
						}
					});
	        	}else{
	        		mOnClickListener.onClick();
	        	}
	        }	
	    }
	}

    /**
     * Like PerformClick, it reads mOnlongclClickListener when it runs, not when it is posted.
     */
    private class PerformLongClick implements Runnable {
	    public void run() {
	        if (mOnlongclClickListener != null) {
	        	if(mRunnableDispatcher!=null){
	        		mRunnableDispatcher.post(new Runnable() {
						
						@Override
						public void run() {
							mOnlongclClickListener.onLongClick();
						}
					});
	        	}else{
	        		mOnlongclClickListener.onLongClick();
	        	}
	        }
	    }
	}

    public interface OnClickListener{
    	void onClick();
    }
    
    public interface OnLongClickListener{
    	void onLongClick();
    }
    
    /**
     * Called on every pressed-state change. isPressed() on the passed state gives the current
     * value.
     */
    public interface TouchStateListener{
    	void stateChanged(TouchState state);
    }
}
