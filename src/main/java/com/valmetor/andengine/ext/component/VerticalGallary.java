package com.valmetor.andengine.ext.component;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.TableContainer;
import com.valmetor.andengine.ext.widget.ScrollViewport;

import org.anddev.andengine.myext.AndView;

/**
 * 
 * This Gallary use ScrollViewport to show it's content which scrolls in
 * vertical direction only.
 * 
 */
public abstract class VerticalGallary extends AndviewContainer {

	/**
	 * Number of tiled views created, one per table cell.
	 */
	private int mSize;
	private int mHeight; // this is not the content's height, it's the heights
							// of gallary

	protected TableContainer mTableContainer;
	private ScrollViewport mScrolViewport;

	/**
	 * @param height
	 *            this is not the content's height, it's the heights of gallary
	 * @param size
	 *            the image count
	 */
	public VerticalGallary(int height, int size) {
		this.mSize = size;
		this.mHeight = height;

		// Two columns. The table must be filled before the viewport is built, because getWidth
		// reads the table's width.
		mTableContainer = new TableContainer(2);
		initTableContainer();
		mScrolViewport = new ScrollViewport((int) getWidth(),
				(int) getHeight(), mTableContainer, true,
				ScrollViewport.Direction.vertical);
		attachChild(mScrolViewport);
		// Registered as a touch area so the viewport receives touches for scrolling.
		registerTouchArea(mScrolViewport);
	}

	private void initTableContainer() {
		for (int i = 0; i < mSize; i++) {
			mTableContainer.add(createTiledView(), true);
		}
	}

	@Override
	public float getWidth() {
		return mTableContainer.getWidth();
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	/**
	 * Creates a View displaying a initial image
	 * 
	 * @return AndView
	 */
	public abstract AndView createTiledView();
}
