// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.IMatcher;
import org.anddev.andengine.util.SmartList;

/**
 * The root of an entity tree. It dispatches touches to its child scene first, then to a touch area
 * bound to the pointer (binding on), then to its touch areas hit by the touch (first registered
 * first, or last registered first after setOnAreaTouchTraversalFrontToBack), then to its scene
 * touch listener.
 */
public class Scene extends Entity {
	private final SmartList<ITouchArea> mTouchAreas = new SmartList<ITouchArea>(4);
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private boolean mTouchAreaBindingEnabled;
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private IOnSceneTouchListener mOnSceneTouchListener;
	/**
	 * This is only a flag: this stub holds no background and never draws one, while AndEngine's
	 * Scene draws its background while this is on.
	 */
	private boolean mBackgroundEnabled = true;

	protected Scene mParentScene;
	protected Scene mChildScene;
	private boolean mChildSceneModalDraw;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	public Scene() {
	}

	// ===========================================================
	// Child scenes
	// ===========================================================

	public boolean hasChildScene() {
		return this.mChildScene != null;
	}

	public Scene getChildScene() {
		return this.mChildScene;
	}

	/** Shows childScene over this one; modalUpdate stops this scene's own update, modalTouch keeps touches from it. */
	public void setChildScene(final Scene childScene, final boolean modalDraw, final boolean modalUpdate, final boolean modalTouch) {
		childScene.mParentScene = this;
		this.mChildScene = childScene;
		this.mChildSceneModalDraw = modalDraw;
		this.mChildSceneModalUpdate = modalUpdate;
		this.mChildSceneModalTouch = modalTouch;
	}

	public void clearChildScene() {
		this.mChildScene = null;
	}

	/** Closes this scene: drops its own child scene and leaves its parent scene. */
	public void back() {
		this.clearChildScene();
		if (this.mParentScene != null) {
			this.mParentScene.clearChildScene();
			this.mParentScene = null;
		}
	}

	// ===========================================================
	// Background
	// ===========================================================

	public boolean isBackgroundEnabled() {
		return this.mBackgroundEnabled;
	}

	public void setBackgroundEnabled(final boolean enabled) {
		this.mBackgroundEnabled = enabled;
	}

	// ===========================================================
	// Touch areas and listeners
	// ===========================================================

	/** An area is held once: registering it again moves it to the last place. */
	public void registerTouchArea(final ITouchArea touchArea) {
		// Removing the area first keeps it in the list once, unlike AndEngine, whose
		// registerTouchArea simply appends, so an area registered twice is held twice there.
		this.mTouchAreas.remove(touchArea);
		this.mTouchAreas.add(touchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea touchArea) {
		return this.mTouchAreas.remove(touchArea);
	}

	public void clearTouchAreas() {
		this.mTouchAreas.clear();
	}

	/** The registered touch areas, in registration order. */
	public ArrayList<ITouchArea> getTouchAreas() {
		return this.mTouchAreas;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener onSceneTouchListener) {
		this.mOnSceneTouchListener = onSceneTouchListener;
	}

	/** Touch areas are tried first registered first (the default). */
	public void setOnAreaTouchTraversalBackToFront() {
		this.mOnAreaTouchTraversalBackToFront = true;
	}

	/** Touch areas are tried last registered first. */
	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalBackToFront = false;
	}

	/** With binding on, the area that takes a DOWN gets that pointer's later events, wherever they are. */
	public void setTouchAreaBindingEnabled(final boolean touchAreaBindingEnabled) {
		if (!touchAreaBindingEnabled) {
			this.mTouchAreaBindings.clear();
		}
		this.mTouchAreaBindingEnabled = touchAreaBindingEnabled;
	}

	protected boolean onChildSceneTouchEvent(final TouchEvent sceneTouchEvent) {
		return this.mChildScene.onSceneTouchEvent(sceneTouchEvent);
	}

	public boolean onSceneTouchEvent(final TouchEvent sceneTouchEvent) {
		if (this.mChildScene != null) {
			if (this.onChildSceneTouchEvent(sceneTouchEvent)) {
				return true;
			}
			if (this.mChildSceneModalTouch) {
				return false;
			}
		}
		final int action = sceneTouchEvent.getAction();
		final boolean isActionDown = sceneTouchEvent.isActionDown();
		final float x = sceneTouchEvent.getX();
		final float y = sceneTouchEvent.getY();

		if (this.mTouchAreaBindingEnabled && !isActionDown) {
			final Integer pointerID = sceneTouchEvent.getPointerID();
			final ITouchArea boundTouchArea = this.mTouchAreaBindings.get(pointerID);
			if (boundTouchArea != null) {
				if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
					this.mTouchAreaBindings.remove(pointerID);
				}
				if (this.onAreaTouchEvent(sceneTouchEvent, x, y, boundTouchArea)) {
					return true;
				}
			}
		}

		final ITouchArea[] touchAreas = this.mTouchAreas.toArray(new ITouchArea[this.mTouchAreas.size()]);
		final int count = touchAreas.length;
		for (int n = 0; n < count; n++) {
			final ITouchArea touchArea = touchAreas[this.mOnAreaTouchTraversalBackToFront ? n : count - 1 - n];
			if (touchArea.contains(x, y) && this.onAreaTouchEvent(sceneTouchEvent, x, y, touchArea)) {
				if (this.mTouchAreaBindingEnabled && isActionDown) {
					this.mTouchAreaBindings.put(sceneTouchEvent.getPointerID(), touchArea);
				}
				return true;
			}
		}

		if (this.mOnSceneTouchListener != null) {
			return this.mOnSceneTouchListener.onSceneTouchEvent(this, sceneTouchEvent);
		}
		return false;
	}

	private boolean onAreaTouchEvent(final TouchEvent sceneTouchEvent, final float x, final float y, final ITouchArea touchArea) {
		final float[] local = touchArea.convertSceneToLocalCoordinates(x, y);
		return touchArea.onAreaTouched(sceneTouchEvent, local[0], local[1]);
	}

	// ===========================================================
	// Update and draw
	// ===========================================================

	@Override
	protected void onManagedUpdate(final float secondsElapsed) {
		final Scene childScene = this.mChildScene;
		if (childScene == null || !this.mChildSceneModalUpdate) {
			super.onManagedUpdate(secondsElapsed);
		}
		if (childScene != null) {
			childScene.onUpdate(secondsElapsed);
		}
	}

	@Override
	protected void onManagedDraw(final GL10 gl, final Camera camera) {
		final Scene childScene = this.mChildScene;
		if (childScene == null || !this.mChildSceneModalDraw) {
			super.onManagedDraw(gl, camera);
		}
		if (childScene != null) {
			childScene.onDraw(gl, camera);
		}
	}

	// ===========================================================
	// Inner interfaces
	// ===========================================================

	public static interface ITouchArea {
		public boolean contains(float x, float y);

		public float[] convertSceneToLocalCoordinates(float x, float y);

		public float[] convertLocalToSceneCoordinates(float x, float y);

		public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY);

		public static interface ITouchAreaMatcher extends IMatcher<ITouchArea> {
		}
	}

	public static interface IOnSceneTouchListener {
		public boolean onSceneTouchEvent(Scene scene, TouchEvent sceneTouchEvent);
	}

	public static interface IOnAreaTouchListener {
		public boolean onAreaTouched(TouchEvent sceneTouchEvent, ITouchArea touchArea, float touchAreaLocalX, float touchAreaLocalY);
	}
}
