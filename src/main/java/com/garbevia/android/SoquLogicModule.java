/*
 * Runs SoquSlot work on a background HandlerThread of its own. pushSoquAction posts a message
 * whose what is the code and whose obj is the action. The thread's handler then passes the message
 * to the slot registered in slotMap under that code. A code with no slot is left unhandled.
 */
package com.garbevia.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

//逻辑模块: 在自己的线程上把消息按code分给卡槽
public class SoquLogicModule {
	private final HandlerThread moduleThread = new HandlerThread(UUID.randomUUID().toString(), Process.THREAD_PRIORITY_BACKGROUND);
	protected Handler handler;
	protected Map<Integer, SoquSlot> slotMap;

	protected SoquLogicModule() {
		// A ConcurrentHashMap, since the handler thread reads it while other threads may change
		// it.
		slotMap = new ConcurrentHashMap<Integer, SoquSlot>();
		// Must start before the Handler is built, because getLooper returns a looper only for a
		// started thread.
		moduleThread.start();
		handler = new Handler(moduleThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				SoquSlot slot = slotMap.get(msg.what);
				if (slot == null)
					return false;
				slot.processMessage(msg);
				return true;
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Quitting stops the looper, so messages still queued are dropped.
		moduleThread.quit();
	}

	public void pushSoquAction(int code, SoquAction action) {
		Message msg = handler.obtainMessage(code);
		msg.obj = action;
		msg.sendToTarget();
	}
}
