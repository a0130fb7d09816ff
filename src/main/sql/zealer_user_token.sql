-- 已授权的微博用户及其Token
CREATE TABLE user_weibo_token (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	weibo_type TEXT,
	user_id TEXT,
	user_name TEXT,
	user_token TEXT,
	user_token_secret TEXT,
	user_icon BLOB
);
