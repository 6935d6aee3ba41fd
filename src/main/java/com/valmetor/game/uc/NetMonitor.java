/*
 * Reports network availability; netAvailable returns true without checking anything.
 */
package com.valmetor.game.uc;

/**
 * <pre>
 * 类用途: 网络监控
 * </pre>
 */

public class NetMonitor {

	private interface NetListener {
		void netStateChanged(int state);
	}

	public  boolean netAvailable() {
		return true;
	}
}
