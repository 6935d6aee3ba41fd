// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine.options;

public class TouchOptions {
	private boolean mRunOnUpdateThread;

	public TouchOptions enableRunOnUpdateThread() {
		this.mRunOnUpdateThread = true;
		return this;
	}

	public boolean isRunOnUpdateThread() {
		return this.mRunOnUpdateThread;
	}
}
