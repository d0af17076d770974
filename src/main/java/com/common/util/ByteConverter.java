package com.common.util;

/**
 * Big-endian conversion between ints and bytes, the order DataInputStream uses.
 */
public final class ByteConverter {

	/**
	 * The int in the first 4 bytes of b; any bytes after them are ignored.
	 */
	public static int toInt(byte[] b) {
		return readInt(b, 0);
	}

	/**
	 * The int in b[off] to b[off + 3], most significant byte first.
	 */
	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) << 24
			| (b[off + 1] & 0xFF) << 16
			| (b[off + 2] & 0xFF) << 8
			| (b[off + 3] & 0xFF);
	}

	/**
	 * 4 bytes per value, in order. For example, {12, 1} gives 0,0,0,12,0,0,0,1.
	 */
	public static byte[] toBytes(int[] v) {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++) {
			int off = i * 4;
			b[off] = (byte)(v[i] >>> 24);
			b[off + 1] = (byte)(v[i] >>> 16);
			b[off + 2] = (byte)(v[i] >>> 8);
			b[off + 3] = (byte)v[i];
		}
		return b;
	}
}
