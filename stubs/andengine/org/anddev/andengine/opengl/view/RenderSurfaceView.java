// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;

/** The view the game is shown in: a plain view (no GL) that passes its size and touches to the engine. */
public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context context) {
		super(context);
	}

	public void setEGLConfigChooser(final boolean needDepth) {
	}

	public void setRenderer(final Engine engine) {
		this.mEngine = engine;
		// Before layout this size is 0 x 0; AndEngine takes it from the GL renderer's
		// onSurfaceChanged instead.
		engine.setSurfaceSize(this.getWidth(), this.getHeight());
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (this.mEngine != null) {
			this.mEngine.setSurfaceSize(width, height);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return this.mEngine != null ? this.mEngine.onTouch(this, event) : super.onTouchEvent(event);
	}
}
