/*
 * Container that lines children up in one row or column with a fixed gap, running layout after
 * every add so positions and size always cover all children.
 */
package com.valmetor.andengine.ext.layout;

import org.anddev.andengine.myext.AndView;

public class LinearContainer extends LayoutContainer {

	private final boolean mVertical;
	private final float mGap;

	public LinearContainer(boolean vertial, float gap) {
		this.mVertical = vertial;
		this.mGap = gap;
	}

	@Override
	public void add(AndView sizeable, boolean touchable) {
		super.protectedAttach(sizeable);
		if (touchable) {
			registerTouchArea(sizeable);
		}
		layout();
	}

	@Override
	public void layout() {
		float offsetx = 0, offsety = 0;
		for (int i = 0; i < getChildCount(); i++) {
			AndView child = getChild(i);
			child.setPosition(offsetx, offsety);
			if (mVertical) {
				// Example, vertical, gap 10, heights 40 and 30: y = 0 and 50, and mHeight = 90.
				// The vertical height includes the trailing gap, while the horizontal width leaves
				// it out.
				offsety += child.getHeight() + mGap;
				mHeight = offsety;
				mWidth = Math.max(child.getWidth(), mWidth);
			} else {
				offsetx += child.getWidth() + mGap;
				mWidth = offsetx - mGap;
				mHeight = Math.max(child.getHeight(), mHeight);
			}
		}
	}
}
