/*
 * Stores two first-use flags in a private SharedPreferences file. The file is loaded once into a
 * static field that every later call reuses.
 */
package com.galberel.zealer.db;

import android.content.Context;
import android.content.SharedPreferences;

public class ZealerUserStatusPref {
	private static SharedPreferences userPref;
	//保存文件名
	public static final String PREF_NAME = "zealer_user_status";
	//是否是首次使用
	public static final String KEY_FIRST_USE = "IS_FIRST_USE";
	//是否首次使用文字阅读模式
	public static final String KEY_FIRST_READ = "IS_FIRST_READ";

	/**
	 * The first call decides the preferences instance. Later calls reuse it whatever Context they
	 * pass.
	 */
	private static void loadSharedPref(Context context){
		if(userPref == null){
			userPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
	}

	//是否是首次启动程序
	public static boolean isFirstUseApp(Context context){
		loadSharedPref(context);
		// A missing key reads as true, so a fresh install counts as first use until the flag is
		// written.
		return userPref.getBoolean(KEY_FIRST_USE, true);
	}

	//修改首次启动程序的状态
	public static void editFirstUseApp(Context context,boolean status){
		loadSharedPref(context);
		SharedPreferences.Editor editor = userPref.edit();
		// The flag is always set to false; the status argument is ignored here, unlike
		// editFirstReadNews.
		editor.putBoolean(KEY_FIRST_USE, false);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}

	//是否首次使用新闻文字阅读模式
	public static boolean isFirstReadNews(Context context){
		loadSharedPref(context);
		return userPref.getBoolean(KEY_FIRST_READ, true);
	}

	//修改首次使用新闻文字阅读模式的状态
	public static void editFirstReadNews(Context context,boolean status){
		loadSharedPref(context);
		SharedPreferences.Editor editor = userPref.edit();
		editor.putBoolean(KEY_FIRST_READ, status);
		editor.commit();
	}

}
