// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.util;

public interface IMatcher<T> {
	public boolean matches(T object);
}
