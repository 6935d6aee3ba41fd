/*
 * Keeps a map from bare texture file names to either a loaded TextureRegion or a LazyTexture
 * placeholder whose Runnable loads the image and overwrites the entry. The two overridden load
 * hooks either run that Runnable at once or store the placeholder, depending on the lazy flag they
 * receive. getTextureRegion strips any directory from the name and triggers a pending load on
 * first access. unloadTextureRegion swaps a loaded entry back to a placeholder that reloads from
 * gfx/unloadable/. Texture-packer assets (.ccz/.pvr) register each packed region under its source
 * name instead of under the asset id.
 */
package com.valmetor.game;

import android.content.Context;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.util.TextureUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.anddev.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.anddev.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.anddev.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class TextureLoader extends AbstractResourceLoader {
	
	private static final String TAG = "TextureLoader";
	
	/**
	 * Values are TextureRegion or LazyTexture. Lookups use the bare file name, so an entry is only
	 * found if it was keyed that way.
	 */
	private Map<String, Object> mTextures = new ConcurrentHashMap<String, Object>(128);

	private TextureManager mTextureManager;

	public TextureLoader(String[] rootDirs, String[] dirs,boolean[] dirLazyLoad, boolean loadFromAssets,Context context, TextureManager textureManager) {
		super(rootDirs, dirs, dirLazyLoad,loadFromAssets, context);
		mTextureManager = textureManager;
	}

	/**
	 * 
	 * @param name 纹理名字，如avatar/firedragon.png。注意：纹理名字里不包含gfx
	 */
	public TextureRegion getTextureRegion(String name) {
		//注意，这里取名字时，名字只需取在gfx下的那个名字，使用avatar/firedragon.png访问，也忽略目录。
		int temp = name.lastIndexOf("/");
		// Example: "avatar/firedragon.png" has its last slash at 6, so the name becomes
		// "firedragon.png"; with no slash lastIndexOf gives -1 and the whole name is kept.
		if (temp > -1) {
			temp = temp + 1;
		} else {
			temp = 0;
		}
		name = name.substring(temp, name.length());
		// An unknown name yields null, because null fails the instanceof test and casts to null.
		Object tr = mTextures.get(name);
		if (tr instanceof LazyTexture) {
			//延迟加载的纹理，第一次调用时，由于还没有加载完成，所以让它加载完将其保存在mTextures中以备下次使用。
			((LazyTexture)tr).loadTexture();
			// The map is read again because the Runnable stored the real region under its id,
			// replacing the placeholder.
			tr = mTextures.get(name);
		}else{
			tr = (TextureRegion)tr;
		}
		return (TextureRegion) tr;
	}
	
	public void unloadTextureRegion(String name) {
		//注意，这里取名字时，名字只需取在gfx下的那个名字，使用avatar/firedragon.png访问，也忽略目录。
		int temp = name.lastIndexOf("/");
		if (temp > -1) {
			temp = temp + 1;
		} else {
			temp = 0;
		}
		final String finalNameString = name.substring(temp, name.length());
		Object tr = mTextures.get(finalNameString);
		if (tr instanceof LazyTexture) {
			//不是已加载的纹理就不用释放
			return;
		}
		// The reload always reads from assets under gfx/unloadable/, whatever source first loaded
		// the texture.
		final Runnable loadTexture = new Runnable(){
			public void run() {
				TextureRegion tr = (TextureRegion) TextureUtil.loadTextureFromAssets(mTextureManager, mContext,"gfx/unloadable/"+finalNameString);
				mTextures.put(finalNameString, tr);
			}
		};
		mTextures.remove(finalNameString);
		// The placeholder makes the next getTextureRegion call reload the texture.
		mTextures.put(finalNameString, new LazyTexture(loadTexture));
	}

	@Override
	public void doLoadFromFile(final String id, final File file, boolean lazyLoad) {
		// Files with other suffixes are ignored and get no entry.
		if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
			final Runnable loadTexture = new Runnable() {
				public void run() {
					TextureRegion tr = (TextureRegion) TextureUtil.loadTextureFromFile(mTextureManager, file);
					mTextures.put(id, tr);
				}
			};
			if (!lazyLoad) {
				loadTexture.run();
			} else {
				//如果要延迟加载，则将纹理存入mTextures列表，并标记为LazyTexture.当纹理需要使用时，它才会被加载。
				mTextures.put(id, new LazyTexture(loadTexture));
			}
		}
	}

	@Override
	protected void doLoadFromAssets(final String id, final String fullName,
			boolean lazyLoad) {
		// Only these four suffixes are handled; any other asset is skipped.
		if (fullName.endsWith(".jpg") || fullName.endsWith(".png")||fullName.endsWith(".ccz")||fullName.endsWith(".pvr")) {
			final Runnable loadTexture = new Runnable() {
				public void run() {
					String[] items = fullName.split("/");
					if (fullName.endsWith(".ccz")) {
						
					}
					
					if (fullName.endsWith(".ccz")||fullName.endsWith(".pvr")) {
						loadTextureFromAssetss(mTextureManager, mContext,
								fullName);
					}else{
						TextureRegion tr = (TextureRegion) TextureUtil.loadTextureFromAssets(
								mTextureManager, mContext, fullName);
						mTextures.put(id, tr);
					}

				}
			};
			if (!lazyLoad) {
				loadTexture.run();
			} else {
				mTextures.put(id, new LazyTexture(loadTexture));
			}
		}
	}
	
	/**
	 * 提供对*.ccz(tp生成的平面图片格式的支持)
	 */
	
	public void loadTextureFromAssetss(TextureManager manager, Context context,String fullName) {
		// For "gfx/ui/menu.pvr.ccz" the split gives ["gfx", "ui", "menu.pvr.ccz"].
		String[] items = fullName.split("/");
		// The last 8 characters (4 for a plain .pvr) are dropped, so "gfx/ui/menu.pvr.ccz" gives
		// "menu", which loads "menu.xml" from "gfx/ui/".
		String packName = items[items.length-1].substring(0,items[items.length-1].length()-(fullName.endsWith(".ccz") ? 8 : 4));
		// The parent directory is rebuilt with a trailing slash ("gfx/ui/" in the example); a name
		// without a slash gives "".
		String path = "";
		for(int i=0;i<items.length-1;i++){
			path += items[i];
			path += "/";
		}
		TexturePack texturePack;
		try {
			texturePack = new TexturePackLoader(GameContext.getGame(), path).loadFromAsset(GameContext.getGame(), packName+".xml");
			// The shared texture is handed to the TextureManager before its regions are put in the
			// map.
			manager.loadTexture(texturePack.getTexture());
			for(TexturePackerTextureRegion tr:texturePack.getTexturePackTextureRegionLibrary().getAllTextureRegions()){
				mTextures.put(tr.getSource(), tr);
			}
			// The event is sent only on success; any exception is printed and swallowed, leaving
			// no entries for this pack.
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.texture_load_over, fullName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each loadTexture call runs the Runnable again; the placeholder never removes itself, because
	 * the Runnable replaces it in the map.
	 */
	private static class LazyTexture{
		
		private Runnable mLoad;
		
		LazyTexture(Runnable run) {
			mLoad = run;
		}
		
		void loadTexture() {
			mLoad.run();
		}
	}
}
