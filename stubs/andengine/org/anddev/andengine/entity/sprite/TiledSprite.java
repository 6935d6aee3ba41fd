// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/** Shows one tile of a tiled region; the current tile is the (shared) region's. */
public class TiledSprite extends BaseSprite {
	public TiledSprite(final float x, final float y, final TiledTextureRegion tiledTextureRegion) {
		this(x, y, tiledTextureRegion.getTileWidth(), tiledTextureRegion.getTileHeight(), tiledTextureRegion);
	}

	public TiledSprite(final float x, final float y, final float tileWidth, final float tileHeight, final TiledTextureRegion tiledTextureRegion) {
		super(x, y, tileWidth, tileHeight, tiledTextureRegion);
	}

	@Override
	public TiledTextureRegion getTextureRegion() {
		return (TiledTextureRegion) this.mTextureRegion;
	}

	public int getCurrentTileIndex() {
		return this.getTextureRegion().getCurrentTileIndex();
	}

	public void setCurrentTileIndex(final int tileIndex) {
		this.getTextureRegion().setCurrentTileIndex(tileIndex);
	}
}
