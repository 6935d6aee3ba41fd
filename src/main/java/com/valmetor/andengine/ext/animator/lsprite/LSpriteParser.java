/*
 * Parses the binary LSprite layout in one Load call into flat public int arrays, one array per
 * column. Frames and animations are each read twice. A first pass skips through and totals the
 * entries so the flat arrays can be sized. The buffer then rewinds, and a second pass fills the
 * arrays and records where each frame or animation starts.
 */
package com.valmetor.andengine.ext.animator.lsprite;

import java.nio.ByteBuffer;

/**
 * Reads an LSprite animation. Numbers are big-endian and read in this order:
 * <ul>
 * <li>u16 module count, then for each module u16 x, y, w, h in the image;</li>
 * <li>u16 frame count, then for each frame a u8 count n and n frame modules, each u16 module id,
 * s16 x offset, s16 y offset;</li>
 * <li>u16 animation count, then for each animation a u8 count n and n animation frames, each u16
 * frame id and u8 time in units of 100 ms.</li>
 * </ul>
 * The frame modules of all frames sit in one array, frame i starting at _frames_fm_start[i]; the
 * animation frames likewise from _anims_af_start.
 */
public class LSpriteParser {

	public int _nModules;
	public int[] _modules_x;
	public int[] _modules_y;
	public int[] _modules_w;
	public int[] _modules_h;

	public int _nFrames;
	public int[] _frames_nfm;
	public int[] _frames_fm_start;
	public int[] _fmodules_id;
	public int[] _fmodules_ox;
	public int[] _fmodules_oy;

	public int[] _anims_naf;
	public int[] _anims_af_start;
	public int[] _aframes_frame;
	public int[] _aframes_time;

	public void Load(byte[] data, int offset) {
		// ByteBuffer reads big-endian by default, which matches the format; reading past the end
		// throws BufferUnderflowException.
		ByteBuffer in = ByteBuffer.wrap(data, offset, data.length - offset);

		// Masking with 0xFFFF reads the short as unsigned, so counts reach 65535 instead of going
		// negative.
		_nModules = in.getShort() & 0xFFFF;
		_modules_x = new int[_nModules];
		_modules_y = new int[_nModules];
		_modules_w = new int[_nModules];
		_modules_h = new int[_nModules];
		for (int i = 0; i < _nModules; i++) {
			_modules_x[i] = in.getShort() & 0xFFFF;
			_modules_y[i] = in.getShort() & 0xFFFF;
			_modules_w[i] = in.getShort() & 0xFFFF;
			_modules_h[i] = in.getShort() & 0xFFFF;
		}

		_nFrames = in.getShort() & 0xFFFF;
		_frames_nfm = new int[_nFrames];
		_frames_fm_start = new int[_nFrames];
		int start = in.position();
		int total = 0;
		for (int i = 0; i < _nFrames; i++) {
			int n = in.get() & 0xFF;
			total += n;
			// Each frame module takes 6 bytes (a u16 id and two s16 offsets), so n * 6 skips them.
			in.position(in.position() + n * 6);
		}
		in.position(start);
		_fmodules_id = new int[total];
		_fmodules_ox = new int[total];
		_fmodules_oy = new int[total];
		int fm = 0;
		for (int i = 0; i < _nFrames; i++) {
			_frames_nfm[i] = in.get() & 0xFF;
			// Example: frames with 2 and 3 modules get starts 0 and 2, and total is 5.
			_frames_fm_start[i] = fm;
			for (int j = 0; j < _frames_nfm[i]; j++, fm++) {
				_fmodules_id[fm] = in.getShort() & 0xFFFF;
				// Offsets are not masked, so they stay signed: 0xFFFF reads as -1.
				_fmodules_ox[fm] = in.getShort();
				_fmodules_oy[fm] = in.getShort();
			}
		}

		int nAnims = in.getShort() & 0xFFFF;
		_anims_naf = new int[nAnims];
		_anims_af_start = new int[nAnims];
		start = in.position();
		total = 0;
		for (int i = 0; i < nAnims; i++) {
			int n = in.get() & 0xFF;
			total += n;
			// Each animation frame takes 3 bytes (a u16 frame id and a u8 time).
			in.position(in.position() + n * 3);
		}
		in.position(start);
		_aframes_frame = new int[total];
		_aframes_time = new int[total];
		int af = 0;
		for (int i = 0; i < nAnims; i++) {
			_anims_naf[i] = in.get() & 0xFF;
			// Same running start as the frames: animations with 4 and 1 entries start at 0 and 4.
			_anims_af_start[i] = af;
			for (int j = 0; j < _anims_naf[i]; j++, af++) {
				_aframes_frame[af] = in.getShort() & 0xFFFF;
				_aframes_time[af] = in.get() & 0xFF;
			}
		}
	}
}
