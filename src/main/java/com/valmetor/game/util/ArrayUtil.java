/*
 * Each number method shifts the value right with >>> and casts each step to a byte, highest byte
 * first. Strings go through one shared UTF-8 Charset, and printBuffer writes a byte dump to AndLog
 * at debug level.
 */
package com.valmetor.game.util;

import com.valmetor.andengine.ext.AndLog;

import java.nio.charset.Charset;

/**
 * Byte forms of values for composite field payloads: big-endian numbers and UTF-8 strings, as
 * ByteStreamReader and ByteStreamWriter read and write them. Strings carry no length prefix.
 */
public class ArrayUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The cast keeps only the low 8 bits of each shift, so negatives work too: -1 gives four bytes
	 * of -1, and 258 gives 0, 0, 1, 2.
	 */
	public static byte[] getBytesFromInt(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] getBytesFromShort(short value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}

	public static byte[] getBytesFromLong(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Step i writes bits 8i to 8i+7 into position 7-i. So 1L gives seven zero bytes
			// followed by 1.
			bytes[7 - i] = (byte) (value >>> (i * 8));
		}
		return bytes;
	}

	public static byte[] getBytesFromString(String value) {
		return value.getBytes(UTF8);
	}

	/**
	 * Logs the first len bytes as signed decimals, each followed by a comma.
	 */
	public static void printBuffer(String tag, String title, byte[] buffer, int len) {
		StringBuilder sb = new StringBuilder(title);
		// len must not exceed buffer.length, or an ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < len; i++) {
			sb.append(buffer[i]).append(',');
		}
		AndLog.d(tag, sb.toString());
	}
}
