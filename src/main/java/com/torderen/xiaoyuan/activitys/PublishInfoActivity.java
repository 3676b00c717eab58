/*
 * Community post composer. onCreate reads the type extra and the user id saved under USER_UID (0
 * if never saved) once. The publish button sends them with the trimmed text through
 * RequestDataService. Empty or whitespace-only text is refused with a toast before any request. A
 * server result of 1 closes the screen and 0 shows the server's msg. Any other value, a null
 * result or unparsable JSON leaves the screen as it is.
 */
package com.torderen.xiaoyuan.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.http.BaseRequestAsyncTask;
import com.torderen.xiaoyuan.http.RequestDataService;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：社区发布信息
 */
public class PublishInfoActivity extends BaseActivity {
    private Button back;
    private TextView common_title_label;
    private EditText publish_content;
    private Button publish;

    private String type;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishinfo);
        back = (Button) findViewById(R.id.back);
        common_title_label = (TextView) findViewById(R.id.common_title_label);
        publish_content = (EditText) findViewById(R.id.publish_content);
        publish = (Button) findViewById(R.id.publish);
        common_title_label.setText("发布信息");
        backButton(back);

        type = getIntent().getStringExtra("type");
        // The Integer default makes get return an Integer, so the cast holds.
        uid = (Integer) SharedPreferencesUtil.get(context, "USER_UID", 0);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check trims just as submit does, so it tests exactly the text that would be
                // posted.
                if (TextUtils.isEmpty(publish_content.getText().toString().trim())) {
                    Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
            }
        });
    }

    /**
     *   需要字段：source, uid, type, content
     */
    private void submit() {
        // If the launching intent had no type extra, type is null, and JSONObject.put with a null
        // value removes the key, so the type field is then left out of the form.
        JSONObject params = new JSONObject();
        try {
            params.put("source", "android");
            params.put("uid", uid);
            params.put("type", type);
            params.put("content", publish_content.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {
            @Override
            public void onRequestServerBegin() {
            }

            @Override
            public void onRequestServerEnd(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonResult = new JSONObject(result.toString());
                        // getInt throws JSONException when result is missing or not numeric. The
                        // catch only logs it, so the user sees nothing.
                        if (jsonResult.getInt("result") == 1) { //成功
                            finish();
                        } else if (jsonResult.getInt("result") == 0) { //失败
                            Toast.makeText(context, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setParams("http://campus.example/index-publish.html", false, -1).execute(params);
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
