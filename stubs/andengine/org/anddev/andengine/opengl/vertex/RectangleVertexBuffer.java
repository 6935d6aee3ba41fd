// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.vertex;

/** Four corners (eight floats). */
public class RectangleVertexBuffer extends VertexBuffer {
	public RectangleVertexBuffer(final int drawType, final boolean managed) {
		super(8, drawType, managed);
	}
}
