/*
 * Clipped viewport that lets the user drag its content along one axis and snaps it back into range
 * with short animations. Content offsets run from a minimum (viewport size minus content size) up
 * to 0. Drags move the content freely, and on release scrollBy animates it back inside those
 * limits. An optional vertical scroll bar sprite is sized and placed from the same content offset.
 * The scrolling flag is set by both touch handling and the animation listener, so callers can tell
 * a drag or animation from a tap.
 */
package com.valmetor.andengine.ext.widget;

import android.view.MotionEvent;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;

public class ScrollViewport extends Viewport {
	public enum Direction {
		horizontal, vertical;
	}

	private static final String TAG = "ScrollViewport";
	private static final int OFFSET = 6;
	private Sprite mScrollBar;
	private float lastX;
	private float lastY;
	/**
	 * When false, touches skip scrolling and go straight to the inherited handling.
	 */
	private boolean mCanScroll = true;
	private boolean scrolling = false;
	private final Direction mScrollDirection;

	public ScrollViewport(int width, int height, AndviewContainer content,
			boolean touch, Direction scrollDirection) {
		super(width, height, content, touch);
		mScrollDirection = scrollDirection;
	}

	public void setScrollEnable(boolean b) {
		mCanScroll = b;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void refreshScrollBar() {
		if (mScrollBar != null) {
			// The bar shows only when the content is at least as tall as the viewport.
			if (mContent.getHeight() >= this.getHeight()) {
				mScrollBar.setVisible(true);
			} else {
				mScrollBar.setVisible(false);
			}
			// Bar height is the viewport height squared over the content height, the visible share
			// of the track: 400 of 1000 gives 160.
			mScrollBar.setSize(9, this.getHeight() * this.getHeight()
					/ mContent.getHeight());
			// Maps the content offset onto the free track: content y -300 with 1000 against 400
			// gives 300 / 600 * (400 - 160) = 120.
			mScrollBar.setPosition(getWidth() - mScrollBar.getWidth(),
					(-1 * mContent.getY())
							/ (mContent.getHeight() - this.getHeight())
							* (this.getHeight() - mScrollBar.getHeight()));
		}
	}

	public void setScrollBarEnable(boolean isEnable) {
		if (isEnable) {
			if (mScrollBar == null) {
				mScrollBar = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("dragbar.png"));
				mScrollBar.setSize(9, this.getHeight() * this.getHeight()
						/ mContent.getHeight());
				mScrollBar.setPosition(getWidth() - mScrollBar.getWidth(), 0);
				this.attachChild(mScrollBar);
			}
			if (mContent.getHeight() >= this.getHeight()) {
				mScrollBar.setVisible(true);
			} else {
				mScrollBar.setVisible(false);
			}
		} else {
			if (mScrollBar != null) {
				mScrollBar.setVisible(false);
			}
		}
	}

	public void setScrollBarInitY() {
		if (mScrollBar != null) {
			mScrollBar.setPosition(getWidth() - mScrollBar.getWidth(), 0);
		}
	}

	/**
	 * Clamps pY into [minimum, 0] before placing the content, then moves the bar to match, with no
	 * animation.
	 */
	public void setY(float pY) {
		float pFinalY = pY;
		if (pY > getContentLimitMax()) {
			pFinalY = getContentLimitMax();
		} else if (pY < getContentLimitMin()) {
			pFinalY = getContentLimitMin();
		}
		mContent.setPosition(mContent.getX(), pFinalY);

		if (mScrollBar != null) {
			mScrollBar.setPosition(mScrollBar.getX(), (-1 * pFinalY)
					/ (mContent.getHeight() - this.getHeight())
					* (this.getHeight() - mScrollBar.getHeight()));
		}

	}

	/**
	 * No clamping is applied on the x axis.
	 */
	public void setX(float x) {
		mContent.setPosition(x, mContent.getY());
	}

	public void scrollBy(float offsetY) {
		// One listener serves the content and scroll bar modifiers; scrolling turns true when
		// either starts and false when either finishes.
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				scrolling = true;
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				scrolling = false;
			}
		};
		float duration = 0.3f;
		float offset = offsetY;

		// Cuts the offset so the content ends inside the limits: from x -50 with limits -200 to 0,
		// an offset of 100 becomes 50.
		if (mScrollDirection == Direction.horizontal) {
			float newX = mContent.getX() + offsetY;
			if (newX > getContentLimitMax()) {
				offset = (getContentLimitMax() - mContent.getX());
			} else if (newX < getContentLimitMin()) {
				offset = (getContentLimitMin() - mContent.getX());
			}
			mContent.clearEntityModifiers();
			mContent.registerEntityModifier(new MoveByModifier(duration,
					offset, 0, listener));
		} else {
			// vertical
			float newY = mContent.getY() + offsetY;

			if (newY > getContentLimitMax()) {
				// When the content is shorter than the viewport, the minimum is positive and above
				// the maximum. Every branch below then aims at y 0, pinning the content to the
				// top.
				if (this.getHeight() > mContent.getHeight()) {
					offset = (getContentLimitMax() - mContent.getY());
				} else {
					offset = (getContentLimitMax() - mContent.getY());
				}
			} else if (newY < getContentLimitMin()) {
				if (this.getHeight() > mContent.getHeight()) {
					offset = (0 - mContent.getY());
				} else {
					offset = (getContentLimitMin() - mContent.getY());
				}
			} else {
				if (this.getHeight() > mContent.getHeight()) {
					offset = (getContentLimitMax() - mContent.getY());
				}
			}

			AndLog.d(TAG, "scroll by " + offset);

			// Clearing first stops a running snap or scroll, so two moves do not stack.
			mContent.clearEntityModifiers();
			mContent.registerEntityModifier(new MoveByModifier(duration, 0,
					offset, listener));
			if (mScrollBar != null) {
				mScrollBar
						.clearEntityModifiers();
				// The bar moves by the content offset mapped through the same ratio as in
				// refreshScrollBar, with the sign flipped because bar and content move in opposite
				// directions.
				mScrollBar
						.registerEntityModifier(new MoveByModifier(
								duration,
								0,
								(-1 * offset)
										/ (mContent.getHeight() - this
												.getHeight())
										* (this.getHeight() - mScrollBar
												.getHeight()), listener));
			}
		}

	}

	public void scrollByHorizontal(float toX, int count) {
		mContent.clearEntityModifiers();
		float width = mContent.getWidth();
		AndLog.d(TAG, "width=" + width);
		// Repeats forever (-1) a slide of the content from toX to minus its own width over count *
		// 10 seconds, with y held at 0.
		mContent.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new MoveModifier(count * 10, toX,
						-width, 0, 0)), -1));
	}

	public void scrollByVertical(float toY) {
		mContent.clearEntityModifiers();
		float duration = 0.3f;
		// Animates the content to y -toY over 0.3 seconds and forces x to 0.
		mContent.registerEntityModifier(new MoveModifier(duration, 0f, 0f,
				mContent.getY(), -toY));
		if (mScrollBar != null) {
			mScrollBar.registerEntityModifier(new MoveModifier(duration,
					mScrollBar.getX(), mScrollBar.getX(), mScrollBar.getY(),
					(-1 * toY) / (mContent.getHeight() - this.getHeight())
							* (this.getHeight() - mScrollBar.getHeight())));
		}
		AndLog.d(TAG, "scrollByVertical" + toY);
	}

	/**
	 * Static, so these last drag positions are shared by every ScrollViewport. They are written
	 * only by moves that pass the OFFSET threshold.
	 */
	private static float mLastYPosition = 0;
	private static float mLastXPosition = 0;

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		float offset;
		AndLog.d(TAG, "ScrollView onAreaTouched action="
				+ pSceneTouchEvent.getAction());
		if (!mCanScroll) {
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
		}
		final int action = pSceneTouchEvent.getAction();
		switch (action) {
		// Down records the anchor and is also passed on, so children see the start of a possible
		// tap.
		case MotionEvent.ACTION_DOWN:
			lastX = pTouchAreaLocalX;
			lastY = pTouchAreaLocalY;
			scrolling = false;
			super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
			break;
		case MotionEvent.ACTION_MOVE:
			final float xoffset = pTouchAreaLocalX - lastX;
			final float yoffset = pTouchAreaLocalY - lastY;
			// A move counts as a scroll only after it travels more than OFFSET pixels along the
			// scroll axis from the anchor. Smaller moves leave the anchor in place, so they add
			// up.
			if (mScrollDirection == Direction.horizontal
					&& Math.abs(xoffset) > OFFSET) {
				lastX = pTouchAreaLocalX;
				lastY = pTouchAreaLocalY;
				scrolling = true;
				float newx = mContent.getX() + xoffset;
				mLastXPosition = newx;
				AndLog.d(TAG, "set Content's newx to" + newx + ",mContent="
						+ mContent);
				mContent.setPosition(newx, mContent.getY());
			} else if (mScrollDirection == Direction.vertical
					&& Math.abs(yoffset) > OFFSET) {
				lastX = pTouchAreaLocalX;
				lastY = pTouchAreaLocalY;
				scrolling = true;

				final float newy = mContent.getY() + yoffset;
				mLastYPosition = newy;
				mContent.setPosition(mContent.getX(), newy);

				if (mScrollBar != null) {
					mScrollBar.setPosition(
							mScrollBar.getX(),
							(-1 * newy)
									/ (mContent.getHeight() - this.getHeight())
									* (this.getHeight() - mScrollBar
											.getHeight()));
				}
			}
			// Once a drag has begun, moves are no longer forwarded, so children do not react to
			// it.
			if (!scrolling) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
			break;
		case MotionEvent.ACTION_UP:
			lastX = 0;
			lastY = 0;

			// A release without scrolling is forwarded as an ordinary touch end.
			if (!scrolling) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			} else {
				if (mScrollDirection == Direction.horizontal) {
					if (mLastXPosition > getContentLimitMax()) {
						// Passing a limit works because scrollBy clamps from the current position.
						// At y 30, scrollBy(0) sees 30 > 0 and moves by -30. At y -250 with
						// minimum -200, scrollBy(-200) sees -450 and moves by +50.
						offset = getContentLimitMax();
						AndLog.d(TAG, "offset_max:" + offset);
						scrollBy(offset);
					} else if (mLastXPosition < getContentLimitMin()) {
						offset = getContentLimitMin();
						AndLog.d(TAG, "offset_min:" + offset);
						scrollBy(offset);
					}
				} else {

					if (mLastYPosition > getContentLimitMax()) {
						offset = getContentLimitMax();
						scrollBy(offset);
					} else if (mLastYPosition < getContentLimitMin()) {
						offset = getContentLimitMin();
						scrollBy(offset);
					}
				}
			}
			scrolling = false;
			break;
		default:
			super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
			break;
		}

		// Returns true for every action, reporting the event as handled.
		return true;

	}

	/**
	 * Viewport size minus content size along the scroll axis: 400 tall with 1000 of content gives
	 * -600, the lowest allowed offset.
	 */
	private float getContentLimitMin() {
		return mScrollDirection == Direction.horizontal ? this.getWidth()
				- mContent.getWidth() : this.getHeight() - mContent.getHeight();
	}

	private int getContentLimitMax() {
		return 0;
	}

	public Direction getScrollDirection() {
		return mScrollDirection;
	}

}
