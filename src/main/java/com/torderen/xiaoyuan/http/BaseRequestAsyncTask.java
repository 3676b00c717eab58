/*
 * Base for network tasks that take a JSONObject and return an Object. AsyncTask runs onPreExecute
 * and onPostExecute on the UI thread, and they forward to the listener as begin and end.
 * Subclasses do the work in doInBackground.
 */
package com.torderen.xiaoyuan.http;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 网络请求基类：请求前后在界面线程通知监听器
 */
public abstract class BaseRequestAsyncTask extends AsyncTask<JSONObject, Void, Object> {

	private RequestServerListener listener;

	public BaseRequestAsyncTask(RequestServerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onRequestServerBegin();
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onRequestServerEnd(result);
	}

	public interface RequestServerListener {
		void onRequestServerBegin();

		// 服务器返回的文字，请求失败时为 null
		void onRequestServerEnd(Object result);
	}
}
