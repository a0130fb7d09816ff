/*
 * Holds SD-card cache directories, throttle intervals in minutes and one shared date format. It
 * uses them to decide whether a news request or a weibo sync is due, to build cache file paths
 * from image URLs, and to render a creation time as a relative label. All time inputs are strings
 * in yyyy-MM-dd HH:mm:ss, parsed with the static dateTimeFormat that these methods share.
 */
package com.galberel.zealer.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 **************************************************
 *微博平台常用数据处理工具
 **************************************************  
 */
public class WeiboUtils {
	/**定义微博图片头像缓存SDcard路径*/
	public static final String SINA_WEIBO_ICON_CACHE_DIR = "/sdcard/zealer/sinawb/icon/";
	/**定义微博信息图片附件缓存路径*/
	public static final String SINA_WEIBO_MSG_IMG_CACHE_DIR = "/sdcard/zealer/sinawb/msg/";
	/**可接受新闻请求的最小时间间隔*/
	public static long NEED_REMOTE_NEWS_TIME_DISTANCE = 45;
	/**规定微博同步请求的最小时间间隔*/
	public static long NEED_SYNC_WEIBO_TIME_DISTANCE = 15;
	/**默认时间格式*/
	public static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**默认的SimpleDateFormat*/
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATETIME_FORMAT);
	/**
	 * 对指定的时间判定选择是否进行新闻请求操作
	 * @param lastTime	：判定的时间
	 * @return true or false
	 * 			True:可以进行请求操作
	 * 			False:不能进行请求操作 
	 */
	public static boolean isNeedRequestNewsFromRemote( String lastTime ){
		boolean isNeedRequest = true;
		// Null, empty or unparseable times mean a request is due. Elapsed time is cut to whole
		// minutes, so 44 min 59 s gives 44, which is below 45 and returns false. A time in the
		// future gives a negative difference and also returns false.
		if( lastTime != null && !"".equals( lastTime )  ){
			try {
				Date lastDate = dateTimeFormat.parse( lastTime );
				Date nowDate = new Date();
				long timeDiff = nowDate.getTime() - lastDate.getTime();
				long minutes = timeDiff / 1000 / 60;
				if( minutes < NEED_REMOTE_NEWS_TIME_DISTANCE ){
					isNeedRequest = false;
				}
			} catch (ParseException e) {
				isNeedRequest = true; 
				e.printStackTrace();
			}
		}
		return isNeedRequest;
	}

	/**
	 * 对指定的时间判定选择是否进行微博信息同步操作
	 * @param lastTime
	 * @return
	 */
	public static boolean isNeedSyncWeiboMsgs( String lastTime ){
		boolean isNeedSync = true;
		// Same rule as the news check, with a threshold of 15. For example, 15 min 0 s elapsed
		// gives 15, which is not below 15, so a sync is due.
		if( lastTime != null && !"".equals( lastTime )  ){
			try {
				Date lastDate = dateTimeFormat.parse( lastTime );
				Date nowDate = new Date();
				long timeDiff = nowDate.getTime() - lastDate.getTime();
				long minutes = timeDiff / 1000 / 60;
				if( minutes < NEED_SYNC_WEIBO_TIME_DISTANCE ){
					isNeedSync = false;
				}
			} catch (ParseException e) {
				isNeedSync = true; 
				e.printStackTrace();
			}
		}
		return isNeedSync;
	}
	
	/**
	 * 生成新浪微博用户头像缓存SD卡文件路径
	 * @param userIconUrl
	 * @return
	 */
	public static String generateSinaWbIconCachePath( String userIconUrl ){		
		int index = userIconUrl.indexOf("//") + 2;
		int endIndex = userIconUrl.indexOf("/", index) + 1;
		index = userIconUrl.indexOf("/", endIndex );
		String userIconId = userIconUrl.substring( endIndex, index );
		StringBuffer buffer = new StringBuffer( SINA_WEIBO_ICON_CACHE_DIR );
		return buffer.append( userIconId ).append(".jpg")
				 .toString();
	}
	
	/**
	 * 生成新浪微博信息附属图片缓存SD卡路径
	 * @param msgImgUrl
	 * @return
	 */
	public static String generateSinaWbImgCachePath( String msgImgUrl ){
		// Keeps everything after the last slash, extension included, so two URLs ending in the
		// same file name share one cache file.
		String imgName = msgImgUrl.substring( msgImgUrl
				.lastIndexOf("/") + 1 );
		return new StringBuffer(SINA_WEIBO_MSG_IMG_CACHE_DIR).append( imgName )
					.toString();
	}

	/**
	 * 计算时间间隔，返回近期时间
	 * @param msgCreatedTime 格式 yyyy-MM-dd HH:mm:ss
	 * @return 例如 1天前、2小时前、3分钟前、4秒前
	 */
	public static String computeTimeDistance( String msgCreatedTime ) {
		String result = "";
		Date createdDate;
		try {
			createdDate = dateTimeFormat.parse( msgCreatedTime );
			Date nowDate = new Date();
			long diff = nowDate.getTime() - createdDate.getTime();
			// Splits the difference into whole days, then the remainders into hours, minutes and
			// seconds, and reports only the largest nonzero unit. For example, 90,061,000 ms is 1
			// day 1 h 1 min 1 s and gives 1天前. A parse failure leaves the empty string.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = diff % (1000 * 60 * 60 * 24)/(1000 * 60 * 60);
			long minutes = diff % (1000 * 60 * 60)/(1000 * 60);
			long seconds = diff % (1000 * 60)/1000;
	        if( days > 0 )
	        	result = days + "天" + "前";
	        else if( hours > 0 )
	        	result = hours + "小时" + "前";
	        else
	        	result = minutes > 0 ? minutes + "分钟前" : seconds + "秒前";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
