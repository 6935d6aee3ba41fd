/*
 * Runs posted Runnables one after another on its own thread, which has its own Android Looper and
 * is started by the constructor.
 */
package com.valmetor.game.uc.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import com.valmetor.socketclient.RunnableDispatcher;

/**
 * 发包线程（把发包用的线程独立出来）
 */
public class SendingThread implements RunnableDispatcher {

	private Handler mHandler;
	private final CountDownLatch mReady = new CountDownLatch(1);
	private Thread mThread = new Thread(new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler();
			// Released only after mHandler is assigned, so post never reads a null handler, and
			// the latch also makes that write visible to posting threads.
			mReady.countDown();
			Looper.loop();
		}
	});
	
	public SendingThread() {
		mThread.start();
	}

	@Override
	public void post(Runnable runnable) {
		// Keeps waiting through interruptions, then sets the interrupt flag again so the caller
		// can still see that it was interrupted.
		boolean interrupted = false;
		while (true) {
			try {
				mReady.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		mHandler.post(runnable);
	}

}
