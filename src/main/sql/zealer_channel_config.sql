-- 频道配置:用户已选(user_chosen=1)与候选(0)的新闻频道
CREATE TABLE channel_config (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	channel_code TEXT,
	channel_name TEXT,
	channel_img TEXT,
	user_chosen INTEGER,
	chosen_time TEXT
);
INSERT INTO channel_config (channel_code, channel_name, channel_img, user_chosen, chosen_time) VALUES
	('inland', '国内', 'channel_img_inland', 1, '2012-01-01 08:00:01'),
	('international', '国际', 'channel_img_international', 1, '2012-01-01 08:00:02'),
	('finance', '财经', 'channel_img_finance', 1, '2012-01-01 08:00:03'),
	('SINA_WEIBO', '新浪微博', 'channel_img_sinabo', 1, '2012-01-01 08:00:04'),
	('sports', '体育', 'channel_img_sports', 1, '2012-01-01 08:00:05'),
	('tech', '科技', 'channel_img_tech', 1, '2012-01-01 08:00:06'),
	('star', '娱乐', 'channel_img_star', 1, '2012-01-01 08:00:07'),
	('war', '军事', 'channel_img_war', 1, '2012-01-01 08:00:08'),
	('car', '汽车', 'channel_img_car', 1, '2012-01-01 08:00:09'),
	('movie', '电影', 'channel_img_movie', 1, '2012-01-01 08:00:10'),
	('curio', '收藏', 'channel_img_curio', 0, NULL),
	('family', '家庭', 'channel_img_family', 0, NULL),
	('fation', '时尚', 'channel_img_fation', 0, NULL),
	('female', '女性', 'channel_img_female', 0, NULL),
	('food', '美食', 'channel_img_food', 0, NULL),
	('game', '游戏', 'channel_img_game', 0, NULL),
	('health', '健康', 'channel_img_health', 0, NULL),
	('house', '房产', 'channel_img_house', 0, NULL),
	('travel', '旅游', 'channel_img_travel', 0, NULL);
