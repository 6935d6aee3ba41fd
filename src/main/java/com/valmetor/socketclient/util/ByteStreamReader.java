/*
 * Reads values in sequence from a byte array through one ByteBuffer whose position advances with
 * each get, so calls must follow the order the data was written. Byte order and string charset are
 * fixed at construction, big-endian UTF-8 by default. Reading past the end throws
 * BufferUnderflowException. Strings come either prefixed with an unsigned 16-bit byte length or in
 * fixed-width zero-padded fields.
 */
package com.valmetor.socketclient.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * ByteStreamReader class to read stream data
 * Read string, integer or byte info from stream
 */
public class ByteStreamReader {

    private ByteBuffer mByteBuffer;
    private Charset mCharset;

    /**
     * Constructor with custom byte order (endian) and charset of string
     * @param bytes bytes stream data
     * @param byteOrder {@code ByteOrder}
     * @param charset {@code Charset}
     */
    @SuppressWarnings("WeakerAccess")
    public ByteStreamReader(byte[] bytes, ByteOrder byteOrder, Charset charset) {
        // bytes ---> ByteBuffer
        mByteBuffer = ByteBuffer.wrap(bytes);
        // config ByteOrder: BIG_ENDIAN (default) or LITTLE_ENDIAN
        mByteBuffer.order(byteOrder);
        mCharset = charset;
    }

    /**
     * Default constructor, using default byte order: BIG_ENDIAN & UTF-8
     * @param bytes bytes stream data
     */
    public ByteStreamReader(byte[] bytes) {
        // Charset.forName throws if the name is unknown, but UTF-8 is always available on the
        // platform.
        this(bytes, ByteOrder.BIG_ENDIAN, Charset.forName("UTF-8"));
    }

    /**
     * Read signed integer {@code int}
     */
    public int getInt() {
        // Consumes four bytes in the configured order: 00 00 01 02 gives 258 big-endian.
        return mByteBuffer.getInt();
    }

    /**
     * Read unsigned byte
     */
    public int getUnsignedByte() {
        // Masking widens without sign extension: byte 0xFF gives 255, not -1.
        return (int) mByteBuffer.get() & 0xFF;
    }

    /**
     * Read byte {@code byte}
     */
    public byte getByte() {
        return mByteBuffer.get();
    }

    /**
     * Read signed short, in short-type data
     */
    public short getShort() {
        return mByteBuffer.getShort();
    }

    /**
     * Read unsigned short, in int-type data
     */
    public int getUnsignedShort() {
        // E.g. bytes FF FE read as short -2, masked to 65534.
        return (int) mByteBuffer.getShort() & 0xFFFF;
    }

    /**
     * Read string, encoded by {@code Charset}
     */
    public String getString() {
        String pString;
        // The prefix is unsigned, so a string holds at most 65535 bytes; a zero prefix consumes
        // nothing more and yields an empty string.
        int length = getUnsignedShort();
        if (length == 0) {
            pString = "";
        } else {
            byte[] strBytes = new byte[length];
            // If fewer than length bytes remain, BufferUnderflowException is thrown and no bytes
            // are taken.
            mByteBuffer.get(strBytes);
            try {
                pString = new String(strBytes, mCharset.name());
            } catch (UnsupportedEncodingException e) {
                // Wraps the checked exception as unchecked, so callers need no try block.
                throw new RuntimeException(e);
            }
        }
        return pString;
    }

    /**
     * Read a string of a fixed byte length, cut at its first zero byte
     */
    public String getFixedString(int length) {
        // The full length is always consumed even when the text is shorter: length 8 over
        // 'a','b',0,... returns "ab" and moves eight bytes on.
        byte[] strBytes = new byte[length];
        mByteBuffer.get(strBytes);
        int end = 0;
        // Stops at the first zero byte; without one the whole field becomes the string.
        while (end < length && strBytes[end] != 0) {
            end++;
        }
        return new String(strBytes, 0, end, mCharset);
    }
}
