/*
 * Fetches a missing resource from the server on a background thread, saves it to external or
 * internal storage, records its size in the resource database and notifies listeners. mDownloading
 * holds the names in flight, so a second request for the same name is dropped until the first
 * finishes. Listener callbacks never run on the download thread: they are posted through the
 * dispatcher given to the constructor, which is why a null dispatcher is rejected at once.
 */
package com.valmetor.game.uc.resource;

import android.os.Environment;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.RunnableDispatcher;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/***
 * 资源下载委托类，游戏通过ResourceFacade访问资源，如果本地不存在，则会委托此类从服务端下载资源。
 */
public class ResourceDownloader {
	private static final String TAG = "ResourceDownloader";
	private static final String URL_PREFIX = "http://serverlist.example:8080/res/";

	/**
	 * A Vector plus explicit locking on the list keeps registration from racing with iteration in
	 * the fire methods.
	 */
	private List<DownloadListener> mListeners = new Vector<DownloadListener>();
	/**
	 * Guarded by its own monitor; a name stays here from the request until its thread ends, on
	 * success or failure.
	 */
	private Set<String> mDownloading = new HashSet<String>(5);
	HttpDownloader mDownloader = new HttpDownloader();
	private RunnableDispatcher mDownloadEventDispatcher;

	public ResourceDownloader(RunnableDispatcher dispatcher) {
		if (dispatcher != null) {
			mDownloadEventDispatcher = dispatcher;
		} else {
			throw new RuntimeException("dispatcher cannot be NULL!");
		}
	}

	/***
	 * 通过此接口委托ResourceDownloader下载本地不存在的资源.
	 * 
	 * @param resName 资源ID .
	 * @param resType 资源类型.
	 */
	public void downloadResource(final String resName, final ResourceType resType) {
		// Check and add happen under one lock, so two callers asking for the same name at once
		// start only one thread.
		synchronized (mDownloading) {
			if (!mDownloading.contains(resName)) {
				mDownloading.add(resName);
			} else {
				AndLog.d(TAG, "资源 " + resName + ",正在下载，不需要再次下载");
				return;
			}
		}

		AndLog.d(TAG, "download resource " + resName);
		Thread downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				File desFile = getDestinationFile(resName);
				// The URL is the fixed prefix, the type's directory, then the name; for
				// ResourceType.texture and "ui/a.png" the path ends in texture/ui/a.png.
				long fileLength = mDownloader.downloadFile(URL_PREFIX + resType.getDir() + "/" + resName, desFile);
				// downloadFile returns -1 on every failure, so any non-negative length, including
				// 0 for an empty body, counts as success.
				if (fileLength > -1) {
					AndLog.d(TAG, "file download&save succeed!resID=" + resName + ",file=" + desFile);
					// This recorded length is what ResourceFacade compares against the file size
					// at startup; a file with no record is deleted then.
					GameContext.getResourceDatabase().addResource(resName, fileLength, System.currentTimeMillis());// add
																													// resource
																													// to
																													// database
					fireDownloadComplete(resName, desFile);
				} else {
					AndLog.d(TAG, "file download failed!!resID=" + resName);
					// getDestinationFile created the file before the download, so even a failure
					// that wrote nothing leaves a file that must be removed.
					desFile.delete();// delete broken file;
					fireDownloadFailed(resName);
				}
				// Released last, so a retry for the same name cannot start while this result is
				// still being recorded and posted.
				synchronized (mDownloading) {
					mDownloading.remove(resName);
				}
			}
		});
		downloadThread.start();
	}

	public void registerListener(DownloadListener l) {
		synchronized (mListeners) {
			mListeners.add(l);
		}
	}

	private void fireDownloadComplete(final String resID, final File resource) {
		// Runs on the dispatcher's thread, holding the list lock while iterating.
		mDownloadEventDispatcher.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mListeners) {
					for (DownloadListener l : mListeners) {
						l.downloadComplete(resID, resource);
					}
				}
			}
		});
	}

	private void fireDownloadFailed(final String resID) {
		mDownloadEventDispatcher.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mListeners) {
					for (DownloadListener l : mListeners) {
						l.downloadFailed(resID);
					}
				}
			}
		});
	}

	/***
	 * @param resID 资源ID
	 * @return The Destination File . 得到资源要保存到哪里的文件
	 */
	private File getDestinationFile(String resID) {
		File desFile;
		// External storage is chosen whenever it reports mounted; otherwise the internal resource
		// directory is used.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			AndLog.d(TAG, "save resource to sdcard!resID=" + resID);
			desFile = new File(LRSGApplication.getInstance().getSDCardResourceDir() + "/" + resID);
		} else {
			AndLog.d(TAG, "save resource to cellphone's rom!resID=" + resID);
			desFile = new File(LRSGApplication.getInstance().getInternalResourceDir() + "/" + resID);
		}

		// Creates missing parent directories, since resID may contain a path, plus an empty file;
		// failures are only logged and the File is returned anyway, leaving the write to report
		// the error.
		try {
			File desDir = desFile.getParentFile();
			if (!desDir.exists()) {
				desDir.mkdirs();
			}
			if (!desFile.exists())
				desFile.createNewFile();
		} catch (FileNotFoundException e) {
			AndLog.e(TAG, "Save resource file failed!resID:" + resID, e);
		} catch (IOException e) {
			AndLog.e(TAG, "Save resource file failed!resID:" + resID, e);
		}
		return desFile;
	}

	public void shutDown() {
		mDownloader.shutDown();
	}

	/**
	 * Callbacks arrive through the dispatcher, not on the download thread; resourceID is the name
	 * passed to downloadResource.
	 */
	public interface DownloadListener {
		public void downloadComplete(String resourceID, File resource);

		public void downloadFailed(String resourceID);
	}
}
