// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.collision.RectangularShapeCollisionChecker;
import org.anddev.andengine.opengl.vertex.VertexBuffer;

/** A shape with a width and height; rotation and scale centres start at its middle. */
public abstract class RectangularShape extends Shape {
	protected float mBaseWidth;
	protected float mBaseHeight;
	protected float mWidth;
	protected float mHeight;

	public RectangularShape(final float x, final float y, final float width, final float height) {
		super(x, y);
		this.mBaseWidth = width;
		this.mBaseHeight = height;
		this.mWidth = width;
		this.mHeight = height;
		this.setRotationCenter(width * 0.5f, height * 0.5f);
		this.setScaleCenter(width * 0.5f, height * 0.5f);
	}

	@Override
	public float getWidth() {
		return this.mWidth;
	}

	@Override
	public float getHeight() {
		return this.mHeight;
	}

	@Override
	public float getBaseWidth() {
		return this.mBaseWidth;
	}

	@Override
	public float getBaseHeight() {
		return this.mBaseHeight;
	}

	public void setWidth(final float width) {
		this.mWidth = width;
		this.updateVertexBuffer();
	}

	public void setHeight(final float height) {
		this.mHeight = height;
		this.updateVertexBuffer();
	}

	public void setSize(final float width, final float height) {
		this.mWidth = width;
		this.mHeight = height;
		this.updateVertexBuffer();
	}

	@Override
	public boolean contains(final float x, final float y) {
		return RectangularShapeCollisionChecker.checkContains(this, x, y);
	}

	/** Overlap of the two shapes' scene-space bounding boxes. */
	@Override
	public boolean collidesWith(final IShape otherShape) {
		// Comparing boxes with strict bounds means shapes that only share an edge do not collide.
		// Rotated shapes whose boxes overlap collide here even where AndEngine, which tests the
		// transformed corners and edges, counts them as apart.
		final float[] a = RectangularShapeCollisionChecker.getSceneBounds(this, this.mWidth, this.mHeight);
		final float[] b = RectangularShapeCollisionChecker.getSceneBounds(otherShape, otherShape.getWidth(), otherShape.getHeight());
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	@Override
	protected void onUpdateVertexBuffer() {
	}

	@Override
	protected VertexBuffer getVertexBuffer() {
		return null;
	}
}
