/*
 * Adapts a binary sprite animation read from a stream to the AnimationData interface. The
 * constructor hands the stream to an HSpriteParser, which fills flat short arrays, and every
 * getter then indexes those arrays directly. Modules are stored as runs of five values, frame
 * sprites as runs of eight and action frames as runs of two. Each getter therefore multiplies its
 * index by the run length and adds a field offset. Loading finishes inside the constructor, so the
 * arrays are filled before any getter can run.
 */
package com.valmetor.andengine.ext.animator.hsprite;

import com.valmetor.andengine.ext.animator.AnimationData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HSpriteData implements AnimationData {
	/**
	 * Owns all parsed arrays; the getters read its package-private fields.
	 */
	private final HSpriteParser mParser;

	public HSpriteData(InputStream inputStream) {
		mParser = new HSpriteParser();
		load(inputStream);
	}

	/**
	 * Wraps the stream so the parser can read big-endian primitives and UTF strings, then closes
	 * it in the finally block whether or not parsing succeeded; an IOException is only printed and
	 * never reaches the caller.
	 */
	private HSpriteData load(InputStream inputStream) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(inputStream);
			mParser.loadAnimation(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	@Override
	public int getModuleCount() {
		// Modules are packed five shorts each, so 15 stored shorts give 3 modules.
		return mParser.m_modules.length / HSpriteParser.EXTEND_PER_MODULE;
	}

	@Override
	public int getFrameCount() {
		return mParser.m_frames.length;
	}

	@Override
	public String[] getImageID() {
		return mParser.mImageIDs;
	}

	@Override
	public int getModuleImage(int id) {
		// Module fields sit at id*5 plus an offset: 0 image index, 1 x, 2 y, 3 width, 4 height;
		// for example, module 2's x is at element 11.
		return mParser.m_modules[id * HSpriteParser.EXTEND_PER_MODULE];
	}

	@Override
	public int getModuleX(int id) {
		return mParser.m_modules[id * HSpriteParser.EXTEND_PER_MODULE + 1];
	}

	@Override
	public int getModuleY(int id) {
		return mParser.m_modules[id * HSpriteParser.EXTEND_PER_MODULE + 2];
	}

	@Override
	public int getModuleW(int id) {
		return mParser.m_modules[id * HSpriteParser.EXTEND_PER_MODULE + 3];
	}

	@Override
	public int getModuleH(int id) {
		return mParser.m_modules[id * HSpriteParser.EXTEND_PER_MODULE + 4];
	}

	@Override
	public int getFModuleCount(int frameID) {
		// Each sprite in a frame takes eight shorts, so a frame row of 24 shorts holds 3 sprites.
		return mParser.m_frames[frameID].length
				/ HSpriteParser.EXTEND_PER_SPRITE;
	}

	@Override
	public int getFModuleID(int frameID, int index) {
		// Sprite fields sit at index*8 plus an offset: 0 module id, 1 mirror, 2 x, 3 y, 4 rx, 5
		// ry, 6 rotation, 7 scale; for example, sprite 2's y is element 19.
		return index * HSpriteParser.EXTEND_PER_SPRITE >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 0]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 0];
	}

	@Override
	public int getFModuleX(int frameID, int index) {
		return index * HSpriteParser.EXTEND_PER_SPRITE + 2 >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 2]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 2];
	}

	@Override
	public int getFModuleY(int frameID, int index) {
		return index * HSpriteParser.EXTEND_PER_SPRITE + 3 >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 3]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 3];
	}

	@Override
	public float getFModuleRotation(int frameID, int index) {
		// The stored short is widened to float unchanged; no unit conversion happens here.
		return index * HSpriteParser.EXTEND_PER_SPRITE + 6 >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 6]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 6];
	}

	@Override
	public int getFModuleMirror(int frameID, int index) {
		return index * HSpriteParser.EXTEND_PER_SPRITE + 1 >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 1]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 1];
	}

	@Override
	public int getFModuleRotationX(int frameID, int index) {
		return index * HSpriteParser.EXTEND_PER_SPRITE + 4 >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 4]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 4];
	}

	@Override
	public int getFModuleRotationY(int frameID, int index) {
		return index * HSpriteParser.EXTEND_PER_SPRITE + 5 >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 5]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 5];
	}

	@Override
	public int getFModuleScale(int frameID, int index) {
		return index * HSpriteParser.EXTEND_PER_SPRITE + 7 >= mParser.m_frames[frameID].length ? mParser.m_frames[frameID][HSpriteParser.EXTEND_PER_SPRITE + 7]
				: mParser.m_frames[frameID][index
						* HSpriteParser.EXTEND_PER_SPRITE + 7];
	}

	@Override
	public int getAFrameCount(int ainmID) {
		// Comes from the per-action count byte the parser stored, not from the length of the
		// action array.
		return mParser.m_nFrames[ainmID];
	}

	@Override
	public int getAFrameID(int animID, int index) {
		// Each action entry is two shorts: the frame id at index*2 and the duration at index*2+1.
		return index * HSpriteParser.EXTEND_PER_ACTION >= mParser.m_actions[animID].length ? mParser.m_actions[animID][HSpriteParser.EXTEND_PER_ACTION]
				: mParser.m_actions[animID][index
						* HSpriteParser.EXTEND_PER_ACTION];
	}

	@Override
	public int getDuration(int animID, int index) {
		// Durations are scaled by 50; since the parser stores the read value plus one, a raw 3
		// becomes 4 and is returned as 200.
		return index * HSpriteParser.EXTEND_PER_ACTION + 1 >= mParser.m_actions[animID].length ? mParser.m_actions[animID][HSpriteParser.EXTEND_PER_ACTION + 1] * 50
				: mParser.m_actions[animID][index
						* HSpriteParser.EXTEND_PER_ACTION + 1] * 50;
	}

	@Override
	public int getAnimationCount() {
		// One count byte is stored per action, so the array length is the number of actions.
		return mParser.m_nFrames.length;
	}
}
