/*
 * Lists saved countdowns from my_alarm_time, earliest time first. The add button opens
 * AddCountDownActivity empty; tapping a row opens it filled from that row for editing. The
 * database handle is opened in initView and closed in onDestroy. loadAlarms runs on every
 * onResume, so coming back from the edit screen shows fresh rows. dataAlarms is shared by the
 * adapter and the click listener, so a tapped position maps straight to its MyAlarm.
 */
package com.torderen.xiaoyuan.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torderen.xiaoyuan.Alarm.MyAlarm;
import com.torderen.xiaoyuan.Alarm.MyAlarmHelper;
import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.adapter.AlarmClockAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时列表：点一行修改，右上角添加
 */
public class CountDownListActivity extends BaseActivity {
	private Button back_left;
	private TextView title_label, title_right;
	private ListView listView_countdown;
	private List<MyAlarm> dataAlarms = new ArrayList<MyAlarm>();
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countdownlist);
		initView();
		listener();
	}

	private void initView() {
		back_left = (Button) findViewById(R.id.back_left);
		title_label = (TextView) findViewById(R.id.title_label);
		title_right = (TextView) findViewById(R.id.title_right);
		listView_countdown = (ListView) findViewById(R.id.listView_countdown);

		title_label.setText("倒计时");
		title_right.setText("添加");
		backButton(back_left);
		db = new MyAlarmHelper(this).getWritableDatabase();
	}

	private void listener() {
		listView_countdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes dataAlarms directly because loadAlarms builds the adapter
				// over this same list.
				MyAlarm myAlarm = dataAlarms.get(position);
				// 修改模式
				Intent intent = new Intent(CountDownListActivity.this, AddCountDownActivity.class);
				// Type 1 marks edit mode. The add path in onClick passes no MY_ALARM_TYPE extra.
				intent.putExtra("MY_ALARM_TYPE", 1);
				intent.putExtra("id", myAlarm.getId());
				intent.putExtra("num", myAlarm.getNum());
				intent.putExtra("datetime", myAlarm.getDatetime());
				intent.putExtra("count_title", myAlarm.getTitle());
				intent.putExtra("count_note", myAlarm.getContent());
				startActivity(intent);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			startActivity(new Intent(this, AddCountDownActivity.class));
			break;
		default:
			break;
		}
	}

	// 读出所有倒计时
	private void loadAlarms() {
		dataAlarms.clear();
		// Columns are read by index in table order: 0 id, 1 num, 2 title, 3 content, 4 datetime, 5
		// isStart. Ordering by datetime puts the earliest countdown first.
		Cursor cursor = db.rawQuery("select * from my_alarm_time order by datetime", null);
		while (cursor.moveToNext()) {
			dataAlarms.add(new MyAlarm(cursor.getInt(0), cursor.getString(2),
					cursor.getString(3), cursor.getInt(1), cursor.getLong(4),
					cursor.getInt(5)));
		}
		cursor.close();
		// A new adapter is set on every load. The list is cleared first, so repeated resumes never
		// duplicate rows.
		listView_countdown.setAdapter(new AlarmClockAdapter(this, dataAlarms));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAlarms();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
