/*
 * Holds one request, its response and its creation time, and sends through the session it reaches
 * via its manager. A reply arrives through DoResponseReceive, a write failure through DoSendFailed
 * and expiry through DoTimeoutArgs. Each of these calls the matching method on the request's
 * Callback when one is set. Transactions for incoming requests are only used to call SendResponse.
 */
package com.valmetor.socketclient;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.message.ResponseCode;

import java.io.IOException;

public class Transaction {
	private Request mRequest;
	private Response mResponse;
	private long mUpdatetime;
	private Object mStateObject;
	private String mKey;
	private static Tracer mTrace=new Tracer(Transaction.class.getSimpleName());
	private TransactionManager mManager;
	Transaction(Request request, boolean direction,TransactionManager manager){
		mRequest = request;
		mUpdatetime = System.currentTimeMillis();
		// direction chooses how the request builds its key; the manager and Receiver look
		// transactions up by this string.
		mKey = request.getKey(direction);
		
		mManager=manager;
	}

	public Request request(){
		return mRequest;
	}
	public Response response(){
		return mResponse;
	}
	
	/**
	 * With no Callback, the transaction is dropped from the manager before sending, so a reply to
	 * it takes Receiver's unmatched path. synchronized only orders sends on this one transaction.
	 */
	public  synchronized void SendRequest(){
		if(mRequest.Callback==null){
			//发送的消息本身没有注册回调事件，可以删除缓存中的没用的对象
			mManager.removeTransaction(mKey);
		}
		if(mRequest!=null){
			try {
				mTrace.debug("Sending Request:" + mRequest);
				
				ArrayUtil.printBuffer(Transaction.class.getSimpleName(), "发送数据", mRequest.toBytes(), mRequest.toBytes().length);
				
				AndLog.d("ConfigTableFacade","发送同步数据时间数据长度:"+mRequest.toBytes().length);
				getSession().getConnection().send(mRequest.toBytes());
				
			} catch (IOException e) {
				mTrace.debug("Send Request Error :" + mRequest);
				e.printStackTrace();
				
				// A write error is reported to the Callback, but the transaction stays registered
				// and can still expire later.
				DoSendFailed();
			}
		}
	}
	public void SendResponse(ResponseCode code){
		SendResponse(new Response(mRequest, code));
	}
	
	/**
	 * A null response is ignored, and a write error is only logged, so the caller gets no signal
	 * of failure.
	 */
	public  void SendResponse(Response response){
		if(response!=null){
			mResponse=response;
			try {
				mTrace.debug("Sending Response :" + mResponse);				
				getSession().getConnection().send(mResponse.toBytes());
			} catch (IOException e) {				
				mTrace.debug("Send Response Error :" + mResponse);
			}
		}
	}
	/**
	 * Age is measured from construction and never refreshed. For example, created at 1000 and
	 * checked at 301001 with 300000 gives 300001 > 300000, so it has expired; a difference of
	 * exactly 300000 has not.
	 */
	boolean isExpired(long millionSeconds){
		return  System.currentTimeMillis() - mUpdatetime > millionSeconds;
	}
	
	public String getKey(){
		return mKey;
	}
	
	
	
	void DoResponseReceive(Response response) {
		mResponse=response;
		
		StringBuilder sb = new StringBuilder(256);
		sb.append("ResponseReceive: [");
		sb.append(mRequest.getMethod());
		sb.append("]; key:[");
		sb.append(mKey);
		sb.append("]");
		mTrace.debug(sb.toString());
		
		// Removed before the callback runs, so the callback sees the transaction already gone from
		// the manager.
		mManager.removeTransaction(mKey);
		if(mRequest.Callback!=null){
			mRequest.Callback.onResponseReceived(this);
		}
	}
	private void DoSendFailed() {
		StringBuilder sb=new StringBuilder(256);
		sb.append("Method: [");
		sb.append(mRequest.getMethod());
		sb.append("]; Transaction SendFailed  key:[");
		sb.append(mKey);
		sb.append("]");
		mTrace.debug(sb.toString());
		if(mRequest.Callback!=null){
			mRequest.Callback.onSendFailed(this);
		}
		
		
	}

	/**
	 * Removes itself first, so a late response no longer matches and takes Receiver's unmatched
	 * path.
	 */
	void DoTimeoutArgs() {
		mManager.removeTransaction(mKey);
		StringBuilder sb=new StringBuilder(256);
		sb.append("Method: [");
		sb.append(mRequest.getMethod());
		sb.append("]; Transaction Timeout  key:[");
		sb.append(mKey);
		sb.append("]");
		mTrace.debug(sb.toString());
		if(mRequest.Callback!=null){
			mRequest.Callback.onTimeout(this);
		}
	}

	public void setStateObject(Object object) {
		mStateObject=object;
	}
	public Object getStateObject(){
		return mStateObject;
	}
	
	private Session getSession(){
		return mManager.getSession();
	}
	
	public Response getResponse(){
		return mResponse;
	}

}
