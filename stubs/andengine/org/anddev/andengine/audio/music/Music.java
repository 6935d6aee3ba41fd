// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.audio.music;

/** A piece of music with its play state and no audio device: after play() it counts as playing until its length has passed or stop(). */
public class Music {
	private final long mDurationMillis;
	private boolean mPlaying;
	private long mStartedAt;

	public Music(final long durationMillis) {
		this.mDurationMillis = durationMillis;
	}

	public synchronized boolean isPlaying() {
		// Playing ends by the clock here, and no sound is made. AndEngine's Music asks its
		// MediaPlayer instead.
		if (this.mPlaying && System.currentTimeMillis() - this.mStartedAt >= this.mDurationMillis) {
			this.mPlaying = false;
		}
		return this.mPlaying;
	}

	public synchronized void play() {
		if (!this.isPlaying()) {
			this.mStartedAt = System.currentTimeMillis();
			this.mPlaying = true;
		}
	}

	public synchronized void stop() {
		this.mPlaying = false;
	}
}
