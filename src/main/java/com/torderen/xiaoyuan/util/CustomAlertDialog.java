/*
 * Holds at most one Dialog at a time. showDialog closes any dialog still showing, detaches the
 * given view from its old parent, and shows the view in a fresh Dialog with no title. dismiss
 * closes the current dialog if it is visible.
 */
package com.torderen.xiaoyuan.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框：整个内容就是传入的布局，同一个布局可以反复显示
 */
public class CustomAlertDialog {

	private Dialog dialog;

	/**
	 * @param cancelable  返回键和点外面能否关掉（删除确认可以；时间选择要点确定，加载中不能）
	 * @param transparent 透明背景、不变暗（加载框）
	 */
	public void showDialog(Activity activity, View view, boolean cancelable, boolean transparent) {
		// Dismissing first keeps a single visible dialog per instance. The view must also lose its
		// old parent, because setContentView rejects a view that already has one.
		dismiss();
		// 布局还挂在上一个对话框里时先取下来
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		if (transparent) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
