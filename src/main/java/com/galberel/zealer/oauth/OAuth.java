/*
 * Runs Sina Weibo OAuth with a browser callback. requestAccessToken opens the authorization page
 * for a request token, and getAccessToken later exchanges the verifier from the callback Intent
 * for the user's access token. Both steps go through one OAuthUtils that keeps the request token
 * between them, so they must be called on the same OAuth instance.
 */
package com.galberel.zealer.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 **************************************************
 *新浪微博OAuth回调方式授权：浏览器授权后回调应用
 **************************************************
 */
public class OAuth {
	
	private OAuthUtils oauthUtils = new OAuthUtils();
	
	/**
	 * 为回调地址获取请求令牌，并用浏览器打开用户授权页面
	 * @param activity ：发起授权的Activity
	 * @param callbackUrl ：用户授权后的回调地址
	 */
	public void requestAccessToken(Activity activity, String callbackUrl){
		String authUrl = oauthUtils.getAuthenticationURL(callbackUrl);
		// A null URL means the request token could not be obtained, and then no browser is opened.
		if (authUrl != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
		}
	}
	
	/**
	 * 用回调Intent中的oauth_verifier换取访问令牌
	 * @param intent ：授权回调的Intent
	 * @return 授权用户信息，失败时返回null
	 */
	public WeiboUser getAccessToken(Intent intent){
		// The callback Intent must carry a data Uri with an oauth_verifier query parameter.
		String verifier = intent.getData().getQueryParameter("oauth_verifier");
		return oauthUtils.getAccessToken(verifier);
	}
}
