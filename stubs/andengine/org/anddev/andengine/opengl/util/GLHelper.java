// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

/** GL state switches; with no renderer they do nothing. */
public final class GLHelper {
	private GLHelper() {
	}

	/**
	 * gl goes unused; AndEngine calls glEnable and glDisable on it.
	 */
	public static void enableScissorTest(final GL10 gl) {
	}

	public static void disableScissorTest(final GL10 gl) {
	}

	public static void enableTextures(final GL10 gl) {
	}

	public static void disableTextures(final GL10 gl) {
	}

	public static void enableTexCoordArray(final GL10 gl) {
	}

	public static void disableTexCoordArray(final GL10 gl) {
	}
}
