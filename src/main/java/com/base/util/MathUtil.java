package com.base.util;

import com.common.util.RandomUtil;

/**
 * Same generator as com.common.util.RandomUtil.
 */
public final class MathUtil {

	/**
	 * A value in [min, max).
	 */
	public static int randomInt(int min, int max) {
		return RandomUtil.nextInt(min, max);
	}
}
