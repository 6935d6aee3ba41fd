// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Only part of AndEngine's IEntity: there is no getRed, getGreen or getBlue here, so a colour set
 * on an entity can't be read back through this interface.
 */
public interface IEntity extends IUpdateHandler {
	public boolean isVisible();

	public void setVisible(boolean visible);

	public void setIgnoreUpdate(boolean ignoreUpdate);

	public int getZIndex();

	public void setZIndex(int zIndex);

	public boolean hasParent();

	public IEntity getParent();

	public void setParent(IEntity parent);

	public float getX();

	public float getY();

	public void setPosition(float x, float y);

	public void setPosition(IEntity otherEntity);

	public float getRotation();

	public void setRotation(float rotation);

	public void setRotationCenter(float rotationCenterX, float rotationCenterY);

	public float getScaleX();

	public float getScaleY();

	public void setScaleX(float scaleX);

	public void setScaleY(float scaleY);

	public void setScale(float scale);

	public void setScale(float scaleX, float scaleY);

	public void setScaleCenter(float scaleCenterX, float scaleCenterY);

	public float getAlpha();

	public void setAlpha(float alpha);

	public void setColor(float red, float green, float blue);

	public void setColor(float red, float green, float blue, float alpha);

	public float[] convertLocalToSceneCoordinates(float x, float y);

	public float[] convertSceneToLocalCoordinates(float x, float y);

	public int getChildCount();

	public IEntity getChild(int index);

	public void attachChild(IEntity entity) throws IllegalStateException;

	public boolean attachChild(IEntity entity, int index) throws IllegalStateException;

	public boolean detachChild(IEntity entity);

	public void detachChildren();

	public boolean detachSelf();

	public void sortChildren();

	public void onAttached();

	public void onDetached();

	public void registerUpdateHandler(IUpdateHandler updateHandler);

	public boolean unregisterUpdateHandler(IUpdateHandler updateHandler);

	public void clearUpdateHandlers();

	public void registerEntityModifier(IEntityModifier entityModifier);

	public boolean unregisterEntityModifier(IEntityModifier entityModifier);

	public void clearEntityModifiers();

	public Object getUserData();

	public void setUserData(Object userData);

	public void onDraw(GL10 gl, Camera camera);
}
