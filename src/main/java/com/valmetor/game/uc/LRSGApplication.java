/*
 * Keeps a process-wide reference to the Android Application so other code can reach it through
 * getInstance. It also fixes an 800x480 logical screen and camera rectangle, and builds resource
 * directory paths on external or internal storage. The lifecycle callbacks only log.
 */
package com.valmetor.game.uc;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Environment;

import com.valmetor.andengine.ext.AndLog;

import java.io.File;

public class LRSGApplication extends Application {
	private static final String TAG = "LRSGApplication";
	/**
	 * Assigned only in onCreate, so getInstance throws a RuntimeException if called before the
	 * framework creates the application.
	 */
	private static LRSGApplication instance;
	public static int SCREEN_WIDTH = 800;
	public static int SCREEN_HEIGHT = 480;
	/**
	 * Null until onCreate runs, after which it is always the fixed rectangle 0,0,800,480.
	 */
	private Rect mCameraRect = null;
	
	public static final LRSGApplication getInstance() {
		if(instance == null ){
			throw new RuntimeException("Application is not initiallized!");
		}
		return instance;
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AndLog.d(TAG, "LRSG Application created!");
		mCameraRect = new Rect(0, 0, 800, 480);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		AndLog.d(TAG, "LRSG Application terminate!");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AndLog.d(TAG, "LRSG Application configuration changed!");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AndLog.d(TAG, "LRSG Application on low memory!");
	}
	
	public Rect cameraRect() {
		return mCameraRect;
	}
	
	/**
	 * Returns the path even when external storage is not mounted; the directory is created only
	 * while storage is mounted, and a failed mkdirs is only logged.
	 */
	public String getSDCardResourceDir() {
		String dir = Environment.getExternalStorageDirectory().getPath()
				+ "/" + ".lrsg";
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			File dirFile = new File(dir);
			if (!dirFile.exists() && !dirFile.mkdirs()) {
				AndLog.e(TAG, "create dir failed!dir is " + dirFile);
			}
		}
		return dir;
	}

	/**
	 * Creates the directory if it is absent and returns the path whether or not creation
	 * succeeded.
	 */
	public String getInternalResourceDir() {
		String dir = getFilesDir().getAbsolutePath() + ".lrsg";
		File dirFile = new File(dir);
		if (!dirFile.exists() && !dirFile.mkdirs()) {
			AndLog.e(TAG, "create dir failed!dis is " + dirFile);
		}
		return dir;
	}
	
}
