/*
 * Home screen. onClick maps each button id to the activity it opens and adds extras where one
 * target screen serves more than one purpose. The chosen activity starts with a slide animation.
 * Ids not listed leave the intent null, so nothing starts. Resume and pause are reported to the
 * analytics agent.
 */
package com.torderen.xiaoyuan.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：首页，每个按钮打开一个页面
 */
public class MainActivity extends BaseActivity {
    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        back = (Button) findViewById(R.id.back);
        setTitle("校园");
        backButton(back);
    }

    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.main_login:
                intent = new Intent(this, LoginActivity.class);
                break;
            case R.id.main_entrepreneurship:
                intent = new Intent(this, EntrepreneurshipActivity.class);
                break;
            case R.id.main_allschedule:
                intent = new Intent(this, AllScheduleActivity.class);
                break;
            case R.id.main_bbs:
                intent = new Intent(this, BBSEverydayActivity.class);
                break;
            case R.id.main_fulltime:
                intent = new Intent(this, FullTimeActivity.class);
                intent.putExtra("jobType", 1);
                intent.putExtra("jobTypeName", "全职");
                break;
            case R.id.main_school:
                intent = new Intent(this, SchoolMajorActivity.class);
                // SchoolMajorActivity runs in one of two modes chosen by the flag extra. The major
                // mode also carries the school name saved under SCHOOL_NAME, or an empty string if
                // none was saved.
                intent.putExtra("flag", "school");
                break;
            case R.id.main_major:
                intent = new Intent(this, SchoolMajorActivity.class);
                intent.putExtra("flag", "major");
                // The cast holds because the default is a String, so SharedPreferencesUtil.get
                // returns the result of getString.
                intent.putExtra("school", (String) SharedPreferencesUtil.get(context, "SCHOOL_NAME", ""));
                break;
            case R.id.main_countdown:
                intent = new Intent(this, CountDownListActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
            // The transition is applied right after startActivity so it covers this launch. It
            // runs only when some button id matched.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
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
