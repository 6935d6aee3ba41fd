/*
 * Implements a cancelable view that appears in one of two ways. Without a parent it opens in a new
 * scene on top of the engine's current scene, and a touch-up anywhere in that scene closes it.
 * After setParentView it is attached inside that parent with a parent-sized mask button behind it,
 * and a click on the mask removes both. Either cancel path clears mIsShowing and notifies the
 * listener.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public class TouchScreenToCancelView extends AndviewContainer {
	private Scene mScene;

	private AndviewContainer mParent;

	private AndButton3 mMask;

	private ScreenTouchListener mListener;

	/**
	 * Set true by either show method and cleared by each cancel path and by dismiss.
	 */
	private boolean mIsShowing = false;

	public TouchScreenToCancelView(final float pWidth, final float pHeight) {
		super(pWidth, pHeight);
	}

	public void show(final float x, final float y) {
		mIsShowing = true;
		// Parent mode needs setParentView first, because that call also builds mMask.
		if (mParent == null) {
			mScene = SceneUtil.showInNewScene(this, this, GameContext
					.getEngine().getScene(), x, y);
			mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
				@Override
				public boolean onSceneTouchEvent(final Scene pScene,
						final TouchEvent pSceneTouchEvent) {
					// Only a touch-up cancels; down and move events are reported as unhandled.
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						mScene.back();
						mIsShowing = false;
						if (mListener != null) {
							mListener.onCanceled();
						}
						return true;
					} else {
						return false;
					}

				}
			});
		} else {
			// The entity tree is changed on the update thread. The mask is attached before this
			// view, so the view sits above it and touches outside the view land on the mask.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mParent.attachChild(mMask);
					GameContext.getEngine().getScene().registerTouchArea(mMask);
					TouchScreenToCancelView.this.setPosition(x, y);
					mParent.attachChild(TouchScreenToCancelView.this);
				}
			});
		}

	}

	public void setParentView(final AndviewContainer parent) {
		mParent = parent;
		// The mask takes the parent's size at the moment of this call. It is a later click on it
		// that tears the display down and fires onCanceled.
		mMask = new AndButton3(parent.getWidth(), parent.getHeight()) {
			@Override
			protected void onClick(final AndButton3 andButton3) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						mIsShowing = false;
						mParent.detachChild(TouchScreenToCancelView.this);
						GameContext.getEngine().getScene()
								.unregisterTouchArea(mMask);
						mParent.detachChild(mMask);
						if (mListener != null) {
							mListener.onCanceled();
						}
					}
				});
			}
		};
	}

	/**
	 * Unlike show(x, y), this keeps the current position and plays the show sound first.
	 */
	public void show() {
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		mIsShowing = true;
		if (mParent == null) {
			mScene = SceneUtil.showInNewScene(this, this, GameContext
					.getEngine().getScene(), this.getX(), this.getY());
			mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
				@Override
				public boolean onSceneTouchEvent(final Scene pScene,
						final TouchEvent pSceneTouchEvent) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						mScene.back();
						mIsShowing = false;
						if (mListener != null) {
							mListener.onCanceled();
						}
						return true;
					} else {
						return false;
					}

				}
			});
		} else {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mParent.attachChild(mMask);
					GameContext.getEngine().getScene().registerTouchArea(mMask);
					mParent.attachChild(TouchScreenToCancelView.this);
				}
			});
		}
	}

	/**
	 * Acts only once a scene-mode show has set mScene, and it does not call the listener.
	 */
	public void dismiss() {
		if (mScene != null) {
			mScene.back();
			mIsShowing = false;
		}
	}

	public void setListener(final ScreenTouchListener listener) {
		mListener = listener;
	}

	public interface CancelListener {
		public void onCanceled();
	}

	/**
	 * A no-op base implementation: callers subclass it and override onCanceled, and setListener
	 * accepts only this type.
	 */
	public static class ScreenTouchListener implements CancelListener {
		public void onCanceled() {

		}

	}

	public boolean getIsShowing() {
		return mIsShowing;
	}

}
