// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.bitmap;

public final class BitmapTexture {
	private BitmapTexture() {
	}

	public static enum BitmapTextureFormat {
		RGBA_8888, RGB_565, RGBA_4444, A_8
	}
}
