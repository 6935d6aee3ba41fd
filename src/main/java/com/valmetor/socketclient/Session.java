/*
 * Ties a connection to a transaction manager and to a receiver thread started in the constructor,
 * and sends outgoing requests through the send dispatcher. Each request gets the next sequence
 * number as a Cseq field, plus a registered transaction, before it is written. Closing times out
 * every pending transaction and then closes the connection. isClosed only checks whether the
 * connection reference has been cleared.
 */
package com.valmetor.socketclient;

import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Session {
	private static final Tracer mTrace = new Tracer(Session.class.getSimpleName());
	private Connection mConnection;
	private TransactionManager mTransactionManger;
	// add sequence, decide request-response
	private AtomicLong mSequence = new AtomicLong(0);
	
	private final RunnableDispatcher mSendThread;
	
	private Map<String, Object> mAttributes;
	
	Session(Connection connection, MessageHandler messageHandler, RunnableDispatcher workThread, RunnableDispatcher sendThread) {
		mConnection = connection;
		mTransactionManger = new TransactionManager(this);
		// A null dispatcher becomes DEFAULT, and that same object goes to Receiver, so requests
		// and responses share one dispatcher.
		if (sendThread == null) {
        	sendThread = RunnableDispatcher.DEFAULT;
        }
		mSendThread = sendThread;
		new Receiver(this, messageHandler, workThread, mSendThread).start();
		
		mAttributes = new HashMap<String, Object>();
	}
	
	public void sendRequest(final Request request) {
		// The sequence number is taken inside the task, so numbers follow the order in which tasks
		// run on the dispatcher. incrementAndGet starts from 0, so the first request gets 1.
		mSendThread.post(new Runnable(){
			@Override
			public void run() {
				//add sequence 
		        long mS = getSequence();
		        Field field = new Field(FieldType.Cseq.getValue(), mS);
		        
		        request.addField(field);
		        // true registers the transaction, so the receiver can match its response and the
		        // expiry check can time it out.
		        Transaction transaction = mTransactionManger.CreateTransaction(request, true);
		        transaction.SendRequest();
			}		
		});
    }
	
	public void close() {
		
		mTrace.info("Session is closing...");
		
		mTransactionManger.dispose();

		// The field is cleared before closing, so isClosed is true from then on. A second close
		// still disposes the manager but skips the connection.
		if (mConnection != null) {
			Connection con = mConnection;
			mConnection = null;
			con.close();
		}
	}

	public boolean isClosed() {
		return (mConnection == null);
	}
	
	public void setAttribute(String key, Object value) {
		mAttributes.put(key, value);
	}
	
	public Object getAttribute(String key) {
		return mAttributes.get(key);
	}
	
	Connection getConnection() {
		return mConnection;
	}
	
	TransactionManager getTransactionManager() {
		return mTransactionManger;
	}
	
	private long getSequence() {
		return mSequence.incrementAndGet();
	}
	
	
}
