package com.core.util;

import com.common.util.RandomUtil;

/**
 * Same generator as com.common.util.RandomUtil.
 */
public final class RandomRange {

	/**
	 * A value in [min, max). For example, randomInt(0, 3) never gives 3.
	 */
	public static int randomInt(int min, int max) {
		return RandomUtil.nextInt(min, max);
	}
}
