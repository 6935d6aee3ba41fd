// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

/** Keeps its text; its size is the shown text's widest line by its number of lines, measured by the font. */
public class Text extends RectangularShape {
	protected final Font mFont;
	protected final HorizontalAlign mHorizontalAlign;
	protected String mText;

	public Text(final float x, final float y, final Font font, final String text) {
		this(x, y, font, text, HorizontalAlign.LEFT);
	}

	public Text(final float x, final float y, final Font font, final String text, final HorizontalAlign horizontalAlign) {
		super(x, y, measureWidth(font, text), measureHeight(font, text));
		this.mFont = font;
		this.mHorizontalAlign = horizontalAlign;
		this.mText = text;
	}

	public String getText() {
		return this.mText;
	}

	/** The part of the text that is shown (all of it for a Text). */
	public String getShownText() {
		return this.mText;
	}

	protected void updateText(final String text) {
		this.mText = text;
		final String shown = this.getShownText();
		this.setSize(measureWidth(this.mFont, shown), measureHeight(this.mFont, shown));
	}

	private static float measureWidth(final Font font, final String text) {
		int width = 0;
		for (final String line : text.split("\n", -1)) {
			width = Math.max(width, font.getStringWidth(line));
		}
		return width;
	}

	private static float measureHeight(final Font font, final String text) {
		return text.split("\n", -1).length * font.getLineHeight();
	}
}
