/*
 * Registration form. The register button runs isInputValid, which requires a non-blank username
 * and password; submit then posts both, trimmed, with type register through RequestDataService.
 * The end callback runs on the UI thread, so it can show toasts and finish directly. A result of 1
 * shows a success toast and closes the screen, and 0 shows the server's msg. Any other value, a
 * null result from a failed request, or a body that is not JSON leaves the form open with no
 * message.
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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册
 */
public class RegisterActivity extends BaseActivity {
    private Button back_left;
    private TextView title_label;
    private TextView title_right;

    private EditText register_user;
    private EditText register_pwd;
    private Button register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        listener();
    }

    private void initView() {
        back_left = (Button) findViewById(R.id.back_left);
        title_label = (TextView) findViewById(R.id.title_label);
        title_right = (TextView) findViewById(R.id.title_right);
        register_user = (EditText) findViewById(R.id.register_user);
        register_pwd = (EditText) findViewById(R.id.register_pwd);
        register = (Button) findViewById(R.id.register);
        title_label.setText("注册");
        // The right-hand title slot is hidden, so the only actions are back and register.
        title_right.setVisibility(View.GONE);
        backButton(back_left);
    }

    private void listener() {
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when validation fails, and isInputValid has already shown the
                // reason.
                if (isInputValid()) {
                    submit();
                }
            }
        });
    }

    /**
     * 检查输入是否有效，为空时提示并返回false
     */
    private boolean isInputValid() {
        // Checks run in field order and stop at the first blank field, so only one toast appears.
        // For example, when both fields are blank only the username message shows.
        boolean valid = false;
        if (TextUtils.isEmpty(register_user.getText().toString().trim())) {
            Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(register_pwd.getText().toString().trim())) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     *   异步网络请求
     *   需要字段：source, type, username, password
     */
    private void submit() {
        JSONObject params = new JSONObject();
        try {
            params.put("source", "android");
            params.put("type", "register");
            // Trimming matches isInputValid, so a password typed as "  ab " is sent as "ab".
            // Leading and trailing spaces are never sent.
            params.put("username", register_user.getText().toString().trim());
            params.put("password", register_pwd.getText().toString().trim());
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
                        // getInt throws JSONException when result is missing or not a number. The
                        // catch only logs it, so the user sees nothing and the form stays open.
                        if (jsonResult.getInt("result") == 1) { //成功
                            Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (jsonResult.getInt("result") == 0) { //失败
                            Toast.makeText(context, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setParams("https://api.campus.example/do-register.html", false, -1).execute(params);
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
