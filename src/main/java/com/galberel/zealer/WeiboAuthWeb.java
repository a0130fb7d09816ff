/*
 * Runs Weibo OAuth inside an embedded WebView and reads the PIN from the authorize page.
 * LoadWeiboAuthPage fetches the authentication address off the main thread behind the loading
 * dialog, then loads it into the WebView or shows the failure dialog. When the authorize page
 * finishes loading, the WebViewClient injects JavaScript that calls prompt with the page HTML. The
 * WebChromeClient intercepts that prompt and passes the HTML to JavaScriptInterface.getHTML, which
 * extracts a PIN through getPin. A non-empty PIN starts GetWeiboAccessToken, which exchanges it
 * for a user, saves or updates that user in the token database, and opens the screen chosen by the
 * "AUTH_FOR_WHAT" extra.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galberel.zealer.db.ZealerDatabaseAdapter;
import com.galberel.zealer.db.ZealerUserWeiboTokenAdapter;
import com.galberel.zealer.oauth.OAuthUtils;
import com.galberel.zealer.oauth.WeiboUser;
import com.galberel.zealer.sinaweibo.WeiboHome;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Weibo Oauth交互套件用于处理针对新浪微博OAuth认证与用户授权码的交流 <p/>
 */
public class WeiboAuthWeb extends Activity {
	
    /**
     * Log tag for the two navigation messages in GetWeiboAccessToken.
     */
    private static final String      TAG       = "====Zealer====";
    
    /**
     * “微博主页”授权码常量定义
     */
    public  static final String AUTH_4_WEIBO_HOME  = "WEIBO_HOME";
    
    /**
     * “新闻分享”授权码常量定义
     */
    public  static final String AUTH_4_NEWS_POST   = "NEWS_POST";
    
    /**
     * 微博用户授权令牌类实例变量
     */
    private ZealerUserWeiboTokenAdapter userWeiboTokenAdapter = null;
    
    /**
     * 新浪微博OAuth类实例变量
     */
    private OAuthUtils               oauth     = null;
    
    /**
     * 标识首选页显示对话框的id-引导加载页面等待对话框
     */
    private final int    LOADING_WAIT_DIALOG   = 1;
    
    /**
     * 请求新浪微博认证web页面地址异常弹出的对话框
     */
    private final int    REQUEST_AUTH_URL_FAIL = 2;
    
    /**
     * 新浪微博WEB授权视图组件
     */
    private WebView webAuth = null;
        
    /**
     * 加载等待对话框的实例变量
     */
    private Dialog progressLoadingDialog       = null; 
    
    /**
     * 微博授权对应的所有功能码变量
     */
    private String auth4What = null;
    
    /**
     * 授权码页面的遮罩视图
     */
    private View   authCodePageMask = null;
    
    /**
     * 授权码页面HTML回传时使用的prompt消息标识
     */
    private static final String HTML_PROMPT_MESSAGE = "Methods.getHTML";
    
    /**
     *  onCreate方法用于初始化weibo_auth_web布局 <br>
     *  初始化相关变量，
     *  开启异步任务（请求新浪微博授权URL并加载WebPage）
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_auth_web);
        
        // If the extra is missing this stays null; a successful token exchange then saves the user
        // but starts no screen and leaves this activity open.
        auth4What = getIntent().getStringExtra("AUTH_FOR_WHAT");
        userWeiboTokenAdapter = new ZealerUserWeiboTokenAdapter(this);
        
        //初始化新浪微博操作类
        oauth = new OAuthUtils();
        
        //初始化授权WebView与授权码页面遮罩
        webAuth = (WebView) findViewById(R.id.web_weibo_auth);
        // The mask is made visible only while the authorize page loads and is hidden for every
        // other address, as set in onPageStarted.
        authCodePageMask = findViewById(R.id.auth_code_page_mask);
        
        //初始化新浪微博OAuth登陆授权页面
        new LoadWeiboAuthPage().execute();

        /*
         * 注入到页面中的javascript通过prompt回传页面HTML，由getHTML处理。
         */
        final JavaScriptInterface htmlReceiver = new JavaScriptInterface();
        // The task above is already started, but its onPostExecute runs on the UI thread after
        // onCreate returns, so both clients are in place before loadUrl is reached.
        webAuth.setWebChromeClient(new WebChromeClient() {
        	
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
            		String defaultValue, JsPromptResult result) {
            	
                // Only prompts whose message equals HTML_PROMPT_MESSAGE are intercepted; the page
                // HTML travels in defaultValue, the second argument of the injected prompt call.
                if (HTML_PROMPT_MESSAGE.equals(message)) {
                	
                    // Cancelling completes the JavaScript prompt with no dialog, and returning
                    // true tells the WebView that this client handled it.
                    result.cancel();
                    // A null defaultValue becomes "" so getPin gets a non-null string; "" holds no
                    // six digits, which leads getHTML to show the failure dialog.
                    htmlReceiver.getHTML(defaultValue == null ? "" : defaultValue);
                    return true;
                }
                // Every other prompt gets the default WebChromeClient handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        
        /*
         * 为webAuth提供WebViewClient来处理页面加载通知，在授权码页面加载完成时，
         * 经过其重载的onPageFinished注入javascript到该页面中，以便读取页面HTML中的授权码。
         */
        WebViewClient wvc = new WebViewClient() {
        	
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	
                // Matching uses exact string equality, so only that exact address shows the mask;
                // any other address, including one with extra query parameters, hides it.
                if (url.equals("http://api.t.sina.com.cn/oauth/authorize")) {
                	
                	//显示授权码页面遮罩
                    authCodePageMask.setVisibility(View.VISIBLE);
                } else {
                	
                	authCodePageMask.setVisibility(View.INVISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	
                if (url.equals("http://api.t.sina.com.cn/oauth/authorize")) {
                	
                    // Injects prompt(tag, '<head>' + innerHTML of the html element + '</head>'),
                    // so the whole page content reaches onJsPrompt as defaultValue.
                    view.loadUrl("javascript:prompt('" + HTML_PROMPT_MESSAGE + "'," +
                    		     "'<head>'+document.getElementsByTagName(" +
                    		     "'html')[0].innerHTML+'</head>');");
                } else {
                	
                    // For any other page the loading dialog is closed once loading finishes. The
                    // field was set by onCreateDialog when LoadWeiboAuthPage showed the dialog,
                    // which happens before any page loads. The isShowing check skips a dialog that
                    // is already closed.
                    if (progressLoadingDialog.isShowing()) {
                    	
                        progressLoadingDialog.dismiss();
                    }
                }
                super.onPageFinished(view, url);
            }
        };
        
        webAuth.setWebViewClient(wvc);
    }
    
    
    /**
     * 从页面HTML中抽取首个6位数字作为pin码
     */
    public String getPin(String xml) {
    	
        // Returns "" when nothing matches, so callers test for empty rather than null.
        String ret = "";

        //用正则表达式匹配xml，找出来pin码对应的数字
        String regEx = "[0-9]{6}";
        Pattern p = Pattern.compile(regEx);
       
        Matcher m = p.matcher(xml);
        // The first run of six digits anywhere in the HTML wins, including digits in attributes or
        // scripts. For example, "Code: 482913" gives "482913", and "12345678" gives "123456".
        if (m.find()) { 
        	ret = m.group(0);
        }
        return ret;
    }
    
    
    /**
     * 处理授权认证码，可以读取Pin码 <br> 
     * 这是javascript对应的接口，在webviewclient的回调中，我们通过javascript的方法，将内容注入到接口中，从而可以获得授权码。
     */
    class JavaScriptInterface {
    	
        public void getHTML(String html) {
        	
            // The PIN is taken from the HTML that the prompt carried.
            String code = getPin(html);
            if (code != null && !code.equals("")) {
            	
            	//清除WebView历史记录与显示内容
                webAuth.clearHistory();
                // History and view are cleared before the exchange, so the WebView keeps no back
                // entries to the authorize page.
                webAuth.clearView();
                
                // The token exchange runs off the UI thread, and that task shows the loading
                // dialog again in its onPreExecute.
                new GetWeiboAccessToken().execute(code);
            } else {
            	
            	//未获取到授权码，弹出授权失败对话框
            	showDialog(REQUEST_AUTH_URL_FAIL);
            }
        }
    }
    
    
    /**
     * 捕获返回键按键事件，当用户点击“返回键”时，
     * 系统将授权页关闭.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){ 
		
		// Back always finishes the activity, even when the WebView has pages to go back to, so it
		// never navigates within the web content.
		boolean ret = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK){  
			
            //关闭授权页
			finish();
			
			ret = true;
		
		} else {  
		
			//其他按键交由父类处理
			ret = super.onKeyDown(keyCode, event);        
		}
		return ret;
	}
    
    
    @Override
    protected void onDestroy() {
        // Only the default teardown runs; the token database is opened and closed inside
        // GetWeiboAccessToken itself.
        super.onDestroy();
    }
    
    
    /**
     * 创建应用程序的对话框构造信息 <br>
     * 封装对话框的绘制、确认按钮侦听事件及关闭等信息。
     * 
     *@param id 需创建的对话框对应的标识 
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	
        // Managed dialogs are created once per id and then reused by showDialog, so
        // progressLoadingDialog refers to the same instance for both tasks and for onPageFinished.
        LayoutInflater li = LayoutInflater.from(this);
        Dialog ret = null;
        
        switch (id) {
        
        //创建等待加载对话框
        case LOADING_WAIT_DIALOG:
        	
            View loadingLayer = li.inflate(R.layout.loading_layer, null);
            LinearLayout.LayoutParams params = new 
            	LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
            			LinearLayout.LayoutParams.FILL_PARENT);
            // Stored in the field because onPageFinished and both onPostExecute methods dismiss it
            // directly.
            progressLoadingDialog = new Dialog(this, R.style.loadingLayer);
            progressLoadingDialog.setContentView(loadingLayer, params);
            ret = progressLoadingDialog;
            break;
            
        case REQUEST_AUTH_URL_FAIL:
        	
        	//创建并返回授权失败的基本对话框提示用户
            AlertDialog.Builder authExceptionDialog = 
                    	new AlertDialog.Builder(this);
            authExceptionDialog.setTitle(R.string.dialog_title_auth_fail);
            authExceptionDialog.setMessage(R.string.dialog_tip_auth_fail_reason);
            authExceptionDialog.setPositiveButton(R.string.btn_txt_sure,
                    new DialogInterface.OnClickListener() {
                		
                		//监听确认事件，用户即取消返回操作
			                	public void onClick(DialogInterface dialog, 
			                			int whichButton) {
			                		
			                		// Confirming dismisses the dialog and finishes the activity,
			                		// which ends the authorization attempt.
			                		dialog.dismiss();
			                		
			                		//关闭当前授权页
			                		WeiboAuthWeb.this.finish();
			                	}
			                }
            		);
            
            //创建并绘制对话框
            ret = authExceptionDialog.create();
            break;

        default:
        	
            break;
        }
        return ret;
    }
    
    
    /**
     * 微博访问认证授权UrL服务器异步任务 <br>
     * 使用异步任务异步请求新浪微博用户授权api验证地址
     */
    class LoadWeiboAuthPage extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        	
            //显示加载等待对话框
            super.onPreExecute();
            // Runs on the UI thread before the background request, so the dialog is up while the
            // address is fetched.
            showDialog(LOADING_WAIT_DIALOG);
        }

        @Override
        protected String doInBackground(String... params) {
        	
        	// The network request runs off the main thread; a null or empty result is handled as
        	// failure in onPostExecute.
        	return oauth.getAuthenticationURL();
        }

        @Override
        protected void onPostExecute(String authUrl) {
        	
            super.onPostExecute(authUrl);
            
            //判断登录验证地址是否获取成功
            if (authUrl != null && !"".equals(authUrl)) {  
            	
            	//标识当前授权地址请求成功，用户可进行web操作
            	webAuth.getSettings().setJavaScriptEnabled(true);
            	webAuth.getSettings().setSupportZoom(true);
            	webAuth.getSettings().setBuiltInZoomControls(true);
                // JavaScript is enabled just above because PIN extraction depends on the prompt
                // script injected in onPageFinished.
                webAuth.loadUrl(authUrl);
            } else {
            	
                //授权地址获取失败，关闭等待对话框，弹出授权失败对话框
            	progressLoadingDialog.dismiss();
            	// The loading dialog is dismissed first so the failure dialog is not stacked under
            	// it.
            	showDialog(REQUEST_AUTH_URL_FAIL);
            }
        }
    }
    
    /**
     * 使用授权码异步获取微博访问令牌，并保存用户授权信息
     */
    class GetWeiboAccessToken extends AsyncTask<String, Integer, WeiboUser> {
    	
        @Override
        protected void onPreExecute() {
        	
            super.onPreExecute();
            // Shows the same loading dialog instance again for the token exchange.
            showDialog(LOADING_WAIT_DIALOG);
        }

        @Override
        protected WeiboUser doInBackground(String... params) {
        	
            // Both the exchange and the database writes run in the background, off the UI thread.
            WeiboUser ret = oauth.getAccessToken(params[0]);
            
            //缓存用户Weibo授权认证相关信息
            if (ret != null) {
            	
            	//Zealer与新浪微博统一业务标识
                String weiboType = ZealerDatabaseAdapter.WEIBO_TYPE_SINA;
                
                //登陆用户授权信息标识
                boolean haveUser = false;
            	
            	userWeiboTokenAdapter.openUserTokenDB();
            	// The lookup is keyed by the Weibo type constant plus the user id, so repeat
            	// authorizations by the same id update instead of inserting.
            	haveUser = userWeiboTokenAdapter.isUserAuthed(weiboType, ret.getUserId());
            	
            	//重复授权标识已经存在用户信息;更新用户授权信息
            	if (haveUser) {
            		
            		// For a returning user only the name is updated, with null as the last
            		// argument; new users get the whole WeiboUser saved.
            		userWeiboTokenAdapter.updateUserInfo(weiboType, 
            				ret.getUserId(), ret.getUserName(), null);
            		
            	} else {
            		
            		userWeiboTokenAdapter.saveUserInfo(weiboType, ret);
            	}
            	
            	userWeiboTokenAdapter.closeUserTokenDB();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(WeiboUser ret) {

            super.onPostExecute(ret);
            // Dismissed before branching, so the dialog is closed on both success and failure.
            progressLoadingDialog.dismiss();

            if (ret != null) {
            	
                // If auth4What matches neither constant, nothing is started and the activity stays
                // open.
                if (AUTH_4_WEIBO_HOME.equals(auth4What)) {
                	
                	//启动微博主页面
                    Log.v(TAG, "~WeiboAuthWeb~ Ready To Sina Weibo Msg Home ~  ");
                    
                	Intent weiboHomeIntent = new Intent();
                	weiboHomeIntent.putExtra("USER_ID", ret.getUserId());
                	weiboHomeIntent.putExtra("USER_TOKEN", ret.getUserToken());
                	weiboHomeIntent.putExtra("USER_TOKEN_SECRET", 
                			ret.getUserTokenSecret());
                	weiboHomeIntent.setClass(WeiboAuthWeb.this, WeiboHome.class);
                	
                	//启动微博主页Activity
                	startActivity(weiboHomeIntent);
                	// Finishing after starting the home screen removes the authorization page from
                	// the back stack.
                	finish();
                	
                } else if (AUTH_4_NEWS_POST.equals(auth4What)) {
                	
                	//标识用户登录成功，启动新闻详情Activity
                    Log.v(TAG, "~WeiboAuthWeb~ Ready To News Detail For " +
                    		   "Post News To Sina Weibo ~  ");
                    
	            	Intent lastNewsDetailIntent = new Intent();
	            	lastNewsDetailIntent.putExtra("FINISH_AUTH", true);
	            	lastNewsDetailIntent.setClass(WeiboAuthWeb.this, NewsDetail.class);
	            	
	            	//启动新闻详情Activity
	            	startActivity(lastNewsDetailIntent);
	            	finish();
                }
                
            } else {
            	
                // The failure dialog's confirm button finishes this activity.
                showDialog(REQUEST_AUTH_URL_FAIL);
            }
        }
    }
}
