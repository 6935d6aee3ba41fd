/*
 * Container that keeps a list of children but attaches only one at a time, the one at the visible
 * index, which is also the only touchable one. Its size grows to the largest width and height
 * added. Adding a child or changing the index calls layout, which re-attaches the visible child
 * and detaches all others.
 */
package com.valmetor.andengine.ext.layout;

import java.util.ArrayList;

import org.anddev.andengine.myext.AndView;

public class FrameContainer extends LayoutContainer {

	/**
	 * Starts at 0, so the first child added is the one shown.
	 */
	private int mCurrentIndex = 0;

	private ArrayList<AndView> childs = new ArrayList<AndView>();

	public void setVisibleIndex(int index) {
		int count = childs.size();
		// Only the upper bound is checked; the index must be below the number of children added.
		if (index >= count) {
			throw new RuntimeException("index out of child count.index="
					+ index + ",child count is " + count);
		}
		mCurrentIndex = index;
		layout();
	}

	public int getVisibleIndex() {
		return mCurrentIndex;
	}

	public AndView getVisibleChild() {
		return childs.get(mCurrentIndex);
	}

	@Override
	public void add(AndView sizeable, boolean touchable) {
		childs.add(sizeable);
		// Example: children of 100x50 and then 80x70 give a 100x70 container.
		if (sizeable.getWidth() > getWidth()) {
			setWidth(sizeable.getWidth());
		}
		if (sizeable.getHeight() > getHeight()) {
			setHeight(sizeable.getHeight());
		}
		layout();
	}

	/**
	 * As frame container, it remember the viewed child and its index. Layout
	 * attaches only the viewed child and detaches all others.
	 */
	@Override
	public void layout() {
		for (int i = 0; i < childs.size(); i++) {
			if (i == mCurrentIndex) {
				// Detaching first lets layout run again when the visible child is already attached
				// from an earlier pass. The visible child is registered as a touch area whatever
				// flag was passed to add.
				childs.get(i).detachSelf();
				protectedAttach(childs.get(i));
				registerTouchArea(childs.get(i));
			} else {
				childs.get(i).detachSelf();
				unRegisterTouchArea(childs.get(i));
			}
		}
	}

	@Override
	public void clear() {
		super.clear();
		childs.clear();
		// The index returns to 0 so the next child added is shown.
		mCurrentIndex = 0;
	}

}
