/*
 * Loads a Drawable for a URL through three tiers: an in-memory map of soft references keyed by
 * URL, a file on the SD card at a caller-given path, and a network fetch on a new background
 * thread. Every hit is handed to the caller's ImageCallback as a message posted to a Handler, so
 * results never come back as the return value. A network result is written to the cache file when
 * a path is given and then decoded from that file. The decoded Drawable is then put into the
 * memory map, so later calls for the same URL stop at an earlier tier.
 */
package com.galberel.zealer.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 ***********************************************************************************************
 * Function : 异步加载图片，分别有内存软引用缓存，SDCard缓存，网络读取
 ***********************************************************************************************
 */
public class AsyncImageLoader {
	
    /**
     * Keys are image URLs. Values are soft references, so the garbage collector may clear a
     * Drawable under memory pressure; loadDrawable sees this as a null get() and treats it as a
     * miss.
     */
    private Map<String, SoftReference<Drawable>> imageCache;
    private static final String TAG = "===Zerler===";
	
	public AsyncImageLoader(){
		// 加载线程与UI线程同时读写
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}
	
	/**
	 * 
	 * @param imageUrl		:网络获取地址
	 * @param imageView		:需要存储填充的ImageView根据良好编程习惯兼容性
	 * @param isNeedScale	:是否需要压缩
	 * @param cacheFilePath :本地缓存存放的SDCard路径<br>
	 * 					格式：/root/dir/file.type
	 * @param imageCallback :异步回调接口
	 * @return 始终为null，图片通过imageCallback返回
	 */
	public Drawable loadDrawable( final String imageUrl, final ImageView imageView, 
					final boolean isNeedScale, final String cacheFilePath, 
					final ImageCallback imageCallback ) {
			// Created on the calling thread, so it binds to that thread's Looper and runs
			// imageCallback there. loadDrawable must therefore be called from a thread with a
			// Looper, normally the UI thread.
			final Handler handler = new Handler(){
				public void handleMessage(Message message){
					imageCallback.imageLoaded( (Drawable)message.obj, imageView, imageUrl );
				}
			};
			// Memory tier: a present key does not mean a live Drawable, because the soft reference
			// may already have been cleared.
			if( imageCache.containsKey(imageUrl) ){
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if( drawable != null ){
					Log.d(TAG, "~ AsyncImageLoader ~ GET Image From ::: Soft Reference ~ ");
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				} else {
					// 软引用已被回收，重新加载
					imageCache.remove(imageUrl);
					// With the key removed, this second call falls through to the SD-card or
					// network branch.
					loadDrawable(imageUrl, imageView, isNeedScale, cacheFilePath, imageCallback);
				}
			} else if( cacheFilePath != null &&  EnvCheck.isSDCardExist() && new File(cacheFilePath).exists()){
				// A null result means the file could not be decoded. The branch below then deletes
				// the file and recurses, which reaches the network tier because the file is gone.
				// If the delete fails, no callback is made.
				Drawable drawable = Drawable.createFromPath(cacheFilePath);
				if( drawable != null ){
					Log.d(TAG, "~ AsyncImageLoader ~ GET Image From ::: SD Card Cache ~ ");
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				} else if( new File(cacheFilePath).delete() ){
					// 缓存文件无法解码（不完整），删除后从网络重新获取
					loadDrawable(imageUrl, imageView, isNeedScale, cacheFilePath, imageCallback);
				}
			} else {
				// Network tier: runs off the calling thread, and only the Handler message brings
				// the result back to the Handler's thread.
				new Thread(){
					public void run(){
						Drawable drawable = loadImageFromUrl(imageUrl, isNeedScale, cacheFilePath);
						// 获取失败时既不缓存也不回调，ImageView保留原有图片
						if( drawable != null ){
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							Message message = handler.obtainMessage(0, drawable);
							handler.sendMessage(message);
						}
					}
				}.start();
			}
			// Even on a memory hit nothing is returned here, because every tier delivers through
			// the Handler.
			return null;
	}

	/**
	 * 从Internet中获取图片，如果指定了缓存路径且SDCard存在，则缓存于SDCard
	 * @param url			: 网络获取地址
	 * @param isNeedScale	：是否需要压缩
	 * @param cacheFilePath	：本地缓存存放的SDCard路径<br>
	 * 					格式：/root/dir/file.type
	 * @return 获取到的图片
	 */
	public static Drawable loadImageFromUrl( String url, boolean isNeedScale, String cacheFilePath ){
		InputStream inputStream = null;
		try {
			URL connectUrl = new URL( url );
			// Any exception in this block, including a failed cast of the content, is caught
			// below. That leaves inputStream null, or still pointing at the network stream.
			inputStream = (InputStream) connectUrl.getContent();
			if( cacheFilePath != null && 
				!"".equals(cacheFilePath) && 
				EnvCheck.isSDCardExist() ){
				// If cacheImage returns false, for example because a file already exists at that
				// path, the network stream is left as it is and decoded directly below.
				if( cacheImage(inputStream, cacheFilePath) ){
					// 网络输入流已写入缓存文件，改从缓存文件读取
					inputStream.close();
					inputStream = new FileInputStream( cacheFilePath );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "~ AsyncImageLoader ~ GET Image From ::: Internet ~ ");
		Drawable drawable = null;
		try {
			// If the normal decode throws, BitmapFactory is tried with inSampleSize 2, which keeps
			// every second pixel in each direction. For example, 800x600 becomes 400x300, a
			// quarter of the memory.
			drawable = Drawable.createFromStream(inputStream, "src");
		} catch(Exception ex){
			Log.d(TAG, "~ AsyncImageLoader ~ Create Image From Stream Exception ~ Try to Scale ");
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, ops);
			drawable = new BitmapDrawable(bitmap);
		}
		// Closes whichever stream is current, the network stream or the reopened cache file.
		if( inputStream != null ){
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;	
	}
	
	/**
	 * 将网络获取到的InputStream图片写入SDCard
	 * @param is			: 图片输入流
	 * @param cachePath		: 本地缓存路径<br>
	 * 					格式：/root/dir/file.type
	 * @return 是否写入成功
	 */
	public static boolean cacheImage( InputStream is, String cachePath ){
		boolean isSuccess = false;
		FileOutputStream fileOutputStream = null;
		try {
			// Everything before the last '/' is the directory, created if missing; /sdcard/a/b.jpg
			// gives /sdcard/a. A path with no '/' makes substring throw, which the catches here do
			// not handle.
			String dirStr = cachePath.substring( 0, cachePath.lastIndexOf("/") );
			File dir = new File( dirStr );
			if( !dir.exists() )
				dir.mkdirs();
			File temp = new File(cachePath);
			// An existing file is never overwritten; the method then returns false without reading
			// the stream.
			if(!temp.exists()){
				fileOutputStream = new FileOutputStream(
						temp ,true );
				byte[] data = new byte[ 1024 ];
				int count = 0 ;
				// 开始读取
				while ( (count = is.read( data )) != -1 ) {
					fileOutputStream.write(data, 0, count);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				// Success is reported only after the whole stream has been copied and the file
				// closed.
				isSuccess = true;
				Log.d( TAG, "~ AsyncImageLoader ~ Cache Image 2 SD ::: Success ~ " );
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d( TAG, "~ AsyncImageLoader ~ Cache Image 2 SD ::: Exception !!! ");  
			// 写入中断：关闭并删除不完整的缓存文件
			try {
				fileOutputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			new File( cachePath ).delete();
		}
		return isSuccess;
	}
	
	// 异步回调接口的具体方法参数根据实际情况订制
	public interface ImageCallback {
		/**
		 * Receives the Drawable together with the ImageView and URL given to loadDrawable. It is
		 * not called when a network load yields null.
		 */
		public void imageLoaded( Drawable imageDrawable, ImageView imageView, String imageUrl );
	}
	
}
