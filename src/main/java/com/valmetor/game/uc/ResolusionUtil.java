/*
 * Fits the fixed 800x480 scene to a device screen by widening the camera rectangle along the
 * screen's longer side, and maps scene points to surface pixels.
 */
package com.valmetor.game.uc;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.valmetor.andengine.ext.AndLog;

public class ResolusionUtil {
	private static final String TAG = "ResolusionUtil";
	public static Rect getCameraRect(DisplayMetrics dm) {
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Rect result = new Rect();
		if (width == 800 && height == 480) {
			result = new Rect(0, 0, 800, 480);
		} else {
			// An 854x480 screen is wider than 5:3, so scale is 1 and xoffset is round(54/2) = 27,
			// giving (-27, 0, 827, 480). An 800x600 screen instead gets yoffset 60 and the
			// rectangle (0, -60, 800, 540).
			float requireRatio = 8.0f / 4.8f;
			float screenRatio = (float) width / height;
			int xoffset = 0;
			int yoffset = 0;
			if (screenRatio > requireRatio) {
				float scale = 480.0f / height;
				xoffset = Math.round((width * scale - 800.0f) / 2);
			} else {
				float scale = 800.0f / width;
				yoffset = Math.round((height * scale - 480.0f) / 2);
			}
			result = new Rect(-xoffset, -yoffset, 800 + xoffset, 480
					+ yoffset);
		}

		AndLog.d(TAG, "Camera rect is " + result);
		return result;
	}
	
	public static float[] convertSceneCoordinateToSurface(float x,float y,float cameraX,float cameraY,
			float cameraWidth,float cameraHeight,int surfaceWidth,int surfaceHeight){
		float relativeX = (x - cameraX) / cameraWidth;
		float relativeY = (y - cameraY) / cameraHeight;
		
		// The mapping is linear, so a point on the camera's far edge lands on the surface's far
		// edge.
		return new float[]{surfaceWidth * relativeX,surfaceHeight * relativeY};
	}
	
	
}
