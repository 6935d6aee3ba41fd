/*
 * Holds one unit of work: a random id, an optional parent id, parameter and result bundles, and
 * queues of pending messages and sub-actions. The action counts as finished only once both queues
 * are empty, so whoever processes it must remove entries as they complete.
 */
package com.garbevia.android;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class SoquAction {
	public UUID parentActionUUID = null;
	public UUID actionUUID = UUID.randomUUID();
	public Bundle params = new Bundle();
	public Bundle result = new Bundle();
	public LinkedBlockingQueue<SoquMessage> messageQueue = new LinkedBlockingQueue<SoquMessage>();
	public LinkedBlockingQueue<SoquAction> subActionQueue = new LinkedBlockingQueue<SoquAction>();
	public ISoquActionCallback callback;
	
	/**
	 * Drops the callback and empties both bundles and both queues when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		callback = null;
		params.clear();result.clear();
		subActionQueue.clear();
		messageQueue.clear();
	}
	
	public boolean isActionFinish() {
		return messageQueue.size() == 0 && subActionQueue.size() == 0;
	}
}
