/*
 * Blocks touches on an 800 by 480 screen except inside one TouchRect hole, using up to four
 * invisible rectangles around it. The constructor builds the rectangles; arrange(true) registers
 * and attaches them on the topmost scene or moves them there, and arrange(false) removes them,
 * with parentScene recording where they currently live. A touch released on any rectangle triggers
 * clickTolerant, which shows a shared StopGuideDialog at most once per second.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.ui.LRSGDialog;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * <code>BlackRect</code>引导黑屏由若干个透明方框组成，空出的方框为所需露出窗口
 * 
 * 通过{@link #arrange(boolean ignoreClick)}来生效
 */
public class BlackRect {
	private LRSGDialog mDialog;
	/**
	 * Created on the first accepted stray tap and reused for every later one.
	 */
	private StopGuideDialog mStopGuideDialog;
	public final static int clickedTimeToShowHint = 13;	//满足13 次点击后将显示提示对话框
	public final static int clickedTimesToSkip = 15;	//满足15 次点击后将跳过该引导
	public final static String	hint = "不喜欢引导? 再点两下";	//提示字符串

	private final static String TAG = "BlackRect";
	/**
	 * Holds zero to four rectangles; a side is skipped when the hole already reaches that screen
	 * edge, e.g. a hole with y 0 gets no top band.
	 */
	ArrayList<Rectangle> arrayList = new ArrayList<Rectangle>();
	/**
	 * Scene the rectangles are attached to, or null while detached; arrange uses it to choose
	 * between attaching, moving and removing.
	 */
	private Scene parentScene = null;
	/**
	 * Cleared on a stray tap and set again by a background thread one second later, throttling the
	 * dialog.
	 */
	private boolean isCanClick = true;

	/**
	 * 创建对齐后的黑屏，由空出区域四周的透明方框组成。
	 * 
	 * @param touchRect
	 *            空出的屏幕区域
	 */
	public BlackRect(TouchRect touchRect) {

		// Right strip covers the hole's rows from x + w to the 800 edge. For TouchRect(94, 390,
		// 83, 80) it starts at 177 with width 623 and height 80.
		if (touchRect.x + touchRect.w < 800) {
			float width = 800 - touchRect.x - touchRect.w;
			Rectangle mRect = new Rectangle(touchRect.x + touchRect.w, touchRect.y, width, touchRect.h) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						clickTolerant();
					}
					// Returning true for every action, not only ACTION_UP, reports the touch as
					// handled, so the strip absorbs presses and moves too.
					return true;
				}
			};
			arrayList.add(mRect);
		}

		// Left strip spans 0 to x on the same rows; in the example above it is 94 wide.
		if (touchRect.x > 0) {
			Rectangle mRect = new Rectangle(0, touchRect.y, touchRect.x, touchRect.h) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						clickTolerant();
					}
					return true;
				}
			};
			arrayList.add(mRect);
		}

		// Top and bottom bands span the full 800 width, so with the two side strips they cover
		// everything outside the hole without overlap.
		if (touchRect.y > 0) {
			Rectangle mRect = new Rectangle(0, 0, 800, touchRect.y) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						clickTolerant();
					}
					return true;
				}
			};
			arrayList.add(mRect);
		}

		if (touchRect.y + touchRect.h < 480) {
			// In the example, 480 - 390 - 80 leaves a band 10 high.
			float height = 480 - touchRect.y - touchRect.h;
			Rectangle mRect = new Rectangle(0, touchRect.y + touchRect.h, 800, height) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						clickTolerant();
					}
					return true;
				}
			};
			arrayList.add(mRect);
		}

		for (Rectangle rectangle : arrayList) {
			// Alpha 0 keeps the rectangles invisible; they only capture touches.
			rectangle.setColor(0f, 0f, 0f, 0f);
		}
	}

	/**
	 * 点击黑屏区域时显示停止引导对话框，之后一秒内不再响应点击
	 */
	private void clickTolerant() {
		// Taps inside the one-second window are dropped, not queued.
		if (isCanClick) {
			isCanClick = false;
			showGuideTipDialog();
			// The re-enable runs on its own thread so the touch handler returns at once instead of
			// blocking for a second.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt ends the wait early but still falls through to re-enable
						// clicks.
						e.printStackTrace();
					}
					isCanClick = true;
				}
			}).start();
		}

	}


	/**
	 * Creates at most one StopGuideDialog per BlackRect and calls show on it for each accepted
	 * tap.
	 */
	private void showGuideTipDialog() {
		if (mStopGuideDialog == null) {
			mStopGuideDialog = new StopGuideDialog();
		}
		mStopGuideDialog.show();
	}


	/**
	 * 将黑屏挂到当前最上层的Scene上，或从原Scene上移除
	 * 
	 * @param ignoreClick
	 *            是否忽略黑屏点击
	 */
	public void arrange(boolean ignoreClick) {
		AndLog.d(TAG, "arrange: " + (parentScene != null) + "->" + ignoreClick);
		// Walks child scenes down to the innermost one, so the rectangles sit above any child
		// scene currently shown.
		Scene s = GameContext.getEngine().getScene();
		while (s.hasChildScene()) {
			s = s.getChildScene();
		}
		// Final copies are captured because the runnables run later on the update thread, after
		// parentScene has already been reassigned below.
		final Scene curScene = s;
		final Scene origScene = parentScene;
		if (ignoreClick) {
			if (origScene == null) {
				// First arrange(true): register each rectangle as a touch area and attach it to
				// the top scene.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						for (Rectangle rect : arrayList) {
							curScene.registerTouchArea(rect);
							curScene.attachChild(rect);
						}
					}
				});
			} else {
				AndLog.w(TAG, "already ignoring!");
				// 从原Scene移到当前Scene
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						for (Rectangle rect : arrayList) {
							origScene.unregisterTouchArea(rect);
							curScene.registerTouchArea(rect);
						}
						for (Rectangle rect : arrayList) {
							rect.detachSelf();
							curScene.attachChild(rect);
						}
					}
				});
			}
			// Updated at once, before the queued runnable runs, so a following arrange call
			// already sees the new scene.
			parentScene = curScene;
		} else {
			if (origScene == null) {
				// Nothing is attached, so there is nothing to remove.
				AndLog.w(TAG, "already idle!");
			} else {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						for (Rectangle rect : arrayList) {
							origScene.unregisterTouchArea(rect);
						}
						for (Rectangle rect : arrayList) {
							rect.detachSelf();
						}
					}
				});
			}
			parentScene = null;
		}
	}

	/**
	 * Returns the field's list itself, so callers share the same rectangles.
	 */
	public ArrayList<Rectangle> getTouchAreas() {
		return arrayList;
	}

}
