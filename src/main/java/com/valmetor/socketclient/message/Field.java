/*
 * Holds one typed field of a message: a type byte plus a raw value of at most 65536 bytes. Numbers
 * are written big-endian in fixed widths of 8, 4 or 2 bytes and read back from any width up to 8;
 * strings are UTF-8. Message counts each field as 3 header bytes plus its value length, and
 * MessageParser fills fields directly from wire bytes.
 */
package com.valmetor.socketclient.message;

import java.io.UnsupportedEncodingException;

public class Field {
    private byte type;
    /**
     * Public so the parser can fill it directly; a null value is treated as length 0 by every
     * reader here.
     */
    public byte[] value;
    private static final int MAX_FIELD_SIZE = 65536;

    public Field(byte headerId) {
        setType(headerId);
    }

    Field(FieldType type) {
        setType(type);
    }

    public Field(byte type, byte[] value) {
        setType(type);
        setValue(value);
    }

    public Field(byte type, String value) {
        setType(type);
        setString(value);
    }

    public Field(byte type, int value) {
        setType(type);
        setInt(value);
    }

    public Field(byte type, long value) {
        setType(type);
        setLong(value);
    }

    public Field(byte type, byte value) {
        this(type, new byte[] { value });
    }

    public byte getByte() {
        return getValue()[0];
    }

    public short getShort() {
        // Reads the whole value as a long and keeps only its low 16 bits, so a value longer than 8
        // bytes gives -1.
        return (short) (int) getLong();
    }

    /**
     * Truncates the long: a 4-byte value FF FF FF FF reads as 4294967295 and becomes -1.
     */
    public int getInt() {
        return (int) getLong();
    }

    /**
     * Folds up to 8 bytes into a long, most significant first. Bytes {0x01, 0x02} give 258, an
     * empty or null value gives 0, and more than 8 bytes gives -1.
     */
    public long getLong() {
        if (getValueLength() <= 8) {
            long[] temp = new long[getValueLength()];

            for (int i = 0; i < getValueLength(); i++) {
                temp[i] = (value[i] & 0xFF);
            }

            long ret = 0;
            for (int i = 0; i < temp.length; i++) {
                ret |= temp[i] << 8 * (temp.length - 1 - i);
            }

            return ret;
        } else {
            return -1L;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        FieldType header = getHeaderType();
        sb.append("Field Key = ");
        // Type bytes not listed in FieldType are printed as their unsigned number, so 0xF0 shows
        // as 240.
        if (header != null) {
            sb.append(header);
        } else {
            sb.append(type & 0xff);
        }

        sb.append(" : (Long)");
        sb.append(getLong());

        sb.append("|(HexString)");
        if (getValueLength() > 0) {
            for (byte b : value) {
                sb.append(String.format("%02X", b));
            }
        }

        sb.append("|(String)");
        sb.append(getString());
        sb.append("\r\n");
        return sb.toString();
    }

    public String getString() {
        String str = "";

        if (getValueLength() > 0) {
            try {
                str = new String(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    public String getHexString() {
        StringBuffer sb = new StringBuffer();
        if (getValueLength() > 0) {
            for (byte b : value) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    public boolean isNotNullValue() {
        return value != null;
    }

    public boolean isNullValue() {
        return value == null;
    }

    public void setType(FieldType headerType) {
        this.type = headerType.getValue();
    }

    public void setType(byte typeByte) {
        this.type = typeByte;
    }

    public byte getType() {
        return this.type;
    }

    public FieldType getHeaderType() {
        return FieldType.get(type);
    }

    public boolean isTypeOf(FieldType headerType) {
        return headerType.getValue() == type;
    }

    public void setValue(byte[] value) {
        // Rejects values over 65536 bytes, leaving the field with no value before it throws.
        if ((value != null) && (value.length > MAX_FIELD_SIZE)) {
            this.value = null;
            throw new RuntimeException("Field too long");
        }
        this.value = value;
    }

    public void setString(String value) {
        try {
            setValue(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setLong(long value) {
        byte[] rawValue = new byte[8];

        for (int i = 0; i < 8; i++) {
            // Writes the most significant byte first, so 258 becomes 00 00 00 00 00 00 01 02.
            rawValue[(7 - i)] = ((byte) (int) (value >>> i * 8));
        }

        setValue(rawValue);
    }

    public void setInt(int value) {
        byte[] rawValue = new byte[4];

        for (int i = 0; i < 4; i++) {
            rawValue[(3 - i)] = ((byte) (value >>> i * 8));
        }

        setValue(rawValue);
    }

    /**
     * Keeps only the low 16 bits of the int, high byte first, so 0x12345 becomes 23 45.
     */
    public void setShort(int value) {
        byte[] rawValue = new byte[2];

        for (int i = 0; i < 2; i++) {
            rawValue[(1 - i)] = ((byte) (value >>> i * 8));
        }

        setValue(rawValue);
    }

    public byte[] getValue() {
        return value;
    }

    public int getValueLength() {
        return value == null ? 0 : value.length;
    }

    public Field clone() {
        // Copies the value array, so the clone can be changed without touching this field.
        return new Field(this.type, this.value.clone());
    }
}
