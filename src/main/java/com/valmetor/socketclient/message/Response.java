/*
 * Message whose method byte is a response code. Building one from a Request copies that request's
 * Cseq field, so both give the same Cseq part in getKey.
 */
package com.valmetor.socketclient.message;

import com.valmetor.socketclient.Tracer;

public final class Response extends Message {

    private static final Tracer mTracer = new Tracer("Response");

    public Response(Request request, ResponseCode results) {
        super(results.getValue());
        Field seq = request.getField(FieldType.Cseq);
        if (seq != null) {
            // Cloned so that later edits to the response's field value do not reach the request.
            this.addField(seq.clone());
        } else {
            mTracer.error("Request has no Cseq Header!request:" + request);
        }
    }

    public void setResponseCode(ResponseCode code) {
        super.setMethod(code.getValue());
    }

    public ResponseCode getStatusCode() {
        byte t = super.getMethodValue();
        // Method bytes not listed in ResponseCode read as Unknown.
        return ResponseCode.get(t);
    }

    public boolean isResponseCode(ResponseCode code) {
        byte t = super.getMethodValue();
        return ResponseCode.get(t) == code;
    }

    Response(byte resultCode) {
        super(resultCode);
    }

    Response(ResponseCode responseCode) {
        super(responseCode.getValue());
    }
}
