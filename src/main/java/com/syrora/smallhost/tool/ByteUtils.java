/*
 * Static byte helpers for unsigned conversion, uppercase hex encoding, concatenation and slicing.
 */
package com.syrora.smallhost.tool;

public class ByteUtils {
	public static int toUnsignedInt(byte value) {
		// Masking keeps the low eight bits, so byte -1 becomes 255 instead of -1.
		return value & 0xFF;
	}
	public static String toHexString(byte[] b) {
		return toHexString(b, 0, b.length);
	}
	public static String toHexString(byte[] bytes,int off,int len) {
		StringBuilder builder = new StringBuilder(len * 2);
		// len becomes the exclusive end index; e.g. off 2, len 3 encodes bytes 2 to 4 as six hex
		// digits.
		len += off;
		for (int i = off; i < len; i++) {
			String item = String.format("%02X", toUnsignedInt(bytes[i]));
			builder.append(item);
		}
		return builder.toString();
	}
	/**
	 * Returns a followed by b.
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
	/**
	 * Returns the bytes of data from start up to, not including, end.
	 */
	public static byte[] subBytes(int start, int end, byte[] data) {
		byte[] out = new byte[end - start];
		System.arraycopy(data, start, out, 0, end - start);
		return out;
	}
}
