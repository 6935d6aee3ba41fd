// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.vertex.VertexBuffer;

public abstract class Shape extends Entity implements IShape, AndView {
	protected int mSourceBlendFunction = GL10.GL_ONE;
	protected int mDestinationBlendFunction = GL10.GL_ONE_MINUS_SRC_ALPHA;

	public Shape(final float x, final float y) {
		super(x, y);
	}

	@Override
	public void setBlendFunction(final int sourceBlendFunction, final int destinationBlendFunction) {
		this.mSourceBlendFunction = sourceBlendFunction;
		this.mDestinationBlendFunction = destinationBlendFunction;
	}

	/** Takes no touch unless a subclass says otherwise. */
	@Override
	public boolean onAreaTouched(final TouchEvent sceneTouchEvent, final float touchAreaLocalX, final float touchAreaLocalY) {
		return false;
	}

	protected void updateVertexBuffer() {
		this.onUpdateVertexBuffer();
	}

	protected abstract void onUpdateVertexBuffer();

	protected abstract VertexBuffer getVertexBuffer();

	/**
	 * Sets no OpenGL state, unlike AndEngine, which applies the shape's colour and blend function
	 * here before drawing.
	 */
	protected void onInitDraw(final GL10 gl) {
	}

	protected void drawVertices(final GL10 gl, final Camera camera) {
	}

	/**
	 * Always false, so no shape counts as off camera, unlike AndEngine, which tests the shape's
	 * bounds against the camera.
	 */
	protected boolean isCulled(final Camera camera) {
		return false;
	}

	@Override
	protected void doDraw(final GL10 gl, final Camera camera) {
		this.onInitDraw(gl);
		this.drawVertices(gl, camera);
	}
}
