/*
 * Stand-in for the push service's client (not the real SDK): it keeps this device's tag set in
 * its own preferences file and logs the set after each change, instead of sending it to a push
 * server.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

	private static final String TAG = "PushManager";

	public static void setTags(Context context, List<String> tags) {
		Set<String> set = tags(context);
		set.addAll(tags);
		save(context, set);
	}

	public static void delTags(Context context, List<String> tags) {
		Set<String> set = tags(context);
		set.removeAll(tags);
		save(context, set);
	}

	private static Set<String> tags(Context context) {
		return new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
	}

	private static void save(Context context, Set<String> tags) {
		prefs(context).edit().putStringSet("tags", tags).apply();
		Log.i(TAG, "tags " + tags);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_tags", Context.MODE_PRIVATE);
	}
}
