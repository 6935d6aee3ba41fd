// Stand-in for the game team's AndEngine addition (myext): written from the game's calls; no rendering.
package org.anddev.andengine.myext;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

/** An entity with a size that can take touches. */
public interface AndView extends IEntity, Scene.ITouchArea {
	public float getWidth();

	public float getHeight();
}
