/*
 * Fixed-size container that places up to four children into its corners in the order they are
 * added: top-left, top-right, bottom-left, bottom-right.
 */
package com.valmetor.andengine.ext.layout;

import org.anddev.andengine.myext.AndView;

public class CornerContainer extends LayoutContainer {

	private static final String TAG = "CornerContainer";

	private int mCornerIndex = 0;

	public CornerContainer(int width, int height) {
		this.mWidth = width;
		this.mHeight = height;
	}

	@Override
	public void add(AndView sizeable, boolean touchable) {
		if (mCornerIndex > 3) {
			throw new RuntimeException(
					"CornerContainer can only have 4 children!");
		}
		super.protectedAttach(sizeable);
		if (touchable) {
			registerTouchArea(sizeable);
		}

		// Example: in a 100x80 container, a 20x10 child added third goes to (0, 70).
		float offsety = mCornerIndex == 0 || mCornerIndex == 1 ? 0
				: (getHeight() - sizeable.getHeight());
		float offsetx = mCornerIndex == 0 || mCornerIndex == 2 ? 0
				: (getWidth() - sizeable.getWidth());
		sizeable.setPosition(offsetx, offsety);

		mCornerIndex++;
	}

	/**
	 * Positions are set once in add, so layout has nothing to redo, and a child that later changes
	 * size is not moved.
	 */
	@Override
	public void layout() {
	}

}
