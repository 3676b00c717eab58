/*
 * Parses the text of a JSON array into a list of its objects, in order. Malformed text, or any
 * element that is not an object, raises JSONException to the caller.
 */
package com.torderen.xiaoyuan.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

	/**
	 * 服务器返回的 list 数组转成对象列表
	 */
	public static ArrayList<JSONObject> jsonArrayToJSONList(String jsonArray) throws JSONException {
		JSONArray array = new JSONArray(jsonArray);
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
