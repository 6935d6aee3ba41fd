/*
 * Callback with one argument-less notification, noUpdate.
 */
package com.garbevia.android;

public interface ISoquUpdateCallback {
	void noUpdate();
}
