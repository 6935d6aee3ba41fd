/*
 * Response status codes. Every listed value has its high bit set, so Message treats such a byte as
 * a response, and get maps a raw byte back to a constant.
 */
package com.valmetor.socketclient.message;

import java.util.HashMap;

public enum ResponseCode {

    OK((byte) 0x80),
    NotAvailable((byte) 0x81),
    Error((byte) 0x82),
    Unknown((byte) 0xFE);

    private static HashMap<Byte, ResponseCode> _map = new HashMap<Byte, ResponseCode>();
    static {
        for (ResponseCode responseCode : ResponseCode.values()) {
            _map.put(Byte.valueOf(responseCode.getValue()), responseCode);
        }
    }

    /**
     * Any unlisted byte, including a request method byte, maps to Unknown rather than null.
     */
    public static ResponseCode get(byte key) {
        ResponseCode method = _map.get(key);
        if (method == null) {
            method = Unknown;
        }

        return method;
    }

    private byte value;

    private ResponseCode(byte value) {
        setValue(value);
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

}
