// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/** A tiled sprite that, once animated, steps through all its tiles over and over as time passes. */
public class AnimatedSprite extends TiledSprite {
	private long mFrameDurationEachMillis;
	private boolean mAnimationRunning;
	private float mAnimationSeconds;

	public AnimatedSprite(final float x, final float y, final float tileWidth, final float tileHeight, final TiledTextureRegion tiledTextureRegion) {
		super(x, y, tileWidth, tileHeight, tiledTextureRegion);
	}

	public AnimatedSprite animate(final long frameDurationEach) {
		this.mFrameDurationEachMillis = frameDurationEach;
		this.mAnimationSeconds = 0;
		this.mAnimationRunning = frameDurationEach > 0;
		this.setCurrentTileIndex(0);
		return this;
	}

	@Override
	protected void onManagedUpdate(final float secondsElapsed) {
		super.onManagedUpdate(secondsElapsed);
		if (this.mAnimationRunning) {
			this.mAnimationSeconds += secondsElapsed;
			final long frame = (long) (this.mAnimationSeconds * 1000 / this.mFrameDurationEachMillis);
			this.setCurrentTileIndex((int) (frame % this.getTextureRegion().getTileCount()));
		}
	}
}
