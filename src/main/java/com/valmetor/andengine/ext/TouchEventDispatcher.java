/*
 * Routes scene touch events to a list of registered touch areas and then to one fallback scene
 * listener. Optional per-pointer bindings make a pointer's later events go first to whatever
 * handled its down event. A non-down event first tries the bound scene listener, then the bound
 * area. Every event then hit-tests the registered areas in list order, and finally reaches the
 * fallback listener. Area delivery goes through onAreaTouchEvent, which converts the point to the
 * area's local coordinates and lets the area, or else the area listener, claim it.
 */
package com.valmetor.andengine.ext;

import android.util.SparseArray;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.scene.Scene.ITouchArea.ITouchAreaMatcher;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.SmartList;

public class TouchEventDispatcher {
	
	/**
	 * Initial capacity of mTouchAreas only; the list grows past it as areas are registered.
	 */
	private static final int TOUCHAREAS_CAPACITY_DEFAULT = 4;
	
    private Scene.IOnSceneTouchListener mOnSceneTouchListener;
    private Scene.IOnAreaTouchListener mOnAreaTouchListener;

    /**
     * List position sets hit-test priority: the first area in traversal order that contains the
     * point and claims the event wins. getTouchAreas exposes this same list, so callers can change
     * it directly.
     */
    protected SmartList<Scene.ITouchArea> mTouchAreas = new SmartList<Scene.ITouchArea>(TOUCHAREAS_CAPACITY_DEFAULT);

    private boolean mOnAreaTouchTraversalBackToFront = true;

    /**
     * While false, no binding is stored. While true, the pointer that first claimed a down event
     * keeps receiving its own events through the map below.
     */
    private boolean mTouchAreaBindingEnabled = false;
    /**
     * Maps a pointer ID to the area that claimed that pointer's down event. The entry is removed
     * on that pointer's up or cancel.
     */
    private final SparseArray<Scene.ITouchArea> mTouchAreaBindings = new SparseArray<Scene.ITouchArea>();
    private boolean mOnSceneTouchListenerBindingEnabled = false;
    /**
     * Maps a pointer ID to the scene listener that claimed its down event. The value is always the
     * mOnSceneTouchListener that was current at that moment.
     */
    private final SparseArray<Scene.IOnSceneTouchListener> mOnSceneTouchListenerBindings = new SparseArray<Scene.IOnSceneTouchListener>();
	
	// ===========================================================
    // Constructors
    // ===========================================================
    
    public TouchEventDispatcher() {
		
	}
	
	// ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setOnSceneTouchListener(final Scene.IOnSceneTouchListener pOnSceneTouchListener) {
        this.mOnSceneTouchListener = pOnSceneTouchListener;
    }

    public Scene.IOnSceneTouchListener getOnSceneTouchListener() {
        return this.mOnSceneTouchListener;
    }

    public boolean hasOnSceneTouchListener() {
        return this.mOnSceneTouchListener != null;
    }

    public void setOnAreaTouchListener(final Scene.IOnAreaTouchListener pOnAreaTouchListener) {
        this.mOnAreaTouchListener = pOnAreaTouchListener;
    }

    public Scene.IOnAreaTouchListener getOnAreaTouchListener() {
        return this.mOnAreaTouchListener;
    }

    public boolean hasOnAreaTouchListener() {
        return this.mOnAreaTouchListener != null;
    }

    /**
     * In dispatch, true walks mTouchAreas from index 0 upward.
     */
    public void setOnAreaTouchTraversalBackToFront() {
        this.mOnAreaTouchTraversalBackToFront = true;
    }

    /**
     * In dispatch, false walks mTouchAreas from the last index down to 0.
     */
    public void setOnAreaTouchTraversalFrontToBack() {
        this.mOnAreaTouchTraversalBackToFront = false;
    }

    public boolean isTouchAreaBindingEnabled() {
        return this.mTouchAreaBindingEnabled;
    }

    /**
     * Turning binding off drops every stored binding, so turning it back on cannot route events to
     * an area bound earlier. Setting true when it is already true keeps the existing bindings.
     */
    public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
        if(this.mTouchAreaBindingEnabled && !pTouchAreaBindingEnabled) {
            this.mTouchAreaBindings.clear();
        }
        this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
    }

    public boolean isOnSceneTouchListenerBindingEnabled() {
        return this.mOnSceneTouchListenerBindingEnabled;
    }

    /**
     * Same rule as setTouchAreaBindingEnabled: only a true-to-false change clears the map.
     */
    public void setOnSceneTouchListenerBindingEnabled(final boolean pOnSceneTouchListenerBindingEnabled) {
        if(this.mOnSceneTouchListenerBindingEnabled && !pOnSceneTouchListenerBindingEnabled) {
            this.mOnSceneTouchListenerBindings.clear();
        }
        this.mOnSceneTouchListenerBindingEnabled = pOnSceneTouchListenerBindingEnabled;
    }
    
    // ===========================================================
    // Methods for Touch-Dispatching
    // ===========================================================

    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {

        final int action = pSceneTouchEvent.getAction();
        final boolean isActionDown = pSceneTouchEvent.isActionDown();
        // Down events skip the bindings and always go through hit testing, because a down is what
        // creates a binding.
        if(!isActionDown) {
            if(this.mOnSceneTouchListenerBindingEnabled) {
                final IOnSceneTouchListener boundOnSceneTouchListener = this.mOnSceneTouchListenerBindings.get(pSceneTouchEvent.getPointerID());
                if(boundOnSceneTouchListener != null) {
                    // The binding is removed before the listener is called, so the final up or
                    // cancel still reaches the bound listener and the pointer ID is free
                    // afterwards.
                    switch(action) {
                        case TouchEvent.ACTION_CANCEL:
                        case TouchEvent.ACTION_UP:
                            this.mOnSceneTouchListenerBindings.remove(pSceneTouchEvent.getPointerID());
                            break;
                    }
                    // Scene listeners get null as the scene argument here and at the fallback
                    // call, so they must not depend on it.
                    final Boolean handledBySelfBound = boundOnSceneTouchListener.onSceneTouchEvent(null, pSceneTouchEvent);
                    // A null or false result is not a claim: dispatch falls through to the bound
                    // area and then to normal hit testing.
                    if(handledBySelfBound != null && handledBySelfBound) {
                        return true;
                    }
                }
            }

            if(this.mTouchAreaBindingEnabled) {
                final SparseArray<ITouchArea> touchAreaBindings = this.mTouchAreaBindings;
                
                final ITouchArea boundTouchArea = touchAreaBindings.get(pSceneTouchEvent.getPointerID());
                if(boundTouchArea != null) {
                    final float sceneTouchEventX = pSceneTouchEvent.getX();
                    final float sceneTouchEventY = pSceneTouchEvent.getY();

                    switch(action) {
                        case TouchEvent.ACTION_CANCEL:
                        case TouchEvent.ACTION_UP:
                            touchAreaBindings.remove(pSceneTouchEvent.getPointerID());
                            break;
                    }
                    // The bound area receives the event even if the point is now outside it. For
                    // example, pointer 1 goes down on area A and A is bound; a move to a point
                    // outside A still goes to A; the up also goes to A and frees pointer 1.
                    final Boolean handledBySelfBound = this.onAreaTouchEvent(pSceneTouchEvent, sceneTouchEventX, sceneTouchEventY, boundTouchArea);
                    if(handledBySelfBound != null && handledBySelfBound) {
                        return true;
                    }
                }
            }
        }
        
        final float sceneTouchEventX = pSceneTouchEvent.getX();
        final float sceneTouchEventY = pSceneTouchEvent.getY();
        
        final ArrayList<ITouchArea> touchAreas = this.mTouchAreas;
        if(touchAreas != null) {
            final int touchAreaCount = touchAreas.size();
            if(touchAreaCount > 0){
                // Only areas whose contains() accepts the scene point are asked. The first one
                // that claims the event stops the walk.
                if(this.mOnAreaTouchTraversalBackToFront) {
                    for(int i = 0; i < touchAreaCount; i++) {
                        final ITouchArea touchArea = touchAreas.get(i);
                        if(touchArea.contains(sceneTouchEventX, sceneTouchEventY)) {
                            final Boolean handledByArea = this.onAreaTouchEvent(pSceneTouchEvent, sceneTouchEventX, sceneTouchEventY, touchArea);
                            if(handledByArea != null && handledByArea) {
                                // Only a claimed down event creates a binding. Claimed move or up
                                // events found by hit testing never rebind the pointer.
                                if(this.mTouchAreaBindingEnabled && isActionDown) {
                                    this.mTouchAreaBindings.put(pSceneTouchEvent.getPointerID(), touchArea);
                                }
                                return true;
                            }
                        }
                    }
                } else {
                    for(int i = touchAreaCount - 1; i >= 0; i--) {
                        final ITouchArea touchArea = touchAreas.get(i);
                        if(touchArea.contains(sceneTouchEventX, sceneTouchEventY)) {
                            final Boolean handledByArea = this.onAreaTouchEvent(pSceneTouchEvent, sceneTouchEventX, sceneTouchEventY, touchArea);
                            if(handledByArea != null && handledByArea) {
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
        
        // The fallback listener is reached only when no bound handler and no hit area claimed the
        // event. Its result becomes the method's result.
        boolean isOnSceneTouchListener=false;
        
        if(this.mOnSceneTouchListener != null) {
            final Boolean handledByOnSceneTouchListenerFallback = this.mOnSceneTouchListener.onSceneTouchEvent(null /* this */, pSceneTouchEvent);
            if(handledByOnSceneTouchListenerFallback != null && handledByOnSceneTouchListenerFallback) {
                // Binding the scene listener on a down means this pointer's later events try this
                // listener before any area.
                if(this.mOnSceneTouchListenerBindingEnabled && isActionDown) {
                    this.mOnSceneTouchListenerBindings.put(pSceneTouchEvent.getPointerID(), this.mOnSceneTouchListener);
                }
                isOnSceneTouchListener=true;
            }
        }
        
        return isOnSceneTouchListener;
    }

    /**
     * Returns TRUE if the area handles the event itself. Otherwise it returns the area listener's
     * result, which may be null. With no area listener it returns null, and callers treat null
     * like false.
     */
    private Boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pSceneTouchEventX, final float pSceneTouchEventY, final ITouchArea pTouchArea) {
        final float[] touchAreaLocalCoordinates = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEventX, pSceneTouchEventY);
        final float touchAreaLocalX = touchAreaLocalCoordinates[0];
        final float touchAreaLocalY = touchAreaLocalCoordinates[1];

        final boolean handledSelf = pTouchArea.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);

        if(handledSelf) {
            return Boolean.TRUE;
        } else if(this.mOnAreaTouchListener != null) {
            return this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, touchAreaLocalX, touchAreaLocalY);
        } else {
            return null;
        }
    }
    
    // ===========================================================
    // Management methods for Touch-Listeners
    // ===========================================================

    public void registerTouchArea(final ITouchArea pTouchArea) {
        // The contains check keeps an area from being registered twice. Registration order decides
        // priority during traversal.
        if(!this.mTouchAreas.contains(pTouchArea)) {
            this.mTouchAreas.add(pTouchArea);
        }
    }

    /**
     * Returns true when the area was not registered, so callers cannot tell "removed" from
     * "already absent".
     */
    public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
        if(this.mTouchAreas.contains(pTouchArea)) {
            return this.mTouchAreas.remove(pTouchArea);
        } else {
            return true;
        }
    }

    /**
     * Removes every area the matcher accepts. The result comes from SmartList.removeAll.
     */
    public boolean unregisterTouchAreas(final ITouchAreaMatcher pTouchAreaMatcher) {
        return this.mTouchAreas.removeAll(pTouchAreaMatcher);
    }

    public void clearTouchAreas() {
        this.mTouchAreas.clear();
    }

    public ArrayList<ITouchArea> getTouchAreas() {
        return this.mTouchAreas;
    }


    /**
     * Inserts at a chosen position to set the area's traversal priority. An area that is already
     * registered is ignored and keeps its old position. ArrayList.add(int, E) throws
     * IndexOutOfBoundsException for an index below 0 or above the size.
     */
    public void addTouchArea(final int pIndex, final ITouchArea pTouchArea) {
        if(!this.mTouchAreas.contains(pTouchArea)) {
            this.mTouchAreas.add(pIndex, pTouchArea);
        }
    }
    
}
