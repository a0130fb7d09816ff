/*
 * Starts a Weibo OAuth flow that returns to this activity through a new intent delivered to
 * CALLBACK_URL. onCreate reads which feature asked for authorization from the "AUTH_FOR_WHAT"
 * extra, creates the token store and the OAuth helper, and asks the helper for an access token.
 * When the callback intent arrives, onNewIntent extracts the user, inserts or updates that user in
 * the token database, then opens the Weibo home screen or the news detail screen depending on the
 * stored code. It finishes in every case. A restart of the activity also finishes it.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galberel.zealer.db.ZealerDatabaseAdapter;
import com.galberel.zealer.db.ZealerUserWeiboTokenAdapter;
import com.galberel.zealer.oauth.OAuth;
import com.galberel.zealer.oauth.WeiboUser;
import com.galberel.zealer.sinaweibo.WeiboHome;

/**
 * 微博授权Activity，用于处理针对微博OAuth认证与用户授权码的交流
 */
public class WeiboAuth extends Activity {
	
    /**
     * Log tag shared by both log lines in onNewIntent.
     */
    private static final String      TAG       = "====Zealer====";
    
    /**
     * “微博主页”授权码常量定义
     */
    public  static final String      AUTH_4_WEIBO_HOME  = "WEIBO_HOME";
    
    /**
     * “新闻分享”授权码常量定义
     */
    public  static final String      AUTH_4_NEWS_POST   = "NEWS_POST";
    
    /**
     * 新浪微博OAuth类实例变量
     */
    private OAuth                    oauth     = null;
    
    /**
     * 微博用户授权令牌类实例变量
     */
    private ZealerUserWeiboTokenAdapter  userWeiboTokenAdapter = null;
    
    /**
     * 加载等待对话框的实例变量
     */
    private Dialog                    progressLoadingDialog = null; 
    
    /**
     * 标识首选页显示对话框的id-引导加载页面等待对话框
     */
    private final int    LOADING_WAIT_DIALOG   = 1;
    
    /**
     * 请求新浪微博认证web页面地址异常弹出的对话框
     */
    private final int    REQUEST_AUTH_URL_FAIL = 2;
    
    /**
     * 微博授权回调地址
     */
    private final String CALLBACK_URL = "myapp://WeiboAuth";
    
    /**
     * 微博授权对应的所有功能码变量
     */
    private String auth4What = null;
    
    /**
     * Shows the loading layout while the OAuth request runs; the answer is handled later in
     * onNewIntent, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layer);
        
        // May be null if the starting intent lacks the extra; then both equals checks in
        // onNewIntent fail, the token is still saved, no screen starts, and the activity finishes.
        auth4What = getIntent().getStringExtra("AUTH_FOR_WHAT");
        
        //初始化用户登录授权类
        userWeiboTokenAdapter = new ZealerUserWeiboTokenAdapter(this);
        
        //初始化新浪微博操作类
        oauth = new OAuth();
        // The token store field is assigned before this call because the callback handled in
        // onNewIntent writes through it.
        oauth.requestAccessToken(this, CALLBACK_URL);
    }
    
    /**
     * 区分用户OAuth类型，并且缓存对应的登陆用户授权认证信息 <br>
     * 之后，通过判断登陆用户对应的授权验证码进行转化启动对应的Activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	
        // A null user from getAccessToken skips all saving and navigation and falls straight
        // through to finish.
        super.onNewIntent(intent);
        
        //获取用户Weibo授权认证相关信息
        WeiboUser user = oauth.getAccessToken(intent);
        
        //标识用户登录是否授权成功
        if (user != null) {
        	
        	//Zealer与新浪微博统一业务标识
            String weiboType = ZealerDatabaseAdapter.WEIBO_TYPE_SINA;
            
            //登陆用户授权信息标识
            boolean haveUser = false;
            
            // The database is opened only for the duration of the check and the write below, and
            // is closed before any screen is started.
            userWeiboTokenAdapter.openUserTokenDB();
        	// The lookup is keyed by the Weibo type constant plus the user id, so a second
        	// authorization by the same id takes the update branch.
        	haveUser = userWeiboTokenAdapter.isUserAuthed(weiboType, user.getUserId());
        	
        	//重复授权标识已经存在用户信息;更新用户授权信息
        	if (haveUser) {
        		
        		// For a returning user only the name is updated, with null as the last argument; a
        		// new user has the whole WeiboUser saved instead.
        		userWeiboTokenAdapter.updateUserInfo(weiboType, 
        				user.getUserId(), user.getUserName(), null);
        		
        	} else {
        		
        		userWeiboTokenAdapter.saveUserInfo(weiboType, user);
        	}
        	
        	userWeiboTokenAdapter.closeUserTokenDB();
            
            // The constant is the receiver of equals, so a null auth4What simply matches neither
            // branch.
            if (AUTH_4_WEIBO_HOME.equals(auth4What)) {
            	
            	//启动微博主页面
                Log.i(TAG, "~SinaWeiboAuth~ Ready To Sina Weibo Msg Home ~  ");
                
            	Intent weiboHomeIntent = new Intent();
            	// The home screen receives the user id, token and token secret as the three extras
            	// "USER_ID", "USER_TOKEN" and "USER_TOKEN_SECRET".
            	weiboHomeIntent.putExtra("USER_ID", user.getUserId());
            	weiboHomeIntent.putExtra("USER_TOKEN", user.getUserToken());
            	weiboHomeIntent.putExtra("USER_TOKEN_SECRET", user.getUserTokenSecret());
            	weiboHomeIntent.setClass(this, WeiboHome.class);
                startActivity(weiboHomeIntent);
                
            } else if (AUTH_4_NEWS_POST.equals(auth4What)) {
            	
            	//标识用户登录成功，启动新闻详情Activity
                Log.i(TAG, "~SinaWeiboAuth~ Ready To News Detail For " +
                		   "Post News To Sina Weibo ~  ");
                
            	Intent lastNewsDetailIntent = new Intent();
            	// NewsDetail is started with FINISH_AUTH set to true and no other extras.
            	lastNewsDetailIntent.putExtra("FINISH_AUTH", true);
            	lastNewsDetailIntent.setClass(this, NewsDetail.class);
            	
            	//启动新闻详情Activity
            	startActivity(lastNewsDetailIntent);
            }
            
        }
        // Runs whether or not a user came back and whether or not a screen was started, so a
        // failed callback just closes this activity.
        finish();
    }
    
    /**
     * When the activity is restarted after being stopped, it finishes instead of showing the
     * loading layout again.
     */
    @Override
    protected void onRestart() {
    	
    	//标识关闭当前Activity，退出到之前Activity
    	finish();
    	
        super.onRestart();
    }
    
    
    @Override
    protected void onDestroy() {
        // Closes the token database at teardown, which also covers the path where no callback
        // arrived.
        super.onDestroy();
        
        //关闭登陆用户授权数据库连接
        userWeiboTokenAdapter.closeUserTokenDB();
    }
    
    /**
     * 创建应用程序的对话框构造信息 <br>
     * 封装对话框的绘制、确认按钮侦听事件及关闭等信息。
     * 
     *@param id 需创建的对话框对应的标识 
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	
        // Builds the loading dialog for id 1 and the failure dialog for id 2; any other id returns
        // null.
        LayoutInflater li = LayoutInflater.from(this);
        Dialog ret = null;
        
        switch (id) {
        
        //创建等待加载对话框
        case LOADING_WAIT_DIALOG:
        	
            View loadingLayer = li.inflate(R.layout.loading_layer, null);
            LinearLayout.LayoutParams params = new 
            	LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
            			LinearLayout.LayoutParams.FILL_PARENT);
            // Kept in a field so other code in the activity can dismiss the same instance later.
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
            // Confirming dismisses the dialog and finishes this activity, which ends the
            // authorization attempt.
            authExceptionDialog.setPositiveButton(R.string.btn_txt_sure,
                    new DialogInterface.OnClickListener() {
                		
                		//监听确认事件，用户即取消返回操作
			                	public void onClick(DialogInterface dialog, 
			                			int whichButton) {
			                		
			                		dialog.dismiss();
			                		
			                		//关闭当前授权页
			                		WeiboAuth.this.finish();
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
    

}
