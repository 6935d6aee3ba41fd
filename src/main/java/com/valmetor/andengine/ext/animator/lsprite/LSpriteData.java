/*
 * Loads a sprite animation from a named game asset and exposes it through AnimationData by reading
 * the arrays of an LSpriteParser. The constructor reads the whole asset into memory and hands the
 * bytes to the parser before any getter can be called. Frame modules and animation frames live in
 * shared flat arrays, and each slice is chosen by a start offset plus a count. Rotation, mirroring
 * and module image are constant, so every module draws from the single image id returned.
 */
package com.valmetor.andengine.ext.animator.lsprite;

import com.valmetor.andengine.ext.animator.AnimationData;
import com.valmetor.game.uc.GameContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LSpriteData implements AnimationData {
	private LSpriteParser mParser = new LSpriteParser();
	private String mAssetsFileName;

	public LSpriteData(String assetsFileName) {
		mAssetsFileName = assetsFileName;
		load();
	}

	/**
	 * Copies the asset one byte at a time into a byte array, then parses from offset 0; an
	 * IOException is only printed, and the asset stream is closed in the finally block.
	 */
	private AnimationData load() {
		InputStream in = null;
		try {
			in = GameContext.getGame().getAssets().open(mAssetsFileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true) {
				int b = in.read();
				if (b == -1) {
					break;
				}
				out.write(b);
			}
			out.close();
			mParser.Load(out.toByteArray(), 0);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return this;
	}

	@Override
	public int getModuleCount() {
		return mParser._nModules;
	}

	@Override
	public int getFrameCount() {
		return mParser._nFrames;
	}

	@Override
	public String[] getImageID() {
		// Builds a new one-element array on each call; getModuleImage returns 0, which indexes
		// this entry.
		return new String[] { "gfx/soldier.png" };
	}

	@Override
	public int getModuleX(int id) {
		return mParser._modules_x[id];
	}

	@Override
	public int getModuleY(int id) {
		return mParser._modules_y[id];
	}

	@Override
	public int getModuleW(int id) {
		return mParser._modules_w[id];
	}

	@Override
	public int getModuleH(int id) {
		return mParser._modules_h[id];
	}

	@Override
	public int getFModuleCount(int frameID) {
		return mParser._frames_nfm[frameID];
	}

	@Override
	public int getFModuleID(int frameID, int index) {
		// A frame's modules form a slice of the shared arrays that begins at its start offset;
		// with start 10, index 2 reads element 12.
		return mParser._fmodules_id[mParser._frames_fm_start[frameID] + index];
	}

	@Override
	public int getFModuleX(int frameID, int index) {
		return mParser._fmodules_ox[mParser._frames_fm_start[frameID] + index];
	}

	@Override
	public int getFModuleY(int frameID, int index) {
		return mParser._fmodules_oy[mParser._frames_fm_start[frameID] + index];
	}

	@Override
	public float getFModuleRotation(int frameID, int index) {
		return 0;
	}

	@Override
	public int getFModuleMirror(int frameID, int index) {
		return 0;
	}

	@Override
	public int getFModuleRotationX(int frameID, int index) {
		return 0;
	}

	@Override
	public int getFModuleRotationY(int frameID, int index) {
		return 0;
	}

	@Override
	public int getAFrameCount(int ainmID) {
		return mParser._anims_naf[ainmID];
	}

	@Override
	public int getAFrameID(int animID, int index) {
		// Animation frames use the same start-plus-index scheme on their own shared arrays.
		return mParser._aframes_frame[mParser._anims_af_start[animID] + index];
	}

	@Override
	public int getDuration(int animID, int index) {
		// Stored times are multiplied by 100, so a stored 3 gives 300.
		return mParser._aframes_time[mParser._anims_af_start[animID] + index] * 100;
	}

	@Override
	public int getModuleImage(int id) {
		return 0;
	}

	@Override
	public int getAnimationCount() {
		// Holds one frame count per animation, so the array length is the animation count.
		return mParser._anims_naf.length;
	}

	@Override
	public int getFModuleScale(int frameID, int index) {
		// Every frame module reports 100 here, while the stream-based format reads scale from its
		// data.
		return 100;
	}

}
