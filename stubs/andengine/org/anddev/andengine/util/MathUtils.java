// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.util;

public final class MathUtils {
	private MathUtils() {
	}

	/** targetValues[i] = (values[0] + ... + values[i]) * factor. */
	public static void arraySumInto(final long[] values, final long[] targetValues, final long factor) {
		long sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
			targetValues[i] = sum * factor;
		}
	}
}
