package com.core.util;

/**
 * Same generator as com.common.util.RandomUtil.
 */
public final class RandomUtil {

	/**
	 * A value in [min, max].
	 */
	public static int range(int min, int max) {
		return com.common.util.RandomUtil.range(min, max);
	}
}
