/*
 * Grid container that fills rows left to right with a fixed column count. Each child's position
 * uses its own size, while the table and cell sizes come from the first child, so children are
 * expected to share one size.
 */
package com.valmetor.andengine.ext.layout;

import org.anddev.andengine.myext.AndView;

/**
 * This component have evenly distributed columns and rows, each cell have
 * unified width and height.
 * 
 */
public class TableContainer extends LayoutContainer {

	private int mColumns;
	private float mCellWidth;
	private float mCellHeight;

	public TableContainer(int columns) {
		this.mColumns = columns;
	}

	@Override
	public void add(AndView sizeable, boolean touchable) {
		super.protectedAttach(sizeable);
		if (touchable)
			registerTouchArea(sizeable);
		layout();
	}

	@Override
	public void layout() {
		int currentColumms = 0, currentRow = 0;
		for (int i = 0; i < getChildCount(); i++) {
			AndView child = getChild(i);
			// Example: 2 columns with 64x48 cells puts the fifth child at column 0, row 2, which
			// is (0, 96).
			child.setPosition(child.getWidth() * currentColumms,
					child.getHeight() * currentRow);
			currentColumms++;
			if (currentColumms >= mColumns) {
				currentColumms = 0;
				currentRow++;
			}
		}

		// layout runs from add after attaching, so child 0 always exists. A filled first row gives
		// columns times the cell width; otherwise only the filled columns count. Example: 2
		// columns and one child give one cell width.
		if (currentRow > 0) {
			mWidth = getChild(0).getWidth() * mColumns;
		} else {
			mWidth = getChild(0).getWidth() * currentColumms;
		}
		// The row count is rounded up: 5 children in 2 columns give (4 / 2 + 1) = 3 rows.
		mHeight = ((getChildCount() - 1) / mColumns + 1)
				* getChild(0).getHeight();
		mCellWidth = getChild(0).getWidth();
		mCellHeight = getChild(0).getHeight();
	}

	/**
	 * Cell sizes are 0 until the first add runs layout.
	 */
	public float getCellWidth() {
		return mCellWidth;
	}

	public float getCellHeight() {
		return mCellHeight;
	}

}
