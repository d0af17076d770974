package com.data.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the big-endian values of the .data sprite files.
 */
public final class BinaryReader {

	public static short readShort(DataInputStream dis) throws IOException {
		return dis.readShort();
	}

	public static int readInt(DataInputStream dis) throws IOException {
		return dis.readInt();
	}

	public static float readFloat(DataInputStream dis) throws IOException {
		return dis.readFloat();
	}
}
