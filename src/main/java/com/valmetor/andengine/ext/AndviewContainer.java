/*
 * An entity with its own width and height and a private TouchEventDispatcher that holds child
 * touch areas. A touch reaching onAreaTouched first goes to the optional TouchEventListener. If
 * the listener does not consume it, the touch is forwarded to the registered children. contains
 * reports a hit inside the container's own rectangle or inside any child area, so a parent scene
 * keeps routing touches here for children that lie outside the bounds. Width and height start at
 * zero unless given, so subclasses must set them for the container's own rectangle to be hit.
 */
package com.valmetor.andengine.ext;

import org.anddev.andengine.collision.RectangularShapeCollisionChecker;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 用来做和触屏事件相关的模板。
 */
public class AndviewContainer extends Entity implements AndView {
	private final String TAG = "AndviewContainer";

	// ===========================================================
	// Fields
	// ===========================================================
	protected TouchEventDispatcher mTouchEventDispacher = null;
	protected float mWidth; // 宽度和高度是这个容器的有效区域
	protected float mHeight;
	private TouchEventListener mListener;

	// ===========================================================
	// Constructors
	// ===========================================================
	public AndviewContainer() {
		this(0.0f, 0.0f);
	}

	public AndviewContainer(float width, float height) {
		mTouchEventDispacher = new TouchEventDispatcher();
		// Touch-area binding is enabled on the nested dispatcher when the container is built,
		// before any area is registered.
		mTouchEventDispacher.setTouchAreaBindingEnabled(true);
		this.mWidth = width;
		this.mHeight = height;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public boolean contains(final float pX, final float pY) {
		// checkContains reads the overridden getWidth and getHeight, so with the default 0x0 size
		// this test never matches and only children can produce a hit.
		if (RectangularShapeCollisionChecker.checkContains(this, pX, pY)) {
			return true;
		}

		// Children are tested in dispatcher order, and the first hit wins; the log line is only
		// diagnostic.
		for (Scene.ITouchArea child : mTouchEventDispacher.getTouchAreas()) {
			if (child.contains(pX, pY)) {
				AndLog.d(TAG, "AndviewContainer's child contains." + "child is " + child);
				return true;
			}
		}
		return false;
	}

	public TouchEventListener getTouchEventListener() {
		return mListener;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Returning false for a hidden container leaves the event unconsumed by this area, even if
		// a listener or a child would have taken it.
		if (!isVisible()) {
			AndLog.v(TAG, "this view(" + this + ") is not visiable." + "ignore touch event." + "action="
					+ pSceneTouchEvent.getAction());
			return false;
		}
		AndLog.d(TAG, this + " on area touched." + "action=" + pSceneTouchEvent.getAction());
		// The listener gets first refusal and consumes the event by returning true. Otherwise the
		// dispatcher receives the scene-space event, and the local coordinates passed in here are
		// not forwarded to the children.
		if (mListener != null && mListener.handleTouchEvent(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY, this)) {
			return true;
		} else {
			return mTouchEventDispacher.onSceneTouchEvent(pSceneTouchEvent);
		}
	}

	public void registerTouchArea(final Scene.ITouchArea pTouchArea) {
		// A null area is ignored without any error.
		if (pTouchArea != null) {
			mTouchEventDispacher.registerTouchArea(pTouchArea);
		}
	}

	public void unRegisterTouchArea(final Scene.ITouchArea pTouchArea) {
		// Removing an area that was never registered only logs an error; no exception is thrown.
		if (!mTouchEventDispacher.unregisterTouchArea(pTouchArea)) {
			AndLog.e(TAG, "unregister toucharea failed!" + "pTouchArea = " + pTouchArea);
		}
	}

	public void setTouchEventListener(TouchEventListener l) {
		this.mListener = l;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	public void setWidth(float width) {
		mWidth = width;
	}

	public void setHeight(float height) {
		mHeight = height;
	}

	/**
	 * Inserts at a given position in the dispatcher's list, which sets that child's order in the
	 * contains loop. Unlike registerTouchArea, it has no null check.
	 */
	public void addTouchArea(int index, Scene.ITouchArea pTouchArea) {
		mTouchEventDispacher.addTouchArea(index, pTouchArea);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface TouchEventListener {
		/**
		 * Return true to consume the event; touchArea is the container that received the touch.
		 */
		public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pX, float pY, AndView touchArea);
	}
}
