// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.util;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public SmartList(final int capacity) {
		super(capacity);
	}

	/** Removes every element the matcher matches; true if any was removed. */
	public boolean removeAll(final IMatcher<T> matcher) {
		boolean removed = false;
		for (int i = this.size() - 1; i >= 0; i--) {
			if (matcher.matches(this.get(i))) {
				this.remove(i);
				removed = true;
			}
		}
		return removed;
	}
}
