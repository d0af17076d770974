/*
 * Converts byte arrays to uppercase hex text and back, and URL-encodes text as UTF-8. The hex
 * methods are exact inverses for well-formed input. Every member is static, and setKey overwrites
 * one shared field.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CodecUtil {

	private static final char HEX[] = "0123456789ABCDEF".toCharArray();

	/* KeyWord of the last getkey reply */
	private static String keyWord;

	/**
	 * Each byte gives two digits, high nibble first. The mask after the shift removes sign
	 * extension, so the byte -1 (0xFF) yields "FF" rather than a negative index.
	 */
	public static String bytesToHex(byte[] data) {
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			builder.append(HEX[(data[i] >> 4) & 0x0F]);
			builder.append(HEX[data[i] & 0x0F]);
		}
		return builder.toString();
	}

	/**
	 * Throws IllegalArgumentException when the text is not an even number of hex digits.
	 */
	public static byte[] hexToBytes(String text) {
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + text.length());
		}
		byte result[] = new byte[text.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// Character.digit accepts upper- and lowercase digits and returns -1 for anything
			// else. So "7f" gives 7 and 15, stored as (7 << 4) | 15 = 0x7F.
			int high = Character.digit(text.charAt(i * 2), 16);
			int low = Character.digit(text.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex digit at " + (i * 2));
			}
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	public static String urlEncode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException error) {
			error.printStackTrace();
			return text;
		}
	}

	public static void setKey(String keyWord) {
		CodecUtil.keyWord = keyWord;
	}
}
