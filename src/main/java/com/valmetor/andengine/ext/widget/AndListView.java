/*
 * A scrolling list that asks an AndListAdapter for a count and for one view per index, and stacks
 * the views in a LinearContainer, vertically or horizontally according to the scroll direction.
 */
package com.valmetor.andengine.ext.widget;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.layout.LinearContainer;

import org.anddev.andengine.myext.AndView;

public class AndListView extends ScrollViewport {

	private final Direction mDirection;
	private AndListAdapter mAdapter;

	public AndListView(int width, int height, boolean touchable, Direction scrollDirection, AndListAdapter adapter) {
		// The adapter's gap is read only here, so an adapter set later keeps this spacing.
		super(width, height, new LinearContainer(scrollDirection == Direction.vertical, adapter.getGap()), touchable,
				scrollDirection);
		mDirection = scrollDirection;
		mAdapter = adapter;
		mWidth = width;
		mHeight = height;
		layout();
	}

	public void setListAdapter(AndListAdapter adapter) {
		// Only stores the adapter, as setAdapter does too; reLayout is needed before its views
		// appear.
		this.mAdapter = adapter;
	}

	private void layout() {
		AndLog.d("and-list{"+"  size="+mAdapter.getCount());
		// getCount is called on each loop pass, and the views are added in index order.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			AndView child = mAdapter.getView(i);
			((LinearContainer) mContent).add(child, true);
		}
		// The scroll bar is refreshed once, after all views have been added.
		refreshScrollBar();

		AndLog.d("and-list}");
	}
	
	public void reLayout(){
		((LinearContainer)mContent).clear();
		layout();
	}
	
	public void setContentPositionToInitial(){
		// Moves the content back to the viewport's origin, the scroll start.
		mContent.setPosition(0,0);
	}
	
	public AndListAdapter getAdapter(){
		return mAdapter;
	}
	
	public void setAdapter(AndListAdapter manAdapter){
		mAdapter=manAdapter;
	}
	
	public interface AndListAdapter {

		public int getCount();

		public AndView getView(int index);
		
		public int getGap();
	}
}
