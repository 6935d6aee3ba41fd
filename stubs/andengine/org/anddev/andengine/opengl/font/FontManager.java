// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

/** Keeps the fonts the game has loaded. */
public class FontManager {
	private final ArrayList<Font> mFontsManaged = new ArrayList<Font>();

	public synchronized void loadFont(final Font font) {
		if (!this.mFontsManaged.contains(font)) {
			this.mFontsManaged.add(font);
		}
	}

	public void loadFonts(final Font... fonts) {
		for (final Font font : fonts) {
			this.loadFont(font);
		}
	}
}
