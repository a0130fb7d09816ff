/*
 * Lets the user edit a prefilled note and post it as a Sina Weibo status. onCreate takes the note
 * and an OAuth token pair from the launching intent, puts the note in a lined editor below blank
 * lines, and caps how much text can be added. The post button checks the network, then runs
 * PostNewsToSinaWeibo, which shows a loading dialog and signs and sends the request off the UI
 * thread. It then reports the result from the HTTP status code alone. Both dialogs come from the
 * Activity's managed showDialog/onCreateDialog pair, keyed by two int ids.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galberel.zealer.customize.EditTextMaxLengthWatcher;
import com.galberel.zealer.customize.LinedEditText;
import com.galberel.zealer.helper.EnvCheck;
import com.galberel.zealer.oauth.OAuthUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsPost2Weibo extends Activity {
	private final String TAG = "===Zealer===";
	private OAuthUtils oauth;
	private String SINA_POST_WEIBO_MSG_INTERFACE = "http://api.t.sina.com.cn/statuses/update.json";
	private LinedEditText noteTxtArea;
	private String weiboNote;
	private String userToken;
	private String userTokenSecret;
	
	private Dialog progressLoadingDialog;
	private final int NETWORK_UNAVAILABLE_DIALOG = 1;
	private final int LOADING_WAIT_DIALOG = 2;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_post_weibo);
        oauth = new OAuthUtils();
        
        Intent intent = getIntent();
        // The DEFAULT_NOTE extra must be present, because trim is called on it directly.
        weiboNote = intent.getStringExtra("DEFAULT_NOTE").trim();
        userToken = intent.getStringExtra("USER_TOKEN");
        userTokenSecret = intent.getStringExtra("USER_TOKEN_SECRET");
        
        noteTxtArea = (LinedEditText)findViewById(R.id.news_weibo_note);
        // Seven leading newlines give the user empty lines above the note to type a comment in,
        // with the note itself kept at the bottom.
        noteTxtArea.setText("\n\n\n\n\n\n\n" + weiboNote + "\n");
        
        int newsInfoLen = weiboNote.length();
        // Whatever the note leaves of 120 characters is the room for user text. For example, a
        // 50-character note leaves 70, and a note over 120 characters gives a negative limit.
        int maxLen = 120 - newsInfoLen;
        noteTxtArea.addTextChangedListener(new EditTextMaxLengthWatcher(maxLen, noteTxtArea));
        
        //返回上一级-到原新闻阅读页面
        findViewById(R.id.imgbtn_news_back_detail).setOnClickListener(back2NewsDetailClickListener);
        findViewById(R.id.imgbtn_news_post_to_weibo).setOnClickListener(postNews2WeiboClickListener);
        
    }
    
    View.OnClickListener back2NewsDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener postNews2WeiboClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (EnvCheck.isNetworkAvailable(NewsPost2Weibo.this)) {
				// The whole editor content is sent, prefilled note included, and trimming drops
				// any blank lines the user did not fill.
				String note = noteTxtArea.getText().toString().trim();
				// Arguments go in the order note, token, secret, matching the indices
				// doInBackground reads.
				new PostNewsToSinaWeibo().execute(note,userToken,userTokenSecret);
			}else {				
				showDialog(NETWORK_UNAVAILABLE_DIALOG);
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog resultDialog = null;
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		switch (id) {
		case NETWORK_UNAVAILABLE_DIALOG:
			AlertDialog.Builder networkDialog = new AlertDialog.Builder(NewsPost2Weibo.this);
			networkDialog.setTitle(R.string.dialog_title_network_check);
			networkDialog.setMessage(R.string.dialog_tip_going_setting_network);
			networkDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NewsPost2Weibo.this.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));			
				}
			});
			networkDialog.setNegativeButton(R.string.btn_txt_cancle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					dialog.dismiss();
				}
			});
			resultDialog = networkDialog.create();
			break;

		case LOADING_WAIT_DIALOG:
			// The loading layer fills the whole dialog window through FILL_PARENT in both
			// directions.
			View loadingView = inflater.inflate(R.layout.loading_layer, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			
			// The dialog is kept in a field so onPostExecute can dismiss it. The field is set only
			// here, so the loading dialog must have been shown before any result arrives, which
			// onPreExecute ensures.
			progressLoadingDialog = new Dialog(this,R.style.loadingLayer);
			progressLoadingDialog.setContentView(loadingView,params);
			resultDialog = progressLoadingDialog;
			
			break;
		}
		return resultDialog;
	}
	
	// 将新浪微博发送接口包装成AsyncTask<类型1<由execute方法传递的类型>: 数据显示     进度显示：类型2（由publishProcess方法传递的类型）   方法执行结果的类型：类型3>
    class PostNewsToSinaWeibo extends AsyncTask<String, Integer, Integer> {		
		//正式执行doInBackground之前，在UI界面上做一些事情，比如打开一个进度条等（先当做等待页面的显示）
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
			showDialog(LOADING_WAIT_DIALOG);
		}
		@Override
		protected Integer doInBackground(String... params) {
			String note = params[0];
			String userToken = params[1];
			String userTokenSecret = params[2];
			
			List<NameValuePair> weiboContent = new ArrayList<NameValuePair>();
			// The app key goes as the source parameter and the note text as status, both signed
			// with the user's token pair.
			weiboContent.add(new BasicNameValuePair("source", oauth.getSinaAppKey()));
			weiboContent.add(new BasicNameValuePair("status", note));
			
			HttpResponse response = oauth.signRequest(userToken, userTokenSecret, SINA_POST_WEIBO_MSG_INTERFACE, weiboContent);	
			// Only the status code is passed to onPostExecute; the response body is not read.
			return response.getStatusLine().getStatusCode();
		}
		
		@Override
		protected void onPostExecute(Integer responseStatusCode) {
			super.onPostExecute(responseStatusCode);
			
			// Dismissing, rather than removing, keeps the dialog instance so a later post shows
			// the same one again.
			progressLoadingDialog.dismiss();
			
			// A 200 closes the screen. A 400 is reported as a repeated post and leaves the text
			// for editing. Any other code shows a generic failure so the user can try again.
			if (HttpStatus.SC_OK == responseStatusCode) {
				Log.d(TAG, "~PostNewsToSinaWeibo~ Result ::: Success!!!");
				Toast.makeText(NewsPost2Weibo.this, "已经成功发送到你的新浪微博！", Toast.LENGTH_LONG).show();
				finish();
			}else if (HttpStatus.SC_BAD_REQUEST == responseStatusCode) {
				Log.d(TAG, "~PostNewsToSinaWeibo~ Result ::: Repeated Post !!!  ");
				Toast.makeText(NewsPost2Weibo.this, "新浪微博拒绝了你的转发,请勿重复提交同一消息！", Toast.LENGTH_LONG).show();
			}else {
				Log.d(TAG, "~PostNewsToSinaWeibo~ Result ::: Failed -> " + responseStatusCode);
				Toast.makeText(NewsPost2Weibo.this, "转发到新浪微博失败！请稍候再试！", Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
