/*
 * Callback invoked with a SoquMessage once that message has finished.
 */
package com.garbevia.android;

public interface ISoquMessageCallback {
	void onSoquMessageFinish(SoquMessage message);
}
