/*
 * Manages a SQLite store of Weibo user tokens. openUserTokenDB copies a bundled database from raw
 * resources on first use and opens it into tokenDB, which the other methods use only when it is
 * non-null. A user is saved with token and secret, found by Weibo type and user id, and later
 * updated with a name and a PNG-encoded icon. getUserToken returns an open Cursor for the caller
 * to close, and closeUserTokenDB releases the handle.
 */
package com.galberel.zealer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.galberel.zealer.R;
import com.galberel.zealer.oauth.WeiboUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ZealerUserWeiboTokenAdapter implements
		ZealerDatabaseAdapter {
	private Context context = null;
	/**
	 * Null until openUserTokenDB succeeds. Queries then return false or null, and writes do
	 * nothing.
	 */
	private SQLiteDatabase tokenDB = null;
	
	public ZealerUserWeiboTokenAdapter(Context context){
		this.context = context;
	}

	/**
	 * 打开DB
	 */
	public void openUserTokenDB(){
		try{
			String dbpath = ZealerDatabaseAdapter.DB_DIR + ZealerDatabaseAdapter.DB_USER_WEIBO_TOKEN;
			File fileDir = new File(ZealerDatabaseAdapter.DB_DIR);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			
			File file = new File(dbpath);
			// The bundled database is copied only when no file exists, so stored tokens are kept
			// across launches.
			if (!file.exists()) {
				InputStream is = context.getResources().openRawResource(R.raw.zealer_user_token);
				FileOutputStream fos = new FileOutputStream(dbpath);
				byte[] buffer = new byte[8192];//8k
				int count = 0;
				while((count = is.read(buffer))>0){
					fos.write(buffer,0,count);
				}
				fos.close();
				is.close();
			}
			// If opening fails, tokenDB stays null and the null-checked methods do nothing.
			tokenDB = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
		}catch(Exception e){
			Log.d(ZealerDatabaseAdapter.TAG,">>>>>Some Exception came out when open DB<<<<<");
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询用户是否已认证
	 * @param weiboType
	 * @param userId
	 * @return
	 */
	public boolean isUserAuthed(String weiboType,String userId){
		// Any row with this type and user id counts as authenticated. Both arguments are trimmed,
		// so a null one throws.
		boolean isAuthed = false;
		StringBuffer sql = new StringBuffer("");
		sql.append( " select * from ").append(ZealerDatabaseAdapter.TBL_USER_TOKEN);
		sql.append( " where ").append(ZealerDatabaseAdapter.COL_WEIBO_TYPE).append(" = ? ");
		sql.append( "   and ").append(ZealerDatabaseAdapter.COL_WEIBO_USER_ID).append(" = ? ");
		if(tokenDB != null){
			Cursor cursor = tokenDB.rawQuery(sql.toString(), new String[]{weiboType.trim(), userId.trim()});
			if(cursor.getCount() > 0){
				isAuthed = true;
			}
			cursor.close();
		}
		return isAuthed;
	}
	
	/**
	 * 获得当前Weibo用户的Token
	 * @param weiboType
	 * @return 返回Token信息
	 */
	public Cursor getUserToken(String weiboType){
		// Returns at most one row for the type. With no order by, which row is returned is not
		// defined when several users share a type. The caller closes the Cursor, and the result is
		// null when the database is not open.
		StringBuffer sql = new StringBuffer("");
		sql.append( " select * from ").append(ZealerDatabaseAdapter.TBL_USER_TOKEN);
		sql.append( " where ").append(ZealerDatabaseAdapter.COL_WEIBO_TYPE).append(" = ? ");
		sql.append( " limit 1 ");
		Cursor cursor = null;
		if(tokenDB != null){
			cursor = tokenDB.rawQuery(sql.toString(), new String[]{weiboType.trim()});
		}
		return cursor;
	}
	
	/**
	 * 保存当前认证的Weibo用户
	 * @param weiboType
	 * @param weiboUser
	 */
	public void saveUserInfo(String weiboType,WeiboUser weiboUser){
		// Inserts a new row on every call without checking for an existing row for this type and
		// user.
		ContentValues values = new ContentValues();
		values.put(ZealerDatabaseAdapter.COL_WEIBO_TYPE, weiboType);
		values.put(ZealerDatabaseAdapter.COL_WEIBO_USER_ID, weiboUser.getUserId());
		values.put(ZealerDatabaseAdapter.COL_WEIBO_USER_TOKEN, weiboUser.getUserToken());
		values.put(ZealerDatabaseAdapter.COL_WEIBO_USER_TOKEN_SECRET, weiboUser.getUserTokenSecret());
		if(tokenDB != null){
			// insert returns -1 on failure instead of throwing.
			tokenDB.insert(ZealerDatabaseAdapter.TBL_USER_TOKEN, ZealerDatabaseAdapter.COL_ID, values);
		}
	}
	
	/**
	 * 更新当前认证用户的信息
	 * @param weiboType
	 * @param userId
	 * @param userName
	 * @param userIcon
	 */
	public void updateUserInfo(String weiboType,String userId,String userName,Bitmap userIcon){
		ContentValues values = new ContentValues();
		values.put(ZealerDatabaseAdapter.COL_WEIBO_USER_NAME, userName);
		// The icon is optional. Without one, the stored icon column is left unchanged. The quality
		// value does not affect lossless PNG output.
		if(userIcon != null){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			userIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put(ZealerDatabaseAdapter.COL_WEIBO_USER_ICON,os.toByteArray());
		}
		StringBuffer whereClause = new StringBuffer("");
		whereClause.append(ZealerDatabaseAdapter.COL_WEIBO_TYPE).append("= ? ");
		whereClause.append(" and ").append(ZealerDatabaseAdapter.COL_WEIBO_USER_ID).append("= ? ");
		if(tokenDB != null){
			// Updates every row matching the type and user id. The name is written even when null,
			// which clears the column.
			tokenDB.update(ZealerDatabaseAdapter.TBL_USER_TOKEN, values, whereClause.toString(), new String[]{
					String.valueOf(weiboType), String.valueOf(userId)});
		}
	}
	
	
	/**
	 * 关闭DB
	 */
	public void closeUserTokenDB() {
		// The isOpen check makes repeated calls harmless. tokenDB is not reset, so the database
		// must be reopened before further use.
		if(tokenDB != null && tokenDB.isOpen()){
			tokenDB.close();
		}
	}
}
