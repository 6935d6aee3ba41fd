// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float secondsElapsed);

	public void reset();
}
