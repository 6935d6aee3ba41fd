/*
 * A scrolling viewport over an ExpandableListItemContainer filled from a list of expandable items.
 * The items are added and laid out at construction, and scrolling is turned off if the content
 * fits. The container reports later size changes back through contentSizeChanged, which re-enables
 * or disables scrolling and snaps short content back to the start.
 */
package com.valmetor.andengine.ext.widget;

import com.valmetor.andengine.ext.layout.ExpandableListItemContainer;
import com.valmetor.andengine.ext.layout.LinearContainer;

import java.util.ArrayList;

public class AndExpandableListView extends ScrollViewport implements ExpandableListItemContainer.IScrollListener {

	private final Direction mDirection;
	private ArrayList<ExpandableListItem> expandables;

	public AndExpandableListView(int width, int height, boolean touchable, Direction scrollDirection, ArrayList<ExpandableListItem> expands) {
		super(width, height, new ExpandableListItemContainer(scrollDirection == Direction.vertical), touchable, scrollDirection);
		((ExpandableListItemContainer) mContent).setScrollListener(this);
		mDirection = scrollDirection;
		expandables = expands;
		mWidth = width;
		mHeight = height;
		layout();
	}

	public ArrayList<ExpandableListItem> getExpandableListItems() {
		return expandables;
	}
	
	public void expandItem(ExpandableListItem item){
		((ExpandableListItemContainer) mContent).expand(item);
	}

	private void layout() {
		for (ExpandableListItem item : expandables) {
			((ExpandableListItemContainer) mContent).add(item, true);
		}
		((ExpandableListItemContainer) mContent).layout();

		// Scrolling is switched off when the content fits, for example content 300 high in a
		// 400-high vertical viewport. Here it is only ever switched off; turning it on happens in
		// contentSizeChanged.
		if(mDirection == Direction.horizontal && mContent.getWidth() <= mWidth) {
			setScrollEnable(false);
		} else if(mDirection == Direction.vertical && mContent.getHeight() <= mHeight) {
			setScrollEnable(false);
		}
	}

	public void reLayout() {
		((LinearContainer) mContent).clear();
		layout();
	}

	@Override
	public void contentSizeChanged(float width, float height) {
		if(mDirection == Direction.horizontal) {
			// Content smaller than the viewport snaps back to the start along the scroll axis.
			// Scrolling is enabled once the size reaches the viewport size, including when the two
			// are equal.
			if(width < mWidth) {
				mContent.setPosition(0, mContent.getY());
			}
			setScrollEnable(width >= mWidth);
		} else {
			if(height < mHeight) {
				mContent.setPosition(mContent.getX(), 0);
			}
			setScrollEnable(height >= mHeight);
		}
	}
}
