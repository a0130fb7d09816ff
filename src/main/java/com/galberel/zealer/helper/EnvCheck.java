/*
 * Static helpers that report on the running device: phone id, model, app version name, network
 * state, SDK level and external storage. Lookups that can fail return "" instead of null, so
 * callers get a string in every case.
 */
package com.galberel.zealer.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 **************************************************
 * 运行环境检测工具：设备标识，机型，版本，网络，SD卡
 **************************************************  
 */
public class EnvCheck {

	/**
	 * 获取手机设备唯一标识(IMEI)
	 * @param context
	 * @return 设备ID，无法获取时为""
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceUniqueID( Context context ){
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
			// Reading the id requires phone-state permission. A SecurityException is logged, and
			// the id stays null and becomes "".
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			Log.e("===Zealer===", "~EnvCheck~getDeviceUniqueID Exception:" + e.toString());
		}
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 获取手机型号
	 * @return 手机型号
	 */
	public static String getMobileModel(){
		return Build.MODEL;
	}

	/**
	 * 获取程序版本名
	 * @param context
	 * @return 版本名，获取失败时为""
	 */
	public static String getAppVersionName( Context context ){
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("===Zealer===", "~EnvCheck~getAppVersionName Exception:" + e.toString());
		}
		// Null from a failed lookup becomes "", so callers can use the result without a null
		// check.
		return versionName == null ? "" : versionName;
	}

	/**
	 * 网络是否可用
	 * @param context
	 * @return 有已连接的活动网络为TRUE，否则为FALSE
	 */
	public static boolean isNetworkAvailable( Context context ){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active. Both null and not-connected
		// count as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 获取Android系统版本(SDK_INT)
	 * @return SDK版本号
	 */
	public static int getAndroidVersion(){
		return Build.VERSION.SDK_INT;
	}

	/**
	 * SD卡是否存在
	 * @return 已挂载为TRUE，否则为FALSE
	 */
	public static boolean isSDCardExist(){
		// Only the mounted state counts, so read-only or removed storage gives false.
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
	}
}
