package com.common.util;

import java.util.Random;

/**
 * Random integers from one shared generator. nextInt excludes max, range includes it; both give
 * min when max is not above it.
 */
public final class RandomUtil {

	private static final Random random = new Random();

	/**
	 * A value in [min, max). For example, nextInt(0, size) is a valid index.
	 */
	public static int nextInt(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + random.nextInt(max - min);
	}

	/**
	 * A value in [min, max]. For example, range(0, 1) picks 0 or 1.
	 */
	public static int range(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + random.nextInt(max - min + 1);
	}
}
