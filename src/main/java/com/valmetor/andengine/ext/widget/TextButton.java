/*
 * Button whose content is a text label and which plays a short feedback animation when pressed.
 * The pressed hook runs one entity modifier on the label and on each background present. The
 * update override ticks those parts every frame so the animations advance.
 */
package com.valmetor.andengine.ext.widget;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.font.Font;

public class TextButton extends AndButton3 {

	/**
	 * The default feedback scales up to 1.3 and back, over 0.4 seconds in total.
	 */
	private IEntityModifier mModifier = new SequenceEntityModifier(
			new ScaleModifier(0.2f, 1f, 1.3f), new ScaleModifier(0.2f, 1.3f, 1f));
	private AndView mText;
	private Font mFont;
	private String mString;
	

	public TextButton(float pWidth, float pHeight, Font font, String str) {
		super(pWidth, pHeight);
		mText = new Text(0, 0, font, str);
		super.setContent(mText);
	}
	



	/**
	 * A null modifier turns the press feedback off.
	 */
	public void setFeedbackModifier(IEntityModifier modifier) {
		mModifier = modifier;
	}
	

	@Override
	protected void onPressed(AndButton3 andButton) {
		if (mModifier != null) {
			// The content gets this instance after a reset so it replays from the start. Each
			// background gets its own deep copy, since one modifier instance holds one progress
			// state.
			mModifier.reset();
			if (mContent != null) {
				mContent.registerEntityModifier(mModifier);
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
	
	public void setText(String string) {
		mString = string;
		
	}
	public void setFont(Font font ){
		mFont = font;
	}
	/**
	 * The constructor does not fill mFont or mString, so setFont and setText must run before this.
	 * Those setters only store values; nothing on screen changes until this replaces the content.
	 */
	public void resetText(){
		mText = new Text(0, 0, mFont, mString);
		super.setContent(mText);
	}

}
