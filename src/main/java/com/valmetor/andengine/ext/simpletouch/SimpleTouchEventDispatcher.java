/*
 * Routes a touch event at the given coordinates to registered ISimpleTouchArea objects, stopping
 * at the first whose onAreaTouched returns true. Areas sit in one list and are tried in list
 * order, by default starting from the last registered. When binding is enabled, the area that
 * consumes a pointer's down event is remembered by pointer ID. Later events for that pointer go to
 * that area first, and the binding is dropped on up or cancel. The coordinates passed in are used
 * unchanged for every area.
 */
package com.valmetor.andengine.ext.simpletouch;

import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.SmartList;

/**
 * 简单的触摸事件管理器
 */
public class SimpleTouchEventDispatcher {

	private static final int TOUCHAREAS_CAPACITY_DEFAULT = 4;
	
    protected SmartList<ISimpleTouchArea> mTouchAreas = new SmartList<ISimpleTouchArea>(TOUCHAREAS_CAPACITY_DEFAULT);

    /**
     * With false, the default, the list is tried from its end, so the latest registered area wins;
     * with true, it is tried from index 0.
     */
    private boolean mOnAreaTouchTraversalBackToFront = false;

    private boolean mTouchAreaBindingEnabled = false;
    /**
     * Maps a pointer ID to the area that consumed that pointer's down event; it is filled only
     * while binding is enabled.
     */
    private final SparseArray<ISimpleTouchArea> mTouchAreaBindings = new SparseArray<ISimpleTouchArea>();
    
    public void setOnAreaTouchTraversalBackToFront() {
        this.mOnAreaTouchTraversalBackToFront = true;
    }

    public void setOnAreaTouchTraversalFrontToBack() {
        this.mOnAreaTouchTraversalBackToFront = false;
    }
    
    public boolean isTouchAreaBindingEnabled() {
        return mTouchAreaBindingEnabled;
    }

    public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
        // Turning binding off discards every existing binding, so stale ones cannot be reused if
        // binding is turned on again.
        if(this.mTouchAreaBindingEnabled && !pTouchAreaBindingEnabled) {
            this.mTouchAreaBindings.clear();
        }
        this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
    }
    
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent, float touchX, float touchY) {
    	final int action = pSceneTouchEvent.getAction();
        final boolean isActionDown = pSceneTouchEvent.isActionDown();

		final float localX = touchX;
		final float localY = touchY;

        // Down events always go through hit testing. Other events first try the bound area without
        // checking whether the point is still inside it.
        if(!isActionDown && this.mTouchAreaBindingEnabled) { // Handling ACTION_DOWN via TouchAreas is done below.
            final SparseArray<ISimpleTouchArea> touchAreaBindings = this.mTouchAreaBindings;
            final ISimpleTouchArea boundTouchArea = touchAreaBindings.get(pSceneTouchEvent.getPointerID());
            if(boundTouchArea != null) {
                switch(action) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: // Intentional fallthrough.
                        // The binding is removed before dispatch. The final up or cancel still
                        // reaches the area, but later events with that pointer ID are hit-tested
                        // again.
                        touchAreaBindings.remove(pSceneTouchEvent.getPointerID());
                }
                // If the bound area does not consume the event, the event falls through to normal
                // hit testing below.
                final Boolean handledSelf = this.onAreaTouchEvent(pSceneTouchEvent, localX, localY, boundTouchArea);
                if((handledSelf != null) && handledSelf) {
                    return true;
                }
            }
        }

        final ArrayList<ISimpleTouchArea> touchAreas = this.mTouchAreas;
        if(touchAreas != null) {
            final int touchAreaCount = touchAreas.size();

            if(touchAreaCount > 0) {
                if(this.mOnAreaTouchTraversalBackToFront) {
                    for(int i = 0; i < touchAreaCount; i++) {
                        final ISimpleTouchArea touchArea = touchAreas.get(i);
                        if(touchArea.contains(localX, localY)) {
                            final Boolean handledSelf = this.onAreaTouchEvent(pSceneTouchEvent, localX, localY, touchArea);
                            if((handledSelf != null) && handledSelf) {
                                // Only a consumed down event creates a binding; a consumed move or
                                // up never does.
                                if(this.mTouchAreaBindingEnabled && isActionDown) {
                                    this.mTouchAreaBindings.put(pSceneTouchEvent.getPointerID(), touchArea);
                                }
                                return true;
                            }
                        }
                    }
                } else {
                    for(int i = touchAreaCount - 1; i >= 0; i--) {
                        final ISimpleTouchArea touchArea = touchAreas.get(i);
                        if(touchArea.contains(localX, localY)) {
                            final Boolean handledSelf = this.onAreaTouchEvent(pSceneTouchEvent, localX, localY, touchArea);
                            if((handledSelf != null) && handledSelf) {
                                if(this.mTouchAreaBindingEnabled && isActionDown) {
                                    this.mTouchAreaBindings.put(pSceneTouchEvent.getPointerID(), touchArea);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
    
    /**
     * Turns a consuming result into true and any other result into null, which callers treat as
     * not handled.
     */
    private Boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float parentTouchEventX, final float parentTouchEventY, final ISimpleTouchArea touchArea) {
    	final boolean handledSelf = touchArea.onAreaTouched(pSceneTouchEvent);
        if(handledSelf) {
            return true;
        } else {
            return null;
        }
    }
    
    public void registerTouchArea(final ISimpleTouchArea pTouchArea) {
        // Duplicates are allowed: an area added twice is tried twice per event, and
        // unregisterTouchArea removes one occurrence.
        this.mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final ISimpleTouchArea pTouchArea) {
        return this.mTouchAreas.remove(pTouchArea);
    }

    public void clearTouchAreas() {
        this.mTouchAreas.clear();
    }

    public ArrayList<ISimpleTouchArea> getTouchAreas() {
        // Returns the live list, so changes made through it affect dispatch.
        return this.mTouchAreas;
    }
}
