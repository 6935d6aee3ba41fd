/*
 * Names the known field type bytes 0x00 to 0x05. A raw type byte is mapped back to its constant
 * through a lookup table that is filled once when the enum loads.
 */
package com.valmetor.socketclient.message;

import java.util.HashMap;

public enum FieldType {
    Cseq((byte) 0x00), ResponseCode((byte) 0x01), CmdID((byte) 0x02), Token((byte) 0x03), Command((byte) 0x04), Rank((byte) 0x05);

    /**
     * Keyed by the boxed type byte; a byte outside the listed values has no entry.
     */
    private static HashMap<Byte, FieldType> _map = new HashMap<Byte, FieldType>();
    static {
        for (FieldType ht : FieldType.values()) {
            _map.put(Byte.valueOf(ht.getValue()), ht);
        }
    }

    /** 如果对应不上了 会空，需要进一步处理 */
    public static FieldType get(byte type) {
        return _map.get(type);
    }

    private byte value;

    private FieldType(byte value) {
        setValue(value);
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
