/*
 * Shows one recruitment category as a web page. jobType and type from the launching intent are
 * appended as query parameters to the page address, and JavaScript is enabled on the WebView.
 */
package com.torderen.xiaoyuan.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torderen.xiaoyuan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：某一分类的招聘信息
 */
public class RecruitListActivity extends BaseActivity {
    private Button back;
    private TextView common_title_label;
    private WebView recruit_web;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitlist);
        back = (Button) findViewById(R.id.back);
        common_title_label = (TextView) findViewById(R.id.common_title_label);
        recruit_web = (WebView) findViewById(R.id.recruit_web);
        common_title_label.setText("招聘信息");
        backButton(back);

        // Both extras default to 0, so a launch without them still loads the page with
        // jobType=0&type=0.
        int jobType = getIntent().getIntExtra("jobType", 0);
        int type = getIntent().getIntExtra("type", 0);
        recruit_web.loadUrl("http://campus.example/index-recruit.html?jobType=" + jobType + "&type=" + type);
        WebSettings webSettings = recruit_web.getSettings();
        // The SuppressLint annotation on onCreate covers this call.
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
