// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.RectangularShape;

public abstract class BaseRectangle extends RectangularShape {
	public BaseRectangle(final float x, final float y, final float width, final float height) {
		super(x, y, width, height);
	}
}
