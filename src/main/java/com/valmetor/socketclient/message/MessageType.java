/*
 * The two message kinds, chosen by the high bit of the method byte.
 */
package com.valmetor.socketclient.message;

public enum MessageType {
    Request, Response
}
