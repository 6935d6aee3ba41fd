// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * A text that can be changed; its size follows the new text. It shows at most charactersMaximum
 * characters (line breaks not counted), by default as many as its first text has.
 */
public class ChangeableText extends Text {
	private final int mCharactersMaximum;

	public ChangeableText(final float x, final float y, final Font font, final String text) {
		this(x, y, font, text, text.length());
	}

	public ChangeableText(final float x, final float y, final Font font, final String text, final int charactersMaximum) {
		this(x, y, font, text, HorizontalAlign.LEFT, charactersMaximum);
	}

	public ChangeableText(final float x, final float y, final Font font, final String text, final HorizontalAlign horizontalAlign, final int charactersMaximum) {
		super(x, y, font, text, horizontalAlign);
		this.mCharactersMaximum = charactersMaximum;
		this.updateText(text);
	}

	@Override
	public String getShownText() {
		int count = 0;
		for (int i = 0; i < this.mText.length(); i++) {
			if (this.mText.charAt(i) != '\n' && ++count > this.mCharactersMaximum) {
				return this.mText.substring(0, i);
			}
		}
		return this.mText;
	}

	public void setText(final String text) {
		this.updateText(text);
	}
}
