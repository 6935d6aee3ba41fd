/*
 * Reads a binary sprite description in a fixed order: image names, then modules, then frames, then
 * actions, each section opening with a count. The results go into flat package-private arrays that
 * HSpriteData indexes with the three run-length constants. The constants and the read order must
 * stay in step with the data layout.
 */
package com.valmetor.andengine.ext.animator.hsprite;

import com.valmetor.andengine.ext.AndLog;

import java.io.DataInputStream;
import java.io.IOException;

public class HSpriteParser {
	/**
	 * Shorts per module, per frame sprite and per action frame; HSpriteData uses the same
	 * constants to index the arrays.
	 */
	static final int EXTEND_PER_MODULE = 5;
	static final int EXTEND_PER_SPRITE = 8;
	static final int EXTEND_PER_ACTION = 2;

	private final String TAG = "HSpriteParser";

	short[] m_modules;
	byte[] m_nFrames;
	short[][] m_frames;
	short[][] m_actions;

	String[] mImageIDs;

	HSpriteParser() {
	}

	void loadAnimation(DataInputStream is) throws IOException {
		int i, j, iTmp;

		// image id & imagefile name
		iTmp = is.readUnsignedByte();
		// At most 255 names, since the count is one unsigned byte; each name is a length-prefixed
		// modified UTF-8 string.
		mImageIDs = new String[iTmp];
		for (i = 0; i < iTmp; i++) {
			mImageIDs[i] = is.readUTF();
			AndLog.d(TAG, "image[" + i + "] = " + mImageIDs[i]);
		}

		// load modules
		iTmp = is.readUnsignedShort();
		// Module i's five values land at i*5 through i*5+4; the image index is read as one byte
		// and the other four as unsigned 16-bit values.
		m_modules = new short[iTmp * EXTEND_PER_MODULE];
		for (i = 0; i < iTmp; i++) {
			m_modules[i * EXTEND_PER_MODULE] = (short) is.readUnsignedByte();
			m_modules[i * EXTEND_PER_MODULE + 1] = (short) is
					.readUnsignedShort();
			m_modules[i * EXTEND_PER_MODULE + 2] = (short) is
					.readUnsignedShort();
			m_modules[i * EXTEND_PER_MODULE + 3] = (short) is
					.readUnsignedShort();
			m_modules[i * EXTEND_PER_MODULE + 4] = (short) is
					.readUnsignedShort();
		}

		// load frames
		iTmp = is.readShort();
		// Frames are jagged: each row is sized from its own sprite count, so frames can differ in
		// length.
		m_frames = new short[iTmp][];
		for (i = 0; i < iTmp; i++) {
			// get number of sprites [0,255]
			int nSprite = is.readUnsignedByte();

			m_frames[i] = new short[nSprite * EXTEND_PER_SPRITE];
			for (j = 0; j < nSprite; j++) {
				// format short : imoduleIndex + mirror + x + y + rx + ry +
				// rotation + scale
				m_frames[i][j * EXTEND_PER_SPRITE + 0] = is.readShort();
				m_frames[i][j * EXTEND_PER_SPRITE + 1] = is.readShort();
				m_frames[i][j * EXTEND_PER_SPRITE + 2] = is.readShort();
				m_frames[i][j * EXTEND_PER_SPRITE + 3] = is.readShort();
				m_frames[i][j * EXTEND_PER_SPRITE + 4] = is.readShort();
				m_frames[i][j * EXTEND_PER_SPRITE + 5] = is.readShort();
				m_frames[i][j * EXTEND_PER_SPRITE + 6] = is.readShort();
				m_frames[i][j * EXTEND_PER_SPRITE + 7] = is.readShort();
			}
		}

		// load action
		iTmp = is.readUnsignedShort();
		// Each action keeps its frame count in m_nFrames as well as in its two-shorts-per-frame
		// array.
		m_nFrames = new byte[iTmp];
		m_actions = new short[iTmp][];
		for (i = 0; i < iTmp; i++) {
			// get number of frames in the action
			int nAction = is.readUnsignedByte();
			m_nFrames[i] = (byte) nAction;
			m_actions[i] = new short[nAction * EXTEND_PER_ACTION];
			// Steps two shorts at a time, reading a frame index and then a duration for each
			// action frame.
			for (j = 0; j < m_actions[i].length; j += EXTEND_PER_ACTION) {
				// format short: iframeIndex + iDuration
				m_actions[i][j] = (short) is.readUnsignedShort();
				// The duration is stored one higher than read, so a zero in the data still gives a
				// nonzero duration.
				m_actions[i][j + 1] = (short) (is.readUnsignedShort() + 1);
			}
		}
	}
}
