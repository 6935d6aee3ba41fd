// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.util;

import java.nio.FloatBuffer;

/** A float buffer that also takes floats as their raw int bits. */
public class FastFloatBuffer {
	private final FloatBuffer mFloatBuffer;

	public FastFloatBuffer(final int capacity) {
		// Heap buffer here; AndEngine's is direct, in native byte order.
		this.mFloatBuffer = FloatBuffer.allocate(capacity);
	}

	public void clear() {
		this.mFloatBuffer.clear();
	}

	public void flip() {
		this.mFloatBuffer.flip();
	}

	public void put(final float f) {
		this.mFloatBuffer.put(f);
	}

	public void put(final int[] data) {
		for (final int bits : data) {
			this.mFloatBuffer.put(Float.intBitsToFloat(bits));
		}
	}
}
