/*
 * Callback contract told when a SoquAction finishes or fails, receiving that action.
 */
package com.garbevia.android;

public interface ISoquActionCallback {
	void onSoquActionFinish(SoquAction action);
	void onSoquActionError(SoquAction action);
}
