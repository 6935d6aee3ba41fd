// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.input.touch;

/** A touch at scene coordinates. */
public class TouchEvent {
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_CANCEL = 3;

	private final float mX;
	private final float mY;
	private final int mAction;
	private final int mPointerID;

	private TouchEvent(final float x, final float y, final int action, final int pointerID) {
		this.mX = x;
		this.mY = y;
		this.mAction = action;
		this.mPointerID = pointerID;
	}

	/**
	 * Each call here creates a new event, whereas AndEngine takes events from a pool and expects
	 * them to be recycled.
	 */
	public static TouchEvent obtain(final float x, final float y, final int action) {
		return new TouchEvent(x, y, action, 0);
	}

	public static TouchEvent obtain(final float x, final float y, final int action, final int pointerID) {
		return new TouchEvent(x, y, action, pointerID);
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public int getAction() {
		return this.mAction;
	}

	public int getPointerID() {
		return this.mPointerID;
	}

	public boolean isActionDown() {
		return this.mAction == ACTION_DOWN;
	}

	@Override
	public String toString() {
		return "TouchEvent[action=" + this.mAction + ", x=" + this.mX + ", y=" + this.mY + ", pointer=" + this.mPointerID + "]";
	}
}
