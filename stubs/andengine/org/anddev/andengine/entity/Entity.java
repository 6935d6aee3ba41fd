// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.SmartList;

/**
 * A node of the scene tree. Its transform maps a local point p to its parent as
 * position + rotate(rotationCentre) of scale(scaleCentre) of p; rotation is in degrees,
 * clockwise on screen (y grows downward).
 */
public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity a, final IEntity b) {
			return Integer.compare(a.getZIndex(), b.getZIndex());
		}
	};

	protected SmartList<IEntity> mChildren = new SmartList<IEntity>(4);
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>(2);
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>(2);

	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;
	protected int mZIndex;
	private IEntity mParent;
	private Object mUserData;

	private final float mInitialX;
	private final float mInitialY;
	protected float mX;
	protected float mY;

	protected float mRotation;
	protected float mRotationCenterX;
	protected float mRotationCenterY;

	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;

	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;

	public Entity() {
		this(0, 0);
	}

	public Entity(final float x, final float y) {
		this.mInitialX = x;
		this.mInitialY = y;
		this.mX = x;
		this.mY = y;
	}

	// ===========================================================
	// State
	// ===========================================================

	@Override
	public boolean isVisible() {
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean visible) {
		this.mVisible = visible;
	}

	@Override
	public void setIgnoreUpdate(final boolean ignoreUpdate) {
		this.mIgnoreUpdate = ignoreUpdate;
	}

	@Override
	public int getZIndex() {
		return this.mZIndex;
	}

	@Override
	public void setZIndex(final int zIndex) {
		this.mZIndex = zIndex;
	}

	@Override
	public boolean hasParent() {
		return this.mParent != null;
	}

	@Override
	public IEntity getParent() {
		return this.mParent;
	}

	@Override
	public void setParent(final IEntity parent) {
		this.mParent = parent;
	}

	@Override
	public Object getUserData() {
		return this.mUserData;
	}

	@Override
	public void setUserData(final Object userData) {
		this.mUserData = userData;
	}

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	@Override
	public void setPosition(final float x, final float y) {
		this.mX = x;
		this.mY = y;
	}

	@Override
	public void setPosition(final IEntity otherEntity) {
		this.setPosition(otherEntity.getX(), otherEntity.getY());
	}

	@Override
	public float getRotation() {
		return this.mRotation;
	}

	@Override
	public void setRotation(final float rotation) {
		this.mRotation = rotation;
	}

	@Override
	public void setRotationCenter(final float rotationCenterX, final float rotationCenterY) {
		this.mRotationCenterX = rotationCenterX;
		this.mRotationCenterY = rotationCenterY;
	}

	@Override
	public float getScaleX() {
		return this.mScaleX;
	}

	@Override
	public float getScaleY() {
		return this.mScaleY;
	}

	@Override
	public void setScaleX(final float scaleX) {
		this.mScaleX = scaleX;
	}

	@Override
	public void setScaleY(final float scaleY) {
		this.mScaleY = scaleY;
	}

	@Override
	public void setScale(final float scale) {
		this.mScaleX = scale;
		this.mScaleY = scale;
	}

	@Override
	public void setScale(final float scaleX, final float scaleY) {
		this.mScaleX = scaleX;
		this.mScaleY = scaleY;
	}

	@Override
	public void setScaleCenter(final float scaleCenterX, final float scaleCenterY) {
		this.mScaleCenterX = scaleCenterX;
		this.mScaleCenterY = scaleCenterY;
	}

	@Override
	public float getAlpha() {
		return this.mAlpha;
	}

	@Override
	public void setAlpha(final float alpha) {
		this.mAlpha = alpha;
	}

	@Override
	public void setColor(final float red, final float green, final float blue) {
		this.mRed = red;
		this.mGreen = green;
		this.mBlue = blue;
	}

	@Override
	public void setColor(final float red, final float green, final float blue, final float alpha) {
		this.setColor(red, green, blue);
		this.mAlpha = alpha;
	}

	// ===========================================================
	// Coordinates
	// ===========================================================

	/** Maps a point of this entity's own space into its parent's space. */
	protected void applyTransformation(final float[] point) {
		float x = this.mScaleCenterX + (point[0] - this.mScaleCenterX) * this.mScaleX;
		float y = this.mScaleCenterY + (point[1] - this.mScaleCenterY) * this.mScaleY;
		if (this.mRotation != 0) {
			final double rad = Math.toRadians(this.mRotation);
			final float cos = (float) Math.cos(rad);
			final float sin = (float) Math.sin(rad);
			final float dx = x - this.mRotationCenterX;
			final float dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		point[0] = x + this.mX;
		point[1] = y + this.mY;
	}

	/** Maps a point of the parent's space into this entity's own space. */
	protected void applyInverseTransformation(final float[] point) {
		float x = point[0] - this.mX;
		float y = point[1] - this.mY;
		if (this.mRotation != 0) {
			final double rad = Math.toRadians(-this.mRotation);
			final float cos = (float) Math.cos(rad);
			final float sin = (float) Math.sin(rad);
			final float dx = x - this.mRotationCenterX;
			final float dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		if (this.mScaleX != 0) {
			x = this.mScaleCenterX + (x - this.mScaleCenterX) / this.mScaleX;
		}
		if (this.mScaleY != 0) {
			y = this.mScaleCenterY + (y - this.mScaleCenterY) / this.mScaleY;
		}
		point[0] = x;
		point[1] = y;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float x, final float y) {
		final float[] point = new float[] { x, y };
		IEntity entity = this;
		while (entity != null) {
			// A parent that is not an Entity only adds its position here, and its rotation and
			// scale are not applied, while AndEngine builds the scene transform from every
			// parent's full transformation.
			if (entity instanceof Entity) {
				((Entity) entity).applyTransformation(point);
			} else {
				point[0] += entity.getX();
				point[1] += entity.getY();
			}
			entity = entity.getParent();
		}
		return point;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float x, final float y) {
		final ArrayList<IEntity> chain = new ArrayList<IEntity>();
		for (IEntity entity = this; entity != null; entity = entity.getParent()) {
			chain.add(entity);
		}
		final float[] point = new float[] { x, y };
		for (int i = chain.size() - 1; i >= 0; i--) {
			final IEntity entity = chain.get(i);
			// Likewise, a link in the chain that is not an Entity only subtracts its position,
			// where AndEngine inverts the whole scene transform.
			if (entity instanceof Entity) {
				((Entity) entity).applyInverseTransformation(point);
			} else {
				point[0] -= entity.getX();
				point[1] -= entity.getY();
			}
		}
		return point;
	}

	// ===========================================================
	// Children
	// ===========================================================

	@Override
	public int getChildCount() {
		return this.mChildren.size();
	}

	@Override
	public IEntity getChild(final int index) {
		return this.mChildren.get(index);
	}

	/** Fails with an IllegalStateException when the entity already has a parent. */
	@Override
	public void attachChild(final IEntity entity) throws IllegalStateException {
		assertHasNoParent(entity);
		this.mChildren.add(entity);
		entity.setParent(this);
		entity.onAttached();
	}

	@Override
	public boolean attachChild(final IEntity entity, final int index) throws IllegalStateException {
		assertHasNoParent(entity);
		this.mChildren.add(index, entity);
		entity.setParent(this);
		entity.onAttached();
		return true;
	}

	private static void assertHasNoParent(final IEntity entity) {
		if (entity.hasParent()) {
			throw new IllegalStateException("The entity already has a parent: " + entity.getClass().getName());
		}
	}

	@Override
	public boolean detachChild(final IEntity entity) {
		if (!this.mChildren.remove(entity)) {
			return false;
		}
		entity.setParent(null);
		entity.onDetached();
		return true;
	}

	@Override
	public void detachChildren() {
		final IEntity[] children = this.mChildren.toArray(new IEntity[this.mChildren.size()]);
		this.mChildren.clear();
		for (final IEntity child : children) {
			child.setParent(null);
			child.onDetached();
		}
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	/** Orders the children by z-index; children with equal z-index keep their order. */
	@Override
	public void sortChildren() {
		Collections.sort(this.mChildren, Z_INDEX_COMPARATOR);
	}

	@Override
	public void onAttached() {
	}

	@Override
	public void onDetached() {
	}

	// ===========================================================
	// Update
	// ===========================================================

	@Override
	public void registerUpdateHandler(final IUpdateHandler updateHandler) {
		this.mUpdateHandlers.add(updateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler updateHandler) {
		return this.mUpdateHandlers.remove(updateHandler);
	}

	@Override
	public void clearUpdateHandlers() {
		this.mUpdateHandlers.clear();
	}

	@Override
	public void registerEntityModifier(final IEntityModifier entityModifier) {
		this.mEntityModifiers.add(entityModifier);
	}

	@Override
	public boolean unregisterEntityModifier(final IEntityModifier entityModifier) {
		return this.mEntityModifiers.remove(entityModifier);
	}

	@Override
	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	@Override
	public void onUpdate(final float secondsElapsed) {
		if (!this.mIgnoreUpdate) {
			this.onManagedUpdate(secondsElapsed);
		}
	}

	/**
	 * Runs the entity modifiers (a finished one is removed), the update handlers, then the children.
	 * Lists are walked by index, so listeners and handlers may change them while this runs.
	 */
	protected void onManagedUpdate(final float secondsElapsed) {
		final ArrayList<IEntityModifier> modifiers = this.mEntityModifiers;
		for (int i = 0; i < modifiers.size(); i++) {
			final IEntityModifier modifier = modifiers.get(i);
			modifier.onUpdate(secondsElapsed, this);
			if (modifier.isFinished()) {
				final int index = modifiers.indexOf(modifier);
				if (index >= 0) {
					modifiers.remove(index);
					if (index <= i) {
						i--;
					}
				}
			}
		}
		final ArrayList<IUpdateHandler> handlers = this.mUpdateHandlers;
		for (int i = 0; i < handlers.size(); i++) {
			handlers.get(i).onUpdate(secondsElapsed);
		}
		final SmartList<IEntity> children = this.mChildren;
		for (int i = 0; i < children.size(); i++) {
			children.get(i).onUpdate(secondsElapsed);
		}
	}

	/** Back to the initial position, no rotation, scale 1, white and opaque, visible; modifiers and handlers reset. */
	@Override
	public void reset() {
		this.mVisible = true;
		this.mIgnoreUpdate = false;
		this.mX = this.mInitialX;
		this.mY = this.mInitialY;
		this.mRotation = 0;
		this.mScaleX = 1;
		this.mScaleY = 1;
		this.mRed = 1;
		this.mGreen = 1;
		this.mBlue = 1;
		this.mAlpha = 1;
		for (int i = 0; i < this.mEntityModifiers.size(); i++) {
			this.mEntityModifiers.get(i).reset();
		}
		for (int i = 0; i < this.mUpdateHandlers.size(); i++) {
			this.mUpdateHandlers.get(i).reset();
		}
	}

	// ===========================================================
	// Draw (no rendering: the hooks run in order, the stand-in itself makes no GL call)
	// ===========================================================

	@Override
	public void onDraw(final GL10 gl, final Camera camera) {
		if (this.mVisible) {
			this.onManagedDraw(gl, camera);
		}
	}

	protected void onManagedDraw(final GL10 gl, final Camera camera) {
		this.doDraw(gl, camera);
		this.onManagedDrawChildren(gl, camera);
	}

	protected void onManagedDrawChildren(final GL10 gl, final Camera camera) {
		for (int i = 0; i < this.mChildren.size(); i++) {
			this.mChildren.get(i).onDraw(gl, camera);
		}
	}

	protected void doDraw(final GL10 gl, final Camera camera) {
	}
}
