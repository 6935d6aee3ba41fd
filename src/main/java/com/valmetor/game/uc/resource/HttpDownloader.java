/*
 * Downloads one URL over HTTP into a local file with a blocking GET, using one shared client and
 * one reusable 10 KiB buffer. downloadFile is synchronized, so concurrent callers run one after
 * another and never share the buffer mid-copy. It returns the byte count on success, or -1 for a
 * non-200 status, a declared length at or over the limit, a length mismatch or an I/O error.
 * shutDown releases the client's connection manager and belongs after the last download.
 */
package com.valmetor.game.uc.resource;

import com.valmetor.andengine.ext.AndLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/***
 * 基于HTTP协议的下载器
 */

public class HttpDownloader {
	private static final String TAG = "HttpDownloader";
	private static final  int BUFFER_SIZE=10*1024;//10K
	private static final long MAX_LENGTH=10*1024*1024;//10M
	/**
	 * Reused across calls; sharing it is sound only because downloadFile is synchronized.
	 */
	private byte[] mBuffer=new byte[BUFFER_SIZE];
	private HttpClient client = new DefaultHttpClient();
	
	/**
	 * 以阻塞的方式下载文件
	 * @param url 文件下载地址
	 * @param desFile 下载目标文件
	 * @return 成功时返回文件的长度，失败时返回－1
	 */
	public synchronized long downloadFile(String url,File desFile) {
		long contentLength;
		long localFileLength=-1;
		
		HttpGet getMethod=new HttpGet(url);
		OutputStream os=null;
		try {
			int totalRead=0;
			int count;
			AndLog.d(TAG, "downloading "+url);
			HttpResponse resp=client.execute(getMethod);
			// Any status other than 200 aborts the request so the connection is released, and no
			// file is opened.
			if(resp.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){
				AndLog.e(TAG, "downloading "+url+" failed status is "+resp.getStatusLine());
				getMethod.abort();
				return -1;
			}
			HttpEntity entity=resp.getEntity();
			InputStream is;
			// getContentLength gives -1 when the server sends no length; that value passes the
			// size check below and is then judged by the unknown-length branch.
			contentLength=entity.getContentLength();
			AndLog.d(TAG, "(after execute)downloading "+url);
			if(contentLength<MAX_LENGTH){
				is=entity.getContent();
				os=new FileOutputStream(desFile);
				// The cap is checked before each read, so the file can grow up to one buffer past
				// MAX_LENGTH before the loop stops.
				while(totalRead<=MAX_LENGTH&&(count=is.read(mBuffer))!=-1){
					totalRead+=count;
					os.write(mBuffer,0,count); 
				}
				// Succeeds when the byte count matches the declared length, e.g. 2048 of 2048;
				// with no declared length it succeeds if the total stayed within the cap. A
				// declared 2048 with 1500 read returns -1, and the partial file stays on disk for
				// the caller to delete.
				if(totalRead==contentLength||(contentLength<0&&totalRead<=MAX_LENGTH)) {
					localFileLength=totalRead;
					AndLog.d(TAG, "downloading "+url+" complete.length is "+localFileLength);
				}else {
					AndLog.e(TAG, "downloaded  datas's length is not correct!Content-Length="+contentLength+",datas's length is "+totalRead);
					localFileLength=-1;
				}
				return localFileLength;
			}else{
				AndLog.e(TAG, "content length is to long!cancel download!content length is "+contentLength);
				return -1;
			}
		} catch (ClientProtocolException e) {
			AndLog.e(TAG, "downloading "+url+" failed exception is "+e,e);
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			AndLog.e(TAG, "downloading "+url+" failed exception is "+e,e);
			e.printStackTrace();
			return -1;
		} finally{
			// Runs on every return path, including the early returns inside try, so the file
			// handle is always released.
			try {
				if(os!=null)
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 释放HTTP客户端的连接资源
	 */
	public void shutDown(){
		client.getConnectionManager().shutdown();
	}
}
