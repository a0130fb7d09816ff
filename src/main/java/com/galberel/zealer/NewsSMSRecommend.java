/*
 * Shows an SMS form for recommending a news item: onCreate reads the title and recipient string
 * from the launching intent, prefills the recipient and message boxes, and wires the send button.
 * On click, the listener parses the stored recipient string into phone numbers, sends the edited
 * message text to each one, and closes the screen. Recipients come from the field captured in
 * onCreate, so edits to the recipient box do not change who receives the text.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galberel.zealer.helper.Utils;

import java.util.List;

/**
 * 
 * <p>
 * 模块名称：推荐新闻给好友通过短信 <br>
 */
public class NewsSMSRecommend extends Activity
{
	private EditText recommendTo;
	private EditText recommendContent;
    private ImageView btnSendRecommend;
    
    private String recommendPersons;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_sms_share);
		
		Intent intent = getIntent();
		String newsTitle = intent.getStringExtra("NEWS_TITLE");
		recommendPersons = intent.getStringExtra("RECOMMEND");
		String smsContent = "【"+newsTitle+"】"+"wap.newsapp.example免费下载“ZEALER新闻乐享”,最热新闻随身看";
		
		recommendTo = (EditText)findViewById(R.id.recommend_to_who);
		recommendContent = (EditText)findViewById(R.id.recommend_sms_content);
		// Each ";" gets a line break after it for display only, so "a;b" shows as "a;" and "b" on
		// two lines; the RECOMMEND extra must be present or replaceAll throws.
		recommendTo.setText(recommendPersons.replaceAll(";", ";\n"));
		recommendContent.setText(smsContent);
		
        btnSendRecommend = (ImageView) findViewById(R.id.btn_send_recommend_sms);
        btnSendRecommend.setOnClickListener(sendRecommendClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	 //When send button is clicked.
    View.OnClickListener sendRecommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
		    String recommendSms = recommendContent.getText().toString().trim();
		    // Whitespace-only text trims to empty and takes the warning branch, so nothing is
		    // sent.
		    if(recommendSms.length() > 0){
		    	List<String> phones = Utils.parseContactPhone(recommendPersons);
			    SmsManager smsManager = SmsManager.getDefault();
			    PendingIntent sentIntent = PendingIntent.getBroadcast(NewsSMSRecommend.this, 0, new Intent(), 0);
			    for(int i=0;i<phones.size();i++){
			    	Log.d("===zealer===", "NewsSMSRecommend~Sending Recommmend SMS To :::"+phones.get(i));
			    	// Text over 70 characters goes through divideMessage, and each returned part
			    	// is sent as its own message to the same number.
			    	if(recommendSms.length() > 70){
			    		List<String> msgs = smsManager.divideMessage(recommendSms);
			    		for(int j=0;j<msgs.size();j++){
			    			smsManager.sendTextMessage(phones.get(i), null,msgs.get(j).trim() , sentIntent,    null);
			    		}
			    	}else{
			    		smsManager.sendTextMessage(phones.get(i), null,recommendSms , sentIntent,    null);
			    	}
			    }
			    Toast.makeText(NewsSMSRecommend.this, "推荐短信已发送！", Toast.LENGTH_LONG).show();
			    finish();
		    }else{
		    	Toast.makeText(NewsSMSRecommend.this, "推荐短信为空,请确认！", Toast.LENGTH_LONG).show();
		    }
        }
    };
}
