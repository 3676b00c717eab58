/*
 * Stand-in for the analytics service's client (not the real SDK): the app's screens report their
 * resume, pause and sign-in to it; here each call is only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onProfileSignIn(String id) {
		Log.d(TAG, "onProfileSignIn " + id);
	}
}
