// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.vertex;

import org.anddev.andengine.opengl.util.FastFloatBuffer;

/** Vertex data kept in memory; nothing is uploaded. */
public abstract class VertexBuffer {
	protected final int[] mBufferData;
	protected final FastFloatBuffer mFloatBuffer;

	/**
	 * drawType and managed are ignored; AndEngine registers managed buffers for loading.
	 */
	public VertexBuffer(final int capacity, final int drawType, final boolean managed) {
		this.mBufferData = new int[capacity];
		this.mFloatBuffer = new FastFloatBuffer(capacity);
	}

	/** Would mark the data for upload before the next draw; there is no draw. */
	public void setHardwareBufferNeedsUpdate() {
	}
}
