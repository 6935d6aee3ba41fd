/*
 * Holds an AnimationData source and one frame id; onDraw walks that frame's modules, reading each
 * one's offsets and module id from the source.
 */
package com.valmetor.andengine.ext.animator;

import javax.microedition.khronos.opengles.GL10;

public class Frame {
	private AnimationData mParser;
	private int mFrameID;
	
	Frame(AnimationData parser, int frameID) {
		mParser = parser;
		mFrameID = frameID;
	}

	void onDraw(GL10 pGL) {
		int moduleCount = mParser.getFModuleCount(mFrameID);
		for (int i = 0; i < moduleCount; i++) {
			mParser.getFModuleX(mFrameID, i);
			mParser.getFModuleY(mFrameID, i);
			mParser.getFModuleID(mFrameID, i);
		}
	}
}
