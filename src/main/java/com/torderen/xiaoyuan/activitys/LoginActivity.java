/*
 * Logs a user in. It checks that both fields are non-empty, then posts the trimmed credentials as
 * JSON. On success it stores the returned uid under "USER_UID" in shared preferences and closes.
 * Other screens, such as EntrepreneurshipActivity, read that stored uid to decide between login
 * and detail. The forgot-password and register texts open their own screens.
 */
package com.torderen.xiaoyuan.activitys;

import android.content.Intent;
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
import com.torderen.xiaoyuan.util.CustomAlertDialog;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登录
 */
public class LoginActivity extends BaseActivity {
    private Button back_left;
    private TextView title_label;
    private TextView title_right;

    private EditText user_edit;
    private EditText pwd_edit;
    private TextView forget_pwd;
    private Button login;

    // 加载框
    private View loadingView;
    /**
     * The loading dialog is shown when the login request begins and dismissed when it ends.
     */
    private CustomAlertDialog dialogLoading = new CustomAlertDialog();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        listener();
    }

    private void initView() {
        title_label = (TextView) findViewById(R.id.title_label);
        title_right = (TextView) findViewById(R.id.title_right);

        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        user_edit = (EditText) findViewById(R.id.user_edit);
        pwd_edit = (EditText) findViewById(R.id.pwd_edit);
        login = (Button)findViewById(R.id.login);
        back_left = (Button)findViewById(R.id.back_left);
        title_label.setText("登录");
        title_right.setText("注册");
        backButton(back_left);
        // 加载框
        loadingView = getLayoutInflater().inflate(R.layout.loading_process_dialog_anim, null);
    }


    private void listener(){
        forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ResetPWDActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validation passes. Validation shows a toast for the first
                // empty field only.
                if(isInputValid()){
                    submit();
                }
            }
        });

        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }


    /**
     * 检查输入是否有效，为空时提示并返回false
     */
    private boolean isInputValid(){
        boolean valid = false;
        // The text is trimmed first, so a field holding only spaces counts as empty. The username
        // is checked first, so if both fields are empty only the username message appears.
        if (TextUtils.isEmpty(user_edit.getText().toString().trim())) {
            Toast.makeText(context,"用户名不能为空",Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(pwd_edit.getText().toString().trim())){
            Toast.makeText(context,"密码不能为空",Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }

        return valid;
    }



    /**
     *   异步网络请求
     *   需要字段：source, type, username, password
     */
    private void submit(){
        // The fields sent are source, type, username and password. Both credentials are trimmed
        // here too, so leading and trailing spaces never reach the server.
        JSONObject params = new JSONObject();
        try {
            params.put("source","android");
            params.put("type","login");
            params.put("username",user_edit.getText().toString().trim());
            params.put("password",pwd_edit.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestDataService httpService = new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {
            @Override
            public void onRequestServerBegin() {
                dialogLoading.showDialog(LoginActivity.this, loadingView, false, true);
            }

            @Override
            public void onRequestServerEnd(Object result) {
                // Dismissed before the result is checked, so the dialog closes even when the reply
                // is null or unparsable.
                dialogLoading.dismiss();
                if(result != null){
                    try {
                        JSONObject jsonResult = new JSONObject(result.toString());
                        // 1 means success, and the user data sits in "list". 0 means failure with
                        // a "msg" text. Any other code is silently ignored.
                        if(jsonResult.getInt("result")==1){ //成功
                        //统计登陆
                        MobclickAgent.onProfileSignIn(user_edit.getText().toString().trim());

                        JSONObject jsonList = new JSONObject(jsonResult.getString("list"));
                        // The stored uid is what EntrepreneurshipActivity rereads in onResume,
                        // where the default 0 means logged out.
                        SharedPreferencesUtil.put(context,"USER_UID",jsonList.getInt("uid")); // 用户id
                        // Closing returns to the screen that opened login, which then sees the new
                        // uid on resume.
                        finish();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }else if(jsonResult.getInt("result") == 0){ //失败
                        Toast.makeText(context,jsonResult.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, or a missing "uid", is only logged. In that case no uid
                        // is stored and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Unlike the project screens, login is posted over HTTPS.
        httpService.setParams("https://api.campus.example/do-login.html", false, -1).execute(params);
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
