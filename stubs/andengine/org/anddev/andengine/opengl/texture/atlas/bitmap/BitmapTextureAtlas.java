// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.util.Log;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

/** A texture made of image sources placed at positions; it remembers which image lies where. */
public class BitmapTextureAtlas extends Texture {
	private final ArrayList<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();
	private final ArrayList<int[]> mSourcePositions = new ArrayList<int[]>();

	public BitmapTextureAtlas(final int width, final int height, final TextureOptions textureOptions) {
		this(width, height, BitmapTextureFormat.RGBA_8888, textureOptions);
	}

	public BitmapTextureAtlas(final int width, final int height, final BitmapTextureFormat bitmapTextureFormat, final TextureOptions textureOptions) {
		super(width, height, textureOptions);
	}

	public synchronized void addTextureAtlasSource(final IBitmapTextureAtlasSource source, final int texturePositionX, final int texturePositionY) {
		// An image that does not fit is only logged and is still added in this stub; AndEngine
		// throws IllegalArgumentException for a position outside the atlas.
		if (texturePositionX < 0 || texturePositionY < 0 || texturePositionX + source.getWidth() > this.mWidth || texturePositionY + source.getHeight() > this.mHeight) {
			Log.e("AndEngine", "Image " + source.getSourcePath() + " (" + source.getWidth() + "x" + source.getHeight() + " at " + texturePositionX + "," + texturePositionY + ") does not fit the " + this.mWidth + "x" + this.mHeight + " atlas");
		}
		this.mSources.add(source);
		this.mSourcePositions.add(new int[] { texturePositionX, texturePositionY });
	}

	@Override
	public synchronized String getSourcePathAt(final int x, final int y) {
		for (int i = this.mSources.size() - 1; i >= 0; i--) {
			final IBitmapTextureAtlasSource source = this.mSources.get(i);
			final int[] position = this.mSourcePositions.get(i);
			if (x >= position[0] && y >= position[1] && x < position[0] + Math.max(1, source.getWidth()) && y < position[1] + Math.max(1, source.getHeight())) {
				return source.getSourcePath();
			}
		}
		return null;
	}
}
