/*
 * Lets the user pick and save either a school or a major, as chosen by the intent's flag extra.
 * Typing in the visible field, or pressing Enter, searches the server for matching names. The
 * results fill a pull-to-refresh list, and tapping a row copies its name back into the field. The
 * save button posts the choice to the same endpoint, along with the stored uid and the intent's
 * access_token and random. Saving a school also moves the device's Baidu push tags from the old
 * stored school name to the new one.
 */
package com.torderen.xiaoyuan.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.http.BaseRequestAsyncTask;
import com.torderen.xiaoyuan.http.RequestDataService;
import com.torderen.xiaoyuan.util.DataUtils;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.torderen.xiaoyuan.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMajorActivity extends BaseActivity {

	private EditText school_edit, major_edit;// 学校和专业输入框对象
	private PullToRefreshListView listView_schoolMajor;// 学校和专业列表
	private Button save_schoolMajor;// 保存学校和专业按钮

	private Button clearInputBtn;
	/**
	 * Focus state of whichever field last gained or lost focus. Both text watchers read it to
	 * decide whether the shared clear button shows.
	 */
	private boolean hasFs;

	private String school;// 学校
	/**
	 * Either school or major. It is fixed for the life of the screen and decides which field is
	 * shown, what save sends and what save checks.
	 */
	private String stringFlag;// 标示
	/**
	 * Kind of rows the list currently holds. initData and startSearch set it; the reply handler
	 * and row taps read it. While it is empty, taps change nothing.
	 */
	private String flagKey = "";

	private ListView mainListView;

	private SchoolMajorAdapter schoolMajorAdapter;// 学校和专业适配器对象

	/**
	 * Session values taken from the intent and sent with every search and save.
	 */
	private String access_token, random;

	/**
	 * User id from shared preferences, or 0 when none is stored.
	 */
	private int uid;
	
	/**
	 * Rows from the last successful search. Each such search replaces the list instead of adding
	 * to it.
	 */
	private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_major);

		initView();
		initData();
		listener();
	}

	private void initView() {
		school_edit = (EditText) findViewById(R.id.school_edit);
		major_edit = (EditText) findViewById(R.id.major_edit);
		listView_schoolMajor = (PullToRefreshListView) findViewById(R.id.listView_schoolMajor);
		save_schoolMajor = (Button) findViewById(R.id.save_schoolMajor);
		clearInputBtn = (Button) findViewById(R.id.clearInputBtn);

		mainListView = listView_schoolMajor.getRefreshableView();
		mainListView.setFadingEdgeLength(0);
	}

	private void initData() {
		// Must run after initView, because it writes to the views set up there.
		uid = (Integer) SharedPreferencesUtil.get(context, "USER_UID", 0);
		schoolMajorAdapter = new SchoolMajorAdapter(context);
		Intent intent = getIntent();
		stringFlag = intent.getStringExtra("flag");
		access_token = intent.getStringExtra("access_token");
		random = intent.getStringExtra("random");
		school = intent.getStringExtra("school");

		// The intent must carry the flag extra, since equals is called on it. For a school, a
		// search runs at once with the still-empty field, which fills the list before any typing.
		// For a major, the search runs only when the intent passed a school; otherwise the list
		// and flagKey stay empty.
		if (stringFlag.equals("school")) {
			save_schoolMajor.setText("保存学校");
			school_edit.setVisibility(View.VISIBLE);

			searchWishes("", "school");
			flagKey = "school";
		} else if (stringFlag.equals("major")) {
			save_schoolMajor.setText("保存专业");
			major_edit.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(school)){
				searchWishes("", "major");
				flagKey = "major";
			}
		}
	}

	private void listener() {

		school_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Consumes the event only for an Enter key event. IME actions that arrive
						// with a null event return false, so the default handling still runs.
						boolean sendSearch = true;
						if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							startSearch(true, "school");
						} else {
							sendSearch = false;
						}
						return sendSearch;
					}
				});
		major_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							startSearch(true, "major");
						}
						// Always returns false, so the default editor action runs even after an
						// Enter search.
						return false;
					}
				});

		// Both fields share hasFs and clearInputBtn. Only one field is visible, so its focus alone
		// drives the button.
		school_edit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						hasFs = hasFocus;
						if (hasFocus) {
							if (TextUtils.isEmpty(school_edit.getText()
									.toString())) {
								clearInputBtn.setVisibility(View.GONE);
							} else {
								clearInputBtn.setVisibility(View.VISIBLE);
							}
						} else {
							clearInputBtn.setVisibility(View.GONE);
						}
					}
				});

		school_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (hasFs) {
					if (TextUtils.isEmpty(s)) {
						clearInputBtn.setVisibility(View.GONE);
					} else {
						clearInputBtn.setVisibility(View.VISIBLE);
					}
				} else {
					clearInputBtn.setVisibility(View.GONE);
				}

				// Every non-blank change starts a new search with no delay, so each keystroke
				// sends its own request. The last reply with rows decides what the list shows.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					
					startSearch(false, "school");
					System.out.println("asdfasdfasdfasfsad");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		major_edit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						hasFs = hasFocus;
						if (hasFocus) {
							if (TextUtils.isEmpty(major_edit.getText()
									.toString())) {
								clearInputBtn.setVisibility(View.GONE);
							} else {
								clearInputBtn.setVisibility(View.VISIBLE);
							}
						} else {
							clearInputBtn.setVisibility(View.GONE);
						}
					}
				});

		major_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (hasFs) {
					if (TextUtils.isEmpty(s)) {
						clearInputBtn.setVisibility(View.GONE);
					} else {
						clearInputBtn.setVisibility(View.VISIBLE);
					}
				} else {
					clearInputBtn.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(s.toString().trim())) {
					startSearch(false, "major");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Clears both fields. Clearing the visible one fires its watcher with empty text, which
		// hides the button and starts no search.
		clearInputBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				major_edit.setText("");
				school_edit.setText("");
			}
		});

		listView_schoolMajor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (flagKey.equals("school")) {
						// The list's header row runs one ahead of the adapter; getItemAtPosition
						// skips it and gives the item the tapped row shows.
						school_edit.setText(((JSONObject) parent.getItemAtPosition(position)).getString(
								"name"));
					} else if (flagKey.equals("major")) {
						major_edit.setText(((JSONObject) parent.getItemAtPosition(position)).getString(
								"name"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		// A major save needs a school from the intent, not the typed major. A school save needs
		// non-empty typed text. Both failures show the same toast asking the user to choose a
		// school first.
		save_schoolMajor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(stringFlag.equals("major")){
					if(!TextUtils.isEmpty(school)){
						saveSchoolMajor();
					}else{
						Toast.makeText(context, "你还没有选择学校，请先选择学校", Toast.LENGTH_SHORT).show();
					}
				}
				if(stringFlag.equals("school")){
					if(!TextUtils.isEmpty(school_edit.getText().toString().trim())){
						saveSchoolMajor();
					}else{
						Toast.makeText(context, "你还没有选择学校，请先选择学校", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	// 开始搜索学校或专业
	private void startSearch(boolean saveKey, String flag) {
		// The flag picks which field supplies the key and records it in flagKey, so later replies
		// and taps treat the list as that kind. A blank key sends nothing and leaves the previous
		// rows.
		String key = "";
		if (flag.equals("school")) {// 学校的情况下
			flagKey = "school";
			key = school_edit.getText().toString().trim();
		} else if (flag.equals("major")) {// 专业的情况下
			flagKey = "major";
			key = major_edit.getText().toString().trim();
		}
		if (!TextUtils.isEmpty(key)) {
			searchWishes(key, flagKey);
		}
	}

	@SuppressWarnings("unchecked")
	private void searchWishes(String keyword, String flag) {
		// The query text comes from the fields themselves. A school search sends the school field.
		// A major search sends the intent's school plus the major field.
		JSONObject params = new JSONObject();
		try {
			if (flag.equals("school")) {
				params.put("type", "q_school");
				params.put("school", school_edit.getText().toString().trim());
			} else if (flag.equals("major")) {
				params.put("type", "q_professional");
				params.put("school", school);
				params.put("professional", major_edit.getText().toString().trim());
			}
			params.put("source", "andorid");
			params.put("uid", uid);
			params.put("random", random);
			params.put("access_token", access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// result 0 shows the server's msg as a long toast. Other values and bad JSON only print a
		// trace, leaving the list as it was.
		new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				if (result != null) {
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(result.toString());
						if (resultJson.getInt("result") == 1) {
							// Replaces datas. The adapter is only given the list when it is non-empty,
							// so an empty result leaves the old rows, and taps read the rows shown.
							datas = DataUtils.jsonArrayToJSONList(resultJson.getString("list"));
							if (flagKey.equals("school")) {
								if (datas.size() > 0 && datas != null) {
									schoolMajorAdapter.setData(datas);
									mainListView.setAdapter(schoolMajorAdapter);
								}
							} else if (flagKey.equals("major")) {
								if (datas.size() > 0 && datas != null) {
									schoolMajorAdapter.setData(datas);
									mainListView.setAdapter(schoolMajorAdapter);
								}
							}

						} else if (resultJson.getInt("result") == 0) {
							Toast.makeText(context, resultJson.getString("msg"),
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onRequestServerBegin() {

			}
		}).setParams("https://api.example/index-center.html", false, -1).execute(params);
	}

	private void saveSchoolMajor() {
		// Read once, before the request, so the reply stores and tags the same school name that
		// was sent, even if the field changes in the meantime.
		final String schoolString = school_edit.getText().toString().trim();
		JSONObject params = new JSONObject();
		try {
			if(stringFlag.equals("school")){
				params.put("type", "school");
				params.put("school", schoolString);
			}
			else if(stringFlag.equals("major")){
				params.put("type", "professional");
				params.put("school", school_edit.getText().toString().trim());
				params.put("school", school);
				params.put("professional", major_edit.getText().toString().trim());
			}
			params.put("source", "andorid");
			params.put("access_token", access_token);
			params.put("random", random);
			params.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				if (result != null) {
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(result.toString());
						// On a school save, tags built from the previously stored SCHOOL_NAME are
						// removed, the new name is stored, and tags built from it are set, so push
						// targeting follows the saved school. A major save only closes the screen.
						if (resultJson.getInt("result") == 1) {
							if (stringFlag.equals("school")) {
								String deltags = (String) SharedPreferencesUtil
										.get(context, "SCHOOL_NAME",
												"");
								if(deltags!=""){
									List<String> tags = Utils.getTagsList(deltags);
									PushManager.delTags(context, tags);
								}
								
								SharedPreferencesUtil.put(context, "SCHOOL_NAME", schoolString);
								List<String> tags = Utils.getTagsList(schoolString);
								PushManager.setTags(SchoolMajorActivity.this, tags);
							}
							
							finish();
						} else if (resultJson.getInt("result") == 0) {
							Toast.makeText(context, resultJson.getString("msg"),
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onRequestServerBegin() {

			}

		}).setParams("https://api.example/index-center.html", false, -1).execute(params);
	}

	/**
	 * Shows the name of each JSON object in datas, one row per item. datas starts null and
	 * getCount reads it, so setData must run before the adapter is attached, as searchWishes does.
	 */
	class SchoolMajorAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<JSONObject> datas;
		
		public SchoolMajorAdapter(Context context) {
			this.context = context;
		}
		
		/**
		 * Keeps the caller's list by reference and tells any attached list view to redraw.
		 */
		public void setData(ArrayList<JSONObject> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, because the rows carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject data = datas.get(position);
			OtherViewHolder otherViewHolder = null;
			// Inflates a row only when no recycled view is offered. The holder kept in the tag
			// saves the findViewById on reuse.
			if (convertView == null) {
				otherViewHolder = new OtherViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_schoolmajor, null);
				otherViewHolder.schoolmajor_tv = (TextView) convertView.findViewById(R.id.schoolmajor_tv);
				convertView.setTag(otherViewHolder);
			} else {
				otherViewHolder = (OtherViewHolder) convertView.getTag();
			}
			try {
				// If the name key is missing, the row keeps whatever text a recycled view already
				// showed.
				otherViewHolder.schoolmajor_tv.setText(data.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		public class OtherViewHolder {
			TextView schoolmajor_tv;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng analytics agent, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
