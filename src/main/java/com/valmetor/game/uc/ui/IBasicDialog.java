/*
 * Declares the single show() contract that dialogs expose for display.
 */
package com.valmetor.game.uc.ui;

public interface IBasicDialog {
	void show();
}
