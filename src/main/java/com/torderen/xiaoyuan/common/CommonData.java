package com.torderen.xiaoyuan.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 公共数据
 */
public class CommonData {

	// 打开过的页面
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
}
