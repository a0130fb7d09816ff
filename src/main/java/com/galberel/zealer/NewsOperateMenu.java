/*
 * Shows a menu layout with four share buttons. All four share one listener that only finishes the
 * activity, so a tap on any of them returns to the previous screen.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * @描述 新闻操作菜单
 */
public class NewsOperateMenu extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_operate_menu);
        
        findViewById(R.id.share_through_mail).setOnClickListener(btnClickListener);
        findViewById(R.id.share_through_sinaweibo).setOnClickListener(btnClickListener);
        findViewById(R.id.share_through_tencentweibo).setOnClickListener(btnClickListener);
        findViewById(R.id.share_through_easyweibo).setOnClickListener(btnClickListener);
    }
    
    /**
     * Closes the menu whichever button was tapped.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsOperateMenu.this.finish();
        }
    };

}
