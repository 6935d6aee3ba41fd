/*
 * Callback for a click, given the touch area that was clicked.
 */
package com.valmetor.andengine.ext;

import org.anddev.andengine.entity.scene.Scene;

public interface OnClickListener {
	public void onClick(Scene.ITouchArea touchAreaWrapper);
}
