/*
 * Checked error the parser raises when a frame length or a field length does not fit the data
 * received.
 */
package com.valmetor.socketclient.message;

public final class ParseException extends Exception
{
    private static final long serialVersionUID = -4995083073131043805L;

    public ParseException()
    {
        super("协议转换出错");
    }

    public ParseException(String string)
    {
        super(string);
    }
}
