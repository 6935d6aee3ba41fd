// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.engine;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Runs the game's updates. Each step (onUpdate) runs, in this order: the runnables queued with
 * runOnUpdateThread, the engine's update handlers, the scene and the camera's HUD. While started,
 * a daemon thread steps at the engine's frame rate. Steps and touch dispatch hold one lock
 * (getUpdateLock), so other threads can hold it to read or change the scene tree safely.
 * Setting the system property "andengine.updateThread" to "false" (or calling
 * setUpdateThreadEnabled(false)) keeps the thread off, for stepping by hand.
 */
public class Engine {
	private static boolean sUpdateThreadEnabled = !"false".equals(System.getProperty("andengine.updateThread"));

	private final Object mUpdateLock = new Object();
	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private Scene mScene;
	private float mSecondsElapsedTotal;

	private volatile boolean mRunning;
	private volatile Thread mUpdateThread;

	public Engine(final EngineOptions engineOptions) {
		this.mEngineOptions = engineOptions;
		this.mCamera = engineOptions.getCamera();
	}

	public static void setUpdateThreadEnabled(final boolean enabled) {
		sUpdateThreadEnabled = enabled;
	}

	/** The frame rate of the update thread. */
	public int getFramesPerSecond() {
		return 60;
	}

	// ===========================================================
	// Getters
	// ===========================================================

	public Object getUpdateLock() {
		return this.mUpdateLock;
	}

	public EngineOptions getEngineOptions() {
		return this.mEngineOptions;
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public MusicManager getMusicManager() {
		return this.mMusicManager;
	}

	public float getSecondsElapsedTotal() {
		return this.mSecondsElapsedTotal;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene scene) {
		synchronized (this.mUpdateLock) {
			this.mScene = scene;
		}
	}

	public void onLoadComplete(final Scene scene) {
		this.setScene(scene);
	}

	// ===========================================================
	// Update
	// ===========================================================

	public void registerUpdateHandler(final IUpdateHandler updateHandler) {
		synchronized (this.mUpdateLock) {
			this.mUpdateHandlers.add(updateHandler);
		}
	}

	public void unregisterUpdateHandler(final IUpdateHandler updateHandler) {
		synchronized (this.mUpdateLock) {
			this.mUpdateHandlers.remove(updateHandler);
		}
	}

	public void clearUpdateHandlers() {
		synchronized (this.mUpdateLock) {
			this.mUpdateHandlers.clear();
		}
	}

	/** Queues the runnable for the start of the next step; callable from any thread. */
	public void runOnUpdateThread(final Runnable runnable) {
		synchronized (this.mRunnables) {
			this.mRunnables.add(runnable);
		}
	}

	/** One step of secondsElapsed. */
	public void onUpdate(final float secondsElapsed) {
		// Takes seconds and is public here, where AndEngine's onUpdate is protected and takes the
		// nanoseconds elapsed.
		synchronized (this.mUpdateLock) {
			this.mSecondsElapsedTotal += secondsElapsed;
			final Runnable[] runnables;
			synchronized (this.mRunnables) {
				runnables = this.mRunnables.toArray(new Runnable[this.mRunnables.size()]);
				this.mRunnables.clear();
			}
			for (final Runnable runnable : runnables) {
				runnable.run();
			}
			for (int i = 0; i < this.mUpdateHandlers.size(); i++) {
				this.mUpdateHandlers.get(i).onUpdate(secondsElapsed);
			}
			if (this.mScene != null) {
				this.mScene.onUpdate(secondsElapsed);
			}
			if (this.mCamera != null && this.mCamera.hasHUD()) {
				this.mCamera.getHUD().onUpdate(secondsElapsed);
			}
		}
	}

	public boolean isRunning() {
		return this.mRunning;
	}

	/** Starts the update thread (unless turned off). */
	public synchronized void start() {
		if (this.mRunning) {
			return;
		}
		this.mRunning = true;
		if (!sUpdateThreadEnabled) {
			return;
		}
		this.mUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Engine.this.runUpdateLoop();
			}
		}, "UpdateThread");
		this.mUpdateThread.setDaemon(true);
		this.mUpdateThread.start();
	}

	public synchronized void stop() {
		this.mRunning = false;
		this.mUpdateThread = null;
	}

	private void runUpdateLoop() {
		final long stepNanos = 1000000000L / this.getFramesPerSecond();
		long last = System.nanoTime();
		final Thread self = Thread.currentThread();
		// stop() clears mUpdateThread, which ends this loop at its next check, and a later start()
		// makes a new thread. AndEngine instead keeps one update thread for the engine's whole
		// life and only idles it while stopped.
		while (this.mRunning && this.mUpdateThread == self) {
			final long now = System.nanoTime();
			// what the game throws here ends the thread, as on a phone, where Android then closes the app
			this.onUpdate((now - last) / 1e9f);
			last = now;
			final long sleepNanos = stepNanos - (System.nanoTime() - now);
			if (sleepNanos > 0) {
				try {
					Thread.sleep(sleepNanos / 1000000L, (int) (sleepNanos % 1000000L));
				} catch (final InterruptedException e) {
					return;
				}
			}
		}
	}

	// ===========================================================
	// Touch
	// ===========================================================

	/** Dispatches a touch at scene coordinates: to the camera's HUD first, then to the scene. */
	public boolean onSceneTouchEvent(final TouchEvent sceneTouchEvent) {
		synchronized (this.mUpdateLock) {
			if (this.mCamera != null && this.mCamera.hasHUD() && this.mCamera.getHUD().onSceneTouchEvent(sceneTouchEvent)) {
				return true;
			}
			return this.mScene != null && this.mScene.onSceneTouchEvent(sceneTouchEvent);
		}
	}

	/**
	 * A touch on the surface view, converted to scene coordinates through the camera; dispatched on
	 * the next step when the touch options say so, else at once.
	 */
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		// Touches are dispatched here even while the engine is not running. AndEngine's onTouch
		// returns false when stopped and sleeps briefly after each event it handles.
		int action = motionEvent.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			action = TouchEvent.ACTION_DOWN;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			action = TouchEvent.ACTION_UP;
		}
		final int pointerIndex = motionEvent.getActionIndex();
		float x = motionEvent.getX(pointerIndex);
		float y = motionEvent.getY(pointerIndex);
		if (this.mCamera != null) {
			final float[] scene = this.mCamera.convertSurfaceToSceneCoordinates(x, y);
			x = scene[0];
			y = scene[1];
		}
		final TouchEvent touchEvent = TouchEvent.obtain(x, y, action, motionEvent.getPointerId(pointerIndex));
		if (!this.mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
			return this.onSceneTouchEvent(touchEvent);
		}
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Engine.this.onSceneTouchEvent(touchEvent);
			}
		});
		return true;
	}

	public void setSurfaceSize(final int surfaceWidth, final int surfaceHeight) {
		if (this.mCamera != null && surfaceWidth > 0 && surfaceHeight > 0) {
			this.mCamera.setSurfaceSize(0, 0, surfaceWidth, surfaceHeight);
		}
	}
}
