/*
 * Base activity for the app's screens: it exposes itself as context and writes titles into the
 * shared title-bar label common_title_label instead of the window title. It can add or remove a
 * text back button in common_title_left_container. It can also turn any given view into a back
 * control that finishes the screen with a slide-right animation.
 */
package com.torderen.xiaoyuan.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torderen.xiaoyuan.R;

import java.util.ArrayList;

public class BaseActivity extends Activity {

	public Context context = this;
	
	public static ArrayList<Activity> closeActivities = new ArrayList<Activity>();
	
	private FrameLayout common_title_left_container;
	private TextView backBtn;
	
	@Override
	public void setTitle(CharSequence title) {
		// Requires the current layout to contain common_title_label, so setContentView must have
		// run first.
		TextView common_title_label = (TextView) findViewById(R.id.common_title_label);
		common_title_label.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		TextView common_title_label = (TextView) findViewById(R.id.common_title_label);
		common_title_label.setText(titleId);
	}

	@Override
	public void setTitleColor(int textColor) {
		TextView common_title_label = (TextView) findViewById(R.id.common_title_label);
		common_title_label.setTextColor(textColor);
	}
	
	// 隐藏/显示 返回按钮
	public void showBackButton(boolean show) {
		if (show) {
			if (backBtn == null) {
				// Created once and reused, so repeated calls do not build new buttons.
				backBtn = new Button(this);
				backBtn.setBackgroundDrawable(null);	// 背景
				backBtn.setText("＜");	// 文字
				backBtn.setTextColor(Color.WHITE);	// 颜色
				backBtn.setTextSize(30.0f);
				backBtn.setGravity(Gravity.CENTER);
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				});
			}
			
			// Added only when not already attached, so calling show twice does not add it twice.
			if (backBtn.getParent() == null) {
				common_title_left_container = (FrameLayout) findViewById(R.id.common_title_left_container);
				common_title_left_container.addView(backBtn);
			}
		} else {
			// common_title_left_container is set only when the button is first attached; hiding
			// before any show finds backBtn null and does nothing.
			if (backBtn != null) {
				common_title_left_container.removeView(backBtn);
			}
		}
	}
	
	// 设置返回按钮的点击事件
	public void backButton(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing uses the slide-in-left and
				// slide-out-right pair instead of the default transition.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	/* 动画 */
			}
		});
	}
	
}
