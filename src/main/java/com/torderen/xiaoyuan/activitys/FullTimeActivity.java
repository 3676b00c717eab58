/*
 * Shows the subcategory buttons of one job category. The category number and name come from the
 * launching Intent. onClick maps the clicked view's id to a subcategory number from 1 to 11 and
 * opens RecruitListActivity with that number and the category number. The title's right-hand text
 * opens the resume screen. The activity also adds itself to the shared CommonData.activityList.
 */
package com.torderen.xiaoyuan.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.common.CommonData;
import com.umeng.analytics.MobclickAgent;

public class FullTimeActivity extends BaseActivity {
    private Button back_left;
    private TextView title_label;
    private TextView title_right;
    private ImageView search_iv; //查询

    /**
     * Subcategory number sent to RecruitListActivity. 0 means none chosen yet. Because it is a
     * field, a click on a view id outside the switch keeps the value set by the previous click.
     */
    private int type = 0;  //某一个小分类
    private String jobTypeName; //大分类名字
    /**
     * Category number from the Intent. The default 0 blocks all navigation in onClick.
     */
    private int jobType; //大分类序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fulltime);
        initView();
        listener();
        backButton(back_left);
        // Adds this instance to the shared static list held in CommonData.
        CommonData.activityList.add(this);

    }

    private void initView() {
        back_left = (Button)findViewById(R.id.back_left);
        title_label = (TextView)findViewById(R.id.title_label);
        title_right = (TextView)findViewById(R.id.title_right);
        search_iv = (ImageView)findViewById(R.id.search_iv);
        Intent intent = getIntent();
        jobType = intent.getIntExtra("jobType",0);
        jobTypeName = intent.getStringExtra("jobTypeName");
        // The title is the category name followed by the suffix meaning "category".
        title_label.setText(jobTypeName+"分类");
        title_right.setText("简历");
    }

    public void onClick(View view){
        // The Intent is built before the switch but only started if both numbers turn out nonzero.
        Intent intent = new Intent(FullTimeActivity.this,RecruitListActivity.class);
        switch (view.getId()) {
            case R.id.sales:
                type = 1;
                break;
            case R.id.shoppers:
                type = 2;
                break;
            case R.id.clerk:
                type = 3;
                break;
            case R.id.translation:
                type = 4;
                break;
            case R.id.administrative:
                type = 5;
                break;
            case R.id.beauty:
                type = 6;
                break;
            case R.id.intent:
                type = 7;
                break;
            case R.id.rl_8:
                type = 8;
                break;
            case R.id.rl_9:
                type = 9;
                break;
            case R.id.rl_10:
                type = 10;
                break;
            case R.id.rl_11:
                type = 11;
                break;
        }

        // Both numbers must be nonzero. For example, if the "jobType" extra was missing, jobType
        // is 0 and clicks do nothing.
        if(type != 0 && jobType != 0){
        intent.putExtra("type",type);
        intent.putExtra("jobType",jobType);
        startActivity(intent);
        // Uses the platform slide animations, matching the other navigations in this screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }


    private void listener(){
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            startActivity(new Intent(FullTimeActivity.this,ResumeActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });

        search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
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
