/*
 * Writes values in sequence into a ByteBuffer of fixed capacity, using the byte order chosen at
 * construction, big-endian by default. Each put advances the position, and writing past capacity
 * throws BufferOverflowException.
 */
package com.valmetor.socketclient.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * ByteStreamWriter class to write stream data
 * Write integer, short or byte info to output byte stream
 */
public class ByteStreamWriter {

    /**
     * Capacity is fixed when allocated; the buffer never grows.
     */
    private ByteBuffer mByteBuffer;
    private Charset mCharset;

    /**
     * Constructor with custom byte order (endian) and charset of string
     * @param capacity max stream buffer length
     * @param byteOrder {@code ByteOrder}
     * @param charset {@code Charset}
     */
    @SuppressWarnings("WeakerAccess")
    public ByteStreamWriter(int capacity, ByteOrder byteOrder, Charset charset) {
        // max bytes space: config max length
        mByteBuffer = ByteBuffer.allocate(capacity);
        // config ByteOrder: BIG_ENDIAN (default) or LITTLE_ENDIAN
        mByteBuffer.order(byteOrder);
        mCharset = charset;
    }

    /**
     * Default constructor, using default byte order: BIG_ENDIAN & UTF-8
     * @param capacity max stream buffer length
     */
    public ByteStreamWriter(int capacity) {
        // Mirrors ByteStreamReader's defaults, so data written here reads back with the reader's
        // default constructor.
        this(capacity, ByteOrder.BIG_ENDIAN, Charset.forName("UTF-8"));
    }

    /**
     * Write signed integer {@code int}
     * @param value value
     */
    public void putInt(int value) {
        // Four bytes in the configured order: 258 is written as 00 00 01 02 big-endian.
        mByteBuffer.putInt(value);
    }

    /**
     * Write byte {@code byte}
     * @param value value
     */
    public void putByte(byte value) {
        mByteBuffer.put(value);
    }

    /**
     * Write unsigned short, in int-type data
     * @param value value
     */
    public void putUnsignedShort(int value) {
        // The cast keeps the low 16 bits: 65535 is written as FF FF and reads back as 65535, while
        // 65536 is written as 00 00, so values outside 0 to 65535 wrap silently.
        mByteBuffer.putShort((short) value);
    }

}
