/*
 * Draws random selections without repeats from one Random shared by all callers.
 */
package com.valmetor.game.util;

import java.util.Random;

public class RandomUtil {
	private static final Random sRandom = new Random();

	/**
	 * Returns m different numbers from 0 to n-1 in random order; with m equal to n it is a shuffled
	 * permutation of 0..n-1.
	 */
	public static int[] randomSerial(int n, int m) {
		int[] all = new int[n];
		for (int i = 0; i < n; i++) {
			all[i] = i;
		}
		int[] serial = new int[m];
		for (int i = 0; i < m; i++) {
			// A partial Fisher-Yates shuffle. Step i swaps a random element from positions i to
			// n-1 into place i, so each pick comes from those not yet chosen. m above n makes
			// nextInt throw, and a negative m fails on the array size.
			int j = i + sRandom.nextInt(n - i);
			int t = all[i];
			all[i] = all[j];
			all[j] = t;
			serial[i] = all[i];
		}
		return serial;
	}
}
