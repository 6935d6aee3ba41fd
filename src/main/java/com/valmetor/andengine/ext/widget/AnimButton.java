/*
 * Button that plays a scale animation on each of its parts when pressed. onPressed registers a
 * fresh copy of the feedback modifier on the content and on each background that is set, and
 * onManagedUpdate ticks those parts so their modifiers advance. By default a press shrinks the
 * parts to 0.9 over 0.15 s and restores them over 0.15 s, 0.3 s in all.
 */
package com.valmetor.andengine.ext.widget;

import com.valmetor.andengine.ext.RunnableDispatcher;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;

/**
 * 一个自定义的Button类，继承自AndButton3。附加了点击跳跃的效果。几乎和AndButton3一样，除了加了跳跃
 * 
 */
public class AnimButton extends AndButton3 {
	/**
	 * Larger jump: grows to 1.5 over 0.4 s and returns to 1.0 over 0.4 s, 0.8 s in all.
	 */
	public static final IEntityModifier DEFAULT = new SequenceEntityModifier(
			new ScaleModifier(0.4f, 1.0f, 1.5f), new ScaleModifier(0.4f, 1.5f,
					1.0f));

	public AnimButton(float width, float height, RunnableDispatcher dispathcer) {
		super(width, height, null, dispathcer);
	}

	public AnimButton(float width, float height) {
		this(width, height, null);
	}

	private IEntityModifier mModifier = new SequenceEntityModifier(
			new ScaleModifier(0.15f, 1.0f, 0.9f), new ScaleModifier(0.15f,
					0.9f, 1.0f));

	/**
	 * Passing null turns off press feedback, since onPressed checks for null before animating.
	 */
	public void setFeedbackModifier(IEntityModifier modifier) {
		mModifier = modifier;
	}

	@Override
	protected void onPressed(AndButton3 andButton3) {
		if (mModifier != null) {
			// reset restarts the sequence on each press. Each part gets its own copy of it
			// so they all scale together.
			mModifier.reset();
			if (mContent != null) {
				mContent.registerEntityModifier(mModifier.deepCopy());
			}
			if (mNormalBg != null) {
				mNormalBg.registerEntityModifier(mModifier.deepCopy());
			}
			if (mPressingBg != null) {
				mPressingBg.registerEntityModifier(mModifier.deepCopy());
			}
			if (mSelectedBg != null) {
				mSelectedBg.registerEntityModifier(mModifier.deepCopy());
			}
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {

		super.onManagedUpdate(pSecondsElapsed);
		if (mContent != null) {
			mContent.onUpdate(pSecondsElapsed);
		}
		if (mNormalBg != null) {
			mNormalBg.onUpdate(pSecondsElapsed);
		}
		if (mPressingBg != null) {
			mPressingBg.onUpdate(pSecondsElapsed);
		}
		if (mSelectedBg != null) {
			mSelectedBg.onUpdate(pSecondsElapsed);
		}
	}
}
