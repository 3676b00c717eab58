/*
 * Shows one entrepreneurship project's detail page by loading a server-rendered page into a
 * WebView, keyed by the project id passed in the launching Intent. onCreate binds the views, then
 * initData reads the id and starts the load. getEntreDetail posts the same id as JSON through
 * RequestDataService, and it shows the server's message when the reply reports failure. Umeng
 * analytics is told of each resume and pause.
 */
package com.torderen.xiaoyuan.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.http.BaseRequestAsyncTask;
import com.torderen.xiaoyuan.http.RequestDataService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：创业项目详情
 */
public class EntreprenDetailActivity extends BaseActivity {
    private Button back;
    private TextView common_title_label;
    private WebView entre_content;

    /**
     * Project id taken from the Intent extra "id". Zero means no id was supplied.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entredetail);
        initView();
        initData();
    }

    private void initView() {
        back = (Button) findViewById(R.id.back);
        common_title_label = (TextView) findViewById(R.id.common_title_label);
        entre_content = (WebView) findViewById(R.id.entre_content);

        common_title_label.setText("详情");
        backButton(back);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        // The default of 0 covers a missing extra. EntrepreneurshipActivity puts the tapped item's
        // "id" field here.
        id = getIntent().getIntExtra("id",0);
        // Only a nonzero id starts a load. With 0 the WebView stays blank.
        if(id !=0){
            entre_content.loadUrl("http://api.campus.example/index-itemshow.html?id="+id);
        }
        WebSettings webSettings = entre_content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the network
        // only when nothing is cached.
        entre_content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }


    /**
     * 获取创业项目详情
     */
    private void getEntreDetail(){
        JSONObject params = new JSONObject();
        try {
            // The request body carries just the project id read in initData, so this must run
            // after initData.
            params.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestDataService httpService = new RequestDataService(context,
                new BaseRequestAsyncTask.RequestServerListener() {
                    @Override
                    public void onRequestServerBegin() {
                    }

                    @Override
                    public void onRequestServerEnd(Object result) {
                        try {
                            if (result != null) {
                                JSONObject jsonResult = new JSONObject(result.toString());
                                // The "result" field decides the outcome: 1 is success, and 0 is
                                // failure with a "msg" text to show. Any other value is silently
                                // ignored.
                                if (jsonResult.getInt("result") == 1) {// 成功
                                    JSONObject jsonList = new JSONObject(jsonResult.getString("list"));
                                } else if (jsonResult.getInt("result") == 0) {// 失败
                                    Toast.makeText(context,jsonResult.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks these fields, is only
                            // logged and the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                });
        httpService.setParams("http://api.campus.example/index-itemshow.html",
                false, -1).execute(params);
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
