// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;

/** A region cut into columns x rows equal tiles, one of which is current. */
public class TiledTextureRegion extends BaseTextureRegion {
	private final int mTileColumns;
	private final int mTileRows;
	private int mCurrentTileIndex;

	public TiledTextureRegion(final Texture texture, final int texturePositionX, final int texturePositionY, final int width, final int height, final int tileColumns, final int tileRows) {
		super(texture, texturePositionX, texturePositionY, width, height);
		this.mTileColumns = tileColumns;
		this.mTileRows = tileRows;
	}

	public int getTileCount() {
		return this.mTileColumns * this.mTileRows;
	}

	public int getTileWidth() {
		return this.getWidth() / this.mTileColumns;
	}

	public int getTileHeight() {
		return this.getHeight() / this.mTileRows;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int tileIndex) {
		// Stores any index and moves no texture coordinates; AndEngine ignores an index past the
		// tile count.
		this.mCurrentTileIndex = tileIndex;
	}
}
