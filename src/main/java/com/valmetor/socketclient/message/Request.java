/*
 * Message whose method byte has its high bit clear. It carries an optional callback for its reply,
 * timeout or send failure, each of which receives a Transaction.
 */
package com.valmetor.socketclient.message;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.socketclient.Transaction;

import java.util.ArrayList;

public class Request extends Message {

    public Request(byte method) {
        super(method);
    }

    public Request() {
        this((byte) 0);
    }

    public byte getMethod() {
        return super.getMethodValue();
    }

    /**
     * The fields are new objects but share the original value arrays, so changing a value array in
     * place affects both copies.
     */
    public Request clone() {
        Request request = new Request(getMethodValue());
        ArrayList<Field> fields = this.getFields();
        for (Field field : fields) {
            request.addField(new Field(field.getType(), field.getValue()));
        }
        return request;
    }

    public interface ICallback {
        void onResponseReceived(Transaction transaction);

        void onTimeout(Transaction transaction);

        void onSendFailed(Transaction transaction);
    }
    
    /**
     * Leaves onResponseReceived and onSendFailed to subclasses; by default a timeout is logged and
     * then routed to onSendFailed.
     */
    public abstract static class Callback implements ICallback {

        @Override
        public void onTimeout(Transaction transaction) {
            AndLog.v("TimeOut","超时!!!!!!!");
            onSendFailed(transaction);
            // set your-self onSendFailed
        }
    }

    public ICallback Callback;
}
