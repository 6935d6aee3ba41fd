package com.valmetor.game.uc.net;

import android.os.Handler;
import android.os.Looper;

import com.valmetor.socketclient.RunnableDispatcher;

/**
 * 发包线程（把发包用的线程独立出来）
 */
public class SendingThread implements RunnableDispatcher {

	private Handler mHandler;
	private Thread mThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// prepare must run before new Handler(), which binds to this thread's looper. loop()
			// then keeps the thread alive.
			Looper.prepare();
			mHandler = new Handler();
			Looper.loop();
		}
	});
	
	public SendingThread() {
		mThread.start();
	}

	@Override
	public void post(Runnable runnable) {
		// mHandler is null until the sending thread has run, so posting must wait until then.
		mHandler.post(runnable);
	}

}
