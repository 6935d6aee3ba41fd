/*
 * Builds a column of centred text lines inside a clipping Viewport that shows showNum rows, then
 * animates the column upward so it stops on the last rows with a small bounce. initContents lays
 * out the texts and sizes both the widget and the inner container; setContents rebuilds them and
 * swaps in a new Viewport. startScroll drives the inner container and notifies the
 * StopScrollingListener when the sequence ends, and reset() puts the column back at the top.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.map.fight.ModifierListener;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;

public class RandomScrollWidget extends AndviewContainer{
	private float mWidth;
	private float mHeight;
	private String[] contents;
	
	private AndviewContainer mViewPortContainer;
	private Viewport mViewport;
	private Font mFont;
	private float mGap;
	private int showNum;
	private StopScrollingListener mListener = null;
	public RandomScrollWidget(float gap, String[] contents, Font font, int showNum) {
		mGap = gap;
		this.contents = contents;
		this.mFont = font;
		this.showNum = showNum;
		initContents();
		setWidth(mWidth);
		setHeight(mHeight);
	}
	
	public void setContents(String[] contents) {
		this.contents = contents;
		initContents();
		setWidth(mWidth);
		setHeight(mHeight);
	}
	
	private void initContents() {
		float maxWidth = 0;
		Text[] contentTexts = new Text[contents.length];
		for(int i=0; i<contentTexts.length; i++) {
			contentTexts[i] = new Text(0, 0, mFont, contents[i]);
			if(contentTexts[i].getWidth() > maxWidth) {
				maxWidth = contentTexts[i].getWidth();
			}
		}
		mWidth = maxWidth + 10;
		// Each row is the text height plus a gap above and below, and the first text's height is
		// used for every row, so contents must hold at least one entry. Example: height 20, gap 5
		// and showNum 3 give rows of 30 and a 90-high window.
		mHeight = showNum * (contentTexts[0].getHeight() + 2 * mGap);
		mViewPortContainer = new AndviewContainer(maxWidth, (contentTexts[0].getHeight() + 2 * mGap) * contentTexts.length);
		for(int i=0; i<contentTexts.length; i++) {
			// Each text is centred within maxWidth, while the widget itself is 10 wider than that.
			contentTexts[i].setPosition(maxWidth/2 - contentTexts[i].getWidth()/2, mGap + i * (2 * mGap + contentTexts[i].getHeight()));
			mViewPortContainer.attachChild(contentTexts[i]);
		}
		mViewPortContainer.setPosition(0, 0);
		// The earlier Viewport is detached before a new one is made, so setContents does not stack
		// old columns under the new one.
		if(mViewport != null) {
			mViewport.detachSelf();
		}
		mViewport = new Viewport(mWidth, mHeight, mViewPortContainer, false);
		mViewport.setPosition(0, 0);
		attachChild(mViewport);
	}
	
	public void startScroll(float delayTime, float duration) {
		float temp = mGap;
		if(mGap == 0) {
			temp = 5;
		}
		// All moves are relative to the current y, so a second scroll without reset() starts from
		// the scrolled spot. With a 300-high column, a 90-high window and gap 5: wait delayTime,
		// move -220, then +15, -8 and +3, ending at -210 so the last three rows fill the window.
		IEntityModifier mModifier = new SequenceEntityModifier(
				new MoveYModifier(delayTime, mViewPortContainer.getY(), mViewPortContainer.getY()),
				new MoveByModifier(duration, 0, -1 * mViewPortContainer.getHeight() + mHeight - 2 * temp),
				new MoveByModifier(0.4f, 0, 3 * temp),
				new MoveByModifier(0.2f, 0, -1.6f * temp),
				new MoveByModifier(0.15f, 0, 0.6f * temp));
		mModifier.addModifierListener(new ModifierListener(){
			@Override
			public void modifierFinished() {
				if(mListener != null) {
					mListener.onStopScrolling();
				}
			}
		});
		mViewPortContainer.registerEntityModifier(mModifier);
	}
	
	@Override
	public void reset() {
		mViewPortContainer.setPosition(0, 0);
	}
	
	public interface StopScrollingListener {
		public void onStopScrolling();
	}
	
	public void setListener(StopScrollingListener l) {
		mListener = l;
	}

}
