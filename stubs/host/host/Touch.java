/*
 * The host's part: the finger on the engine (stand-in in stubs/andengine). A tap is a touch down
 * and up at scene coordinates (800x480), handed to the engine as the game's touch options ask: on
 * the update thread when the game turned that on, else at once under the engine's lock.
 */
package host;

import android.app.Activity;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.input.touch.TouchEvent;

import java.util.concurrent.CountDownLatch;

final class Touch {
	private Touch() {
	}

	/**
	 * Hands the tap to the engine; answers a latch that opens once the engine has taken it (at
	 * once when touches don't run on the update thread).
	 */
	static CountDownLatch tap(Activity a, final float x, final float y) {
		final Engine e = Scenes.engine(a);
		if (e == null) {
			throw new IllegalStateException("no game on the screen");
		}
		final CountDownLatch done = new CountDownLatch(1);
		final Runnable touch = new Runnable() {
			@Override
			public void run() {
				try {
					e.onSceneTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
					e.onSceneTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
				} finally {
					done.countDown();
				}
			}
		};
		if (e.getEngineOptions().getTouchOptions().isRunOnUpdateThread()) {
			e.runOnUpdateThread(touch);
			if (!e.isRunning()) {
				e.onUpdate(0);
			}
		} else {
			touch.run();
		}
		return done;
	}
}
