// Stand-in for the AndEngine TexturePacker extension (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a TexturePacker XML description from the assets:
 * {@code <texture file=".." width=".." height=".." premultiplyalpha="..">} with one
 * {@code <textureregion src=".." x=".." y=".." width=".." height=".."/>} per
 * packed image. The texture's image itself is not read.
 */
public class TexturePackLoader {
	private final String mAssetBasePath;

	public TexturePackLoader(final Context context, final String assetBasePath) {
		this.mAssetBasePath = assetBasePath;
	}

	public TexturePack loadFromAsset(final Context context, final String assetPath) throws Exception {
		final Document document;
		final InputStream in = context.getAssets().open(this.mAssetBasePath + assetPath);
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		final Element texture = document.getDocumentElement();
		if (!"texture".equals(texture.getTagName())) {
			throw new IllegalArgumentException("Not a texture pack: " + this.mAssetBasePath + assetPath);
		}
		final TextureOptions options = "true".equals(texture.getAttribute("premultiplyalpha")) ? TextureOptions.BILINEAR_PREMULTIPLYALPHA : TextureOptions.BILINEAR;
		final String file = this.mAssetBasePath + texture.getAttribute("file");
		// No image is ever added to this atlas, so it holds only the size from the XML; AndEngine
		// loads the texture's image file named by the file attribute.
		final BitmapTextureAtlas atlas = new BitmapTextureAtlas(intAttribute(texture, "width"), intAttribute(texture, "height"), options);
		final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
		final NodeList regions = texture.getElementsByTagName("textureregion");
		for (int i = 0; i < regions.getLength(); i++) {
			final Element region = (Element) regions.item(i);
			final TexturePackerTextureRegion textureRegion = new TexturePackerTextureRegion(atlas, intAttribute(region, "x"), intAttribute(region, "y"), intAttribute(region, "width"), intAttribute(region, "height"), region.getAttribute("src"));
			textureRegion.setSourcePath(file);
			library.put(textureRegion);
		}
		return new TexturePack(atlas, library);
	}

	private static int intAttribute(final Element element, final String name) {
		final String value = element.getAttribute(name);
		if (value.length() == 0) {
			throw new IllegalArgumentException("Missing attribute '" + name + "' on <" + element.getTagName() + ">");
		}
		return Integer.parseInt(value);
	}
}
