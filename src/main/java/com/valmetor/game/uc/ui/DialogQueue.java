/*
 * Shows dialogs one at a time, in arrival order, through a static queue whose head is the dialog
 * on screen.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;

import java.util.ArrayList;

public class DialogQueue {
	private static ArrayList<IBasicDialog> queue = new ArrayList<IBasicDialog>();
	
	public static void enqueue(IBasicDialog ibg) {
		AndLog.d("Task System", "enqueue="+ibg);
		// Only a dialog added to an empty queue is shown at once; later ones wait for dequeue.
		if (queue.isEmpty()) {
			ibg.show();
		}
		queue.add(ibg);
	}
	
	public static void dequeue() {
		AndLog.d("Task System", "dequeue");
		if (!queue.isEmpty()) {
			queue.remove(0);
		}
		if (!queue.isEmpty()) {
			queue.get(0).show();
		}
	}

	public static int getDialogsInQueue() {
		return queue.size();
	}
}
