/*
 * Shows one news item passed in the starting intent's extras and offers ways to act on it: go
 * back, jump to the channel category screen, recommend it by SMS, share it to Sina Weibo, or open
 * its source page. Sharing reads the stored Sina Weibo token and opens the post screen, or asks
 * the user to authorize when none is stored. Every popup is built in onCreateDialog from an
 * integer id given to showDialog, and the SMS contact picker fills shareList there. onNewIntent
 * reads the token again and resumes the share path.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberel.zealer.contacts.ContactsManager;
import com.galberel.zealer.db.ZealerDatabaseAdapter;
import com.galberel.zealer.db.ZealerUserWeiboTokenAdapter;
import com.galberel.zealer.helper.AsyncImageLoader;
import com.galberel.zealer.helper.EnvCheck;

import java.util.ArrayList;

/**
 * 
 * @描述 个新闻的具体内容
 */
public class NewsDetail extends Activity {
    private final String TAG = "===Zealer===";

    /**
     * Ids passed to showDialog and matched in onCreateDialog; each one selects one dialog.
     */
    private final int LOADING_WAIT_DIALOG = 1;
    private final int TIP_NEED_WEIBO_AUTH = 2;
    private final int WEIBO_AUTH_NEED_NETWORK = 3;
    private final int CONTACTS_LIST_DIALOG = 4;
    private final int VISIT_SOURCE_NEWS_NEED_NETWORK = 5;
    private final int SHARE_NEWS_TO_WEIBO_NEED_NETWORK = 6;

    /**
     * Set when the loading dialog is built, so that dialog can be referred to after creation.
     */
    private Dialog progressLoadingDialog;
    
    private ContactsManager contactsManager;
    
    /**
     * Contact names from ContactsManager, loaded once by readContactsList and copied into contacts
     * for the picker.
     */
    private ArrayList<String> contactsList = new ArrayList<String>();
    /**
     * Names ticked in the picker, kept without duplicates and joined for the SMS screen.
     */
    private ArrayList<String> shareList = new ArrayList<String>();
    private String[] contacts;
    /**
     * Tick state parallel to contacts. Both arrays are allocated once, sized to the contact count
     * at that time.
     */
    private boolean[] isContactChecked;
    
    private String newsTitle;    
    /**
     * Source page address, used for the browser link and appended to the title to form the default
     * Weibo note.
     */
    private String newsRawLink;
    private ImageView theNewsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform version is handed to ContactsManager, which is built before super.onCreate
        // and setContentView.
        int phoneVersion = EnvCheck.getAndroidVersion();
        contactsManager = new ContactsManager(getContentResolver(), phoneVersion);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);

        // The intent must carry extras: getExtras returns null when there are none, and the
        // getString calls would then throw a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        newsTitle = bundle.getString("NEWS_TITLE");
        String newsSource = bundle.getString("NEWS_SOURCE");
        String newsContent = bundle.getString("NEWS_CONTENT");
        String newsImgUrl = bundle.getString("NEWS_IMG");
        newsRawLink = bundle.getString("NEWS_RAW_LINK");
        
        TextView titleTV = (TextView) findViewById(R.id.contentNewTitle);
        titleTV.setText(newsTitle);

        TextView siteTV = (TextView) findViewById(R.id.contentNewsSite);
        siteTV.setText(newsSource);

        TextView contentTV = (TextView) findViewById(R.id.theNewsContent);
        // Html.fromHtml renders the content's HTML markup as styled text.
        contentTV.setText(Html.fromHtml(newsContent));

        // The image is loaded only for a non-blank URL; otherwise theNewsImage stays null and the
        // view keeps its layout content.
        if (newsImgUrl != null && !"".equals(newsImgUrl.trim())) {
            theNewsImage = (ImageView) findViewById(R.id.theNewsImage);
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            // AsyncImageLoader calls back with the drawable and the target view, and the callback
            // sets the drawable on that view.
            asyncImageLoader.loadDrawable(newsImgUrl, theNewsImage, true, null, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                    imageView.setImageDrawable(imageDrawable);
                }
            });
        }
        
        findViewById(R.id.imgbtn_detail_back_preview).setOnClickListener(back2PreviewClickListener);
        findViewById(R.id.imgbtn_detail_back_category).setOnClickListener(back2CategoryClickListener);
        findViewById(R.id.imgbtn_recommend_to_friends).setOnClickListener(recommendNews2FriendBySMS);
        findViewById(R.id.imgbtn_share_news).setOnClickListener(shareNewsClickListener);
        findViewById(R.id.imgbtn_visit_source).setOnClickListener(visitSourceNewsClickListener);
    }
    
    View.OnClickListener back2PreviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsDetail.this.finish();
        }
    };
    
    View.OnClickListener back2CategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(NewsDetail.this, ChannelCategory.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing ChannelCategory in the task is brought
            // forward and the activities above it are closed; this one is also finished
            // explicitly.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NewsDetail.this.startActivity(intent);
            NewsDetail.this.finish();
        }
    };
    
    View.OnClickListener recommendNews2FriendBySMS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker is a managed dialog, so onCreateDialog builds it only on the first show;
            // later shows reuse it with its ticks.
            NewsDetail.this.showDialog(CONTACTS_LIST_DIALOG);
        }
    };
    
    View.OnClickListener shareNewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getUserSinaWeiboToken returns empty strings when no token row exists, and both parts
            // must be non-empty to share.
            String[] userTokenList = getUserSinaWeiboToken();
            String userToken = userTokenList[0];
            String userTokenSecret = userTokenList[1];
            if (!"".equals(userToken) && !"".equals(userTokenSecret)) {
                // Title and link are joined with no separator: a title "ABC" gives "ABC" followed
                // directly by the link.
                String defaultNote = newsTitle + newsRawLink;
                readyToWriteNote4PostWeibo(defaultNote, userToken, userTokenSecret);
            }else{
                showDialog(TIP_NEED_WEIBO_AUTH);
            }
        }
    };
    
    View.OnClickListener visitSourceNewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newsRawLink == null || newsRawLink.equals("") || (!newsRawLink.startsWith("http://") && !newsRawLink.startsWith("https://"))) {
                Toast.makeText(NewsDetail.this, "新闻源出处暂时无法访问,源出处网址丢失!",Toast.LENGTH_SHORT).show();
            } else {
                // The network is checked before the browser is started; without it, a dialog
                // explains that the source can't be visited.
                if (EnvCheck.isNetworkAvailable(NewsDetail.this)) {
                    Uri uri = Uri.parse(newsRawLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else{
                    showDialog(VISIT_SOURCE_NEWS_NEED_NETWORK);
                }
            }
        }
    };
    
    /**
     * Reads the Sina Weibo token and secret from the user token database, opening and closing the
     * database here. If several rows match, the loop leaves the last row's values; with no row,
     * both stay empty strings. The result always has two elements, the token first.
     */
    private String[] getUserSinaWeiboToken(){
        ZealerUserWeiboTokenAdapter userTokenAdapter = new ZealerUserWeiboTokenAdapter(this);
        userTokenAdapter.openUserTokenDB();
        String userToken = "";
        String userTokenSecret = "";
        Cursor cursor = userTokenAdapter.getUserToken(ZealerDatabaseAdapter.WEIBO_TYPE_SINA);
        if(cursor != null && cursor.getCount() > 0){
            while(cursor.moveToNext()){
                userToken = cursor.getString(cursor.getColumnIndex("user_token"));
                userTokenSecret = cursor.getString(cursor.getColumnIndex("user_token_secret"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        userTokenAdapter.closeUserTokenDB();
        return new String[] { userToken, userTokenSecret };
    }
    
    private void readyToWriteNote4PostWeibo(String defaultNote, String userToken, String userTokenSecret){
        // The post screen is started only when a network is available, with the note, token and
        // secret as extras.
        if (EnvCheck.isNetworkAvailable(NewsDetail.this)) {
            Intent intent = new Intent();
            intent.setClass(NewsDetail.this, NewsPost2Weibo.class);
            intent.putExtra("DEFAULT_NOTE", defaultNote);
            intent.putExtra("USER_TOKEN", userToken);
            intent.putExtra("USER_TOKEN_SECRET", userTokenSecret);
            startActivity(intent);
        }else{
            showDialog(SHARE_NEWS_TO_WEIBO_NEED_NETWORK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back just finishes the activity; nothing is returned to the caller.
            NewsDetail.this.finish();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids fall through the switch and return null.
        Dialog dialog = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        
        switch(id){
            case LOADING_WAIT_DIALOG:
                View loadingView = inflater.inflate(R.layout.loading_layer, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                // The loading layout fills a dialog styled by loadingLayer, and the dialog is also
                // kept in progressLoadingDialog.
                progressLoadingDialog = new Dialog(this, R.style.loadingLayer);            
                progressLoadingDialog.setContentView(loadingView, layoutParams);
                dialog = progressLoadingDialog;
                break;
            case TIP_NEED_WEIBO_AUTH:
                AlertDialog.Builder authTipDialog = new AlertDialog.Builder(this);
                authTipDialog.setTitle(R.string.dialog_title_didnot_auth);
                authTipDialog.setMessage(R.string.dialog_tip_auth_zealer_to_visit_sina_weibo);
                authTipDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.d(TAG, "~NewsDetail~ Going to Guide User To do Weibo Auth !");
                        // After the tip is dismissed, the auth web screen is started only when a
                        // network is available, and AUTH_FOR_WHAT tells it the auth is for news
                        // posting. Without a network, the auth network tip is shown instead.
                        if (EnvCheck.isNetworkAvailable(NewsDetail.this)) {
                            Intent authIntent = new Intent();
                            authIntent.putExtra("AUTH_FOR_WHAT", WeiboAuthWeb.AUTH_4_NEWS_POST);
                            authIntent.setClass(NewsDetail.this, WeiboAuthWeb.class);
                            startActivity(authIntent);
                        }else{
                            showDialog(WEIBO_AUTH_NEED_NETWORK);
                        }
                    }
                });
                authTipDialog.setNegativeButton(R.string.btn_txt_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = authTipDialog.create();
                break;
            case WEIBO_AUTH_NEED_NETWORK:
                AlertDialog.Builder authNeedNetworkDialog = new AlertDialog.Builder(this);
                authNeedNetworkDialog.setTitle(R.string.dialog_title_tip);
                authNeedNetworkDialog.setMessage(R.string.dialog_tip_weibo_auth_need_network);
                authNeedNetworkDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = authNeedNetworkDialog.create();
                break;
            case VISIT_SOURCE_NEWS_NEED_NETWORK:
                AlertDialog.Builder needNetworkDialog = new AlertDialog.Builder(this);
                needNetworkDialog.setTitle(R.string.dialog_title_tip);
                needNetworkDialog.setMessage(R.string.dialog_tip_visit_source_news_fail_to_without_network);
                needNetworkDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = needNetworkDialog.create();
                break;
            case SHARE_NEWS_TO_WEIBO_NEED_NETWORK:
                AlertDialog.Builder shareNeedNetworkDialog = new AlertDialog.Builder(this);
                shareNeedNetworkDialog.setTitle(R.string.dialog_title_tip);
                shareNeedNetworkDialog.setMessage(R.string.dialog_tip_share_news_to_weibo_fail_without_network);
                shareNeedNetworkDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = shareNeedNetworkDialog.create();
                break;
            case CONTACTS_LIST_DIALOG:
                // Contacts are queried only on the first call and then cached in contactsList.
                readContactsList();
                int len = contactsList.size();
                // The arrays are allocated only when null, sized to the current contact count; the
                // loop then copies the names and clears every tick.
                if (contacts == null) {
                    contacts = new String[len];
                }
                if (isContactChecked == null) {
                    isContactChecked = new boolean[len];
                }
                
                for(int index = 0;  index < len; ++index){
                    contacts[index] = contactsList.get(index);
                    isContactChecked[index] = false;
                }

                AlertDialog.Builder contactsListDialog = new AlertDialog.Builder(this);
                contactsListDialog.setTitle(getString(R.string.dialog_title_contacts_list));
                // setMultiChoiceItems gets the arrays themselves, and the listener mirrors each
                // tick into isContactChecked and shareList.
                contactsListDialog.setMultiChoiceItems(contacts, isContactChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String contact = contacts[which];
                        isContactChecked[which] = isChecked;
                        if(isChecked){
                            // The contains checks keep shareList free of duplicates and make
                            // unticking a name that is absent harmless.
                            if(! shareList.contains(contact)){
                                shareList.add(contact);
                            }
                        }else{
                            if(shareList.contains(contact)){
                                shareList.remove(contact);
                            }
                        }
                    }
                });
                contactsListDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A semicolon is appended after each name, so "Ann" and "Bob" give
                        // "Ann;Bob;", and the result goes with the title to the SMS screen. An
                        // empty selection only shows a toast.
                        if(shareList.size() > 0){
                            StringBuffer showResult = new StringBuffer();
                            for (int index = 0; index < shareList.size(); index++) {
                                showResult.append(shareList.get(index)).append(";");
                            }
                            Intent intent = new Intent();
                            intent.setClass(NewsDetail.this, NewsSMSRecommend.class);
                            intent.putExtra("NEWS_TITLE", newsTitle);
                            intent.putExtra("RECOMMEND", showResult.toString());
                            startActivity(intent);
                        }else{
                            Toast.makeText(NewsDetail.this, "请至少选择一个要推荐的好友!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog = contactsListDialog.create();
                break;
        }
        
        return dialog;
    }
    
    private void readContactsList(){
        // Queries only while the cached list is empty, so an empty result is queried again on the
        // next call.
        if(contactsList.size() <= 0){
            contactsList = contactsManager.getContactsList();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, "~NewsDetail~ onNewIntent ~ Get the Finish Auth Msg, Start doing Post News To Weibo !");

        // FINISH_AUTH defaults to true, so a new intent without that extra also starts the share
        // path.
        boolean finishAuth = intent.getBooleanExtra("FINISH_AUTH", true);
        if(finishAuth){
            // Reads the token again and goes straight on to readyToWriteNote4PostWeibo, which
            // still checks the network.
            String[] userTokenList = getUserSinaWeiboToken();
            String userToken = userTokenList[0];
            String userTokenSecret = userTokenList[1];
            String defaultNote = newsTitle + newsRawLink;
            readyToWriteNote4PostWeibo(defaultNote, userToken, userTokenSecret);
        }
    }
}
