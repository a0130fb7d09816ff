/*
 * Lets the user add a note and repost a message by id with the OAuth token pair handed over from
 * WeiboDetail. Submitting checks the network first; without it a dialog offers the wireless
 * settings screen. With a network, a RepostWeiboMsg task shows a loading dialog, sends the signed
 * repost request on a background thread, then dismisses the dialog and reports by status code.
 * progressLoadingDialog is shared between onCreateDialog and the task, so it is created through
 * showDialog before onPostExecute dismisses it.
 */
package com.galberel.zealer.sinaweibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galberel.zealer.R;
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

public class WeiboTransmit extends Activity {

	private OAuthUtils oauth;
	
	private final String TAG = "===Zealer===";
	
	private final String SINA_WEIBO_REPOST_INTERFACE = "http://api.t.sina.com.cn/statuses/repost.json";
	
	private String msgId;
	
	private LinedEditText noteTxtArea;
	
	private String userToken; //微博用户或者登录用户的Token
	
	private String userTokenSecret; //微博用户或者登录用户的Token密钥
	
	// 显示各种不同Dialog的标志
	private final int NETWORK_UNAVAILABLE_DIALOG = 1;
	
	/**
	 * The first showDialog with this id builds the loading dialog in onCreateDialog and stores it
	 * in progressLoadingDialog; later submissions reuse that instance.
	 */
	private final int LOADING_WAIT_DIALOG = 2;
	
	//显示微博转发处理时的加载动画
	private Dialog progressLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_transmit);
		
		oauth = new OAuthUtils();
		//获取上一页面传递的微博ID
		Intent intent = getIntent();
		msgId = intent.getStringExtra("MSG_ID");
		userToken = intent.getStringExtra("USER_TOKEN");
		userTokenSecret = intent.getStringExtra("USER_TOKEN_SECRET");
		//定制微博编辑框
		noteTxtArea = (LinedEditText)findViewById(R.id.weibo_comment_note);
		// Starts the field with ten newlines, so a note submitted untouched is that string of
		// newlines rather than an empty string.
		noteTxtArea.setText("\n\n\n\n\n\n\n\n\n\n");
		// The watcher is handed the limit 60 and this same field.
		noteTxtArea.addTextChangedListener(new EditTextMaxLengthWatcher(60, noteTxtArea));
		findViewById(R.id.imgbtn_weibo_back_detail).setOnClickListener(onBack2WeiboDetailClickListener);
		findViewById(R.id.imgbtn_weibo_transmit).setOnClickListener(onTransmitWeiboClickListener);
		
	}
	
	//监听返回微博详细消息页面
	View.OnClickListener onBack2WeiboDetailClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			WeiboTransmit.this.finish();
		}
	};
	
	//监听转发微博的提交动作
	View.OnClickListener onTransmitWeiboClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//检测网络是否开启
			if (EnvCheck.isNetworkAvailable(WeiboTransmit.this)) {
				// The note is read at click time and becomes the second task argument, after
				// msgId; doInBackground relies on this order.
				String transmitTxt = noteTxtArea.getText().toString();
				//发送微博转发请求
				RepostWeiboMsg repostMsg = new RepostWeiboMsg();
				// A new task is created on every click because an AsyncTask instance can only be
				// executed once.
				repostMsg.execute(msgId, transmitTxt);
			} else {
				showDialog(NETWORK_UNAVAILABLE_DIALOG);
			}
		}
	};
	
	//--------------------------------------业务方法--------------------------------------------------
	/**
	 * 转发微博
	 * @param msgId 转发的微博ID
	 * @param transmitText 转发时添加的内容
	 */
	public int repostWeiboMsg(String msgId, String transmitText) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// source carries the app key and id the message to repost; status is added only for a
		// non-empty note.
		params.add(new BasicNameValuePair("source", oauth.getSinaAppKey()));
		params.add(new BasicNameValuePair("id", msgId));
		// Only an empty note is skipped. Whitespace such as the default newlines is sent.
		// signRequest form-encodes the note, so it is passed as typed.
		if (!"".equals(transmitText)) {
			params.add(new BasicNameValuePair("status", transmitText));
		}
		
		HttpResponse response = oauth.signRequest(userToken, userTokenSecret, SINA_WEIBO_REPOST_INTERFACE, params);
		// Only the status code is returned and the body is not read; onPostExecute chooses the
		// message from the code.
		return response.getStatusLine().getStatusCode();
	}
	
	//-------------------------创建相应的Dialog---------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		switch (id) {
			case NETWORK_UNAVAILABLE_DIALOG: //------------------> 弹窗, 提示打开网络设置
				AlertDialog.Builder networkDialog = new AlertDialog.Builder(this);
				networkDialog.setTitle(R.string.dialog_title_network_check);
				networkDialog.setMessage(R.string.dialog_tip_going_setting_network);
				networkDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings screen; the alert closes on its own
						// after any button press.
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
				networkDialog.setNegativeButton(R.string.btn_txt_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog = networkDialog.create();
				break;
			case LOADING_WAIT_DIALOG: //------------------> 弹窗, 提示转发中...
				View loadingView = inflater.inflate(R.layout.loading_layer, null);
				
				// Both dimensions are MATCH_PARENT so the loading layout fills the dialog window
				// styled by loadingLayer.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				// Kept in a field so that onPostExecute can dismiss it directly.
				progressLoadingDialog = new Dialog(this, R.style.loadingLayer);
				progressLoadingDialog.setContentView(loadingView, p);
				dialog = progressLoadingDialog;
				break;
		}
		return dialog;
	}
	
	/**
	 * 使用异步加载机制进行微博的转发， 
	 *
	 */
	class RepostWeiboMsg extends AsyncTask<String, Integer, Integer>{
		
		protected void onPreExecute() {
			//显示动画效果
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the loading dialog is up while
			// the request is in flight.
			showDialog(LOADING_WAIT_DIALOG);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread, with params[0] as the message id and params[1] as the note.
			return WeiboTransmit.this.repostWeiboMsg(params[0], params[1]);
		}
	
		protected void onPostExecute(Integer result) {
			//根据返回码提示转发结果
			super.onPostExecute(result);
			// dismiss keeps the dialog cached rather than removing it, so the next submission
			// shows the same instance.
			progressLoadingDialog.dismiss();
			// The boxed result is compared with the int constants; for example, 400 gives the
			// duplicate-repost warning and 500 the generic failure.
			if (HttpStatus.SC_OK == result) {
				Toast.makeText(WeiboTransmit.this, "转发微博成功!", Toast.LENGTH_SHORT).show();
				// Only a successful repost closes the screen; on any failure the note stays so the
				// user can submit again.
				WeiboTransmit.this.finish();
			} else if (HttpStatus.SC_BAD_REQUEST == result) {
				Toast.makeText(WeiboTransmit.this, "新浪微博拒绝了你的转发,请勿重复提交同一转发!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WeiboTransmit.this, "转发微博失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
