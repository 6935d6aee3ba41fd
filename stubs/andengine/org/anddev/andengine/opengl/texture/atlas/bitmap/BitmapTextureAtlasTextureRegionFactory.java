// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/** Places images in atlases and returns the regions covering them, sized by the images' headers. */
public final class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	private BitmapTextureAtlasTextureRegionFactory() {
	}

	/** A path ending in "/" (or empty) put in front of every asset path. */
	public static void setAssetBasePath(final String assetBasePath) {
		if (assetBasePath.length() > 0 && !assetBasePath.endsWith("/")) {
			throw new IllegalArgumentException("assetBasePath must end with '/' or be empty.");
		}
		sAssetBasePath = assetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas bitmapTextureAtlas, final Context context, final String assetPath, final int texturePositionX, final int texturePositionY) {
		return createFromSource(bitmapTextureAtlas, new AssetBitmapTextureAtlasSource(context, sAssetBasePath + assetPath), texturePositionX, texturePositionY);
	}

	public static TextureRegion createFromSource(final BitmapTextureAtlas bitmapTextureAtlas, final IBitmapTextureAtlasSource source, final int texturePositionX, final int texturePositionY) {
		bitmapTextureAtlas.addTextureAtlasSource(source, texturePositionX, texturePositionY);
		final TextureRegion region = new TextureRegion(bitmapTextureAtlas, texturePositionX, texturePositionY, source.getWidth(), source.getHeight());
		region.setSourcePath(source.getSourcePath());
		return region;
	}
}
