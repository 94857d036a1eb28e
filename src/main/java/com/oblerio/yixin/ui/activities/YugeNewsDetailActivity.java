/*
 * Shows one news item that the caller passes as a JSON string under the intent extra "NewsJSON".
 * onCreate turns it into mNews with Gson and then fills the views from it: the title, the HTML
 * body in a WebView, the keywords and the issuing time. The header's left button finishes with
 * RESULT_CANCELED, and its right button calls showShare. showShare reads mNews again to build a
 * title, a page address from the id and an image path, and passes them to SharedSdkManager, so it
 * depends on onCreate having set mNews first.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblerio.yixin.common.manager.SharedSdkManager;
import com.oblerio.yixin.core.model.News;
import com.oblerio.yixin.core.model.Term;
import com.oblerio.yixinhealthy.R;

public class YugeNewsDetailActivity extends Activity {

	private WebView	wv_contnet;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_keywords;
	/**
	 * Set once in onCreate and read both there and by showShare whenever Share is tapped.
	 */
	News mNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yuge_news_detail);
		
		// 获取到传进来的news
       String json = getIntent().getStringExtra("NewsJSON");
       // Every later step in onCreate reads mNews, so the caller must put the item under exactly
       // this key.
       mNews = new Gson().fromJson(json, News.class);
		
		// 设置头部布局函数
		View header = this.findViewById(R.id.in_header);
		// 返回按钮处理
		TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result intent is empty, so the caller gets the cancel code and no extras.
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});

		// 标题处理
		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		tv_center.setText(getString(R.string.title_activity_yuge_news_detail));

		// 分享按钮及处理
		TextView tv_right = (TextView) header.findViewById(R.id.tv_right);
		tv_right.setText("分享");
		// The single-argument setTextSize takes scaled pixels, so this label grows with the user's
		// font setting.
		tv_right.setTextSize(20);
		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		// 初始化控件
		tv_title = (TextView) findViewById(R.id.tv_title);
        wv_contnet = (WebView) findViewById(R.id.wv_content);
        tv_keywords = (TextView) findViewById(R.id.tv_keywords);
        tv_time = (TextView) findViewById(R.id.tv_time);
        
        tv_title.setText(mNews.getTitle());
        
        WebSettings webSettings = wv_contnet.getSettings();  
        webSettings.setDefaultTextEncodingName("utf-8");  
        // SINGLE_COLUMN reflows the body into one column that fits the screen width, and zoom is
        // turned off, so the text is read by scrolling only.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        webSettings.setSupportZoom(false);
        // The body is an HTML string. The UTF-8 encoding lets non-ASCII text render, and loading
        // with a base URL takes the data as it is, so '#' and '%' are not read as URL escapes.
        wv_contnet.loadDataWithBaseURL(null, mNews.getContents(), "text/html", "UTF-8", null);
        
        // Each term name is followed by one space, so the terms "a" and "b" give "a b ". An empty
        // list gives "" but the view still stays visible.
        String keywords = "";
        if(mNews.getKeywords() != null){
        	for(Term item : mNews.getKeywords() ){
        		keywords += item.getName() + " ";
        	}
        	tv_keywords.setVisibility(View.VISIBLE);
        	tv_keywords.setText(keywords);
        } else 
        	tv_keywords.setVisibility(View.GONE);
        tv_time.setText(mNews.getIssuingTime());
	}
	
	private void showShare(){
		String title = mNews.getTitle(); 
		// The id goes into the %s slot through String.valueOf, so an id of 42 gives an address
		// ending in "/42.htm".
		String url = String.format("http://www.healthnews.example/news/getNewsById/%s.htm", String.valueOf(mNews.getId()));
		String imagePath = mNews.getImage();
		SharedSdkManager.showShare(this, title, url, imagePath);
	}
}
