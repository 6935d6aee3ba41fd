// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.region;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.buffer.TextureRegionBuffer;

/** A rectangle of a texture; remembers the image file it shows. */
public abstract class BaseTextureRegion {
	protected final Texture mTexture;
	protected int mTexturePositionX;
	protected int mTexturePositionY;
	protected int mWidth;
	protected int mHeight;
	private boolean mFlippedHorizontal;
	private boolean mFlippedVertical;
	private String mSourcePath;
	private final TextureRegionBuffer mTextureRegionBuffer = new TextureRegionBuffer(this);

	public BaseTextureRegion(final Texture texture, final int texturePositionX, final int texturePositionY, final int width, final int height) {
		this.mTexture = texture;
		this.mTexturePositionX = texturePositionX;
		this.mTexturePositionY = texturePositionY;
		this.mWidth = width;
		this.mHeight = height;
	}

	public Texture getTexture() {
		return this.mTexture;
	}

	public int getTexturePositionX() {
		return this.mTexturePositionX;
	}

	public int getTexturePositionY() {
		return this.mTexturePositionY;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public void setWidth(final int width) {
		this.mWidth = width;
	}

	public void setHeight(final int height) {
		this.mHeight = height;
	}

	public boolean isFlippedHorizontal() {
		return this.mFlippedHorizontal;
	}

	public void setFlippedHorizontal(final boolean flippedHorizontal) {
		this.mFlippedHorizontal = flippedHorizontal;
	}

	public boolean isFlippedVertical() {
		return this.mFlippedVertical;
	}

	public void setFlippedVertical(final boolean flippedVertical) {
		this.mFlippedVertical = flippedVertical;
	}

	/** The asset or file path of the image this region shows (null if unknown). */
	public String getSourcePath() {
		if (this.mSourcePath != null) {
			return this.mSourcePath;
		}
		return this.mTexture == null ? null : this.mTexture.getSourcePathAt(this.mTexturePositionX, this.mTexturePositionY);
	}

	public void setSourcePath(final String sourcePath) {
		this.mSourcePath = sourcePath;
	}

	public TextureRegionBuffer getTextureBuffer() {
		return this.mTextureRegionBuffer;
	}

	/**
	 * Empty in this stub; AndEngine binds the texture and applies the region's texture coordinates
	 * here.
	 */
	public void onApply(final GL10 gl) {
	}
}
