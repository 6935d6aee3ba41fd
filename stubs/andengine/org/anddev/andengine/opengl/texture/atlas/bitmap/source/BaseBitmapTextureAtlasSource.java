// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image source whose size is read from the file's header (PNG IHDR, JPEG SOF). An image that
 * cannot be opened or read logs an error and has size 0 x 0.
 */
public abstract class BaseBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private static final String TAG = "AndEngine";

	private final String mSourcePath;
	private int mWidth;
	private int mHeight;

	protected BaseBitmapTextureAtlasSource(final String sourcePath) {
		this.mSourcePath = sourcePath;
	}

	/** Reads the size from the header; subclasses call it once their fields are set. */
	protected final void readSize() {
		final String sourcePath = this.mSourcePath;
		InputStream in = null;
		try {
			in = this.openInputStream();
			final int[] size = readImageSize(in);
			if (size == null) {
				Log.e(TAG, "Failed loading Bitmap in " + this.getClass().getSimpleName() + ". Path: " + sourcePath + " (not a PNG or JPEG image)");
			} else {
				this.mWidth = size[0];
				this.mHeight = size[1];
			}
		} catch (final IOException e) {
			Log.e(TAG, "Failed loading Bitmap in " + this.getClass().getSimpleName() + ". Path: " + sourcePath, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					// nothing to do
				}
			}
		}
	}

	protected abstract InputStream openInputStream() throws IOException;

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	@Override
	public String getSourcePath() {
		return this.mSourcePath;
	}

	/** {width, height} from a PNG or JPEG header, or null for another format. */
	static int[] readImageSize(final InputStream inputStream) throws IOException {
		final DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream));
		final int b0 = in.readUnsignedByte();
		final int b1 = in.readUnsignedByte();
		// Only PNG and JPEG headers are read here, so any other format gets size 0 x 0; AndEngine
		// measures sources with BitmapFactory, which also reads formats such as GIF and BMP.
		if (b0 == 0x89 && b1 == 'P') {
			// signature (8 bytes), IHDR length (4), "IHDR" (4), width (4), height (4)
			skipFully(in, 6 + 4);
			if (in.readInt() != 0x49484452) {
				return null;
			}
			final int width = in.readInt();
			final int height = in.readInt();
			return new int[] { width, height };
		}
		if (b0 == 0xFF && b1 == 0xD8) {
			while (true) {
				int marker = in.readUnsignedByte();
				if (marker != 0xFF) {
					return null;
				}
				while (marker == 0xFF) {
					marker = in.readUnsignedByte();
				}
				if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
					continue;
				}
				if (marker == 0xD9 || marker == 0xDA) {
					return null;
				}
				final int length = in.readUnsignedShort();
				final boolean startOfFrame = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
				if (startOfFrame) {
					in.readUnsignedByte(); // sample precision
					final int height = in.readUnsignedShort();
					final int width = in.readUnsignedShort();
					return new int[] { width, height };
				}
				skipFully(in, length - 2);
			}
		}
		return null;
	}

	private static void skipFully(final DataInputStream in, final int count) throws IOException {
		int left = count;
		while (left > 0) {
			final int skipped = in.skipBytes(left);
			if (skipped <= 0) {
				throw new EOFException();
			}
			left -= skipped;
		}
	}
}
