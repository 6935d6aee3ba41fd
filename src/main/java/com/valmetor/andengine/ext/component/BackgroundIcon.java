/*
 * Background container holding one replaceable content view centered over the background.
 * setContent detaches the previous view before attaching the new one, so at most one content view
 * is attached at a time. relayout re-centers it after the container's size changes.
 */
package com.valmetor.andengine.ext.component;

import com.valmetor.andengine.ext.layout.LayoutUtil;

import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BackgroundIcon extends BackgroundContainer {

	private AndView mContent;

	public BackgroundIcon(TextureRegion bg, AndView content) {
		super(bg);
		// A null content leaves mContent unset and nothing is attached.
		if (content != null) {
			setContent(content);
		}
	}

	public void setContent(AndView view) {
		if (mContent != null) {
			mContent.detachSelf();
		}
		mContent = view;
		attachChild(mContent);
		// Centering uses the background's size at this moment, so a later background change needs
		// relayout to re-center.
		LayoutUtil.alignCenter(mContent, getWidth(), getHeight());
	}

	protected AndView getContent() {
		return mContent;
	}

	/**
	 * Call this method while changing icon length or width.
	 */
	public void relayout() {
		LayoutUtil.alignCenter(mContent, getWidth(), getHeight());
	}
}
