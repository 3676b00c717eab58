/*
 * Shows the signed-in user's resume as a web page. The user id saved under USER_UID is appended as
 * the uid query parameter, and JavaScript is enabled on the WebView.
 */
package com.torderen.xiaoyuan.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：我的简历
 */
public class ResumeActivity extends BaseActivity {
    private Button back;
    private TextView common_title_label;
    private WebView resume_web;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        back = (Button) findViewById(R.id.back);
        common_title_label = (TextView) findViewById(R.id.common_title_label);
        resume_web = (WebView) findViewById(R.id.resume_web);
        common_title_label.setText("简历");
        backButton(back);

        // When no id has been saved, the default 0 is used, so the page still loads with uid=0.
        // The Integer default makes get return an Integer, so the cast holds.
        int uid = (Integer) SharedPreferencesUtil.get(context, "USER_UID", 0);
        resume_web.loadUrl("http://campus.example/index-resume.html?uid=" + uid);
        WebSettings webSettings = resume_web.getSettings();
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
