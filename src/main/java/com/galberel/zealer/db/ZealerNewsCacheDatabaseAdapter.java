/*
 * Keeps an on-device SQLite cache of channel news, Weibo messages with their retweet records, and
 * per-channel visit times. openNewsCacheDB must run first. On first use it copies a bundled
 * database from the app's raw resources to the database path, then opens it into the shared
 * newsCacheDB field that the other methods read. Both cache writers check each item for an
 * existing match before inserting, and they batch their inserts in one transaction. cacheWeiboMsgs
 * then trims the Weibo tables. Reader methods return open Cursors that the caller must close, and
 * closeNewsCacheDB releases the handle.
 */
package com.galberel.zealer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galberel.zealer.R;
import com.galberel.zealer.sinaweibo.WeiboMsgRetweetedVO;
import com.galberel.zealer.sinaweibo.WeiboMsgVO;
import com.galberel.zealer.xml.News;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZealerNewsCacheDatabaseAdapter implements
		ZealerDatabaseAdapter {
	private Context context = null;
	/**
	 * Null until openNewsCacheDB succeeds. The read and delete helpers check it and fall back to
	 * false, null or no action. cacheChannelNews, the Weibo repeat checks, cacheWeiboMsgs and
	 * clearSomeExpireCacheWeiboMsgs use it without a check, so they need an open database.
	 */
	private SQLiteDatabase newsCacheDB = null;
	//Weibo最大缓存量 60
	private final int WEIBO_CACHE_MAX = 60;

	public ZealerNewsCacheDatabaseAdapter(Context context){
		this.context = context;
	}

	/**
	 * 打开DB
	 */
	public void openNewsCacheDB(){
		try{
			String dbpath = ZealerDatabaseAdapter.DB_DIR + ZealerDatabaseAdapter.DB_NEWS_CACHE;
			File fileDir = new File(ZealerDatabaseAdapter.DB_DIR);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File file = new File(dbpath);
			// The copy happens only when the file is absent, so an existing cache and its rows
			// survive across launches.
			if (!file.exists()) {
				InputStream is = context.getResources().openRawResource(R.raw.zealer_news_cache);
				FileOutputStream fos = new FileOutputStream(dbpath);
				byte[] buffer = new byte[8192];//8k
				int count = 0;
				// read returns -1 at end of stream. The loop copies in chunks of up to 8192 bytes,
				// so a 20000-byte resource is written as 8192, 8192 and 3616 bytes.
				while((count = is.read(buffer))>0){
					fos.write(buffer,0,count);
				}
				fos.close();
				is.close();
			}
			// Any failure above is caught below and leaves newsCacheDB null, so the null-checked
			// methods return their defaults instead of querying.
			newsCacheDB = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
		}catch(Exception e){
			Log.d(ZealerDatabaseAdapter.TAG," ~ ZealerNewsCacheDatabaseAdapter ~ Some Exception came out when open DB<<<<<");
			e.printStackTrace();
		}
	}

	/**
	 * 是否存在缓存的新闻
	 * @param channelCode
	 * @return 存在为TRUE，否则为FALSE
	 */
	public boolean hasCacheNews(String channelCode){
		// Selects every matching row only to test for at least one. The result is also false when
		// the database is not open.
		boolean hasCacheNews = false;
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_NEWS_CHANNEL);
		sql.append(" = ? ");
		if(newsCacheDB != null){
			// String.valueOf on a null String gives the text "null", so a null channel code is
			// matched literally as that text.
			Cursor cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{String.valueOf(channelCode)});
			int cnt = cursor.getCount();
			if(cnt > 0){
				hasCacheNews = true;
			}
			cursor.close();
		}
		return hasCacheNews;
	}

	/**
	 * 是否存在缓存的微博信息
	 * @param weiboType
	 * @return 存在为TRUE，否则为FALSE
	 */
	public boolean hasCacheWeibo(String weiboType){
		boolean hasCacheWeibo = false;
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_WEIBO_MSG);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_MSG_WEIBO_TYPE);
		sql.append(" = ? ");
		if(newsCacheDB != null){
			// Same existence test as hasCacheNews, keyed on the Weibo type column of the message
			// table.
			Cursor cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{String.valueOf(weiboType)});
			int cnt = cursor.getCount();
			if(cnt > 0){
				hasCacheWeibo = true;
			}
			cursor.close();
		}
		return hasCacheWeibo;
	}

	/**
	 * 获取缓存的新闻
	 * @param channelCode
	 * @param newsId
	 * @return News
	 */
	public News getCacheNews(String channelCode,String newsId){
		// Returns null when no row matches the channel and id, or when the database is not open.
		News news = null;
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_NEWS_CHANNEL);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_ID).append(" = ? ");
		Log.d(ZealerDatabaseAdapter.TAG,"~ getCacheNews ~ SQL :::"+sql.toString());
		if(newsCacheDB != null){
			Cursor cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{
					String.valueOf(channelCode), String.valueOf(newsId)});
			// Only the first matching row is read. The cursor is closed whether or not a row was
			// found.
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToNext();
				int id = cursor.getInt(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_ID));
				String title = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_NEWS_TITLE));
				String time = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_NEWS_TIME));
				String site = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_NEWS_SITE));
				String content = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_NEWS_CONTENT));
				String imgUrl = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_NEWS_IMG));
				String distance = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_NEWS_DISTANCE));
				String rawlink = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_NEWS_RAW_URL));
				// The News constructor takes site before time, which differs from the order the
				// columns were read above.
				news = new News(id, title, site, time, content, imgUrl, distance, rawlink);
			}
			if(cursor != null)
				cursor.close();
		}
		return news;
	}

	/**
	 * 读取某一频道INDEX - N的新闻
	 * 先导同频道前N条新闻，再滚动加载其他新闻
	 * @param channelCode
	 * @param limit
	 * @param offset
	 * @return Cursor列表集
	 */
	public Cursor getCacheNews(String channelCode,int limit, int offset){
		// Pages through one channel, newest time first. For example, limit 10 with offset 20
		// yields the 21st to 30th rows. The caller owns the returned Cursor and must close it. The
		// result is null when the database is not open.
		StringBuffer sql = new StringBuffer();
		sql.append( " select * from ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS);
		sql.append( " where ").append(ZealerDatabaseAdapter.COL_NEWS_CHANNEL);
		sql.append( " = ? ");
		sql.append( " order by ").append(ZealerDatabaseAdapter.COL_NEWS_TIME).append(" desc ");
		// limit and offset are appended as integers rather than bound as parameters.
		sql.append( " limit ").append(limit).append(" offset ").append(offset);
		Cursor cursor = null;
		if(newsCacheDB != null){
			cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{String.valueOf(channelCode)});
		}
		return cursor;
	}

	/**
	 * 检测重复新闻
	 * @param newsChannel
	 * @param news
	 * @return 重复为TRUE，否则FALSE
	 */
	public boolean checkRepeatNews(String newsChannel,News news){
		// A duplicate means the same channel, title and site. Time, content and the other fields
		// are not compared. news must be non-null because its getters are called.
		boolean isRepeat = false;

		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_NEWS_CHANNEL);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_NEWS_TITLE);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_NEWS_SITE);
		sql.append(" = ? ");
		if(newsCacheDB!=null){
			Cursor cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{
					String.valueOf(newsChannel), String.valueOf(news.getTitle()), String.valueOf(news.getSite())});
			int resultCount = cursor.getCount();
			if(resultCount > 0){
				isRepeat = true;
			}
			cursor.close();
		}
		return isRepeat;
	}

	/**
	 *是否包含未知文字致使乱码
	 */
	public boolean isHasUnknownCode(String str){
		// Any position counts, the first one included.
		return str.indexOf("\u00ea")>=0
				|| str.indexOf("\u00e9")>=0
				|| str.indexOf("\u00e8")>=0
				|| str.indexOf("\u03bc")>=0;
	}

	/**
	 * 保存新闻
	 * @param newsChannel
	 * @param newsList
	 */
	public void cacheChannelNews(String newsChannel,List<News> newsList){
		// Needs an open database. All inserts go into one transaction, and they are kept only if
		// setTransactionSuccessful is reached before endTransaction.
		newsCacheDB.beginTransaction();
		try{
			for(int k=0; k<newsList.size(); k++){
				News news = newsList.get(k);
				// The repeat check runs on the same connection inside the open transaction, so it
				// sees rows inserted earlier in this loop. An item that appears twice in newsList
				// is therefore stored once.
				boolean isRepeat = checkRepeatNews(newsChannel, news);
				// A null title makes isHasUnknownCode throw. The outer catch handles it,
				// setTransactionSuccessful is skipped, and the whole batch is rolled back.
				if(isHasUnknownCode(news.getTitle())){
					continue;
				}
				if(!isRepeat){
					StringBuffer sql = new StringBuffer("");
					sql.append( " insert into ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS);
					sql.append( " (").append(ZealerDatabaseAdapter.COL_NEWS_CHANNEL).append(",")
						.append(ZealerDatabaseAdapter.COL_NEWS_TITLE).append(",");
					sql.append( ZealerDatabaseAdapter.COL_NEWS_SITE).append(",")
						.append(ZealerDatabaseAdapter.COL_NEWS_TIME).append(",")
						.append(ZealerDatabaseAdapter.COL_NEWS_IMG).append(",");
					sql.append( ZealerDatabaseAdapter.COL_NEWS_CONTENT).append(",")
						.append(ZealerDatabaseAdapter.COL_NEWS_DISTANCE).append(",")
						.append(ZealerDatabaseAdapter.COL_NEWS_RAW_URL).append(") ");
					sql.append( " values ( ?,?,?,?,?,?,?,? ) ");
					// A failing insert is caught here, so it is logged and skipped while the rest
					// of the batch still commits.
					try{
						// String.valueOf stores any null field as the text "null" rather than SQL
						// NULL.
						newsCacheDB.execSQL(sql.toString(), new Object[]{
								String.valueOf(newsChannel), String.valueOf(news.getTitle()), String.valueOf(news.getSite()),
								String.valueOf(news.getTime()), String.valueOf(news.getImgUrl()), String.valueOf(news.getContent()),
								String.valueOf(news.getDistance()), String.valueOf(news.getRawLink())});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			newsCacheDB.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			Log.d(ZealerDatabaseAdapter.TAG," ~ ZealerNewsCacheDatabaseAdapter ~ Cache News Occured Some Exceptions<<<<<");
		}finally{
			// endTransaction commits when the transaction was marked successful and rolls back
			// otherwise.
			newsCacheDB.endTransaction();
		}
	}

	/**
	 * 清除指定过期的缓存新闻
	 * channelCode
	 */
	public void clearExpireCacheNewsByChannel(String channelCode){
		// Deletes the channel's rows whose cache time, reduced to yyyy-MM-dd by SQLite strftime,
		// differs from today's date in the device's default time zone. A null or unparsable cache
		// time makes strftime yield NULL, the <> test is not true, and such rows are kept.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = sdf.format(new Date());

		StringBuffer sql = new StringBuffer("");
		sql.append( " delete from ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS);
		sql.append( " where ").append(ZealerDatabaseAdapter.COL_NEWS_CHANNEL).append(" = ? ");
		// Today's date is inlined as a quoted literal. It holds only digits and dashes from the
		// fixed pattern.
		sql.append( "   and strftime('%Y-%m-%d',").append(ZealerDatabaseAdapter.COL_NEWS_CACHE_TIME).append(") <> '").append(todayDate).append("' ");
		if(newsCacheDB != null){
			newsCacheDB.execSQL(sql.toString(), new Object[]{String.valueOf(channelCode)});
		}
	}

	/**
	 * 清除所有的缓存新闻
	 */
	public void clearAllCacheNews(){
		StringBuffer sql = new StringBuffer("");
		// Resetting the sqlite_sequence entry makes an AUTOINCREMENT id column restart from 1
		// after the delete. If the table has no entry there, the update changes nothing.
		sql.append( " delete from ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS).append("; ");
		sql.append( " select * from ").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS).append("; ");
		sql.append( " update sqlite_sequence set seq=0 where name= '").append(ZealerDatabaseAdapter.TBL_CACHE_NEWS).append("'; ");
		// execSQL runs a single statement, so each one is run by itself.
		if(newsCacheDB != null){
			// Splitting on ";" leaves a trailing whitespace-only piece after the final "; ". The
			// trim check skips it.
			for(String statement : sql.toString().split(";")){
				if(!"".equals(statement.trim()))
					newsCacheDB.execSQL(statement);
			}
		}
	}

	/**
	 * 清除部分过期(只留N条)的缓存微博
	 * weiboType
	 */
	public void clearSomeExpireCacheWeiboMsgs(String weiboType){
		// Keeps the 60 rows with the newest message time, counted over the whole message table.
		// With 75 rows, the 15 oldest are deleted.
		StringBuffer sql = new StringBuffer("");
		sql.append( " delete from ").append(ZealerDatabaseAdapter.TBL_WEIBO_MSG);
		sql.append( " where ").append(ZealerDatabaseAdapter.COL_ID);
		sql.append( " not in (");
		sql.append( " select ").append(ZealerDatabaseAdapter.COL_ID).append(" from ").append(ZealerDatabaseAdapter.TBL_WEIBO_MSG);
		sql.append( " order by ").append(ZealerDatabaseAdapter.COL_MSG_TIME).append(" desc limit ").append(WEIBO_CACHE_MAX).append(" ) ");

		// Removes retweet rows whose parent message id no longer appears in the message table. It
		// must run after the first delete so that it sees the trimmed set.
		StringBuffer r_sql = new StringBuffer("");
		r_sql.append( " delete from ").append(ZealerDatabaseAdapter.TBL_WEIBO_RETWEETED);
		r_sql.append( " where ").append(ZealerDatabaseAdapter.COL_WEIBO_MSG_ID);
		r_sql.append( " not in (");
		r_sql.append( " select ").append(ZealerDatabaseAdapter.COL_MSG_ID).append(" from ").append(ZealerDatabaseAdapter.TBL_WEIBO_MSG).append(" ) ");
		// Both deletes share one transaction, so the message trim and the retweet cleanup are
		// committed or rolled back together.
		newsCacheDB.beginTransaction();
		try {
			newsCacheDB.execSQL(sql.toString());
			newsCacheDB.execSQL(r_sql.toString());
			newsCacheDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(ZealerDatabaseAdapter.TAG,">>>>>clear Some Expire Cache Weibo Msgs Occured Some Exceptions<<<<<");
		} finally {
			newsCacheDB.endTransaction();
		}
	}

	/**
	 * 检测缓存中是否已存在当前获取的微博
	 * @param weiboMsg
	 * @return 存在为true
	 */
	public boolean checkRepeatWeiboMsg(String weiboType,WeiboMsgVO weiboMsg){
		// A duplicate means the same Weibo type, user id and message id. It is checked inside the
		// caller's transaction, so messages inserted earlier in the same batch count.
		boolean isExist = false;
		StringBuilder sql = new StringBuilder("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_WEIBO_MSG);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_MSG_WEIBO_TYPE);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_USER_ID);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_MSG_ID);
		sql.append(" = ? ");
		Cursor cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{
				String.valueOf(weiboType), String.valueOf(weiboMsg.getUserId()), String.valueOf(weiboMsg.getId())});
		if(cursor.getCount()>0){
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 检测缓存中是否已存在当前获取的微博转发信息
	 * @param weiboMsgRetweeted
	 * @return 存在为true
	 */
	public boolean checkRepeatWeiboRetweeted(String weiboType,WeiboMsgRetweetedVO weiboMsgRetweeted){
		// A retweet duplicate matches on Weibo type, parent message id, retweeting user id and
		// retweet message id together.
		boolean isExist = false;
		StringBuilder sql = new StringBuilder("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_WEIBO_RETWEETED);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_R_WEIBO_TYPE);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_WEIBO_MSG_ID);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_R_USER_ID);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_R_MSG_ID);
		sql.append(" = ? ");

		Cursor cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{
				String.valueOf(weiboType), String.valueOf(weiboMsgRetweeted.getWeiboMsgId()),
				String.valueOf(weiboMsgRetweeted.getrUserID()), String.valueOf(weiboMsgRetweeted.getrMsgId())});
		if(cursor.getCount() > 0){
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 缓存微博信息到本地
	 * @param weiboMsgList
	 */
	public void cacheWeiboMsgs(String weiboType,List<WeiboMsgVO> weiboMsgList,List<WeiboMsgRetweetedVO> weiboMsgRetweetedList){
		//如果有重复的微博则不保存
		newsCacheDB.beginTransaction();
		try {
			int wmsg_size = weiboMsgList.size();
			for(int i=0; i<wmsg_size; i++){
				WeiboMsgVO weiboMsg = weiboMsgList.get(i);
				// Repeat check per message. Messages that already exist are skipped, and every new
				// one is inserted into the open transaction.
				boolean isExist = checkRepeatWeiboMsg(weiboType,weiboMsg);
				if(!isExist){
					ContentValues values = new ContentValues();
					values.put(ZealerDatabaseAdapter.COL_MSG_WEIBO_TYPE, weiboMsg.getWeiboType());
					values.put(ZealerDatabaseAdapter.COL_MSG_ID, weiboMsg.getId());
					values.put(ZealerDatabaseAdapter.COL_USER_ID, weiboMsg.getUserId());
					values.put(ZealerDatabaseAdapter.COL_USER_NAME, weiboMsg.getUserName());
					values.put(ZealerDatabaseAdapter.COL_USER_ICON_URL, weiboMsg.getUserIcon());
					values.put(ZealerDatabaseAdapter.COL_MSG_TIME, weiboMsg.getTime());
					values.put(ZealerDatabaseAdapter.COL_MSG_CONTENT, weiboMsg.getText());
					values.put(ZealerDatabaseAdapter.COL_MSG_IMG, weiboMsg.getMsgImg());
					// SQLiteDatabase.insert returns -1 on a failing row instead of throwing, so
					// one bad row neither reaches the catch nor rolls back the batch.
					newsCacheDB.insert(ZealerDatabaseAdapter.TBL_WEIBO_MSG, ZealerDatabaseAdapter.COL_ID, values);
				}
			}
			// Retweets are processed in their own loop and are not tied to whether their parent
			// message was inserted above.
			int wmsg_retweeted_size = weiboMsgRetweetedList.size();
			for(int j=0; j<wmsg_retweeted_size; j++){
				WeiboMsgRetweetedVO weiboMsgRetweeted = weiboMsgRetweetedList.get(j);
				boolean isExist = checkRepeatWeiboRetweeted(weiboType, weiboMsgRetweeted);
				if(!isExist){
					ContentValues values = new ContentValues();
					values.put(ZealerDatabaseAdapter.COL_R_WEIBO_TYPE, weiboMsgRetweeted.getWeiboType());
					values.put(ZealerDatabaseAdapter.COL_WEIBO_MSG_ID, weiboMsgRetweeted.getWeiboMsgId());
					values.put(ZealerDatabaseAdapter.COL_R_MSG_ID, weiboMsgRetweeted.getrMsgId());
					values.put(ZealerDatabaseAdapter.COL_R_USER_ID, weiboMsgRetweeted.getrUserID());
					values.put(ZealerDatabaseAdapter.COL_R_USER_NAME, weiboMsgRetweeted.getrUserName());
					values.put(ZealerDatabaseAdapter.COL_R_MSG_TIME, weiboMsgRetweeted.getrMsgTime());
					values.put(ZealerDatabaseAdapter.COL_R_MSG_CONTENT, weiboMsgRetweeted.getrMsgContent());
					values.put(ZealerDatabaseAdapter.COL_R_MSG_IMG, weiboMsgRetweeted.getrMsgImgUrl());
					newsCacheDB.insert(ZealerDatabaseAdapter.TBL_WEIBO_RETWEETED, ZealerDatabaseAdapter.COL_ID, values);
				}
			}
			newsCacheDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(ZealerDatabaseAdapter.TAG,">>>>>Cache Weibo Msg Occured Some Exceptions<<<<<");
		} finally {
			// The trim that follows runs after this transaction ends, whether caching committed or
			// rolled back.
			newsCacheDB.endTransaction();
		}
		//清除部分缓存微博数据
		clearSomeExpireCacheWeiboMsgs(weiboType);
	}

	/**
	 * 清除指定所有微博的缓存数据
	 * @param weiboType
	 */
	public void clearWeiboMsg(String weiboType){
		// Deletes only from the message table. Retweet rows of those messages stay until
		// clearSomeExpireCacheWeiboMsgs removes rows whose parent id is gone.
		StringBuffer sql = new StringBuffer("");
		sql.append(" delete from ").append(ZealerDatabaseAdapter.TBL_WEIBO_MSG)
							   .append(" where ").append(ZealerDatabaseAdapter.COL_MSG_WEIBO_TYPE)
							   .append(" = ? ");
		if(newsCacheDB != null){
			newsCacheDB.execSQL(sql.toString(), new Object[]{String.valueOf(weiboType)});
		}
	}

	/**
	 * 读取某一频道INDEX - N的微博信息
	 * 先导同频道前N条微博信息，再滚动加载其他微博信息
	 * @param weiboType
	 * @param limit
	 * @param offset
	 * @return
	 */
	public Cursor getCacheWeiboNews(String weiboType,int limit,int offset){
		// Returns only rows whose cache-time text contains today's yyyy-MM-dd date as a LIKE
		// substring, newest message time first, paged like the news reader. The caller closes the
		// Cursor. The result is null when the database is not open.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = sdf.format(new Date());
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_WEIBO_MSG);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_MSG_WEIBO_TYPE).append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_MSG_CACHE_TIME).append(" like '%").append(todayDate).append("%' ");
		sql.append("   order by ").append(ZealerDatabaseAdapter.COL_MSG_TIME).append(" desc ");
		sql.append( " limit ").append(limit).append(" offset ").append(offset);
		Log.d(ZealerDatabaseAdapter.TAG,"--->>>getCacheWeiboNews~SQL:"+sql.toString());
		Cursor cursor = null;
		if(newsCacheDB != null){
			cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{String.valueOf(weiboType)});
		}
		return cursor;
	}

	/**
	 * 获取原微博被转发信息
	 * @param weiboType
	 * @param msgId
	 * @return
	 */
	public Cursor getCacheWeiboMsgRetweeted(String weiboType,String msgId){
		// Can return several retweet rows for one parent message. The caller closes the Cursor.
		// The result is null when the database is not open.
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_WEIBO_RETWEETED);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_R_WEIBO_TYPE);
		sql.append(" = ? ");
		sql.append("   and ").append(ZealerDatabaseAdapter.COL_WEIBO_MSG_ID);
		sql.append(" = ? ");
		Cursor cursor = null;
		if(newsCacheDB != null){
			cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{
					String.valueOf(weiboType), String.valueOf(msgId)});
		}
		return cursor;
	}

	/**
	 * 获取上次频道导航的时间
	 * @param channelCode
	 * @return
	 */
	public String getLastVisitTime(String channelCode){
		// Returns the largest stored last-visit value for the channel. It returns null when the
		// channel has no row or the database is not open. A null channelCode throws on trim.
		StringBuffer sql = new StringBuffer("");
		sql.append(" select ").append(ZealerDatabaseAdapter.COL_VISIT_LAST_TIME);
		sql.append(" from ").append(ZealerDatabaseAdapter.TBL_VISIT_HISTORY);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_VISIT_CHANNEL_CODE);
		sql.append(" = ? ");
		sql.append(" order by ").append(ZealerDatabaseAdapter.COL_VISIT_LAST_TIME).append(" desc limit 1 ");
		String lastUpdTime = null;
		if(newsCacheDB != null){
			Cursor cursor = newsCacheDB.rawQuery(sql.toString(), new String[]{channelCode.trim()});
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToNext();
				lastUpdTime = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_VISIT_LAST_TIME));
			}
			cursor.close();
		}
		return lastUpdTime;
	}

	/**
	 * 保存频道的访问时间
	 * @param channelCode
	 */
	public void saveVisitTime(String channelCode){
		// Inserts a row holding only the trimmed channel code. No time value is supplied here.
		StringBuffer sql = new StringBuffer("");
		sql.append(" insert into ").append(ZealerDatabaseAdapter.TBL_VISIT_HISTORY);
		sql.append(" (").append(ZealerDatabaseAdapter.COL_VISIT_CHANNEL_CODE).append(") ");
		sql.append(" values (?) ");
		if(newsCacheDB != null){
			newsCacheDB.execSQL(sql.toString(), new Object[]{channelCode.trim()});
		}
	}

	/**
	 * 更新频道的访问时间
	 * @param channelCode
	 */
	public void updateVisitTime(String channelCode){
		// Sets every row of the channel to SQLite's current local time, in its YYYY-MM-DD HH:MM:SS
		// text form.
		StringBuffer sql = new StringBuffer("");
		sql.append(" update ").append(ZealerDatabaseAdapter.TBL_VISIT_HISTORY);
		sql.append(" set ").append(ZealerDatabaseAdapter.COL_VISIT_LAST_TIME);
		sql.append(" = datetime('now','localtime') ");
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_VISIT_CHANNEL_CODE);
		sql.append(" = ? ");
		if(newsCacheDB != null){
			newsCacheDB.execSQL(sql.toString(), new Object[]{channelCode.trim()});
		}
	}

	/**
	 * 保存或更新访问时间
	 * @param channelCode
	 */
	public void saveOrUpdateVisitTime(String channelCode){
		// Updates when a non-empty last time exists and inserts otherwise. A channel whose row has
		// a null time therefore gets another inserted row instead of an update.
		String last = getLastVisitTime(channelCode);
		Log.d(ZealerDatabaseAdapter.TAG,"~ZealerNewsCacheDatabaseAdapter~ saveOrUpdateVisitTime ~ ");
		if(last!=null && !"".equals(last)){
			Log.d(ZealerDatabaseAdapter.TAG,"~ZealerNewsCacheDatabaseAdapter~ saveOrUpdateVisitTime ~ TO UPDATE :::"+last);
			updateVisitTime(channelCode);
		}else{
			Log.d(ZealerDatabaseAdapter.TAG,"~ZealerNewsCacheDatabaseAdapter~ saveOrUpdateVisitTime ~ TO SAVE ");
			saveVisitTime(channelCode);
		}
	}

	/**
	 * 关闭DB
	 */
	public void closeNewsCacheDB() {
		// The isOpen check makes repeated calls harmless. The field is not cleared, so
		// openNewsCacheDB must run again before further use.
		if(newsCacheDB != null && newsCacheDB.isOpen()){
			newsCacheDB.close();
		}
	}
}
