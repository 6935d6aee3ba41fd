// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An image from a file. */
public class FileBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	private final File mFile;

	public FileBitmapTextureAtlasSource(final File file) {
		super(file.getPath());
		this.mFile = file;
		this.readSize();
	}

	@Override
	protected InputStream openInputStream() throws IOException {
		return new FileInputStream(this.mFile);
	}
}
