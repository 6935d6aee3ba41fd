/*
 * Splits a TCP byte stream into Messages. Each call appends to any partial frame held from earlier
 * calls and reads the 4-byte big-endian body length after the method byte to find where each frame
 * ends. Every complete frame is decoded into a Request or a Response with its fields, and a
 * trailing partial frame is kept for the next call. State persists between calls, so one parser
 * must serve one stream, fed in arrival order.
 */
package com.valmetor.socketclient.message;

import com.valmetor.socketclient.Tracer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

public class MessageParser {

    private static final Tracer mTracer = new Tracer("MessageParser");

    private byte mFieldType;
    private int mValueLength;
    private Message mMessage;
    private Field mfield;
    private ArrayList<Message> mParsedMessages;
    private static final int MAX_MESSAGE_SIZE = 128 * 1024;

    private ByteBuffer mByteBuff;
    {
        mParsedMessages = new ArrayList<Message>();

        mValueLength = 0;
        // Holds an incomplete frame between calls; position 0 means nothing is pending.
        mByteBuff = ByteBuffer.allocate(MAX_MESSAGE_SIZE * 2);
    }

    public LinkedList<Message> parse(ByteBuffer buffer) throws ParseException {
        // Reads remaining() bytes from index 0 of the backing array, so the data must start at
        // array index 0; the buffer is then marked fully consumed.
        LinkedList<Message> parsedMessageList = parse(buffer.array(), buffer.remaining());
        ((Buffer) buffer).position(buffer.limit());
        return parsedMessageList;
    }

    public LinkedList<Message> parse(byte[] buff, int buffLength) throws ParseException {
        printBuff("解析前的原始数据：", buff, buffLength);

        parseBuff(buff, buffLength);

        if (mParsedMessages.size() > 0) {
            mTracer.debug("消息数量    = " + mParsedMessages.size());
            LinkedList<Message> list = new LinkedList<Message>();
            int index = 0;
            for (Message msg : mParsedMessages) {
                mTracer.debug("Number " + (index + 1) + " Message debug     " + msg.toString());
                list.add(msg);
                index++;
            }
            mParsedMessages.clear();
            return list;
        }

        // Returns null, not an empty list, when no frame was completed.
        return null;
    }

    private void parseBuff(byte[] buff, int buffLength) throws ParseException {
        mTracer.debug("buffLength = " + buffLength);

        if (mByteBuff.position() == 0) {
            mTracer.debug("mByteBuf.position is 0.");

            if (buffLength < 5) {
                mTracer.debug("buffLength < 5");
                // Fewer than 5 bytes cannot hold the length yet, so they are kept until more
                // arrive.
                mByteBuff.put(buff, 0, buffLength);
            } else {
                mTracer.debug("buffLength >= 5");

                // Big-endian body length from bytes 1 to 4, plus the 5 header bytes; bytes 80 00
                // 00 00 07 give 12.
                int length = (buff[1] << 24 & (0xFFFFFFFF ^ 0x00FFFFFF) 
                               | buff[2] << 16 & 0x00FF0000 
                               | buff[3] << 8 & 0x0000FF00 
                               | buff[4] & 0x000000FF)
                           + 5;// 数据的前5个字节为消息头部

                mTracer.debug("buff[1]=" + buff[1] + ",buff[2]=" + buff[2] + ",buff[3]=" + buff[3] + ",buff[4]=" + buff[4]);

                mTracer.debug("length is " + length);
                // A length whose top byte has its high bit set comes out negative and is rejected
                // here, as is any frame over 128 KiB.
                if (length < 5 || length > MAX_MESSAGE_SIZE) {
                    throw new ParseException();
                }

                if (buffLength > length) {
                    mTracer.debug("buffLength > length,start parsing!");

                    // The first frame is decoded and the leftover bytes are parsed again as a
                    // fresh start, so several frames in one read each become a message.
                    mParsedMessages.add(getMessage(buff, length));
                    byte[] temp = new byte[buffLength - length];
                    System.arraycopy(buff, length, temp, 0, temp.length);

                    parseBuff(temp, temp.length);
                } else if (buffLength < length) {
                    mTracer.debug("buffLength < length,buffer it ");

                    mByteBuff.put(buff, 0, buffLength);
                } else {
                    mParsedMessages.add(getMessage(buff, length));
                }
            }
        } else {
            mTracer.debug("mByteBuff.position()= " + mByteBuff.position());
            // The pending bytes plus the new ones are re-parsed from the start of the backing
            // array. Clearing first resets the position, so that pass sees no pending data and can
            // store a still-partial frame again.
            mByteBuff.put(buff, 0, buffLength);
            byte[] newBuff = mByteBuff.array();
            int lenth = mByteBuff.position();
            ((Buffer) mByteBuff).clear();
            parseBuff(newBuff, lenth);
        }
    }

    private Message getMessage(byte[] buff, int buffLength) throws ParseException {
        mMessage = null;

        int i = 0;
        while (i < buffLength) {
            if (mMessage == null) {
                // Uses the same high-bit rule as Message.getMessageType; a response byte not
                // listed in ResponseCode becomes Unknown.
                if ((buff[i] | 0x7F) == 127) {
                    mMessage = new Request(buff[i]);
                } else {
                    mMessage = new Response(ResponseCode.get(buff[i]));
                }
                i++;
            } else {

                // Bytes 1 to 4 are the length header, which parseBuff has already used.
                if (i < 5) {
                    i++;
                    continue;
                }

                if (mValueLength == 0) {
                    if (i + 3 > buffLength) {
                        throw new ParseException();
                    }
                    mFieldType = buff[i];
                    // The high byte is sign-extended, so the mask keeps 16 bits: 01 00 gives 256
                    // and FF FF gives 65535.
                    mValueLength = (buff[(i + 1)] << 8 | buff[(i + 2)] & 0xFF) & 0xFFFF;
                    i += 3;
                    // A field whose header or value would run past the end of the frame fails the
                    // whole frame.
                    if (i + mValueLength > buffLength) {
                        mValueLength = 0;
                        throw new ParseException();
                    }
                    // Zero-length fields are finished at once with an empty value, because the
                    // else branch runs only for a non-zero length.
                    if (mValueLength == 0) {
                        mfield = new Field(mFieldType);
                        if (mfield.value == null) {
                            mfield.value = new byte[0];
                        }
                        resetHeader();
                    }
                } else {
                    // mValueLength is still set from the header read on the previous pass, which
                    // is what routes this pass here.
                    mfield = new Field(mFieldType);

                    if (mfield.value == null) {
                        mfield.value = new byte[mValueLength];
                    }

                    System.arraycopy(buff, i, mfield.value, 0, mValueLength);

                    i += mValueLength;
                    resetHeader();
                }

            }

        }

        return mMessage;
    }

    private void printBuff(String title, byte[] buffer, int length) {
        String str = "";
        for (int i = 0; i < length; i++) {
            str += buffer[i] + ",";
        }

        mTracer.debug(title + str);
    }

    private String toHexString(int temp) {
        int buff = temp & 0xFF;
        String str = Integer.toHexString(buff);
        return str;
    }

    private void resetHeader() throws ParseException {
        mMessage.addField(mfield);
        mfield = null;
        mValueLength = 0;
    }
}
