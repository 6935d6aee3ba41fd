/*
 * Parses .ani animation files into HSpriteData and stores them by key for building Animator
 * objects later. A name containing "tb_" is keyed by its full file name; any other name is keyed
 * by its first two characters, and its asset path is redirected to one shared file per prefix.
 * getAnimator repeats this key rule to find the data and, for prefixed names, passes a texture
 * name derived from the requested name. Data must be loaded before getAnimator asks for it, or
 * AnimationFileNotFound is thrown.
 */
package com.valmetor.game;

import android.content.Context;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.animator.AnimationData;
import com.valmetor.andengine.ext.animator.Animator;
import com.valmetor.andengine.ext.animator.hsprite.HSpriteData;
import com.valmetor.game.uc.GameContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AnimatorLoader extends AbstractResourceLoader {
	private static final String TAG = "AnimatorLoader";
	
	/**
	 * Keys already parsed; a later file with the same key is skipped without being read.
	 */
	private Set<String> mAniIdList = new HashSet<String>();
	/**
	 * File-system ids seen so far; a repeat is logged as an error and ignored.
	 */
	private Set<String> mFileIdList = new HashSet<String>();
	private Map<String, AnimationData> mDatas = new HashMap<String, AnimationData>(512);
	private Map<String, Animator> mAnimators = new HashMap<String, Animator>();
	public AnimatorLoader(String[] rootDirs, String[] dirs, boolean[] dirLazyLoad, boolean loadFromAssets,Context context) {
		super(rootDirs, dirs, dirLazyLoad, loadFromAssets, context);
	}

	@Override
	public void doLoadFromFile(String id, File file, boolean lazyLoad) {
		if (file.getName().endsWith(".ani")) {
			if (mFileIdList.contains(id)) {
				AndLog.e(TAG, "再次加载相同的ani");
				return;
			}
			mFileIdList.add(id);
			
			FileInputStream in;
			try {
				in = new FileInputStream(file);
				loadAnimator(id, in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
		}

	}

	@Override
	protected void doLoadFromAssets(String id, String asset_path, boolean lazyLoad) {
		if (asset_path.endsWith(".ani")) {
			try {
				// Non-"tb_" paths are swapped for their shared prefix file, so any path containing
				// "hs" opens gfx/anim/hs001001.ani.
				if(!asset_path.contains("tb_")){
					asset_path=chageFullNameToSpecialName(asset_path);
				}
				InputStream in = mAssetManager.open(asset_path);
				loadAnimator(id, in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String chageFullNameToSpecialName(String asset_path) {
		String headName="gfx/anim/";
		String tailName="001001.ani";
		// Substrings are tested in this order and the first match wins; a path matching none is
		// returned unchanged.
		if(asset_path.contains("bqall")){
			asset_path=headName+"bqall"+tailName;
		}
		else if(asset_path.contains("hs")){
			asset_path=headName+"hs"+tailName;
		}
		else if(asset_path.contains("kz")){
			asset_path=headName+"kz"+tailName;
		}
		else if(asset_path.contains("mm")){
			asset_path=headName+"mm"+tailName;
		}
		else if(asset_path.contains("nd")){
			asset_path=headName+"nd"+tailName;
		}
		else if(asset_path.contains("sh")){
			asset_path=headName+"sh"+tailName;
		}
		else if(asset_path.contains("st")){
			asset_path=headName+"st"+tailName;
		}
		else if(asset_path.contains("tf")){
			asset_path=headName+"tf"+tailName;
		}
		else if(asset_path.contains("tg")){
			asset_path=headName+"tg"+tailName;
		}
		else if(asset_path.contains("ts")){
			asset_path=headName+"ts"+tailName;
		}
		else if(asset_path.contains("wq")){
			asset_path=headName+"wq"+tailName;
		}
		else if(asset_path.contains("yf")){
			asset_path=headName+"yf"+tailName;
		}
		else if(asset_path.contains("yj")){
			asset_path=headName+"yj"+tailName;
		}
		else if(asset_path.contains("yz")){
			asset_path=headName+"yz"+tailName;
		}
		else if(asset_path.contains("zb")){
			asset_path=headName+"zb"+tailName;
		}
		else if(asset_path.contains("zq")){
			asset_path=headName+"zq"+tailName;
		}
		return asset_path;
	}

	private void loadAnimator(String id, InputStream in) {
		String tmp = "";
		// Strips any directory part: "gfx/anim/hs001001.ani" becomes "hs001001.ani".
		int index = id.lastIndexOf("/");
		if (index > -1) {
			tmp = id.substring(index + 1, id.length());
		} else {
			tmp = id.substring(0, id.length());
		}
		
		
		String subKey = "";
		if (!tmp.contains("tb_")) {
			// The key is the first two characters ("hs001001.ani" gives "hs"); a name shorter than
			// two characters throws StringIndexOutOfBoundsException.
			subKey = tmp.substring(0, 2);
			if (mAniIdList.contains(subKey)) {
				return;
			}
			mAniIdList.add(subKey);
		} else {
			if (mAniIdList.contains(tmp)) {
				return;
			}
			mAniIdList.add(tmp);
		}
		
		HSpriteData hsdata = new HSpriteData(in);
		// An empty subKey marks a "tb_" name, which is stored under its whole name.
		mDatas.put(subKey.equals("")? tmp : subKey, hsdata);

		// The resource time is recorded under the file name, not under the shared key.
		GameContext.getResourceDatabase().setResourceTime(tmp);
	}

	/**
	 * 取得 Animator
	 * 
	 * @param id
	 * @return
	 * @throws Animator.TextureNotFoundException
	 * @throws AnimationFileNotFound
	 *             动画文件未找到
	 */
	public Animator getAnimator(String id, Animator.TextureFactory textureFactory) throws Animator.TextureNotFoundException, AnimationFileNotFound {
		
		String tmp = "";
		int index = id.lastIndexOf("/");
		if (index > -1) {
			tmp = id.substring(index + 1, id.length());
		} else {
			tmp = id.substring(0, id.length());
		}
		
		String subKey = "";
		// Must match loadAnimator's key rule, or lookups miss data stored under the prefix.
		if (!tmp.contains("tb_")) {
			subKey = tmp.substring(0, 2);
		}
		
		
		AnimationData data = mDatas.get(subKey.equals("")? tmp : subKey);
		if (data == null) {
			
			throw new AnimationFileNotFound(tmp);
		}
		try {
			// Prefixed names get an explicit texture name from changeAnitoPng, while "tb_" names
			// use the two-argument constructor.
			Animator animator = subKey != "" ? new Animator(data, textureFactory, changeAnitoPng(tmp)) : new Animator(data, textureFactory);
			return animator;
		} catch (Animator.TextureNotFoundException e) {
			throw e;
		}
	}

	/**
	 * Turns an .ani name into a .png name by dropping its last four characters, e.g. "bqall01.ani"
	 * becomes "bq01.png"; names containing "nd" or "sh" get "tb" or "lj" in place of their first
	 * two characters.
	 */
	private String changeAnitoPng(String temp){
		String result="";
		if(temp.contains("bqall")){
			temp="bq"+temp.substring(5, temp.length());
			result=temp.substring(0, temp.length()-4)+".png";
		}
		else if(temp.contains("nd")){
			temp="tb"+temp.substring(2, temp.length());
			result=temp.substring(0, temp.length()-4)+".png";
		}
		else if(temp.contains("sh")){
			temp="lj"+temp.substring(2, temp.length());
			result=temp.substring(0, temp.length()-4)+".png";
		}
		else {
			result=temp.substring(0, temp.length()-4)+".png";
		}
		return result;
	}

	/**
	 * Thrown by getAnimator when no data is stored for the key; getID gives the name without its
	 * directory.
	 */
	public static class AnimationFileNotFound extends Exception {
		private static final long serialVersionUID = -4136100298125520923L;

		private String mID;

		public AnimationFileNotFound(String id) {
			mID = id;
		}

		public String getID() {
			return mID;
		}

	}

}
