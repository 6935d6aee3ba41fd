/*
 * Keeps a list of weakly held listeners and delivers each event to every live one. dispatchEvent
 * only posts a Runnable to the RunnableDispatcher given at construction, and that Runnable later
 * calls fireListener. Listeners therefore run on that dispatcher's thread, after dispatchEvent has
 * returned. All list access is synchronized on this object, and cleared references are dropped
 * during delivery.
 */
package com.valmetor.game.uc.event;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.RunnableDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameEventDispatcher {
	private static final String TAG = "GameEventDispatcher";
	
	/**
	 * Registering does not keep a listener alive. The caller must hold its own strong reference,
	 * or the listener silently stops receiving events once it is collected.
	 */
	private List<WeakReference<GameEventListener>> mListeners = new ArrayList<WeakReference<GameEventListener>>();
	private RunnableDispatcher mDispatcher;
	
	public GameEventDispatcher(RunnableDispatcher dispatcher) {
		this.mDispatcher = dispatcher;
	}
	
	public synchronized void registerListener(GameEventListener l) {
		for (int i = 0; i < mListeners.size(); i++)
			if (mListeners.get(i).get() == l) {
				AndLog.d(TAG, "GameEventListener " + l + " is allready in listener list!");
				return;
			}
		mListeners.add(new WeakReference<GameEventListener>(l));
	}
	
	public synchronized void unRegisterListener(GameEventListener l) {
		// Walks backwards so that removing an entry does not skip the one that slides into its
		// index. Every entry holding l is removed.
		for (int i = mListeners.size() - 1; i >= 0; i--)
			if (mListeners.get(i).get() == l) {
				AndLog.d(TAG, "unregister GameEventListener l=" + l);
				mListeners.remove(i);
			}
	}
	
	private synchronized void fireListener(GameEvent event, Object... param) {
		// 已被回收的监听者从列表中移除
		for (int i = 0; i < mListeners.size(); i++) {
			GameEventListener l = mListeners.get(i).get();
			if (l != null)
				l.onEvent(event, param);
			else {
				mListeners.remove(i);
				// Re-checks index i after a removal. For example, with entries A, cleared, B,
				// removing index 1 moves B there, and i-- brings the loop back to 1, so B is still
				// called.
				i--;
			}
		}
	}
	
	/**
	 * Returns at once, and event and param are delivered later. If a caller passes its own array
	 * and changes it before delivery, listeners see the changed contents.
	 */
	public void dispatchEvent(final GameEvent event, final Object... param) {
		// 这里总是在另一个线程post之后再从另一个Runnable转发出来
		// 作用是在让runnablize所有的只经过同一个RunnableDispatcher的该事件监听回调
		// 是的只要在同一个RunnableDispatcher中执行，就不用再同步
		mDispatcher.post(new Runnable() {
			@Override
			public void run() {
				fireListener(event, param);
			}
		});
	}
}
