/*
 * Keeps one session's outgoing transactions in a map by key, and the transactions of every manager
 * in a static list scanned for expiry. A daemon thread, started when the class loads, calls
 * cleanExpiredTransaction and then sleeps, in a loop until it is interrupted. run cleans as well,
 * once at least 300 seconds have passed since its last clean. removeTransaction takes an entry out
 * of both the map and the list.
 */
package com.valmetor.socketclient;

import com.valmetor.socketclient.message.Request;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransactionManager implements Runnable {
	private static Tracer mTrace=new Tracer(TransactionManager.class.getSimpleName());
	private  static final long EXPIRED_TIME_SECOND = 300;
	private static CopyOnWriteArrayList<Transaction> sList=new CopyOnWriteArrayList<Transaction>();
	private ConcurrentHashMap<String, Transaction> mTransactions;
	private long mLastClean;
	private Session mSession;
	static{
		// Sleeps 300*500 ms = 150 s, half of the 300 s expiry, so a transaction times out between
		// about 300 and 450 seconds after it was created.
		Thread t=new Thread("Transaction Expire-Check Thread"){
			public void run() {
				while(true){
					
					cleanExpiredTransaction();
					try {
						sleep(EXPIRED_TIME_SECOND*500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						mTrace.debug("Transaction Expire-Check Thread End!");
						break;
					}
				}
			}
			
			
		};
		t.setDaemon(true);
		t.start();
		
	}

	public TransactionManager(Session session) {
		mTransactions = new ConcurrentHashMap<String, Transaction>();
		mLastClean = System.currentTimeMillis();
		mSession=session;
	}
	Session getSession(){
		return mSession;
	}
	public Transaction CreateTransaction(Request request, boolean direction){
		Transaction trans=new Transaction(request, direction,this);
		// Only outgoing (true) transactions are stored; incoming ones are returned without being
		// registered.
		if (direction) {
			addTransaction(trans);
		}
		return trans;
	}
	private void addTransaction(Transaction transaction) {
		// A duplicate is logged. put replaces the map entry, and the old transaction is taken out
		// of sList so it no longer times out.
		if (mTransactions.containsKey(transaction.getKey())) {
			mTrace.debug("DuplicateTransactionKeyException("
					+ transaction.getKey() + ")");
		}
		Transaction old = mTransactions.put(transaction.getKey(), transaction);
		if (old != null && old != transaction) {
			sList.remove(old);
		}
		sList.add(transaction);
	}

	public Transaction getTransaction(String key) {
		return mTransactions.get(key);
	}

	public void removeTransaction(String TransactionKey) {
		Transaction trans=mTransactions.remove(TransactionKey);
		if(trans!=null){
			sList.remove(trans);
		}
	}

	/**
	 * DoTimeoutArgs removes each entry from the map while this loop runs; ConcurrentHashMap's
	 * iterator tolerates that removal.
	 */
	public void dispose() {
		for (Transaction trans : mTransactions.values()) {
			trans.DoTimeoutArgs();
		}
	}

	public void run() {
		// EXPIRED_TIME_SECOND*1000 is 300000 ms.
		if (System.currentTimeMillis() - mLastClean >= EXPIRED_TIME_SECOND*1000 ) {
			mLastClean = System.currentTimeMillis();
			cleanExpiredTransaction();
		}
	}

	/**
	 * The CopyOnWriteArrayList loop walks a snapshot, so removals made by DoTimeoutArgs during the
	 * loop don't disturb it. It covers the transactions of every manager.
	 */
	public static void cleanExpiredTransaction() {
		
		mTrace.debug("check expired transaction...");
		for (Transaction trans : sList) {
			if (trans.isExpired(EXPIRED_TIME_SECOND*1000)) {
				mTrace.debug("CinTransactionManager.trans.DoTimeoutArgs(" + trans.getKey()
						+ ")");
				trans.DoTimeoutArgs();
			}
		}
	}

	public int getNumber() {
		return mTransactions.size();
	}
}
