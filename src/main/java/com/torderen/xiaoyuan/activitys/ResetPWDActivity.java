/*
 * Lets a user reset a password with a verification code. Tapping the code label asks the server to
 * send a code for the typed username and starts a 60-second resend countdown. Tapping the reset
 * button posts the username, code and new password. The countdown runs on a background thread that
 * shares secondsLeft with the main-thread handler: the thread decrements the field and posts
 * messages, and the handler redraws the label from it. On a reset reply, result 1 closes the
 * screen and result 0 shows the server's msg.
 */
package com.torderen.xiaoyuan.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ResetPWDActivity extends BaseActivity {

	private Button back;
	private TextView common_title_label, code;
	private Button resetpwd;
	private EditText reset_user, reset_code, reset_pwd;

	/**
	 * Seconds left in the resend countdown. The timer thread writes it, and the handler sets it
	 * back to 60 on the -8 message so the next countdown starts full.
	 */
	private int secondsLeft = 60;
	/**
	 * Created on the activity's thread, so handleMessage runs there and the timer thread can touch
	 * the label only through it. Message -9 shows the current count; -8 restores the prompt and
	 * makes the label tappable again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == -9) {
				code.setText("重新发送(" + secondsLeft + ")");
			} else if (msg.what == -8) {
				code.setText("获取验证码");
				code.setClickable(true);
				secondsLeft = 60;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);

		initView();
		listener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		common_title_label = (TextView) findViewById(R.id.common_title_label);
		code = (TextView) findViewById(R.id.code);
		resetpwd = (Button) findViewById(R.id.resetpwd);

		reset_user = (EditText) findViewById(R.id.reset_user);
		reset_code = (EditText) findViewById(R.id.reset_code);
		reset_pwd = (EditText) findViewById(R.id.reset_pwd);

		common_title_label.setText("密码重置");
		backButton(back);
	}

	private void listener() {

		code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the code request, then disables the label, so taps are ignored until the
				// -8 message turns clicking back on.
				getCode();
				code.setClickable(false);
				// Shows the count at once, before the thread's first -9 message arrives.
				code.setText("重新发送(" + secondsLeft + ")");
				Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
				// Posts -9 once a second for 60, 59, ... 1, then posts -8 once secondsLeft reaches 0,
				// about 60 seconds in all.
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (secondsLeft > 0) {

							handler.sendEmptyMessage(-9);
							if (secondsLeft <= 0) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							secondsLeft--;
						}

						// Sent when the loop ends, which resets the label and the counter for the
						// next tap.
						handler.sendEmptyMessage(-8);
					}

				}).start();
			}
		});

		resetpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Builds the body from the three trimmed inputs, with type set to change. A JSONException
		// from put is only printed, and the request still goes out with whatever keys were already
		// set.
		JSONObject params = new JSONObject();
		try {
			params.put("source", "andorid");
			params.put("password", reset_pwd.getText().toString().trim());
			params.put("code", reset_code.getText().toString().trim());
			params.put("type", "change");
			params.put("username", reset_user.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A null result is ignored. Result 1 shows a success toast and closes the activity, result
		// 0 shows the server's msg, and any other value or unparsable body only prints a trace at
		// most.
		new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				if (result != null) {
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(result.toString());
						if (resultJson.getInt("result") == 1) {
							Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else if (resultJson.getInt("result") == 0) {
							Toast.makeText(context, resultJson.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onRequestServerBegin() {

			}
		}).setParams("https://api.example/do-login.html", false, -1).execute(params);
	}
	
	
	private void getCode() {
		// Sends only the trimmed username with type change_code, so the username field must be
		// filled before the label is tapped.
		JSONObject params = new JSONObject();
		try {
			params.put("source", "andorid");
			params.put("type", "change_code");
			params.put("username", reset_user.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A successful send shows nothing more here, since the tap handler has already shown its
		// toast; only result 0 shows the server's msg.
		new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				if (result != null) {
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(result.toString());
						if (resultJson.getInt("result") != 1 && resultJson.getInt("result") == 0) {
							Toast.makeText(context, resultJson.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onRequestServerBegin() {

			}
		}).setParams("https://api.example/do-register.html", false, -1).execute(params);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng analytics agent; each call is paired with the one
		// in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
