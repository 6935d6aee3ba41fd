/*
 * Lays out ExpandableListItem children end to end in one row or column and lets one item at a time
 * expand. Expanding shifts the following items by the item's expand size and attaches its
 * sub-items into the gap. Contracting removes the sub-items and runs layout again. The container
 * is registered as each attached item's expand/contract listener and passes the new size to an
 * optional scroll listener after each change. add does not call layout, so layout must run after
 * adding and before any expand, which reads the items' positions and the container size.
 */
package com.valmetor.andengine.ext.layout;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.widget.ExpandableListItem;

import org.anddev.andengine.myext.AndView;

/**
 * It means this view's layout is horizontal or vertical. Of course it has
 * gaps. In diagram form, it may look like this:
 * 
 * <pre>
 * <Root>
 * <Item><ChildA></ChildA><ChildB>
 * 	<Item><ChildC>......</ChildC></Item>
 * 	<Item><ChildC>......</ChildC></Item>
 * 	<Item><ChildC>......</ChildC></Item>
 * </ChildB></Item>
 * </Root>
 * </pre>
 * 
 * <pre>
 * ______________________________
 * Root                          |
 * ______________________________|
 * Item;ChildA | ChildB          |
 * ______________________        |
 *            |Item;ChildC     |
 *            |________________|
 *            |Item;ChildC     |
 *            |________________|
 *            |Item;ChildC     |
 *            |________________|
 * </pre>
 * 
 * 
 * 
 */

public class ExpandableListItemContainer extends LayoutContainer implements
		ExpandableListItem.IExpandContractListener {

	/**
	 * The item most recently passed to expand; it is contracted before another item expands.
	 */
	private ExpandableListItem expanded;
	private final boolean mVertical;

	public interface IScrollListener {
		/**
		 * Called with the container's width and height after expand or contract changes them.
		 */
		void contentSizeChanged(float width, float height);
	}

	/**
	 * Null means no size notifications are sent.
	 */
	private IScrollListener listener;

	public void setScrollListener(IScrollListener l) {
		listener = l;
	}

	/**
	 * @param vertical
	 *            it this out container's layout is vertical. if not it is
	 *            horizental
	 */
	public ExpandableListItemContainer(boolean vertical) {
		this.mVertical = vertical;
	}

	private void attachAndRegister(ExpandableListItem item) {
		protectedAttach(item);
		// Registering this container lets the item's expand and contract requests reach the
		// methods below.
		item.registerExpandContractListener(this);
	}

	private void unattachAndUnregister(ExpandableListItem item) {
		item.detachSelf();
		// Passing null clears this container as the detached item's listener.
		item.registerExpandContractListener(null);
	}

	@Override
	public void add(AndView sizeable, boolean touchable) {

		// Views of any other type are logged and neither attached nor made touchable.
		if ((sizeable instanceof ExpandableListItem)) {
			ExpandableListItem item = (ExpandableListItem) sizeable;
			attachAndRegister(item);
			if (touchable) {
				registerTouchArea(sizeable);
			}
		} else {
			AndLog.e("ExpandableListItemContainer", "add a none-ExpandableListItem");
		}

	}

	@Override
	public void layout() {
		// Each child is followed by its own gap, and the size along the axis is the total minus
		// the last gap. Example, vertical: heights 40 and 30 with gaps of 5 give y = 0 and 45, and
		// mHeight = 75. The other axis starts from its previous value and keeps the largest child
		// size.
		float offsetx = 0, offsety = 0;
		for (int i = 0; i < getChildCount(); i++) {
			ExpandableListItem child = (ExpandableListItem) getChild(i);
			child.setPosition(offsetx, offsety);
			AndLog.d("Container: ", "(px,py)=(" + offsetx + ", " + offsety
					+ ")");
			if (mVertical) {
				offsety += child.getHeight() + child.getYGap();
				mHeight = offsety - child.getYGap();
				mWidth = Math.max(child.getWidth(), mWidth);
			} else {
				offsetx += child.getWidth() + child.getXGap();
				mWidth = offsetx - child.getXGap();
				mHeight = Math.max(child.getHeight(), mHeight);
			}
		}
	}

	/**
	 * Only exanded item can attach some sun items into this Parent Container.
	 */
	@Override
	public void expand(ExpandableListItem item) {
		// Only one item stays expanded: the previous one is contracted first, which removes its
		// sub-items and runs layout, so the positions read below are the collapsed ones.
		if (expanded != null && expanded.isExpanded()) {
			contract(expanded);
		}
		// expanded and the flag are set before the checks below, so they are set even when the
		// method returns early.
		this.expanded = item;
		item.setExpanded(true);
		float offsetx = 0, offsety = 0;
		// -------------( 1 ) pre-prepare expanded item
		int i;
		// Finds the item's index; i ends equal to the child count when the item is not a child.
		for (i = 0; i < getChildCount(); i++) {

			if (item == getChild(i)) {
				break;
			}
		}
		if (i >= getChildCount() || !item.canExpand()) {
			return;
		}
		// -------------( 2 ) recalculate items's position
		float subx = 0, suby = 0;
		if (mVertical) {
			// The next sibling starts after the item, its gap and the reserved expand size. The
			// first sub-item starts after the item plus its own gap, so the item needs at least
			// one sub-item. Example: item at y = 45, height 30, gap 5, expandY 60, first sub-item
			// gap 2 gives siblings from 140 and sub-items from 77.
			offsety = item.getY() + item.getHeight() + item.getYGap()
					+ item.getExpandY();
			suby = item.getY() + item.getHeight() + item.get(0).getYGap();
			// The size grows only by the expand amount; contract restores it through layout.
			mHeight += item.getExpandY();
		} else {
			offsetx = item.getX() + item.getWidth() + item.getXGap()
					+ item.getExpandX();
			subx = item.getX() + item.getWidth() + item.get(0).getXGap();
			mWidth += item.getExpandX();
		}
		// The listener hears the new size before the children are moved.
		if (listener != null)
			listener.contentSizeChanged(mWidth, mHeight);

		// -------------( 3 ) attach items to parent container
		for (int j = i + 1; j < getChildCount(); j++) {
			// Sub-items are attached only after this loop, so it moves just the items that were
			// already children, and those before the expanded item keep their places.
			ExpandableListItem child = (ExpandableListItem) getChild(j);
			child.setPosition(offsetx, offsety);
			if (mVertical) {
				offsety += child.getHeight() + child.getYGap();
			} else {
				offsetx += child.getWidth() + child.getXGap();
			}
		}
		// Sub-items are appended as children at the end and placed in the reserved gap. Each is
		// made touchable and gets this container as its listener, so it can expand too.
		for (int j = 0; j < item.size(); j++) {
			ExpandableListItem it = item.get(j);
			it.setPosition(subx, suby);
			attachAndRegister(it);
			registerTouchArea(it);
			if (mVertical) {
				suby += it.getHeight() + it.getYGap();
			} else {
				subx += it.getWidth() + it.getXGap();
			}
		}
	}

	@Override
	public void contract(ExpandableListItem item) {
		// An item that cannot expand has no sub-items to remove, but layout and the notification
		// still run.
		if (item.canExpand()) {
			item.setExpanded(false);
			for (int j = 0; j < item.size(); j++) {
				unattachAndUnregister(item.get(j));
				unRegisterTouchArea(item.get(j));
			}
		}
		// layout re-places every remaining child from zero, closing the gap left by the removed
		// sub-items.
		layout();
		if (listener != null)
			listener.contentSizeChanged(mWidth, mHeight);
	}

}
