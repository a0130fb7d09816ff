/*
 * Shows a user guide as a sideways-scrolling gallery of ten images, with a caption under the
 * gallery that names the feature each image shows. onCreate builds two parallel arrays, images and
 * texts, whose indexes must line up, because the selection and click listeners use the adapter
 * position directly as an index into texts. The image size is reduced only when the display is
 * exactly 320 pixels wide. The back key finishes the activity.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberel.zealer.customize.GalleryFlow;
import com.galberel.zealer.customize.ImageAdapter;

/**
 * 使用交互式滑动图库浏览显示用户指南 <br>
 *<br>
 * 功能说明：<br>
 * -# 图片有反射效果 <br>
 * -# 单击Gallery上的图片，显示图片对应的功能文字 <br>
 * -# 滑动滚动Gallery的图片，图片对应的功能文字跟着滚动变化 <br>
 * -# 点击手机返回键：关闭用户指南 <br>
 */
public class UserGuideGallery extends Activity {

    /**
     * 电子杂志展示控件 GalleryFlow实例
     */
	private GalleryFlow galleryFlow;
	
	/**
	 * 电子杂志上图片对应的功能标题  TextView实例对象
	 */
	private TextView    guideTitle;
	
	
	/**
	 * 用户指南图片浏览伴随图片自动缩小的屏幕宽度
	 */
	private final int MDIP_SCREEN_WIDTH = 320;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_gallery);
		
		//显示在GalleryFlow上图片的相关信息
		Integer[] images = { 
							R.drawable.guide_p01, R.drawable.guide_p02,
					        R.drawable.guide_p03, R.drawable.guide_p04,
					        R.drawable.guide_p05, R.drawable.guide_p06,
					        R.drawable.guide_p07, R.drawable.guide_p08,
					        R.drawable.guide_p09, R.drawable.guide_p10
						   };
				
		//显示在GalleryFlow上图片下方的功能描述文字信息	   
		final String[] texts = {
				                "添加新闻频道", 
				                "删除新闻频道", 
				                "绑定我的微博",
				                "快速切换新闻频道页", 
				                "预览频道下的新闻",
				                "阅读新闻详细内容", 
				                "短信分享时事热闻", 
				                "转发时事热闻到微博", 
				                "手动刷新频道新闻", 
				                "访问原始新闻页面"
					 	       };
				
		// Default image size in pixels, kept for every width except exactly 320; for example, a
		// 480-pixel-wide screen keeps 300 by 400.
		int imgWidth = 300;
		int imgHeight = 400;
		
		// 通过Android类库获取屏幕分辨率宽度进行图片的缩小
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;	

		//当屏幕宽度=320时,缩小图片宽高
		if (MDIP_SCREEN_WIDTH == screenWidth) {
			imgWidth = 200;
			imgHeight = 300;
		}

		//初始化ImageAdapter,并对绑定图片添加反射效果输出
		ImageAdapter adapter = new ImageAdapter(this, images); 
		// Called with the size chosen above and before the adapter is given to the gallery, so any
		// change to the 320-pixel rule reaches the adapter here.
		adapter.createReflectedImages(imgWidth, imgHeight);
		
		// 取得GalleryFlow对应标题文字描述TextView
		guideTitle = (TextView) findViewById(R.id.title_guide_tgallery);
		// 设置文字加粗显示
		guideTitle.getPaint().setFakeBoldText(true);
		
		// 取得GalleryFlow控件
		galleryFlow = (GalleryFlow) findViewById(R.id.picture_guide_gallery);
		// 缺省左右边界长度为0 
		galleryFlow.setFadingEdgeLength(0);
		// 图片间距设为-100，使相邻图片相互重叠
		galleryFlow.setSpacing(-100);
		// 设置Gallery图片浏览适配器
		galleryFlow.setAdapter(adapter); 
				
		//滑动滚动Gallery的图片，图片对应的功能文字跟着滚动变化
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, 
					 View view, int position, long id) {
				// The position indexes texts directly, so texts needs at least as many entries as
				// images; both hold ten here.
				guideTitle.setText(texts[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				/** Do nothing */
			}
		});
		
		
		//单击Gallery上的图片，显示图片对应的功能文字
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(), texts[position],
						Toast.LENGTH_SHORT).show();				
			}
		});
		// Starts the gallery on the first image, whose caption is texts[0].
		galleryFlow.setSelection(0);
	}
	
	
	/**
	 * 捕获返回键按键事件，当用户点击“返回键”时，
	 * 系统将用户指南Gallery关闭.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		
		// Back is consumed by returning true after finish; every other key gets the default
		// Activity handling through super.
		boolean ret = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK){  
			
            //关闭用户指南
            finish();
            
            ret = true;
        
        } else { 
        
        	//其他按键交由父类处理
        	ret = super.onKeyDown(keyCode, event);        
        }
		return ret;
	}
	
}
