-- 新闻缓存、频道访问时间、微博缓存
CREATE TABLE channel_news (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	news_channel TEXT,
	news_title TEXT,
	news_site TEXT,
	news_time TEXT,
	news_img_url TEXT,
	news_content TEXT,
	news_time_distance TEXT,
	news_raw_url TEXT,
	news_cache_time TEXT DEFAULT (datetime('now','localtime'))
);
CREATE TABLE visit_time_history (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	visit_channel_code TEXT,
	visit_last_time TEXT DEFAULT (datetime('now','localtime'))
);
CREATE TABLE weibo_msg (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	weibo_type TEXT,
	msg_id TEXT,
	user_id TEXT,
	user_name TEXT,
	user_icon_url TEXT,
	msg_time TEXT,
	msg_content TEXT,
	msg_img_url TEXT,
	msg_cache_time TEXT DEFAULT (datetime('now','localtime'))
);
CREATE TABLE weibo_msg_retweeted (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	weibo_type TEXT,
	weibo_msg_id TEXT,
	r_msg_id TEXT,
	r_user_id TEXT,
	r_user_name TEXT,
	r_msg_time TEXT,
	r_msg_content TEXT,
	r_msg_img_url TEXT
);
