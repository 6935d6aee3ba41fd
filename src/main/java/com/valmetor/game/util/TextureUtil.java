/*
 * Both public loaders wrap the image in an AndEngine atlas source and hand it to load. load sizes
 * the atlas, places the image at its top-left corner, registers the atlas with the TextureManager
 * and returns the region. Every call makes a new atlas, so images loaded this way never share one.
 */
package com.valmetor.game.util;

import android.content.Context;

import java.io.File;

import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Loads one image into an atlas of its own, hands the atlas to the TextureManager and returns the
 * region covering the image.
 */
public class TextureUtil {

	public static TextureRegion loadTextureFromAssets(TextureManager manager, Context context, String path) {
		return load(manager, new AssetBitmapTextureAtlasSource(context, path));
	}

	public static TextureRegion loadTextureFromFile(TextureManager manager, File file) {
		return load(manager, new FileBitmapTextureAtlasSource(file));
	}

	private static TextureRegion load(TextureManager manager, IBitmapTextureAtlasSource source) {
		// Atlas sides are powers of two, as large as the image needs.
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(powerOfTwo(source.getWidth()),
				powerOfTwo(source.getHeight()), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The region starts at 0,0 and has the image's own size, so the padding up to the power of
		// two lies to the right of and below the image and is never sampled through the region.
		TextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);
		manager.loadTexture(atlas);
		return region;
	}

	/**
	 * Returns the smallest power of two not below n: 300 gives 512, 256 stays 256, and 0 or a
	 * negative gives 1.
	 */
	private static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}
}
