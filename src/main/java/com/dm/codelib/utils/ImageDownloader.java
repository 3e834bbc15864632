package com.dm.codelib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.dm.codelib.utils.encryption.MD5Encoder;
import com.dm.llbx.info.ConFigFile;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps off the main thread, keeps them in a soft-reference cache keyed by URL, and merges
 * concurrent requests for the same URL into one download.
 */
public class ImageDownloader {
	
	// Pool threads put into the cache while the main thread reads it.
	private static Map<String, SoftReference<Bitmap>> imageCaches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * The queue has no bound, so no task is ever discarded: once 25 threads are busy, further
	 * downloads wait in the queue, and every URL in taskList is delivered.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(25, 100, 200, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),new ThreadPoolExecutor.DiscardOldestPolicy());
	private static final Map<String, List<OnImageDownload>> taskList = new HashMap<String, List<OnImageDownload>>();
		
	public interface OnImageDownload{
		void onDownloadSucc(Bitmap b, String url);
	}
	
	/**
	 * Callbacks run on the thread that created the Handler, which must have a Looper. The bitmap
	 * passed may be null if loading fails.
	 */
	public static void imageDownload(final String url, final Context c, final OnImageDownload download,final int size){
		if(TextUtil.notNull(url)){
			SoftReference<Bitmap> currBitmap = imageCaches.get(url);
			Bitmap bitmap = null;
			if(null != currBitmap)
				bitmap = currBitmap.get();
			if(currBitmap == null || bitmap == null){
				// The Handler is built on every call but only the first request's Handler is used,
				// so all callbacks for a URL run on that first caller's thread.
				final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						synchronized (taskList) {
							List<OnImageDownload> oids = taskList.get(url);
							for(OnImageDownload mOnImageDownload : oids){
								mOnImageDownload.onDownloadSucc((Bitmap) msg.obj, url);
							}
							// Removing the URL after delivery lets a later cache miss start a
							// fresh download.
							taskList.remove(url);
						}
					}
				};
				synchronized (taskList) {
					if(taskList.containsKey(url)){
						taskList.get(url).add(download);
					}else{
						taskList.put(url, new ArrayList<OnImageDownload>(1));
						taskList.get(url).add(download);
						executor.execute(new Runnable()
						{
							@Override
							public void run() {
								Bitmap bitmap = loadImageFromUrl(c, url, size);
								imageCaches.put(url, new SoftReference<Bitmap>(bitmap));
								Message msg = handler.obtainMessage(0, bitmap);
								handler.sendMessage(msg);
							}
						});
					}
				}
			}else{
				download.onDownloadSucc(bitmap, url);
			}
		}
	}
	
	/**
	 * The cache file name is the MD5 of the URL; external storage is used when available, else the
	 * app cache directory. A cached file that fails to decode is downloaded again once.
	 */
	public static Bitmap loadImageFromUrl(Context context,String imageUrl,int size){
		String fileName = MD5Encoder.EncoderByMd5(imageUrl);
		File file;
		if(SDCardUtil.hasStorage()){
			file = new File(ConFigFile.getSD_PICTURE(context) + "/" + fileName);
		}else{
			file = new File(context.getCacheDir(), fileName);
		}
		
		Bitmap bitmap = null;
		
		if(file.exists()){ 
			bitmap = BitmapUtil.readBitmapForBig(file.toString(), size);
			if(null == bitmap){
				HttpConnent.download(imageUrl, file);
				bitmap = BitmapUtil.readBitmapForBig(file.toString(), size);
			}
		}else{
			HttpConnent.download(imageUrl, file);
			bitmap = BitmapUtil.readBitmapForBig(file.toString(), size);
		}
		
		return bitmap;
	}
	
	public static File loadImageViewForFile(String imageUrl,Context c) {
		String fileName = null;
		File file = null;
		if (TextUtil.notNull(imageUrl)) {
			fileName = MD5Encoder.EncoderByMd5(imageUrl);
			if (SDCardUtil.hasStorage()) {
				file = new File(ConFigFile.getSD_PICTURE(c) + "/" + fileName);
			} else {
				file = new File(c.getCacheDir(), fileName);
			}
		}
		return file;

	}
}
