/*
 * Loads every file in a fixed set of subdirectories, first from assets when enabled and then from
 * each root directory on the file system, passing each file to a subclass hook. mDirs and
 * mDirLazyLoad are parallel arrays, so a file's lazy flag comes from its directory's position.
 * After the file-system pass a load-complete event is dispatched, even if no directory existed.
 */
package com.valmetor.game;

import android.content.Context;
import android.content.res.AssetManager;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;

import java.io.File;
import java.io.IOException;

/**
 * 资源读取器：读取指定文件夹下的全部资源。
 */
public abstract class AbstractResourceLoader {
	private static final String TAG = "AbstractResourceLoader";
	protected String[] mDirs;
	protected String[] mRootDirs;
	protected boolean[] mDirLazyLoad;
	protected boolean mLoadFromAssets;
	protected AssetManager mAssetManager;
	protected Context mContext;

	public AbstractResourceLoader(String[] rootDirs, String[] dirs, boolean[] dirLazyLoad,
			boolean loadFromAssets, Context context) {
		// Lengths must match because the loops index mDirLazyLoad by position in mDirs.
		if (dirs.length != dirLazyLoad.length) {
			throw new RuntimeException("dirs's length is not match dirLazyLoad.length!");
		}
		mContext = context;
		mLoadFromAssets = loadFromAssets;
		mRootDirs = rootDirs;
		mDirs = dirs;
		mDirLazyLoad = dirLazyLoad;
		mAssetManager = context.getAssets();
	}

	public void load() {
		if (mLoadFromAssets) {
			loadFromAssets();
		}
		loadFromRootDirs();
	}


	public void loadAni(String pAni) {//加载动画方法
		// Loads a single animation from the fixed gfx/anim asset folder, ignoring mDirs and lazy
		// loading.
		loadFromAssets(pAni);
	}

	private void loadFromRootDirs() {
		for (String rootDir : mRootDirs) {
			int index = 0;
			for (String dir : mDirs) {
				// Each root is joined with every subdirectory; directories that do not exist are
				// skipped.
				File dirFile = new File(rootDir + "/" + dir + "/");
				if (dirFile.exists()) {
					File files[] = dirFile.listFiles();
					for (File f : files) {
						// The bare file name is the id, so the same name under two roots reaches
						// the subclass twice.
						doLoadFromFile(f.getName(), f, mDirLazyLoad[index]);
					}
				}
				index++;
			}
		}

		// 分发 资源加载完成事件
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.texture_load_over, "dirs");
	}

	private void loadFromAssets() {
		int index = 0;
		for (String dir : mDirs) {
			try {
				String[] fileNames = mAssetManager.list(dir);
				for (String f : fileNames) {
					doLoadFromAssets(f, dir + "/" + f, mDirLazyLoad[index]);
				}
			} catch (IOException e) {
				e.printStackTrace();
				AndLog.d(TAG, "load texture from assets'dir failed! dir is " + dir);
			} finally {
				// Incrementing in finally keeps the next directory aligned with its lazy flag even
				// when listing one fails.
				index++;
			}
		}
	}
	
	private void loadFromAssets(String pAni) {
		String dir = "gfx/anim";
		doLoadFromAssets(pAni, dir + "/" + pAni, false);
	}

	/**
	 * 从指定文件加载数据<br>
	 * 
	 * @param id
	 *            指定的ID
	 * @param file
	 * @param lazyLoad 是否延迟加载
	 */
	protected abstract void doLoadFromFile(String id, File file, boolean lazyLoad);

	/**
	 * 从 assets 中加载
	 * 
	 * @param id
	 *            id
	 * @param asset_path
	 *            路径
	 * @param lazyLoad
	 */
	protected abstract void doLoadFromAssets(String id, String asset_path, boolean lazyLoad);
}
