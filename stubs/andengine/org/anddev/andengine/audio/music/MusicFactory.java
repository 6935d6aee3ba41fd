// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.audio.music;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Creates music from assets; the length is read from an Ogg Vorbis file (0 for other formats). */
public final class MusicFactory {
	private static String sAssetBasePath = "";

	private MusicFactory() {
	}

	/** A path ending in "/" (or empty) put in front of every asset path. */
	public static void setAssetBasePath(final String assetBasePath) {
		if (assetBasePath.length() > 0 && !assetBasePath.endsWith("/")) {
			throw new IllegalArgumentException("assetBasePath must end with '/' or be empty.");
		}
		sAssetBasePath = assetBasePath;
	}

	/** Fails with an IOException when the asset cannot be read. */
	public static Music createMusicFromAsset(final MusicManager musicManager, final Context context, final String assetPath) throws IOException {
		final String path = sAssetBasePath + assetPath;
		final byte[] data;
		final InputStream in = context.getAssets().open(path);
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}
		// No MediaPlayer is created here, unlike AndEngine, which prepares one from the asset. The
		// music gets only a length taken from the bytes, so a file that is not Ogg Vorbis counts
		// as playing for 0 ms.
		final Music music = new Music(oggVorbisMillis(data));
		if (musicManager != null) {
			musicManager.add(music);
		}
		return music;
	}

	/** Length of an Ogg Vorbis stream: the last page's granule position over the sample rate. */
	private static long oggVorbisMillis(final byte[] data) {
		final int header = indexOf(data, new byte[] { 1, 'v', 'o', 'r', 'b', 'i', 's' }, 0);
		if (header < 0 || header + 16 > data.length) {
			return 0;
		}
		final long sampleRate = littleEndian(data, header + 12, 4);
		long granule = -1;
		for (int i = 0; (i = indexOf(data, new byte[] { 'O', 'g', 'g', 'S' }, i)) >= 0 && i + 14 <= data.length; i += 4) {
			granule = littleEndian(data, i + 6, 8);
		}
		return sampleRate <= 0 || granule <= 0 ? 0 : granule * 1000 / sampleRate;
	}

	private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static long littleEndian(final byte[] data, final int offset, final int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xFF);
		}
		return value;
	}
}
