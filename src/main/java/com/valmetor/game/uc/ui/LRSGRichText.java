/*
 * Rich text preset that passes 0, the shared ResourceTextConvertor, and the facade's white default
 * font to RichText.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.widget.RichText;
import com.valmetor.game.uc.GameContext;

public class LRSGRichText extends RichText {

	public LRSGRichText(String text) {
		super(0, ResourceTextConvertor.getInstance(), text, GameContext.getResourceFacade().getWhiteDefaultFont());
	}

}
