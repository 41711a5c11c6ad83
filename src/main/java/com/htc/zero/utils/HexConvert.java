package com.htc.zero.utils;

/**
 * This class is used to convert byte data to a hex string.
 */
final class HexConvert {

	private static final char[] HEX_DIGITS_ARRAY = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Bytes to hex.
	 *
	 * @param buf the bytes buffer
	 * @return the string
	 */
	static String bytesToHex(byte[] buf) {
		if(buf == null)
			return "";
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i) {
			// Masks before shifting so a negative byte such as 0xFF gives 'F', not a negative
			// index. For example, {0x0A, 0xFF} gives "0AFF".
			chars[2 * i] = HEX_DIGITS_ARRAY[(buf[i] & 0xFF) >>> 4];
			chars[2 * i + 1] = HEX_DIGITS_ARRAY[buf[i] & 0x0F];
		}
		return new String(chars);
	}
}
