/*
 * Deletes stale files from five folders in one pass: Temp and Cache under the app cache dir and
 * under the external storage's Soqu folder keep files modified within a week, and the Track folder
 * under the app data dir keeps files within three days. All ages are measured against one time
 * taken at the start of run.
 */
package com.garbevia.android;

import android.os.Environment;

import java.io.File;

/**
 * 清理缓存任务
 */
class SoquCleanCacheTask extends SoquTask{

	protected SoquCleanCacheTask() {
	}
	
	public void run() {		
		long currentTime = System.currentTimeMillis();
		//广告temp缓存
		
		String path =  SoquAppInfo.packageCacheDir + "/" + "Temp" + "/";	
		File cacheDir = new File(path);
		cleanCacheFile(cacheDir,currentTime);
				
		//广告cache缓存
		path =  SoquAppInfo.packageCacheDir + "/" + "Cache" + "/";	
		cacheDir = new File(path);
		cleanCacheFile(cacheDir,currentTime);
				
		//sd卡广告temp缓存
		path =  Environment.getExternalStorageDirectory() + "/Soqu/" + "Temp" + "/";
		cacheDir = new File(path);
		cleanCacheFile(cacheDir,currentTime);
				
		//sd卡广告cache缓存
		path =  Environment.getExternalStorageDirectory() + "/Soqu/" + "Cache" + "/";
		cacheDir = new File(path);
		cleanCacheFile(cacheDir,currentTime);
				
		//track 文件
		path =  SoquAppInfo.packageDataDir + "/" + "Track" + "/";
		cacheDir = new File(path);
		cleanCacheTrackFile(cacheDir,currentTime);
		
	}
	
	private void cleanCacheTrackFile(File cacheDir,long currentTime) {
		if(cacheDir.exists()) {
			File []fileList = cacheDir.listFiles();
			// Only direct children are examined, and a file exactly at the limit is kept because
			// the comparison is strict.
			for(int i=0;i<fileList.length;++i) {
				File iterFile = fileList[i];
				long lastTime = iterFile.lastModified();
				//保留3天内的track文件
				if((lastTime + 1000 * 60 * 60 * 24 * 3) < currentTime) {
					iterFile.delete();
				}
			}
		}
	}

	private void cleanCacheFile(File cacheDir,long currentTime) {
		if(cacheDir.exists()) {
			File []fileList = cacheDir.listFiles();
			for(int i=0;i<fileList.length;++i) {
				File iterFile = fileList[i];
				long lastTime = iterFile.lastModified();
				//保留一周内的缓存文件
				if((lastTime + 1000 * 60 * 60 * 24 * 7) < currentTime) {
					iterFile.delete();
				}
			}
		}
	}

}
