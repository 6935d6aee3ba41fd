// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/** An image from the app's assets, by full asset path. */
public class AssetBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	private final Context mContext;

	public AssetBitmapTextureAtlasSource(final Context context, final String assetPath) {
		super(assetPath);
		this.mContext = context;
		this.readSize();
	}

	@Override
	protected InputStream openInputStream() throws IOException {
		return this.mContext.getAssets().open(this.getSourcePath());
	}
}
