/*
 * Prepares and serves game resources. The constructor first deletes cached files under the SD-card
 * and internal resource roots whose length disagrees with the resource database. It then builds
 * texture and animation loaders over those two roots, and a downloader whose listener pushes each
 * finished .png or .ani file into the matching loader. Lookups that miss start a download and
 * return null, so callers must ask again later. Animators resolve their textures through
 * mTextureGetter, which goes back through getTextureRegion, so their missing textures are
 * downloaded too.
 */
package com.valmetor.game.uc.resource;

import android.content.Context;
import android.graphics.Typeface;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.animator.Animator;
import com.valmetor.game.AnimatorLoader;
import com.valmetor.game.TextureLoader;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;

import java.io.File;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 游戏资源访问接口
 */
public class ResourceFacade {
	private static final String TAG = "ResourceFacade";

	private TextureManager mTextureManager;
	private FontManager mFontManager;

	private TextureLoader mTextureLoader;

	private AnimatorLoader mAnimatorLoader;

	public ResourceDownloader mResourceDownloader;

	/**
	 * These static fonts stay null until loadLoadingResource runs, and they are shared by every
	 * instance, so a second call replaces them everywhere.
	 */
	public static Font font_brown_18;
	public static Font font_brown_22;
	public static Font font_brown_24;
	public static Font font_brown_36;

	public static Font font_yellow_15;
	public static Font font_yellow_22;

	public static Font font_white_15;
	public static Font font_white_18;
	public static Font font_white_22;
	public static Font font_white_36;

	public ResourceFacade(Context context, TextureManager textureManager, FontManager fontManager) {
		mTextureManager = textureManager;
		mFontManager = fontManager;

		// childDirs and lazyLoad are parallel arrays: lazyLoad[i] is the flag for childDirs[i],
		// and only "gfx/ui" gets false. Keep both arrays the same length when adding a directory.
		final String childDirs[] = new String[] { "gfx/map", "gfx/unloadable", "gfx/ui", "gfx/texture", "gfx/fight",
				"." };
		final boolean lazyLoad[] = new boolean[] { true, true, false, true, true, true };

		String SDPath = LRSGApplication.getInstance().getSDCardResourceDir();
		String internalPath = LRSGApplication.getInstance().getInternalResourceDir();
		// 删除长度与数据库记录不符的文件
		deleteBrokenFile(new File(SDPath), "");
		deleteBrokenFile(new File(internalPath), "");

		mTextureLoader = new TextureLoader(new String[] { SDPath, internalPath }, childDirs, lazyLoad, true, context,
				textureManager);

		mAnimatorLoader = new AnimatorLoader(new String[] { SDPath, internalPath }, new String[] { "gfx/anim",
				"gfx/fight" }, new boolean[] { true, true }, true, context);

		mResourceDownloader = new ResourceDownloader(GameContext.getEngineRunnableDispatcher());// 监听资源下载事件，把load到内存
		ResourceDownloader.DownloadListener downloadListener = new ResourceDownloader.DownloadListener() {
			@Override
			public void downloadComplete(final String id, File resource) {
				// The loader is chosen by file extension. An id with any other extension is
				// downloaded but never loaded.
				if (id.endsWith(".png")) {
					mTextureLoader.doLoadFromFile(id, resource, true);
				} else if (id.endsWith(".ani")) {
					mAnimatorLoader.doLoadFromFile(id, resource, true);
				}
			}

			@Override
			public void downloadFailed(String resourceID) {
			}
		};
		mResourceDownloader.registerListener(downloadListener);
	}

	public void loadLoadingResource() {

		// Each of the ten fonts gets its own 1024x1024 RGBA_8888 atlas.
		Texture ft_brown_18 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Texture ft_brown_22 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Texture ft_brown_24 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Texture ft_brown_36 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		Texture ft_yellow_15 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Texture ft_yellow_22 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		Texture ft_white_15 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Texture ft_white_18 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Texture ft_white_22 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Texture ft_white_36 = new BitmapTextureAtlas(1024, 1024, BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The arguments are the atlas, the default typeface, the pixel size, antialiasing on, and
		// an ARGB colour with full alpha. font_brown_18 uses a different colour value from the
		// other brown fonts.
		font_brown_18 = new Font(ft_brown_18, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18, true,
				0xff482F1F);
		font_brown_22 = new Font(ft_brown_22, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22, true, 0xff481f1f);
		font_brown_24 = new Font(ft_brown_24, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 24, true, 0xff481f1f);
		font_brown_36 = new Font(ft_brown_36, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 36, true, 0xff481f1f);

		font_yellow_15 = new Font(ft_yellow_15, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 15, true, 0xFFFFD927);
		font_yellow_22 = new Font(ft_yellow_22, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22, true, 0xFFFFFF00);

		font_white_15 = new Font(ft_white_15, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 15, true, 0xFFFFFFFF);
		font_white_18 = new Font(ft_white_18, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18, true, 0xFFFFFFFF);
		font_white_22 = new Font(ft_white_22, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22, true, 0xFFFFFFFF);
		font_white_36 = new Font(ft_white_36, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 36, true, 0xFFFFFFFF);
		// Each atlas has to go to the texture manager and each font to the font manager. Every one
		// of the ten appears once in each call, with brown_22 listed last, so a new font must be
		// added to both calls.
		mTextureManager.loadTextures(ft_brown_18, ft_brown_24, ft_brown_36,

		ft_yellow_15, ft_yellow_22,

		ft_white_15, ft_white_18, ft_white_22, ft_white_36, ft_brown_22);
		mFontManager.loadFonts(font_brown_18, font_brown_24, font_brown_36,

		font_yellow_15, font_yellow_22,

		font_white_15, font_white_18, font_white_22, font_white_36, font_brown_22);
	}

	/**
	 * Only the texture loader is loaded here; animations are loaded per file through loadAni or by
	 * downloads.
	 */
	public void load() {
		mTextureLoader.load();
	}

	/**
	 * 加载.ani文件
	 * 
	 * @param filename 文件路径
	 */
	public void loadAni(String filename) {
		mAnimatorLoader.loadAni(filename);
	}

	/***
	 * @param name 图片：路径＋名字.用文件夹来分类，方便管理.<br>
	 * 路径相对于根路径的路径（不包括根路径）.
	 * 
	 * @return 资源映照矩阵.
	 */
	public TextureRegion getTextureRegion(String name) {
		TextureRegion texture = mTextureLoader.getTextureRegion(name);
		TextureRegion result;

		// On a miss the download is queued and null is returned. When downloadComplete later loads
		// the file, a repeat call finds it.
		if (texture == null) {
			mResourceDownloader.downloadResource(name, ResourceType.texture);
			result = null;
		} else {
			// Each call gets a new region over the same texture, position and size, so changes a
			// caller makes to its region do not reach the loader's copy.
			result = new TextureRegion(texture.getTexture(), texture.getTexturePositionX(),
					texture.getTexturePositionY(), texture.getWidth(), texture.getHeight());
		}
		return result;// getTextureRegion只是拿得到的纹理
	}

	public void unloadTexture(String name) {
		// This looks up the loader directly rather than through getTextureRegion, so an unknown
		// name does nothing and starts no download.
		TextureRegion textureRegion = mTextureLoader.getTextureRegion(name);
		if (textureRegion != null) {
			// The whole texture is unloaded through the engine's texture manager, and then the
			// loader's entry for the name is dropped.
			GameContext.getEngine().getTextureManager().unloadTexture(textureRegion.getTexture());
			mTextureLoader.unloadTextureRegion(name);
		}
	}

	/***
	 * @param fullName 图片：路径＋名字.用文件夹来分类，方便管理.
	 * @return 资源映照矩阵.
	 */
	public TextureRegion[] getTextureRegions(String... fullName) {
		// The result has the same length as the input. A missing name leaves null at its index and
		// queues a download.
		TextureRegion[] texture = new TextureRegion[fullName.length];
		for (int i = 0; i < fullName.length; i++) {
			texture[i] = getTextureRegion(fullName[i]);
		}
		return texture;
	}

	public TiledTextureRegion getTileTextureRegion(String fullName, int column, int row) {
		// The region is cut into column by row tiles. Null means the download has already been
		// queued by getTextureRegion.
		TextureRegion texture = getTextureRegion(fullName);
		if (texture == null) {
			return null;
		}
		return new TiledTextureRegion(texture.getTexture(), texture.getTexturePositionX(),
				texture.getTexturePositionY(), texture.getWidth(), texture.getHeight(), column, row);
	}

	/**
	 * @param id 动画名字.
	 * @return 动画，资源不存在时返回null并开始下载.
	 */
	public Animator getAnimator(String id) {
		// The id is passed to GameContext.mLrsgProcedure.loadAni before the null check, and a null
		// id then ends in a NullPointerException.
		GameContext.mLrsgProcedure.loadAni(id);
		if (id == null) {
			throw new NullPointerException();
		}

		Animator animator = null;
		// Both exceptions lead to a null return and a download. A missing texture is fetched by
		// its texture id, and a missing animation file by the animation id, as type ani.
		try {
			animator = mAnimatorLoader.getAnimator(id, mTextureGetter);
		} catch (Animator.TextureNotFoundException e) {
			AndLog.d(TAG, "Texture " + e.getTextureID() + " Not Found!Gonna download...");
			mResourceDownloader.downloadResource(e.getTextureID(), ResourceType.texture);
		} catch (AnimatorLoader.AnimationFileNotFound e) {
			AndLog.d(TAG, "Animation file " + e.getID() + " Not Found!Gonna download...");
			mResourceDownloader.downloadResource(e.getID(), ResourceType.ani);
		}
		return animator;
	}

	public Font getDefaultFont() {
		return font_brown_24;// 默认字体
	}

	public Font getBoldFont() {
		return font_brown_36;// 粗字体
	}

	public Font getWhiteDefaultFont() {
		return font_white_22;
	}

	/**
	 * This is handed to every getAnimator call. Because it routes through getTextureRegion,
	 * animator textures get a fresh region each time and are downloaded on a miss.
	 */
	public Animator.TextureFactory mTextureGetter = new Animator.TextureFactory() {
		@Override
		public BaseTextureRegion getTextureRegion(String id) {
			return ResourceFacade.this.getTextureRegion(id);
		}
	};

	/**
	 * 删除目录及其子目录中长度与数据库记录不符或没有记录的文件.
	 * 
	 * @param dir 要检查的目录
	 * @param path dir相对于资源根目录的路径（根目录为""），数据库以此路径加文件名记录资源
	 */
	public void deleteBrokenFile(File dir, String path) {
		// listFiles returns null for a missing or unreadable directory, which is then skipped. The
		// path grows with each level: "" becomes "gfx/" and then "gfx/ui/", so a file there is
		// checked under the key "gfx/ui/a.png". Failed deletes are only logged.
		if (dir.listFiles() != null)
			for (File f : dir.listFiles()) {
				if (f.isDirectory()) {
					deleteBrokenFile(f, path + f.getName() + "/");
				} else if (fileBroken(f, path + f.getName())) {
					if (f.delete())
						AndLog.i(TAG, "delete broken file succeed!file is " + f.getAbsolutePath());
					else {
						AndLog.i(TAG, "delete broken file failed!file is " + f.getAbsolutePath());
					}
				}
			}

	}

	private boolean fileBroken(File f, String name) {
		if (f.isDirectory()) {
			return false;
		} else {
			// 判断文件长度是否与数据库记录相同
			long recordLength = GameContext.getResourceDatabase().getResourceSize(name);
			if (recordLength == -1) {
				AndLog.w(TAG, "No file length Record in databse.Consider this file as broken!");// 没有长度记录，认为此文件不完整
				return true;
			} else {
				long fileLength = f.length();
				// For example, a record of 2048 bytes against a 1024-byte file returns true. Equal
				// lengths fall through and return false.
				if (recordLength != fileLength) {
					AndLog.w(TAG, "The file length Record in databse is not equal file's real length.Consider this file as broken!"
							+ "length is "
							+ recordLength
							+ ",actualLength is "
							+ fileLength);// 文件不完整
					return true;
				}
			}
		}
		return false;
	}
}
