/*
 * Performs an HTTP GET with Apache HttpClient and returns the whole response body as an in-memory
 * stream. A status other than 200 becomes a ResponseException, and any other failure from the
 * client reaches the caller unchanged. The client is created for each call and shut down before
 * returning, so the returned stream does not depend on an open connection.
 */
package com.galberel.zealer.network;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 **************************************************	
 *网络连接方式公共助手类
 ************************************************** 
 */
public class ConnectHelper {
	
	private final static String TAG = "===Zealer===";
	
	public final static String TIMEOUT_EXCEPTION = "Connection Timeout";
	public final static String NETWORK_EXCEPTION = "Network Exception";
	public final static String RESPONSE_EXCEPTION = "Response Exception";
	public final static String RESPONSE_OK = "OK";
	
	/**
	 * Get请求获取服务器返回InputSteam
	 * @param url ：远程服务器服务URL地址，完整地参数访问路径
	 * @param timeout ：连接超时时间，秒
	 * @return InputStream 远程服务器页面内容
	 */
	public static InputStream httpGetResponseStream( String url, int timeout ) throws Exception {
		HttpParams httpParams = new BasicHttpParams();
		// timeout is in seconds and applies both to connecting and to each socket read; 300
		// becomes 300000 ms.
		HttpConnectionParams.setConnectionTimeout( httpParams, timeout*1000 );
		HttpConnectionParams.setSoTimeout( httpParams , timeout*1000 );
		HttpConnectionParams.setSocketBufferSize( httpParams, 8192 );
		
		HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpContext httpContext = new BasicHttpContext();
        InputStream inputStream = null ;
        HttpGet httpGet = new HttpGet( url );
        int statusCode = -1 ;
        try {
        	HttpResponse httpResponse = httpClient.execute( httpGet, httpContext );
            statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 is accepted; other 2xx codes such as 204 also throw.
            if( statusCode != HttpStatus.SC_OK ){
            	Log.e(TAG, ">>>>>>>>>>>>>>statusCode<<<<<<<<<<<<<<<"+statusCode);
            	throw new ResponseException( "Http Get Method got a Response Exception!!! " +
            				 "HTTP STATUS CODE : " + statusCode  );
            }
            // The whole entity is copied into a byte array below, so memory use grows with the
            // response size, a downloaded APK included.
            HttpEntity httpEntity = httpResponse.getEntity();
            // 连接在finally中关闭，先读完响应内容
            inputStream = new ByteArrayInputStream( EntityUtils.toByteArray( httpEntity ) );
        } finally {
        	// Runs on success and on every exception, releasing the connections of this per-call
        	// client.
        	httpClient.getConnectionManager().shutdown();
        }
        // Never null when the method returns normally.
        return inputStream;
	}
	
}
