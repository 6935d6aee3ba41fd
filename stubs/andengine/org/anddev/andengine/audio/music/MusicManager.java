// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.audio.music;

import java.util.ArrayList;

/** Keeps the music the game has created. */
public class MusicManager {
	private final ArrayList<Music> mMusics = new ArrayList<Music>();

	public synchronized void add(final Music music) {
		this.mMusics.add(music);
	}
}
