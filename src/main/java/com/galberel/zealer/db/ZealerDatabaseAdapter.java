/*
 * Holds the shared names used to reach the app's SQLite files: directory and file names, table and
 * column names, status values, and fixed type and channel codes. Interface fields are implicitly
 * public static final, so implementers such as ZealerConfigDatabaseAdapter read them as constants.
 */
package com.galberel.zealer.db;

public interface ZealerDatabaseAdapter {
	
	//for log
	String TAG = "===Zealer~DB~Adapter===";
	
	//for db
	String DB_DIR = "/data/data/com.galberel.zealer/databases/";
	/**
	 * DB_DIR ends in a slash, so it joins these file names by plain concatenation.
	 */
	String DB_CHANNEL_CONFIG = "zealer_channel_config.db3";
	String DB_USER_WEIBO_TOKEN = "zealer_user_token.db3";
	String DB_NEWS_CACHE = "zealer_news_cache.db3";
	
	//for table 
	String TBL_CONFIG = "channel_config";
	String TBL_USER_TOKEN = "user_weibo_token";
	String TBL_CACHE_NEWS = "channel_news";
	String TBL_VISIT_HISTORY = "visit_time_history";
	String TBL_WEIBO_MSG = "weibo_msg";
	String TBL_WEIBO_RETWEETED = "weibo_msg_retweeted";
	
	//for col
	String COL_ID = "_id";
	//for User Weibo Token
	String COL_WEIBO_TYPE = "weibo_type";
	String COL_WEIBO_USER_ID = "user_id";
	String COL_WEIBO_USER_NAME = "user_name";
	String COL_WEIBO_USER_TOKEN = "user_token";
	String COL_WEIBO_USER_TOKEN_SECRET = "user_token_secret";
	String COL_WEIBO_USER_ICON = "user_icon";
	//for Channel Config
	String COL_CHANNEL_CODE = "channel_code";
	String COL_CHANNEL_NAME = "channel_name";
	String COL_USER_CHOSEN = "user_chosen";
	String COL_CHOSEN_TIME = "chosen_time";
	String COL_CHANNEL_IMG = "channel_img";
	//for News Cache
	String COL_NEWS_TIME = "news_time";
	String COL_NEWS_TITLE = "news_title";
	String COL_NEWS_SITE = "news_site";
	String COL_NEWS_CONTENT = "news_content";
	String COL_NEWS_IMG = "news_img_url";
	String COL_NEWS_RAW_URL = "news_raw_url";
	String COL_NEWS_DISTANCE = "news_time_distance";
	String COL_NEWS_CHANNEL = "news_channel";
	String COL_NEWS_CACHE_TIME = "news_cache_time";
	//for Visit Time History
	String COL_VISIT_CHANNEL_CODE = "visit_channel_code";
	String COL_VISIT_LAST_TIME = "visit_last_time";
	//for Weibo Message
	String COL_WEIBO_MSG_ID = "weibo_msg_id";
	String COL_USER_ID = "user_id";
	String COL_USER_NAME = "user_name";
	String COL_MSG_CONTENT = "msg_content";
	String COL_MSG_TIME = "msg_time";
	String COL_MSG_IMG = "msg_img_url";
	String COL_USER_ICON_URL = "user_icon_url";
	String COL_MSG_CACHE_TIME = "msg_cache_time";
	//for retweeted Message
	String COL_MSG_WEIBO_TYPE = "weibo_type";
	String COL_MSG_ID = "msg_id";
	/**
	 * Several constants share one column name: COL_WEIBO_USER_ID and COL_USER_ID are both
	 * "user_id", and COL_WEIBO_TYPE, COL_MSG_WEIBO_TYPE and COL_R_WEIBO_TYPE are all "weibo_type".
	 */
	String COL_R_WEIBO_TYPE = "weibo_type";
	String COL_R_MSG_ID = "r_msg_id";
	String COL_R_USER_ID = "r_user_id";
	String COL_R_USER_NAME = "r_user_name";
	String COL_R_MSG_CONTENT = "r_msg_content";
	String COL_R_MSG_TIME = "r_msg_time";
	String COL_R_MSG_IMG = "r_msg_img_url";
	
	//for status
	int CHANNEL_STATUS_CHOSEN = 1;
	/**
	 * These are the values stored in COL_USER_CHOSEN. The config adapter selects chosen rows with
	 * 1 and idle rows with 0, and writes whichever status it is given.
	 */
	int CHANNEL_STATUS_IDLE = 0;
	
	//for weibo type
	String WEIBO_TYPE_SINA = "SINA";
	String WEIBO_TYPE_TENCENT = "TENCENT";
	String WEIBO_TYPE_EASY163 = "EASY163";
	String WEIBO_TYPE_SOHU = "SOHU";
	
	//for fixed weibo channel code
	String CHANNEL_CODE_WEIBO_SINA = "SINA_WEIBO";
	/**
	 * The weibo type values are bare provider names, while the fixed channel codes add a _WEIBO
	 * suffix, so no value from one set equals one from the other.
	 */
	String CHANNEL_CODE_WEIBO_TENCENT = "TENCENT_WEIBO";
	String CHANNEL_CODE_WEIBO_EASY163 = "EASY163_WEIBO";
	String CHANNEL_CODE_WEIBO_SOHU = "SOHU_WEIBO";
	
}
