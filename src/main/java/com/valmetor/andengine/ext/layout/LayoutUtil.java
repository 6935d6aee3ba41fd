/*
 * Static helpers that position a view relative to a parent size, a rectangle or another view. Each
 * changes only the coordinates it names and keeps the view's other coordinate. The bottom and
 * right helpers subtract the child's size from the parent size, so positions are the child's
 * top-left corner with y growing downward.
 */
package com.valmetor.andengine.ext.layout;

import android.graphics.Rect;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.myext.AndView;

public class LayoutUtil {

	public static final void alginHorizentalCenter(AndView children,
			float parentWidth) {
		alginHorizentalCenter(children, parentWidth, 0);
	}

	public static final void alginHorizentalCenter(AndView children,
			float parentWidth, float offsetx) {
		// Example: a parent 200 wide and a child 50 wide give x = 75 before offsetx. A child wider
		// than its parent gets a negative x and overhangs both sides equally.
		float x = (parentWidth - children.getWidth()) / 2;
		children.setPosition(x + offsetx, children.getY());
	}

	public static final void alignCenter(AndView children, float parentWidth,
			float parentHeight) {
		alignCenter(children, parentWidth, parentHeight, 0, 0);
	}

	public static final void alignCenter(AndView child, Rect rect) {
		// The Rect's left and top become offsets, so the child is centered inside the rectangle.
		// Example: Rect(10, 20, 110, 70) and a 40x30 child give (40, 30).
		alignCenter(child, rect.width(), rect.height(), rect.left, rect.top);
	}

	public static final void alignCenter(AndView children, float parentWidth,
			float parentHeight, float offsetx, float offsety) {
		float x = (parentWidth - children.getWidth()) / 2;
		float y = (parentHeight - children.getHeight()) / 2;
		children.setPosition(x + offsetx, y + offsety);
	}

	public static final void alginVericalCenter(AndView children,
			float parentHeight, float offsetY) {
		float y = (parentHeight - children.getHeight()) / 2;
		children.setPosition(children.getX(), y + offsetY);
	}

	public static final void alignVericalCenter(AndView children,
			float parentHeight) {
		alginVericalCenter(children, parentHeight, 0);
	}

	public static final void alignParentRight(AndView child, float parentWidth,
			float margin) {
		// Example: parent 320 wide, child 60 wide, margin 10 gives x = 250.
		child.setPosition(parentWidth - child.getWidth() - margin,
				child.getY());
	}

	public static final void alignParentBottom(AndView child,
			float parentHeight, float margin) {
		// Example: parent 480 high, child 40 high, margin 10 gives y = 430.
		child.setPosition(child.getX(), parentHeight - child.getHeight()
				- margin);
	}

	public static final void toBottomOf(AndView child, AndView anchor, float gap) {
		// Reads the anchor's current position and size, so the anchor must be placed first; x is
		// left unchanged.
		child.setPosition(child.getX(), anchor.getY() + anchor.getHeight()
				+ gap);
	}

	public static final void toBottomOf(AndView child, AndView anchor) {
		toBottomOf(child, anchor, 0f);
	}

	public static final void toRightOf(AndView child, AndView anchor, float gap) {
		// Places the child just right of the anchor plus gap; y is left unchanged.
		child.setPosition(anchor.getX() + anchor.getWidth() + gap, child.getY());
	}

	public static void attachAndlayout(Entity parent, int[][] positions,
			Entity... sizeables) {
		// positions needs at least one {x, y} row per view, in the same order. Views are attached
		// in order, so later ones draw above earlier ones.
		for (int i = 0; i < sizeables.length; i++) {
			parent.attachChild(sizeables[i]);
			sizeables[i].setPosition(positions[i][0], positions[i][1]);
		}
	}
}
