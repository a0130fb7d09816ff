/*
 * Holds a Weibo user's id, screen name, access token and token secret. Every field is set once in
 * the constructor, and the class has only getters.
 */
package com.galberel.zealer.oauth;

/**
 * 微博授权用户信息：用户ID、用户昵称及其访问令牌与令牌密钥
 */
public class WeiboUser {

	private String userId;
	
	private String userName;
	
	private String userToken;
	
	private String userTokenSecret;

	public WeiboUser(String userId, String userName, String userToken,
			String userTokenSecret) {
		this.userId = userId;
		this.userName = userName;
		this.userToken = userToken;
		this.userTokenSecret = userTokenSecret;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getUserTokenSecret() {
		return userTokenSecret;
	}
}
