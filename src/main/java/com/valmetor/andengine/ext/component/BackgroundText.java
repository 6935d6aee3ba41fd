/*
 * Background icon whose content is a centered Text built with the font given at construction.
 * setText builds a new Text rather than editing the old one, and setContent detaches the old one.
 */
package com.valmetor.andengine.ext.component;

import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BackgroundText extends BackgroundIcon {

	private Font mFont;

	public BackgroundText(TextureRegion bg, Font font, String text) {
		super(bg, new Text(0, 0, font, text));
		// The font is kept because every setText call creates a new Text with it.
		this.mFont = font;
	}

	@Override
	protected AndView getContent() {
		return (Text) super.getContent();
	}

	public void setText(String text) {
		setContent(new Text(0, 0, mFont, text));
	}
}
