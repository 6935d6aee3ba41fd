// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine.camera;

import org.anddev.andengine.engine.camera.hud.HUD;

/** The scene rectangle shown on the surface, and the HUD drawn over it. */
public class Camera {
	private final float mMinX;
	private final float mMinY;
	private final float mMaxX;
	private final float mMaxY;
	private int mSurfaceX;
	private int mSurfaceY;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private HUD mHUD;

	public Camera(final float x, final float y, final float width, final float height) {
		this.mMinX = x;
		this.mMinY = y;
		this.mMaxX = x + width;
		this.mMaxY = y + height;
		this.mSurfaceWidth = Math.round(width);
		this.mSurfaceHeight = Math.round(height);
	}

	public float getMinX() {
		return this.mMinX;
	}

	public float getMinY() {
		return this.mMinY;
	}

	public float getWidth() {
		return this.mMaxX - this.mMinX;
	}

	public float getHeight() {
		return this.mMaxY - this.mMinY;
	}

	/** Until the surface reports its size, it is taken to be the camera's size. */
	public int getSurfaceWidth() {
		return this.mSurfaceWidth;
	}

	public int getSurfaceHeight() {
		return this.mSurfaceHeight;
	}

	public void setSurfaceSize(final int surfaceX, final int surfaceY, final int surfaceWidth, final int surfaceHeight) {
		this.mSurfaceX = surfaceX;
		this.mSurfaceY = surfaceY;
		this.mSurfaceWidth = surfaceWidth;
		this.mSurfaceHeight = surfaceHeight;
	}

	/** {sceneX, sceneY} for a point on the surface. */
	public float[] convertSurfaceToSceneCoordinates(final float surfaceX, final float surfaceY) {
		final float x = this.mMinX + (surfaceX - this.mSurfaceX) / this.mSurfaceWidth * this.getWidth();
		final float y = this.mMinY + (surfaceY - this.mSurfaceY) / this.mSurfaceHeight * this.getHeight();
		return new float[] { x, y };
	}

	public boolean hasHUD() {
		return this.mHUD != null;
	}

	public HUD getHUD() {
		return this.mHUD;
	}

	public void setHUD(final HUD hud) {
		this.mHUD = hud;
	}
}
