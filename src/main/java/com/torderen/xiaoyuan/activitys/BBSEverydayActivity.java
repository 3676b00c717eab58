/*
 * Shows the campus forum page for the stored uid in a WebView and offers a title button that opens
 * PublishInfoActivity. Link taps load inside the same WebView while a step counter records how
 * many pages deep the user went, so Back can jump straight to the first page. After each page
 * finishes, the type parameter is read from its URL and passed along when publishing.
 */
package com.torderen.xiaoyuan.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.common.CommonData;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BBSEverydayActivity extends BaseActivity{

	private TextView title_label;
	private TextView title_right;
	private WebView luntan;
	/**
	 * Holds the digits after type= in a finished page's URL; it stays null until a page with that
	 * parameter finishes.
	 */
	private String type;
	
	/**
	 * Zero or negative: drops by one per in-page link tap and is reset to 0 after a back jump.
	 */
	private int steps = 0;
	private int uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbseveryday);
		initView();
		initData();
		listener();
		// Adds this activity to the shared CommonData.activityList.
		CommonData.activityList.add(this);
	}

	private void initView() {
		title_label = (TextView)findViewById(R.id.title_label);
		title_right = (TextView)findViewById(R.id.title_right);
		luntan = (WebView)findViewById(R.id.luntan);
		
		title_label.setText("天天社区");
		title_right.setText("发布信息");
	}
	
	@SuppressLint("NewApi")
	private void initData() {
		
		uid = (Integer) SharedPreferencesUtil.get(context, "USER_UID",0);	// 获取uid
		
		// No page is loaded while no uid is stored (0).
		if (uid != 0) {
			luntan.loadUrl("http://campus.example/index-tieba.html?type=1&uid="+uid);
		}
		
		luntan.setFadingEdgeLength(0);	// 关闭滚动条的淡入淡出
		
		WebSettings webSettings = luntan.getSettings();
		webSettings.setJavaScriptEnabled(true);	// webView设置可执行javascript脚本
		
		luntan.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	private void listener() {
		luntan.setWebViewClient(new WebViewClient() {
			
			/**
			 * 在页面加载开始时调用。 参数: view： 这个事件的起源webview url：开始加载页面的url favicon：
			 * url相关的ico(如果有的话)
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			/**
			 * 在页面结束加载时调用 参数同上一个方法
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// 得到type
				Pattern pattern = Pattern.compile("type=(\\d+)");
				// E.g. a URL ending in ?type=1&uid=42 gives type "1"; a URL without type= leaves
				// the previous value.
				Matcher matcher = pattern.matcher(url);
				if (matcher.find()) {
					if (matcher.group() != null) {
						type = matcher.group(1);
					}
				}
				
			}

			/**
			 * 在页面加载错误时调用 参数： view： 这个事件的起源webview errorCode：错误号 description：对错误的描述
			 * failingUrl：失败页面的url
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			
			/**
			 * 给当前WebView的url加载一个新的url,WebView自己加载该url,如果是false，则必须用一个能够处理URL的客户端处理
			 * 这里有2个参数值，view：WebView、url：加载的url
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//返回键回记录的第一条记录的界面
				steps--;
				// Every link loads in this WebView and is counted; e.g. three taps leave steps at
				// -3.
				view.loadUrl(url);
	           return true;
			}
			
		});
	}

	public void onClick(View view) {
		
		switch (view.getId()) {
			case R.id.back_left:
				
				if(luntan.canGoBack()) {	// 返回上一页面
					// With steps at -3, goBackOrForward moves back three history entries in one
					// jump, to the first page.
					luntan.goBackOrForward(steps);
					steps = 0;
				} else {
					finish();
				}
				
				break;
			case R.id.title_right:
				
				Intent intent = new Intent(this, PublishInfoActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);

				break;
		}
		
	}	
	
	@Override
	protected void onResume() {
		// initData runs on every resume, so the forum page reloads whenever the screen returns,
		// e.g. after PublishInfoActivity closes.
		initData();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键且网页可后退时回退网页，否则关闭页面；其他键照常处理
		if ((keyCode == KeyEvent.KEYCODE_BACK) && luntan.canGoBack()  )  {
			luntan.goBackOrForward(steps);
			steps = 0;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}  
		// Back is consumed in both the web-back and finish branches.
		return true;
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
