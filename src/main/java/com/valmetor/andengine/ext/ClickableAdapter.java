/*
 * Decorates a touch area with click detection. Geometry calls pass straight through to the wrapped
 * area. Each touch event is fed to a TouchState and then to the wrapped area, and the adapter
 * always consumes the event. A registered OnClickListener receives the adapter itself as the
 * clicked area.
 */
package com.valmetor.andengine.ext;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * 请不要过早优化， 改造为模板。
 */
public class ClickableAdapter implements Scene.ITouchArea {

	private Scene.ITouchArea mTouchArea;
	private TouchState mTouchState;

	public ClickableAdapter(Scene.ITouchArea touchArea, RunnableDispatcher dispatcher) {
		this.mTouchArea = touchArea;
		// The TouchState is built over the wrapped area, so its tracking uses that area's
		// geometry.
		this.mTouchState = new TouchState(mTouchArea);
	}

	@Override
	public boolean contains(float pX, float pY) {
		return mTouchArea.contains(pX, pY);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		return mTouchArea.convertSceneToLocalCoordinates(pX, pY);
	}

	@Override
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		return mTouchArea.convertLocalToSceneCoordinates(pX, pY);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The click state sees the event before the wrapped area does.
		mTouchState.onTouchEvent(pSceneTouchEvent);
		mTouchArea.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		// The event is consumed whatever the wrapped area returned, so touches on this area never
		// fall through to areas beneath.
		return true;
	}

	public void setOnClickListener(final OnClickListener listener) {
		// Bridges TouchState's argument-less callback to OnClickListener, passing this adapter
		// rather than the wrapped area.
		mTouchState.setOnClickListener(new TouchState.OnClickListener() {
			@Override
			public void onClick() {
				listener.onClick(ClickableAdapter.this);
			}
		});
	}

}
