/*
 * Horizontal slider: a track sprite with a draggable knob sprite whose x is kept between minx and
 * maxx. Dragging reports the knob's place in that range as a fraction through the dispatcher,
 * which later calls the overridable percentageChanged hook. setPercent moves the knob the other
 * way, without reporting.
 */
package com.valmetor.andengine.ext.widget;

import android.view.MotionEvent;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.RunnableDispatcher;
import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.collision.RectangularShapeCollisionChecker;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ScaleLet extends AndviewContainer {
	private static final String TAG = "ScaleLet";
	private static final int MARGIN = 20;
	private final static int TOUCH_AREA_EXPAND = 20;
	private AndView mLine;
	private AndView mButton;
	private RunnableDispatcher mRunnableDispatcher;
	private float minx;
	private float maxx;

	public ScaleLet(RunnableDispatcher runnableDispatcher) {
		mRunnableDispatcher = runnableDispatcher;

		mLine = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("ui/widget_scalelet_line.png"));

		TextureRegion mButtonTr = GameContext.getResourceFacade()
				.getTextureRegion("ui/widget_scalelet_button.png");

		minx = MARGIN;
		// For a 300-wide track and a 40-wide knob this is 300 - 20 - 40 = 240, so the knob runs
		// from x 20 to 240.
		maxx = mLine.getWidth() - MARGIN - mButtonTr.getWidth();

		mButton = new Sprite(MARGIN, 0, mButtonTr) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				AndLog.d(TAG, "onAreaTouched..localX=" + pTouchAreaLocalX
						+ ",localY=" + pTouchAreaLocalY);

				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_MOVE) {
					// Adding the touch's offset inside the knob moves the knob's left edge to the
					// finger; positions outside [minx, maxx) are ignored.
					final float newx = this.getX() + pTouchAreaLocalX;
					AndLog.d(TAG, "newx=" + newx + ",minx=" + minx + ",maxx="
							+ maxx);

					if (newx >= minx && newx < maxx) {
						ScaleLet.this.mButton.setPosition(newx, this.getY());

						// newx 130 gives (130 - 20) / 220 = 0.5; since newx never reaches maxx
						// here, the value stays below 1.
						final float percentage = (newx - minx) / (maxx - minx);
						// Posting defers percentageChanged to wherever the dispatcher runs its
						// work.
						mRunnableDispatcher.post(new Runnable() {

							@Override
							public void run() {
								percentageChanged(percentage);
							}

						});
					}

				}
				return true;
			}

			@Override
			public boolean contains(final float pX, final float pY) {
				return RectangularShapeCollisionChecker.checkContains(this, pX,
						pY, TOUCH_AREA_EXPAND);
			}

		};

		this.attachChild(mLine);
		this.attachChild(mButton);

		this.registerTouchArea(mButton);
	}

	protected void percentageChanged(float percentage) {

	}

	public void setPercent(float percentage) {
		// Only values strictly between 0 and 1 move the knob; 0, 1 and anything outside are logged
		// and ignored.
		if (percentage < 1 && percentage > 0) {
			mButton.setPosition((minx + (maxx - minx) * percentage),
					mButton.getY());
		} else {
			AndLog.e(TAG, "set  percentage wrong!percentage=" + percentage);
		}
	}

	@Override
	public float getWidth() {
		return mLine.getWidth();
	}

	@Override
	public float getHeight() {
		return mButton.getHeight();
	}

}
