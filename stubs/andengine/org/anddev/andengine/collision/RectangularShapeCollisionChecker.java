// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.collision;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.myext.AndView;

public final class RectangularShapeCollisionChecker {
	private RectangularShapeCollisionChecker() {
	}

	/** True if the scene point lies in the view's width x height area (its rotation and scale applied). */
	public static boolean checkContains(final AndView view, final float x, final float y) {
		return checkContains(view, x, y, 0);
	}

	/** The same with the area grown by expand on every side. */
	public static boolean checkContains(final AndView view, final float x, final float y, final int expand) {
		final float[] local = view.convertSceneToLocalCoordinates(x, y);
		return local[0] >= -expand && local[0] < view.getWidth() + expand && local[1] >= -expand && local[1] < view.getHeight() + expand;
	}

	/** The scene-space bounding box {minX, minY, maxX, maxY} of an entity's width x height area. */
	public static float[] getSceneBounds(final IEntity view, final float w, final float h) {
		final float[][] corners = { view.convertLocalToSceneCoordinates(0, 0), view.convertLocalToSceneCoordinates(w, 0), view.convertLocalToSceneCoordinates(0, h), view.convertLocalToSceneCoordinates(w, h) };
		final float[] bounds = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (final float[] c : corners) {
			bounds[0] = Math.min(bounds[0], c[0]);
			bounds[1] = Math.min(bounds[1], c[1]);
			bounds[2] = Math.max(bounds[2], c[0]);
			bounds[3] = Math.max(bounds[3], c[1]);
		}
		return bounds;
	}
}
