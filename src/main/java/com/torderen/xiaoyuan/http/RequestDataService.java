/*
 * AsyncTask that posts form data. Callers construct it with a listener, call setParams for the
 * url, cache flag and timeout, then execute it with one JSONObject. doInBackground turns the
 * object's keys into a URL-encoded body, posts it, and reads the whole response as UTF-8 text,
 * which the base class hands to the listener. Any exception along the way yields null instead.
 */
package com.torderen.xiaoyuan.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 把参数以表单（UTF-8）POST 到 url，返回服务器的文字
 */
public class RequestDataService extends BaseRequestAsyncTask {

	private String url;
	private boolean useCaches;
	private int timeout;

	public RequestDataService(Context context, RequestServerListener listener) {
		super(listener);
	}

	/**
	 * @param useCaches 是否用缓存
	 * @param timeout   超时毫秒，小于 0 时用默认
	 */
	public RequestDataService setParams(String url, boolean useCaches, int timeout) {
		this.url = url;
		this.useCaches = useCaches;
		this.timeout = timeout;
		return this;
	}

	@Override
	protected Object doInBackground(JSONObject... params) {
		try {
			StringBuilder body = new StringBuilder();
			// Only the first JSONObject passed to execute is used, and each value goes through
			// String.valueOf. For example, {uid:5, type:"a b"} becomes uid=5&type=a+b, in the
			// object's key order.
			Iterator<String> keys = params[0].keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params[0].get(key)), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(useCaches);
			// A negative timeout leaves both timeouts at the connection's defaults. 0 is passed
			// through, and HttpURLConnection treats 0 as no timeout.
			if (timeout >= 0) {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
