/*
 * Shows one microblog message passed in through Intent extras. The author icon and message image
 * load in the background, and if the news cache database holds a retweet row for this message id,
 * the hidden retweet block is revealed with that author, text and image. The footer buttons finish
 * the screen, return to ChannelCategory with the stack above it cleared, or hand the message id
 * and OAuth token pair to WeiboTransmit for reposting. When there is no network, the repost button
 * shows a dialog instead. The cache database is opened only for the retweet query and closed right
 * after.
 */
package com.galberel.zealer.sinaweibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberel.zealer.ChannelCategory;
import com.galberel.zealer.R;
import com.galberel.zealer.db.ZealerDatabaseAdapter;
import com.galberel.zealer.db.ZealerNewsCacheDatabaseAdapter;
import com.galberel.zealer.helper.AsyncImageLoader;
import com.galberel.zealer.helper.EnvCheck;
import com.galberel.zealer.helper.WeiboUtils;
import com.galberel.zealer.oauth.OAuthUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

public class WeiboDetail extends Activity {
	
	private ImageView userIcon;
	
	private ImageView msgImg;
	
	private TextView retweetedMsgText;
	
	private ImageView retweetedMsgImg;

	/**
	 * The token pair is never shown on screen; it is only forwarded to WeiboTransmit and used to
	 * sign the request in visitWeiboMsgPage.
	 */
	private String userToken;
	
	private String userTokenSecret;
	
	private String userId;
	
	/**
	 * The message id keys the retweet cache lookup and is the id that WeiboTransmit reposts.
	 */
	private String msgId;
	
	private OAuthUtils oauth;
	
	private ZealerNewsCacheDatabaseAdapter newsCacheAdapter;

	/**
	 * Dialog id that onCreateDialog recognises; after the first showDialog with this id the
	 * Activity reuses the same dialog instance.
	 */
	private final int SHARE_MSG_TO_WEIBO_NEED_NETWORK = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detail);
		
		oauth = new OAuthUtils();
		//初始化数据缓存数据库
		newsCacheAdapter = new ZealerNewsCacheDatabaseAdapter(this);
		
		//获取上一页面传递过来的微博信息
		Intent intent = getIntent();
		userId = intent.getStringExtra("USER_ID");
		userToken = intent.getStringExtra("USER_TOKEN");
		userTokenSecret = intent.getStringExtra("USER_TOKEN_SECRET");
		msgId = intent.getStringExtra("MSG_ID");
		String userIconUrl = intent.getStringExtra("USER_ICON_URL");
		String userName  = intent.getStringExtra("USER_NAME");
		String timeDistance = intent.getStringExtra("MSG_TIME_DISTANCE");
		String msgText = intent.getStringExtra("MSG_TEXT");
		String msgImgUrl = intent.getStringExtra("MSG_IMG_URL");
		
		((TextView)findViewById(R.id.weibo_detail_user_name)).setText(userName);
		((TextView)findViewById(R.id.weibo_detail_msg_time)).setText(timeDistance);
		((TextView)findViewById(R.id.weibo_detail_msg_text)).setText(msgText);
		// The icon is requested only for a non-blank URL, so a missing or whitespace-only URL
		// leaves the layout's own image in place; the loader gets a cache path derived from the
		// URL.
		if (null != userIconUrl && !"".equals(userIconUrl.trim())) {
			userIcon = (ImageView)findViewById(R.id.weibo_detail_user_icon);
			new AsyncImageLoader().loadDrawable(userIconUrl, userIcon,
					false, WeiboUtils.generateSinaWbIconCachePath(userIconUrl), 
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView,
								String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
		}
		
		// Same guard as the icon, but the cache path comes from the image helper rather than the
		// icon helper, keeping the two kinds of file apart.
		if (null != msgImgUrl && !"".equals(msgImgUrl.trim())) {
			msgImg = (ImageView)findViewById(R.id.weibo_detail_msg_img);
			new AsyncImageLoader().loadDrawable(msgImgUrl, msgImg, 
					false,WeiboUtils.generateSinaWbImgCachePath(msgImgUrl),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, 
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
		}
		

		//查询转发微博表
		newsCacheAdapter.openNewsCacheDB();
		// Looks up the cached retweet by weibo type and message id; the rows come from the r_
		// columns read below.
		Cursor cursor = newsCacheAdapter.getCacheWeiboMsgRetweeted(ZealerDatabaseAdapter.WEIBO_TYPE_SINA, msgId);
		// When several rows match, the loop keeps overwriting the locals, so only the last row is
		// shown; for example, with two rows only the second one's author, text and image appear.
		if (null != cursor && cursor.getCount() > 0) {
			String rUserName = "";
			String rMsgText = "";
			String rMsgImgUrl = "";
			while (cursor.moveToNext()) {
				rUserName = cursor.getString(cursor.getColumnIndex("r_user_name"));
				rMsgText = cursor.getString(cursor.getColumnIndex("r_msg_content"));
				rMsgImgUrl = cursor.getString(cursor.getColumnIndex("r_msg_img_url"));
			}
			//显示转发微博布局
			findViewById(R.id.weibo_retweeted_line).setVisibility(View.VISIBLE);
			findViewById(R.id.weibo_retweeted_block).setVisibility(View.VISIBLE);
			retweetedMsgText = (TextView)findViewById(R.id.weibo_retweeted_msg_text);
			retweetedMsgText.setVisibility(View.VISIBLE);
			// Displayed as @name, a colon and a line break, then the text; for example, name "abc"
			// and text "hi" become "@abc:" over "hi".
			retweetedMsgText.setText("@"+rUserName + ":\n" + rMsgText);
			retweetedMsgImg = (ImageView)findViewById(R.id.weibo_retweeted_msg_img);
			retweetedMsgImg.setVisibility(View.VISIBLE);
			if (null != rMsgImgUrl && !"".equals(rMsgImgUrl.trim())) {
				// The retweet image is passed a null cache path, unlike the other two images.
				new AsyncImageLoader().loadDrawable(rMsgImgUrl, retweetedMsgImg,
						false,null,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, 
									ImageView imageView, String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
			}
		}
		// The cursor and database are released once the values have been copied into the views,
		// before any listener can run.
		cursor.close();//关闭游标
		newsCacheAdapter.closeNewsCacheDB();
		
		//响应页面脚部菜单按钮
		findViewById(R.id.imgbtn_weibo_back_preview).setOnClickListener(back2PreviewClickListener);
		findViewById(R.id.imgbtn_weibo_back_category).setOnClickListener(back2ChannelCategoryClickListener);
		findViewById(R.id.imgbtn_weibo_share_to_mine).setOnClickListener(share2MyWeiboClickListener);
		
	}
	
	//----------------------------------- 一些简单的事件响应逻辑处理 ---------------------------------
	/**
	 * 返回到预览页面
	 */
	View.OnClickListener back2PreviewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			WeiboDetail.this.finish();//关闭跳转到微博详情页
		}
	};
	
	/**
	 * 返回新闻分类
	 */
	View.OnClickListener back2ChannelCategoryClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//启动跳转到新闻分类时，使intent不要启动新的Activity, 使用栈
			Intent intent = new Intent();
			intent.setClass(WeiboDetail.this, ChannelCategory.class);
			// With CLEAR_TOP, if ChannelCategory is already in the task, the activities above it
			// are finished and it is brought forward instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			WeiboDetail.this.startActivity(intent);
			WeiboDetail.this.finish();//如果跳转，则关闭当前页面
		}
	};
	/**
	 * 转发该条微博到登录用户的微博帐号里
	 */
	View.OnClickListener share2MyWeiboClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The extra keys must match the ones WeiboTransmit.onCreate reads: MSG_ID, USER_TOKEN
			// and USER_TOKEN_SECRET.
			if (EnvCheck.isNetworkAvailable(WeiboDetail.this)) {
				Intent intent = new Intent();
				intent.putExtra("MSG_ID", msgId);
				intent.putExtra("USER_TOKEN", userToken);
				intent.putExtra("USER_TOKEN_SECRET", userTokenSecret);
				intent.setClass(WeiboDetail.this, WeiboTransmit.class);
				startActivity(intent);
			} else {
				showDialog(SHARE_MSG_TO_WEIBO_NEED_NETWORK);
			}
		}
	};
	/**
	 * 访问微博原文
	 */
	View.OnClickListener visitRawWeiboMsgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A toast appears only when visitWeiboMsgPage reports a non-200 status.
			boolean isSuccess = visitWeiboMsgPage(userId, msgId);
			if (!isSuccess) {
				Toast.makeText(WeiboDetail.this, "访问微博消息原出处失败,请稍候再试!", 
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	//------------------------------------ 一些业务逻辑的处理 --------------------------------
	/**
	 * 访问微博原文
	 */
	public boolean visitWeiboMsgPage(String userId, String msgId) {
		boolean isSuccess = false;
		// The parameter list stays empty because the user id and message id are part of the path;
		// for example, user "123" and message "456" give the path 123/statuses/456.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String urlStr = "http://api.t.sina.com.cn/" 
				+ userId + "/statuses/" + msgId;
		HttpResponse response = oauth.signRequest(userToken, userTokenSecret, urlStr, params);
		// Only status 200 counts as success; any other code returns false.
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			isSuccess = true;
		}
		return isSuccess;
	}
	//-------------------------------- 窗口状态变化时的一些处理方法 ---------------------------------------
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cache database again when the activity is destroyed.
		newsCacheAdapter.closeNewsCacheDB();
	}

	//----------------------------------- 处理各种不同的Dialog ---------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only the no-network id builds a dialog; any other id returns null.
		switch (id) {
			case SHARE_MSG_TO_WEIBO_NEED_NETWORK:
				AlertDialog.Builder shareNeedNetworkDialog = new AlertDialog.Builder(this);
				shareNeedNetworkDialog.setTitle(R.string.dialog_title_tip);
				shareNeedNetworkDialog.setMessage(R.string.dialog_tip_share_weibo_tomine_fail_without_network);
				shareNeedNetworkDialog.setPositiveButton(R.string.btn_txt_sure, 
						new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The button only dismisses the dialog; the user has to press the repost
						// button again.
						dialog.dismiss();
					}
				});
				
				dialog = shareNeedNetworkDialog.create();
				break;
		}
		return dialog;
	}
}
