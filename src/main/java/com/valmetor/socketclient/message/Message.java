/*
 * Base for requests and responses: a method byte followed by an ordered list of fields. It
 * serialises as a 5-byte header, holding the method byte and a 4-byte big-endian body length, and
 * then, for each field, a type byte, a 2-byte big-endian value length and the value. mLength is
 * updated as fields are added, removed or replaced, and toBytes writes it as it stands. The high
 * bit of the method byte decides request versus response.
 */
package com.valmetor.socketclient.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class Message {
    private byte mMethod;
    private ArrayList<Field> mField;
    /**
     * Body length in bytes: 3 per field plus the sum of the value lengths, excluding the 5-byte
     * header.
     */
    private int mLength;
    /**
     * Object the caller can attach to the message; nothing here reads it.
     */
    private Object mStateObject;

    Message(byte method) {
        mMethod = method;
        mField = new ArrayList<Field>();
        mLength = 0;
    }

    void setMethod(byte method) {
        mMethod = method;
    }

    public int getmLength() {
        return this.mLength;
    }

    public void addField(Field field) {
        // A null field is ignored; a field with no value still counts as 3 bytes.
        if (field != null) {
            mField.add(field);
            mLength = (mLength + field.getValueLength() + 3);
        }
    }

    public void addField(FieldType filedType, byte[] bytes) {
        if (bytes != null) {
            Field field = new Field(filedType.getValue(), bytes);
            mField.add(field);
            mLength = (mLength + field.getValueLength() + 3);
        }
    }

    public void addField(ArrayList<Field> fields) {
        for (Field field : fields) {
            mField.add(field);
            mLength = (mLength + field.getValueLength() + 3);
        }
    }

    public ArrayList<Field> getFields() {
        return mField;
    }

    /**
     * Returns the first field of that type in insertion order, or null when none matches; later
     * duplicates are reached only through getFields(byte).
     */
    public Field getField(FieldType filedType) {
        Field f = null;
        for (Iterator<Field> iterator = mField.iterator(); iterator.hasNext();) {
            f = iterator.next();
            if (f.getType() == filedType.getValue()) {
                break;
            } else {
                f = null;
            }
        }

        return f;
    }

    public Field getField(byte filedType) {
        Field f = null;
        for (Iterator<Field> iterator = mField.iterator(); iterator.hasNext();) {
            f = iterator.next();
            if (f.getType() == filedType) {
                break;
            } else {
                f = null;
            }
        }

        return f;
    }

    /**
     * A missing field reads as 0, the same as a present zero, so containsHeader is needed to tell
     * them apart.
     */
    public long getLongFieldValue(byte fieldType) {
        Field field = getField(fieldType);
        return field != null ? field.getLong() : 0L;
    }

    public int getIntFieldValue(byte fieldType) {
        Field field = getField(fieldType);
        return field != null ? field.getInt() : 0;
    }

    public byte getByteFieldValue(byte fieldType) {
        Field field = getField(fieldType);
        return field != null ? field.getByte() : 0;
    }

    public ArrayList<Field> getFields(byte filedType) {
        ArrayList<Field> ret = new ArrayList<Field>();
        for (Field b : mField) {
            if (b.getType() == filedType) {
                ret.add(b);
            }
        }
        return ret;
    }

    /**
     * 返回key的生成方式 Cseq-Direction
     * */
    public String getKey(boolean direction) {
        // A Cseq field holding 7 with direction true gives "7-true"; without a Cseq field the key
        // is just "-true".
        StringBuilder key = new StringBuilder();

        Field header = getField(FieldType.Cseq);
        if (header != null) {
            key.append(header.getLong());
        }

        key.append("-");
        key.append(direction);
        return key.toString();
    }

    public MessageType getMessageType() {
        // The byte is sign-extended before the OR, so the result is 127 only when its high bit is
        // clear: 0x05 gives 127 (Request), while 0x80 gives -1 (Response).
        int t = mMethod | 0x7F;
        return (t != 127 ? MessageType.Response : MessageType.Request);
    }

    public byte getMethodValue() {
        return mMethod;
    }

    public boolean isMessageType(MessageType messageType) {
        return getMessageType() == messageType;
    }

    public void removeField(Field field) {
        if (mField.remove(field)) {
            // Subtracts only when the field was actually in the list; Field does not override
            // equals, so remove matches the same object.
            mLength = (mLength - field.getValueLength() - 3);
        }
    }

    public void setFields(ArrayList<Field> fields) {
        // Takes the caller's list itself and recomputes mLength from scratch.
        mField = fields;
        mLength = 0;
        for (Field f : fields) {
            mLength = (mLength + f.getValueLength() + 3);
        }
    }

    public boolean containsHeader(FieldType type) {
        return getField(type) != null;
    }

    private ByteBuffer toByteBuffer() {
        // Capacity is the 5-byte header plus 3 bytes and the value for each field; one field with
        // a 4-byte value gives mLength 7 and a 12-byte buffer.
        int messageSize = 5;
        for (Field f : mField) {
            messageSize += 3 + f.getValueLength();
        }

        ByteBuffer buffer = ByteBuffer.allocate(messageSize);
        buffer.put(mMethod);
        buffer.putInt(mLength);

        for (Field f : mField) {
            int length = f.getValueLength();
            buffer.put(f.getType());
            // Only the low 16 bits of the length are written, high byte first.
            buffer.put((byte) (length >> 8 & 0xff));
            buffer.put((byte) (length & 0xff));

            if (length > 0) {
                buffer.put(f.getValue(), 0, length);
            }
        }

        ((Buffer) buffer).flip();

        return buffer;
    }

    public byte[] toBytes() {
        return toByteBuffer().array();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getMessageType());
        sb.append(" ");
        if (!isMessageType(MessageType.Request)) {
            sb.append("ResponseCode : ");

            // A response method byte that matches no ResponseCode prints neither the code nor the
            // length line.
            for (ResponseCode responseCode : ResponseCode.values()) {
                if (responseCode.getValue() == mMethod) {
                    sb.append(responseCode);
                    sb.append("  Length = " + mLength);
                    sb.append("\r\n");
                    break;
                }
            }

        } else {
            sb.append("Method : ");
            sb.append(getMethodValue());
            sb.append("  Length = " + mLength);
            sb.append("\r\n");
        }

        for (Iterator<Field> fi = getFields().iterator(); fi.hasNext();) {
            Field field = fi.next();
            sb.append(field.toString());
        }
        byte[] temp = this.toBytes();
        String str = "";
        for (int i = 0; i < temp.length; i++) {
            str += (temp[i] & 0xff) + ",";
        }

        sb.append(str);
        return sb.toString();
    }

    public Object getStateObject() {
        return mStateObject;
    }

    public void setStateObject(Object mStateObject) {
        this.mStateObject = mStateObject;
    }

}
