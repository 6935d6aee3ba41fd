// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface IShape extends IEntity, Scene.ITouchArea {
	public float getWidth();

	public float getHeight();

	public float getBaseWidth();

	public float getBaseHeight();

	public boolean collidesWith(IShape otherShape);

	public void setBlendFunction(int sourceBlendFunction, int destinationBlendFunction);
}
