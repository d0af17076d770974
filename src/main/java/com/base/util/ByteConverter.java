/*
 * Wraps the common big-endian converter for a single int, both from four bytes and back to them.
 */
package com.base.util;

/**
 * Same byte order as com.common.util.ByteConverter (big-endian).
 */
public final class ByteConverter {

	public static int bytesToInt(byte[] b) {
		return com.common.util.ByteConverter.toInt(b);
	}

	public static byte[] intToBytes(int v) {
		return com.common.util.ByteConverter.toBytes(new int[] { v });
	}
}
