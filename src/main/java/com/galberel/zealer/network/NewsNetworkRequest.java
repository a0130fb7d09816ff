/*
 * Wraps the news server's fixed endpoints: a page of news as a raw stream, a news image as a
 * Bitmap, the latest version record, and an APK download into /sdcard/zealer/version/. The news,
 * image and version loaders catch errors in their try blocks and return null, while both APK
 * downloads throw to their caller. Both downloads name the file with today's date from
 * getTodayDate, and downloadAPKFile2 chains the version query into the download.
 */
package com.galberel.zealer.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galberel.zealer.xml.PullVersionService;
import com.galberel.zealer.xml.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 ***********************************************************************************************
 * Function : 处理新闻数据请求，版本信息查询下载
 ***********************************************************************************************
 */
public class NewsNetworkRequest {
	
	public final static String LOAD_PAGE_NEWS_URL = "http://www.newsportal.example/share/index.jsp?";
	public final static String APK_LATEST_VERSION_NUMBER_URL = "http://www.newsportal.example/share/verison.jsp";
	public final static String APK_VERSION_DOWNLOAD_DIR = "http://www.newsportal.example/share/app_version/";
	
	/**
	 * 加载请求新闻列表
	 * @param imei			: require
	 * @param mobileModel	: optional
	 * @param versionName	: optional ( 版本号：0.1.0 )
	 * @param channel		: require ( 新闻分类 )
	 * @param currentPage	: require ( 当前页 )
	 * @return	InputStream对象
	 */
	public static InputStream loadPagesNews( String imei, String mobileModel, String versionName, 
				String channel, int currentPage ){
		InputStream is = null;
		// Parameters are appended without encoding. mobileModel loses all spaces and versionName
		// is trimmed; both must be non-null, because these calls sit outside the try.
		StringBuffer strBuffer = new StringBuffer( LOAD_PAGE_NEWS_URL );
		strBuffer.append("type=").append( channel );
		// time is today's date as yyyyMMdd, so it changes only once a day.
		strBuffer.append("&time=").append( getTodayDate() );
		strBuffer.append("&currpage=").append( currentPage );
		strBuffer.append("&imei=").append( imei );
		strBuffer.append("&mobmdl=").append( mobileModel.replaceAll(" ", "") );
		strBuffer.append("&ver=").append( versionName.trim() );
		URL newsUrl;
		try {
			newsUrl = new URL( strBuffer.toString() );
			is = newsUrl.openConnection().getInputStream();
		} catch (Exception e) {
			Log.e("===Zealer===", "~NewsNetworkRequest~loadPagesNews Exception:" + e.toString());
		}
		// Null when building the URL or opening the connection fails; otherwise the caller
		// receives an open stream and must close it.
		return is;
	}
	
	/**
	 * 加载对象类新闻中的图片
	 * @param imgUrl	: Img Url
	 * @return Bitmap
	 */
	public static Bitmap loadNewsImg( String imgUrl ){
		InputStream is = null;
		Bitmap newsImg = null;
		URL myFileUrl;
		try {
			myFileUrl = new URL( imgUrl );
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();
			// decodeStream yields null for data it cannot decode, and that null is returned as it
			// is.
			newsImg = BitmapFactory.decodeStream( is );
			is.close();
		} catch (Exception e) {
			Log.d("===Zealer===", "~NewsNetworkRequest~loadNewsImg Exception:" + e.toString());
		} finally {
			// Closes on every path; on success this repeats the close done inside the try.
			if( is != null ){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newsImg;
	}
	
	/**
	 * 查询最新版本信息
	 * @return Version 版本数据对象
	 */
	public static Version getRemoteVersionInfo(){
		InputStream is = null;
		try {
			URL versionUrl = new URL( APK_LATEST_VERSION_NUMBER_URL );
			is = versionUrl.openConnection().getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Null when the connection cannot be opened; parsing the XML is left to
		// PullVersionService.
		return is != null ? PullVersionService.getVersionFromXML( is ) : null;
	}
	
	/**
	 * 获取apk文件
	 * @param apkName 服务器上的apk文件名
	 * @return 文件完整下载路径
	 * @throws Exception
	 */
	public static String downloadAPKFile( String apkName) throws Exception {
		String storeDir = "/sdcard/zealer/version/";
		File dirs = new File( storeDir );
		if( !dirs.exists() ){
			dirs.mkdirs();
		}
		// One file per day: a second download on the same day truncates and overwrites the earlier
		// file.
		String filePath = storeDir + "zealer_" + getTodayDate() + ".apk";
		// Waits up to 300 s for each connect or read. A non-200 status throws ResponseException,
		// and the whole APK is held in memory before being written.
		InputStream is = ConnectHelper.httpGetResponseStream( APK_VERSION_DOWNLOAD_DIR+apkName, 300 );
		if( is != null ){
			FileOutputStream fileOutputStream = new FileOutputStream( new File(filePath) );
			byte[] temp = new byte[ 1024 ];
			int i = 0 ;
			// 开始读取
			while ( (i = is.read(temp)) != -1 ) {
				fileOutputStream.write(temp, 0, i);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			return filePath;
		}
		return "";
	}
	
	/**
	 * 获取最新版本（版本信息中）的Apk文件
	 * @return 文件完整下载路径
	 * @throws Exception
	 */
	public static String downloadAPKFile2() throws Exception {
		String storeDir = "/sdcard/zealer/version/";
		File dirs = new File( storeDir );
		if( !dirs.exists() ){
			dirs.mkdirs();
		}
		String filePath = storeDir + "zealer_" + getTodayDate() + ".apk";
		// If the version query fails, getRemoteVersionInfo returns null and this line throws
		// NullPointerException to the caller.
		URL url = new URL( APK_VERSION_DOWNLOAD_DIR + getRemoteVersionInfo().getApkName() );
		URLConnection connection = url.openConnection();
		connection.connect();
		// Unlike downloadAPKFile, this copies straight from the connection to the file, so the APK
		// is not buffered whole in memory.
		InputStream is = new BufferedInputStream( connection.getInputStream() );
		if( is != null ){
			FileOutputStream fileOutputStream = new FileOutputStream( filePath );
			byte[] temp = new byte[ 1024 ];
			int i = 0 ;
			// 开始读取
			while ( (i = is.read(temp)) != -1 ) {
				fileOutputStream.write(temp, 0, i);
			}
			fileOutputStream.flush();
			 if( fileOutputStream != null ) {
	    		  fileOutputStream.close();
	    	 }
			is.close();
			return filePath;
		}
		return "";
	}
	
	/**
	 * 获得当前时间的字符串格式
	 * @return yyyyMMdd
	 */
	public static String getTodayDate(){
		// A new SimpleDateFormat is made on each call and uses the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format( new Date() );
	}
	
}
