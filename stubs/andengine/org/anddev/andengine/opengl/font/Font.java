// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

/**
 * Measures text by the font size alone: a CJK or other wide character is size wide, an upper-case
 * Latin letter 0.65 x size, space and narrow punctuation 0.3 x size, any other character 0.55 x
 * size; a line is 1.2 x size high.
 */
public class Font {
	private final float mSize;

	/**
	 * Texture, typeface, anti-aliasing and color are ignored in this stub; AndEngine draws the
	 * glyphs into the texture with them.
	 */
	public Font(final Texture texture, final Typeface typeface, final float size, final boolean antiAlias, final int color) {
		this.mSize = size;
	}

	public int getLineHeight() {
		return (int) Math.ceil(this.mSize * 1.2f);
	}

	public int getStringWidth(final String text) {
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += this.getCharWidth(text.charAt(i));
		}
		return (int) Math.ceil(width);
	}

	private float getCharWidth(final char c) {
		if (c >= 0x1100) {
			return this.mSize;
		}
		if (c == ' ' || ".,:;'!|ijl".indexOf(c) >= 0) {
			return this.mSize * 0.3f;
		}
		if (c >= 'A' && c <= 'Z') {
			return this.mSize * 0.65f;
		}
		return this.mSize * 0.55f;
	}
}
