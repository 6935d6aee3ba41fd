/*
 * Runs on its own thread: it reads bytes from the session's connection into a 1024-byte buffer,
 * parses them into messages and routes each one. An incoming request gets an unregistered
 * transaction and goes to the work dispatcher for the handler. The send dispatcher then writes the
 * response and any follow-up requests. An incoming response is matched by key to a pending
 * transaction, which is taken out of the manager. When a read ends, parsing fails or an exception
 * escapes, the loop stops and the session is closed.
 */
package com.valmetor.socketclient;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.mail.ReceiverForMail;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Message;
import com.valmetor.socketclient.message.MessageParser;
import com.valmetor.socketclient.message.MessageType;
import com.valmetor.socketclient.message.ParseException;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.message.ResponseCode;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class Receiver extends Thread {
	private Tracer mTrace = new Tracer(Receiver.class.getSimpleName());
	/**
	 * Shared by all instances, so each receiver thread gets a distinct number in its name.
	 */
	private static AtomicInteger sThreadCount = new AtomicInteger(0);
	private Session mSession;
	private MessageParser mParser;
	private byte[] mBuffer;
	private int mBufferCount;
	private MessageHandler mMessageHandler;
	private final RunnableDispatcher mWorkThread;
	private final RunnableDispatcher mSendThread;

	Receiver(Session session, MessageHandler messageHandler, RunnableDispatcher workThread, RunnableDispatcher sendThread) {
		
		this.setName("Receiver Thread " + sThreadCount.getAndIncrement());
		
		mSession = session;
		mParser = new MessageParser();
		mBuffer = new byte[1024];
		mBufferCount = 0;
		mMessageHandler = messageHandler;
		 // A null dispatcher falls back to DEFAULT, which runs each posted task at once on the
		 // posting thread, here the receiver thread itself.
		 if (workThread == null) {
	        	mWorkThread = RunnableDispatcher.DEFAULT;
	        } else {
	        	mWorkThread = workThread;
	        }
		 if (sendThread == null) {
	        	mSendThread = RunnableDispatcher.DEFAULT;
	        } else {
	        	mSendThread = sendThread;
	        }
	}
	
	@Override
	public void run() {
		// receive is called until it returns false. An exception also ends the loop, and either
		// way the session is closed afterwards.
		try {
			while (receive());
		} catch (Exception e) {
			mTrace.error("Receive Exception", e);
			e.printStackTrace();
		}

		mTrace.debug("Receiver thread end!");
		mSession.close();
	}
	
	// @return false when need to close
	public boolean receive() {
		// mBufferCount is reset to 0 after every pass, so each call reads again. A negative count
		// (end of stream or a read error) ends the loop, and zero just keeps it going.
		if (mBufferCount == 0) {
			mBufferCount = mSession.getConnection().receive(mBuffer);
			mTrace.debug("_bufferCount=" + mBufferCount);
			if (mBufferCount < 0) {
				return false;
			}
			
			if (mBufferCount == 0) {
				return true;
			}
			
			if (mBufferCount > 0) {
				try {
					
					long time_B = System.currentTimeMillis() ;
					// The parser is given only the bytes from this read. A null result is skipped,
					// and the count is reset so the next call reads again.
					LinkedList<Message> parseSessageList =  mParser.parse(mBuffer, mBufferCount) ;
					
					long time_E = System.currentTimeMillis() ;
					AndLog.d("ConfigTableFacade","数据Buffer解析时间:"+String.valueOf((time_E-time_B)));
					
					if (parseSessageList == null) {
						mBufferCount = 0;
						return true;
					}
					
					
					time_B = System.currentTimeMillis() ;
					
					// group process
					for (final Message msg: parseSessageList) {
						
						if (msg.isMessageType(MessageType.Request)) {
							// Request path
							final Request request = (Request)msg;
							mTrace.debug("Request Received.req=" + request);
							// false leaves the incoming request's transaction out of the manager,
							// so it is never matched or timed out and only serves to send the
							// response.
							final Transaction trans = mSession.getTransactionManager().CreateTransaction((Request) msg, false);
							mWorkThread.post(new Runnable() {				
								@Override
								public void run() {
									Response response = new Response(request, ResponseCode.OK);
									// reserve cseq
							        long cseq = request.getField(FieldType.Cseq).getLong();
									// The handler fills in the OK response. On the send thread the
									// Cseq read above is then added to the response, so the reply
									// carries the request's sequence number.
									final PendingRequests pendingReq = mMessageHandler.handleRequest(request, response);
									
									// Session passes its own send dispatcher here, so responses
									// and Session.sendRequest tasks share one dispatcher; with
									// DEFAULT both run inline on this thread.
									mSendThread.post(new Runnable() {
										@Override
										public void run() {
											response.addField(new Field(FieldType.Cseq.getValue(), cseq));
											trans.SendResponse(response);
											
											if (pendingReq != null && pendingReq.getRequests() != null) {
									            for (Request req: pendingReq.getRequests()) {
									                mSession.sendRequest(req);
									            }
									        }
										}
									});
								}
							});
						}
						else {
							// Response path
							mTrace.debug("Response Received.msg=" + msg);
							
							Response response = (Response) msg;
							// The flag is true, the same one Session.sendRequest uses when it
							// registers outgoing transactions, so the two keys are built the same
							// way.
							String key = response.getKey(true);

							Transaction trans = mSession.getTransactionManager().getTransaction(key);
							// The key is removed whether or not it was found, so a repeated
							// response for the same key finds nothing.
							mSession.getTransactionManager().removeTransaction(key);
							if (trans != null) {
								mTrace.debug("Response Match Transaction: [" + (int) trans.request().getMethod() + "], Key: " + trans.getKey());
								trans.DoResponseReceive((Response) msg);
							}
							else {
								// An unmatched key is split on '-'. For example "42-true" gives
								// ["42","true"], so 42 goes to ReceiverForMail; any other shape is
								// only logged.
								String [] result = key.split("\\-");
								if (result.length==2 && result[1].equals("true")) {
									ReceiverForMail.parseResponse(response,Integer.valueOf(result[0]));
								}
								mTrace.debug("Response NOT Match Transaction!msg=" + msg);
							}
						}
					}
					time_E = System.currentTimeMillis() ;
					AndLog.d("ConfigTableFacade","数据解析后拼装时间:"+String.valueOf((time_E-time_B)));
					
				} catch (ParseException e) {
					// A parse failure returns false, which ends the receiver thread and closes the
					// session.
					mTrace.error("CinParseException", e);

					return false;
				}
			}

			// Reset so that the next call reads fresh bytes.
			mBufferCount = 0;
		}

		return true;
	}
	
	
}
