/*
 * Shows the signed-in user's chosen courses in a pull-to-refresh list and lets the user drop a
 * course from it. onCreate wires the views, reads the uid from shared preferences and the token
 * and random value from the launching intent, then loads from offset 0. Pulling down reloads from
 * offset 0, and reaching the last row fetches more from the current row count. Each load posts a
 * JSON body through RequestDataService and appends the reply's "list" to datas, which the adapter
 * shares by reference. A successful drop from a row's delete label triggers a full reload.
 */
package com.torderen.xiaoyuan.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.http.BaseRequestAsyncTask;
import com.torderen.xiaoyuan.http.RequestDataService;
import com.torderen.xiaoyuan.util.DataUtils;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AllScheduleActivity extends BaseActivity{

	private Button back;
	private TextView common_title_label;
	// 刷新用时
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private PullToRefreshListView listView_allschedule;	// 刷新
	private ListView mainListView;
	private AllScheduleAdapter allScheduleAdapter;
	/**
	 * Holds every row loaded so far; after the first successful top load the adapter points at
	 * this same list, so clear and addAll here change what the list shows.
	 */
	private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
	/**
	 * Offset sent to the server: 0 for a top load, otherwise the number of rows already held.
	 */
	private int start = 0;	// 从0开始
	/**
	 * Number of rows asked for per request; with 1, each bottom load asks for a single row.
	 */
	private int perpage = 1; //每页大小
	/**
	 * Counter that tags each list request so only the newest reply is applied.
	 */
	private int requests = 0;	// 已发出的列表请求数
	
	private int uid;	// 用户id
	private String access_token;	// 验证
	private String random;	// 随机数
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allschedule);
		initView();
		initData();
		listener();
	}

	private void initView() {
		back = (Button)findViewById(R.id.back);
		
		common_title_label = (TextView)findViewById(R.id.common_title_label);
		listView_allschedule = (PullToRefreshListView)findViewById(R.id.listView_allschedule);
		
		common_title_label.setText("所有课表");
	
		backButton(back);
		
		mainListView = listView_allschedule.getRefreshableView();
		
		mainListView.setFadingEdgeLength(0);
	}
	
	private void initData() {
		uid = (Integer) SharedPreferencesUtil.get(context, "USER_UID",0);	// 获取uid
		Intent intent = getIntent();
		access_token = intent.getStringExtra("access_token");
		random = intent.getStringExtra("random");
		
		// Created before any request so getAllScheduleData can notify it, but attached to the list
		// only after the first successful top load; a stored uid of 0 (the default when none is
		// saved) sends no request.
		allScheduleAdapter = new AllScheduleAdapter(context);
		if (uid != 0) {
			// 请求
			getAllScheduleData(true);
		}
		
	}

	private void listener() {
		// A pull-down always restarts from offset 0.
		listView_allschedule.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getAllScheduleData(true);
			}
		});	

		/**
		 * 底部加载数据
		 */ 
		listView_allschedule.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Fires each time the last row comes into view, asking for rows starting at the
				// current row count.
				getAllScheduleData(false);
			}

		});
		
	}
	
	// 向后台要数据
	private void getAllScheduleData(final boolean mIsStart) {
		
		// A top load empties the list at once and notifies the adapter, so the old rows vanish
		// while the request is in flight.
		if(mIsStart) {	// 加载顶部
			start = 0;	// 从头开始获取数据
			datas.clear();
			allScheduleAdapter.notifyDataSetChanged();
		} else if(!mIsStart) {	// 加载底部
			// E.g. with 4 rows held, start becomes 4 and the request asks for rows from offset 4.
			start = datas.size();
		}
		
		/**
		 * 请求网络数据
		 */
		final int request = ++requests;
		// A JSONException while building the body is only logged, and the request is still sent
		// with the keys put so far.
		JSONObject params = new JSONObject();
		try {
			params.put("source", "andorid");
			params.put("access_token", access_token);
			params.put("random", random);
			params.put("uid", uid);
			params.put("start", start);	// datas.size()
			params.put("perpage", perpage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				// E.g. a pull-down sends request 3 and a bottom load then sends 4; when the reply
				// to 3 arrives, requests is 4, so that reply is dropped without touching datas or
				// ending the refresh indicator.
				if (request != requests) {
					return;	// 已有更新的请求，丢弃旧结果
				}
				// Ends the pull-to-refresh indicator for the current request even when the reply
				// is null or not a success.
				listView_allschedule.onRefreshComplete();	// 刷新完成事件
				try {
					if (result != null) {
						// The reply is parsed from its string form; result 1 carries rows in
						// "list", result 0 carries a message in "msg", and any other value is
						// ignored.
						JSONObject jsonResult = new JSONObject(result.toString());
						
						if (jsonResult.getInt("result") == 1) {
							
							ArrayList<JSONObject> newdatas = DataUtils.jsonArrayToJSONList(jsonResult.getString("list"));	// json转数组
							
							datas.addAll(newdatas);
							
							System.out.println(" ----- " + datas);
							
							// A bottom load only needs a redraw because the adapter already shares
							// datas; a top load hands datas to the adapter and attaches it to the
							// list.
							if (!mIsStart) {
								// 加载底部
								allScheduleAdapter.notifyDataSetChanged();
							} else {
								// 加载顶部
								allScheduleAdapter.setData(datas);
								mainListView.setAdapter(allScheduleAdapter);
							}
							
							// The last-updated label changes only after a successful load.
							setLastUpdateTime();
							
						} else if (jsonResult.getInt("result") == 0) {
							// 错误提示
							Toast.makeText(context, jsonResult.getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestServerBegin() {
			}

		}).setParams("https://campus.example/index-all_choose.html", false, -1).execute(params);
	}
	
	/**
	 * 刷新用时
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		listView_allschedule.getLoadingLayoutProxy().setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds each course JSON object to an item_allschedule row, reusing rows through
	 * OtherViewHolder, and sends a drop request for a row's course when its delete label is
	 * tapped.
	 */
	class AllScheduleAdapter extends BaseAdapter {

		private ArrayList<JSONObject> datas;
		private Context context;
		
		/**
		 * These label strings are fields shared by all rows; a value outside a switch's cases
		 * leaves the text set for the row bound before it.
		 */
		private String stringXingQi;
		private String stringGrade;
		private String stringSemester;
		
		public AllScheduleAdapter(Context context) {
			this.context = context;
		}
		
		public void setData(ArrayList<JSONObject> datas) {
			// Keeps the caller's list rather than a copy, so later changes to the activity's datas
			// appear after notifyDataSetChanged.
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			JSONObject data = datas.get(position);
			
			OtherViewHolder otherViewHolder = null;
			// A row is inflated only when no recycled view is offered; its child views are looked
			// up once and stored in the tag.
			if (convertView == null) {
				otherViewHolder = new OtherViewHolder();			
				
				// 加载布局
				convertView = LayoutInflater.from(context).inflate(R.layout.item_allschedule, null);
				
				// 课程名称
				otherViewHolder.schedule_name = (TextView)convertView.findViewById(R.id.schedule_name);	
				// 老师 
				otherViewHolder.schedule_teacher = (TextView)convertView.findViewById(R.id.schedule_teacher);
				// 教室
				otherViewHolder.schedule_classroom = (TextView)convertView.findViewById(R.id.schedule_classroom);
				// 节数
				otherViewHolder.schedule_number = (TextView)convertView.findViewById(R.id.schedule_number);
				// 删除课表按钮
				otherViewHolder.schedule_delete = (TextView)convertView.findViewById(R.id.schedule_delete);
				// 周数
				otherViewHolder.schedule_weeks = (TextView)convertView.findViewById(R.id.schedule_weeks);
				// 学年
				otherViewHolder.schedule_year = (TextView)convertView.findViewById(R.id.schedule_year);
				
				convertView.setTag(otherViewHolder);
			} else {
				otherViewHolder = (OtherViewHolder)convertView.getTag();
			}
			
			try {
				
				// 星期几
				switch (data.getInt("xingqi")) {
					case 1:
						stringXingQi = "一";
						break;
					case 2:
						stringXingQi = "二";
						break;
					case 3:
						stringXingQi = "三";
						break;
					case 4:
						stringXingQi = "四";
						break;
					case 5:
						stringXingQi = "五";
						break;
					case 6:
						stringXingQi = "六";
						break;
					case 7:
						stringXingQi = "日";
						break;
				}
				// 学年
				switch (data.getInt("grade")) {
					case 1:
						stringGrade = "一";
						break;
					case 2:
						stringGrade = "二";
						break;
					case 3:
						stringGrade = "三";
						break;
					case 4:
						stringGrade = "四";
						break;
				}
				// 学期
				switch (data.getInt("semester")) {
					case 1:
						stringSemester = "一";
						break;
					case 2:
						stringSemester = "二";
						break;
				}
				
				otherViewHolder.schedule_name.setText(data.getString("title"));
				otherViewHolder.schedule_teacher.setText("老师："+data.getString("teacher"));
				otherViewHolder.schedule_classroom.setText("教室："+data.getString("classroom"));
				// E.g. xingqi 3, astart 1 and aend 2 give 节数：周三  1-2节.
				otherViewHolder.schedule_number.setText("节数：周"+stringXingQi+"  "+data.getInt("astart")+"-"+data.getInt("aend")+"节");
				otherViewHolder.schedule_weeks.setText("周数："+data.getString("weeks")+" 周");
				otherViewHolder.schedule_year.setText("学年：大"+stringGrade+"  第"+stringSemester+"学期");
				
				// A new listener is set on every bind, so a recycled row always drops the course
				// at the position it currently shows.
				otherViewHolder.schedule_delete.setVisibility(View.VISIBLE);	// 显示课表删除按钮
				// 删除课表监听
				otherViewHolder.schedule_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 删除课表
						deleteSchedule(position);
					}

				});
				
			} catch (JSONException e) {
				// A missing or non-numeric key stops binding at that point, leaving the remaining
				// views with whatever a recycled row showed before.
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Sends a drop request of type qxkc for the cid of the row at position; on result 1 the
		 * whole list reloads from offset 0, on result 0 the server's msg is shown.
		 */
		private void deleteSchedule(int position) {
			
			JSONObject params = new JSONObject();
			try {
				params.put("source", "andorid");
				params.put("access_token", access_token);
				params.put("random", random);
				params.put("uid", uid);
				params.put("type", "qxkc");	// 退选课程
				// If cid is missing, the JSONException is logged and the request still goes out
				// without it.
				params.put("cid", datas.get(position).getInt("cid"));	// 课程id
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new RequestDataService(context, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerEnd(Object result) {
					if (result != null) {
						try {
							JSONObject jsonResult = new JSONObject(result.toString());
							if (jsonResult.getInt("result") == 1) {
								// 退选成功
								getAllScheduleData(true);	// 重新加载数据
								allScheduleAdapter.notifyDataSetChanged();
							} else if (jsonResult.getInt("result") == 0) {
								// 错误提示
								Toast.makeText(context, jsonResult.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onRequestServerBegin() {
				}

			}).setParams("https://campus.example/index-schedule_choose.html", false, -1).execute(params);
		}

		/**
		 * Caches a row's text views so getView skips findViewById on recycled rows.
		 */
		public class OtherViewHolder {
			TextView schedule_name;
			TextView schedule_teacher;
			TextView schedule_classroom;
			TextView schedule_number;
			TextView schedule_delete;
			TextView schedule_year;
			TextView schedule_weeks;
		}

	}

}
