/*
 * Wraps the signpost OAuth 1.0a consumer and provider for Sina Weibo. getAuthenticationURL fetches
 * a request token into the shared consumer and returns the page where the user authorizes it.
 * getAccessToken then trades the user's code for the access token on that same consumer and builds
 * a WeiboUser. signRequest signs and posts a form with a stored user token, using its own
 * consumer. Failures are logged and returned as null.
 */
package com.galberel.zealer.oauth;

import android.util.Log;

import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 **************************************************
 *新浪微博OAuth 1.0a（HMAC-SHA1）认证与请求签名工具类
 **************************************************
 */
public class OAuthUtils {
	
	private final static String TAG = "===Zealer===";
	
	/**Zealer在新浪微博注册的应用Key*/
	private final static String SINA_APP_KEY = "3012785946";
	/**Zealer在新浪微博注册的应用Secret*/
	private final static String SINA_APP_SECRET = "8f6186ed105190176dd3ebebeca6cb69";
	
	private final static String REQUEST_TOKEN_URL = "http://api.t.sina.com.cn/oauth/request_token";
	private final static String AUTHORIZE_URL = "http://api.t.sina.com.cn/oauth/authorize";
	private final static String ACCESS_TOKEN_URL = "http://api.t.sina.com.cn/oauth/access_token";
	
	/**授权过程中持有请求令牌的Consumer*/
	private CommonsHttpOAuthConsumer consumer;
	/**
	 * Built with the request-token, access-token and authorize endpoints, in that order.
	 */
	private CommonsHttpOAuthProvider provider;
	
	public OAuthUtils(){
		consumer = new CommonsHttpOAuthConsumer(SINA_APP_KEY, SINA_APP_SECRET);
		provider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTHORIZE_URL);
	}
	
	/**
	 * 获得应用在新浪微博的App Key
	 */
	public String getSinaAppKey(){
		return SINA_APP_KEY;
	}
	
	/**
	 * 获取请求令牌（out of band，用户授权后页面显示授权码），返回用户授权页面地址
	 * @return 授权页面地址，失败时返回null
	 */
	public String getAuthenticationURL(){
		// With out-of-band the page shows the user a code to enter, which is then passed to
		// getAccessToken as pin.
		return getAuthenticationURL(OAuth.OUT_OF_BAND);
	}
	
	/**
	 * 为指定回调地址获取请求令牌，返回用户授权页面地址
	 * @param callbackUrl ：用户授权后的回调地址
	 * @return 授权页面地址，失败时返回null
	 */
	String getAuthenticationURL(String callbackUrl){
		String authUrl = null;
		try {
			// Stores the new request token in the shared consumer as a side effect, which
			// getAccessToken relies on later.
			authUrl = provider.retrieveRequestToken(consumer, callbackUrl);
		} catch (Exception e) {
			Log.e(TAG, "~OAuthUtils~ Request Token Exception ::: " + e.getMessage());
		}
		return authUrl;
	}
	
	/**
	 * 用授权码（pin或oauth_verifier）换取当前请求令牌对应的访问令牌
	 * @param pin ：用户授权码
	 * @return 授权用户信息，失败时返回null
	 */
	public WeiboUser getAccessToken(String pin){
		WeiboUser weiboUser = null;
		try {
			// Swaps the consumer's request token for the access token, so getToken and
			// getTokenSecret below return the user's access credentials.
			provider.retrieveAccessToken(consumer, pin);
			// user_id and screen_name are read from the access-token response, and either is null
			// if the response lacks it.
			String userId = provider.getResponseParameters().getFirst("user_id");
			String userName = provider.getResponseParameters().getFirst("screen_name");
			weiboUser = new WeiboUser(userId, userName, consumer.getToken(), consumer.getTokenSecret());
		} catch (Exception e) {
			Log.e(TAG, "~OAuthUtils~ Access Token Exception ::: " + e.getMessage());
		}
		return weiboUser;
	}
	
	/**
	 * 以用户访问令牌签名并POST表单参数到新浪微博接口
	 * @param token ：用户访问令牌
	 * @param tokenSecret ：用户访问令牌密钥
	 * @param url ：新浪微博接口地址
	 * @param params ：表单参数
	 * @return 接口的响应，请求无法发送时返回null
	 */
	public HttpResponse signRequest(String token, String tokenSecret, String url, List<NameValuePair> params){
		HttpResponse response = null;
		// A fresh consumer per call keeps the shared authorization consumer untouched. The stored
		// token and secret sign this request.
		CommonsHttpOAuthConsumer userConsumer = new CommonsHttpOAuthConsumer(SINA_APP_KEY, SINA_APP_SECRET);
		userConsumer.setTokenWithSecret(token, tokenSecret);
		HttpPost post = new HttpPost(url);
		try {
			// The form body is set before signing because OAuth 1.0a includes form-encoded body
			// parameters in the signature.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			userConsumer.sign(post);
			response = new DefaultHttpClient().execute(post);
		} catch (Exception e) {
			Log.e(TAG, "~OAuthUtils~ Sign Request Exception ::: " + e.getMessage());
		}
		// Null only when building, signing or sending the request throws. Error status codes still
		// come back as a response.
		return response;
	}
}
