package com.valmetor.andengine.ext.layout;

import com.valmetor.andengine.ext.AndviewContainer;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.myext.AndView;

/**
 * Using this abstract class and it's implements, you can just focus on the
 * layout logic.
 * 
 */
public abstract class LayoutContainer extends AndviewContainer {

	/**
	 * Children may only be attached through add. These overloads throw so that no child bypasses
	 * layout.
	 */
	@Override
	public void attachChild(IEntity pEntity) throws IllegalStateException {
		throw new RuntimeException(
				"You should not use this method of LinearContainer!User add method instead!");
	}

	@Override
	public boolean attachChild(IEntity pEntity, int pIndex)
			throws IllegalStateException {
		throw new RuntimeException(
				"You should not use this method of LinearContainer!User add method instead!");
	}

	/**
	 * Goes straight to the parent's attachChild and skips the throwing override above.
	 */
	protected void protectedAttach(AndView sizeable) {
		super.attachChild(sizeable);
	}

	/**
	 * Assumes every child is an AndView, which add and protectedAttach guarantee.
	 */
	@Override
	public AndView getChild(int pIndex) {
		return (AndView) super.getChild(pIndex);
	}

	/**
	 * Detach all children, and clear all touch area.
	 */
	public void clear() {
		detachChildren();
		mTouchEventDispacher.clearTouchAreas();
	}

	public abstract void add(AndView sizeable, boolean touchable);

	public abstract void layout();

}
