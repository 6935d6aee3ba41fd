/*
 * Plays one animation of an Animator over time and draws either its current frame or a default
 * frame. animate or animateLoop turns frame durations into cumulative end times and starts
 * playback. Each onManagedUpdate advances progress scaled by delayRatio, wraps it at the end of a
 * pass, counts down loops and picks the visible frame, and doDraw renders what that left; when the
 * loops run out, running is cleared and the listener is told.
 */
package com.valmetor.andengine.ext.animator;

import com.valmetor.andengine.ext.AndLog;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.util.MathUtils;

public class Animation
{
	private static final String TAG="Animation";
	private float delayRatio=1;
	/**
	 * 无限循环播放
	 */
    private static final int LOOP_CONTINUOUS = -100;
    /**
     * 非动画状态时绘制的默认帧
     */
    private int mDefaultFrameID=0;
    
    /** Duration of the complete animation. */
    private long mAnimationDuration;
    /** List that holds for every frame the end time. */
    private long[] mFrameEndsInNanoseconds; 
    /** Current position within the animation (between &gt; 0 and &lt; mAnimationDuration). */
    private long mAnimationProgress;
    /**
     * 循环次数
     */
    protected int mLoopCount;
    protected int mCurrentFrameIndex;
    protected int mCurrentAnimation;
    
    private final Animator mAnimator;
    private boolean mAnimationRunning=false;
    private IAnimationListenr mAnimationListener;
    
    public Animation(Animator animator){
    	this(animator, 0);
    }
    
    public Animation(Animator animator,int initFrame){
    	if(animator==null){
    		throw new RuntimeException("animator can NOT be null!");
    	}
    	this.mAnimator=animator;
    	this.mCurrentFrameIndex=0;
    }
    /**
     * 设置动画播放速度<br>
     * 为0 则不播放<br>
     * 为1 正常播放<br>
     * 为2 则两倍速度播放<br>
     * @param dr
     */
    public void setDelayRatio(float dr){
    	this.delayRatio=dr;
    }
    
    public void setmAnimationListener(IAnimationListenr mAnimationListener) {
		this.mAnimationListener = mAnimationListener;
	}
    
    public void setAnimationRunning(boolean mAnimationRunning) {
		this.mAnimationRunning = mAnimationRunning;
	}
    public void animate(int animID,int loopCount){
    	initAnima(animID, loopCount);
    }

    /**
     * These settings live on the Animator's modules, so they reach every Animation built on the
     * same Animator.
     */
    public void setAlpha(float alpha){
    	mAnimator.setAlpha(alpha);
    }
    
    public void setColor(float pRed, float pGreen, float pBlue, float pAlpha){
    	mAnimator.setColor(pRed, pGreen, pBlue, pAlpha);
    }
    
    public void resetColor(){
    	mAnimator.resetColor();
    }
    
    public void animateLoop(int animID){
    	initAnima(animID, LOOP_CONTINUOUS);
    }
    /**
     * 非动画状态时的图像
     * @param frameID
     */
    public void setDrawFrame(int frameID){
    	this.mDefaultFrameID=frameID;
    	
    }
    
    private void initAnima(int animID,int loopCount){
    	// Only ids up to getAnimationCount()-1 pass; a larger id is logged and thrown as a
    	// RuntimeException before any state changes.
    	if(animID>mAnimator.getAnimationCount()-1){
    		AndLog.e(TAG, "animID is greater than animationCount-1!animationCount is "+mAnimator.getAnimationCount());
    		throw new RuntimeException("animID is greater than animationCount-1!animationCount is "+mAnimator.getAnimationCount());
    	}
    	
    	mCurrentAnimation=animID;
    	mLoopCount=loopCount;
        final int frameCount = mAnimator.getFrameCount(animID);
        final long[] frameDurations = mAnimator.getAnimationDurations(animID);

        // The end-time array is reused when already long enough and reallocated only for a longer
        // animation.
        if(mFrameEndsInNanoseconds==null||frameCount>mFrameEndsInNanoseconds.length){
        	mFrameEndsInNanoseconds = new long[frameCount];
        }
        
        final long[] frameEndsInNanoseconds = this.mFrameEndsInNanoseconds;
             
        // Writes running sums of the durations times 1,000,000 as end times in nanoseconds:
        // durations {100, 200, 50} give ends {100e6, 300e6, 350e6}.
        MathUtils.arraySumInto(frameDurations, frameEndsInNanoseconds, 1000000);
        
	    // The last end time is the length of one pass, 350e6 in the example; a frame count of 0
	    // makes this index -1 and throws.
	    final long lastFrameEnd = frameEndsInNanoseconds[frameCount - 1];
	    mAnimationDuration = lastFrameEnd;
	    
        
        this.mAnimationProgress = 0;
        this.mCurrentFrameIndex = 0;
        
        this.mAnimationRunning=true;
    }
    
    /**
     * When running, the frame index is mapped through the current animation; otherwise
     * mDefaultFrameID goes to drawFrame as a raw frame id.
     */
    protected void doDraw(final GL10 pGL, final int m_x, final int m_y){
    	if(mAnimationRunning){
        	this.mAnimator.drawAnimationFrame(pGL,mCurrentAnimation,mCurrentFrameIndex,m_x,m_y);
    	}else{
        	this.mAnimator.drawFrame(pGL,mDefaultFrameID,m_x,m_y);
    	}
    }
    
    protected void onManagedUpdate(final float pSecondsElapsed) {
    	if(mAnimationRunning){
    		// Seconds become nanoseconds before scaling: 0.016 s gives 16,000,000 ns, and with
    		// delayRatio 0.5 progress grows by 8,000,000.
    		final long nanoSecondsElapsed = (long)(pSecondsElapsed * 1000000000);
    		mAnimationProgress += nanoSecondsElapsed*delayRatio;
    		// A zero duration, as before any animate call, skips wrapping. The modulo keeps the
    		// overshoot: with a 350e6 pass, progress 360e6 becomes 10e6, and one loop is counted
    		// per update.
    		if(mAnimationDuration!=0&&mAnimationProgress >= this.mAnimationDuration) {
    			//一轮播放结束
    			this.mAnimationProgress %= this.mAnimationDuration;

    			if(mLoopCount!=LOOP_CONTINUOUS)
    				mLoopCount--;
    		}
    		
    		// Loop count n gives n+1 passes: animate(id, 0) drops to -1 after the first pass and
    		// stops here. Running is cleared before the callback, so the listener may start
    		// another animation from inside it.
    		if(mLoopCount!=LOOP_CONTINUOUS&&mLoopCount<0){
    			mAnimationRunning=false;
    			if(mAnimationListener!=null){
    				//动画结束回调
    				mAnimationListener.onAnimationEnd(this, mCurrentAnimation);
    			}
                
            }else{
    			// The null check covers setAnimationRunning(true) before any animate call, when no
    			// end times exist yet.
    			if(mFrameEndsInNanoseconds!=null)
    			this.mCurrentFrameIndex=calculateCurrentFrameIndex();
            }
    		
    		
    	}
    }
    /**
     * 动画状态监听器
     */
    public interface IAnimationListenr {
		/**
		 * 动画播放完毕
		 * @param aniamtion
		 * @param currentAnimID 当前播放的动画ID
		 */
		void onAnimationEnd(Animation aniamtion,int currentAnimID);
	}
    
    /**
     * Performs a linear search to find the index of the frame that is currently visible. 
     * The first index whose frame end time is greater than 
     * mAnimationProgress is found.
     * 
     * @return The index of the frame that is currently visible. 
     */
	private int calculateCurrentFrameIndex() {
		// Ends {100e6, 300e6, 350e6} with progress 150e6 give frame 1. If no end exceeds the
		// progress, the error is logged, progress resets to zero and frame 0 is returned.
		final long[] frameEnds = this.mFrameEndsInNanoseconds;
        for(int i = 0; i < frameEnds.length; i++) {
                if(frameEnds[i] > this.mAnimationProgress) {
                        return i;
                }
        }
        AndLog.e(TAG, "this should not be reached!frameEnds="+Arrays.toString(frameEnds)+",mAnimationProgress="+mAnimationProgress);
        mAnimationProgress=0;
        return 0;
	}
	

	
	public void setFlippedHorizontal(boolean b) {
		this.mAnimator.setFlippedHorizontal(b);
	}
	
	public void setFlippedVertical(boolean b) {
		this.mAnimator.setFlippedVertical(b);
	}
	
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		this.mAnimator.setBlendFunction(pSourceBlendFunction, pDestinationBlendFunction);
	}
	

}
