/*
 * Screen for creating or editing a countdown reminder stored in my_alarm_time. The MY_ALARM_TYPE
 * extra chooses between editing (1, fields prefilled from extras) and creating (2, the default). A
 * wheel picker shown in a dialog writes the chosen time as text into currentTime each time
 * scrolling stops, and the ok_time button converts that text into datetime. Saving schedules
 * MyService through AlarmManager when the time is in the future and then inserts or updates the
 * row, while deleting cancels the PendingIntent and removes the row. A counter kept in
 * SharedPreferences under "my_count" supplies num, which is both the row's num column and the
 * PendingIntent request code.
 */
package com.torderen.xiaoyuan.activitys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torderen.xiaoyuan.Alarm.MyAlarmHelper;
import com.torderen.xiaoyuan.Alarm.MyService;
import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.util.CustomAlertDialog;
import com.torderen.xiaoyuan.util.Date_Utils;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.torderen.xiaoyuan.wheelview.OnWheelScrollListener;
import com.torderen.xiaoyuan.wheelview.WheelView;
import com.torderen.xiaoyuan.wheelview.adapter.NumericWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class AddCountDownActivity extends BaseActivity {
	// 时间选择器
	private View deleteAlarmView, timeView, dateView;
	/** 当前日历 */
	private Calendar calendar;
	// 声明布局界面的控件
	private Button back_left;
	private EditText count_title, count_note;
	private TextView title_label, title_right, count_time, ok_time;
	private LinearLayout date_selector;

	private LayoutInflater inflater = null;
	/**
	 * These hold the picker values from the last finished scroll; currentYear is fixed when the
	 * view is created.
	 */
	private int currentYear, n_month, n_day, n_hour, n_min;
	/**
	 * Stays empty until a wheel finishes scrolling; in that case the ok_time button leaves
	 * datetime unchanged.
	 */
	private String currentTime = "";

	private TextView dialog_center, dialog_identify, dialog_cancel;

	// 对话框工具类
	private CustomAlertDialog dialog = new CustomAlertDialog();
	// 时间选择控件
	private WheelView year, month, day, hour, min;
	// 闹钟的时间
	private long datetime;
	private AlarmManager alarmManager;
	private PendingIntent pIntent;
	private Intent intent;
	public static final String PREFERENCES = "AlarmClock";
	/**
	 * Written into the row's isStart column, which MyService queries to find active reminders; it
	 * becomes 1 only when setAlarm schedules an alarm.
	 */
	private int isStart = 0;
	// 数据库查询得到的id
	private int id;
	// 启动本页面的intent
	private Intent myIntent;
	// 新建闹钟或修改闹钟类型标识
	private int isnew;
	/**
	 * Opened in initData and closed in onDestroy; setAlarm and deleteAlarm both write through it.
	 */
	private SQLiteDatabase db;
	// 闹钟编号
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcountdown);
		initView();
		initData();
	}

	private void initView() {
		back_left = (Button) findViewById(R.id.back_left);
		title_label = (TextView) findViewById(R.id.title_label);
		title_right = (TextView) findViewById(R.id.title_right);
		count_time = (TextView) findViewById(R.id.count_time);
		count_title = (EditText) findViewById(R.id.count_title);
		count_note = (EditText) findViewById(R.id.count_note);

		title_label.setText("倒计时添加");
		title_right.setText("保存");

		backButton(back_left);

		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);

		dateView = AddCountDownActivity.this.getLayoutInflater().inflate(
				R.layout.date_time_selector, null);
		date_selector = (LinearLayout) dateView
				.findViewById(R.id.date_selector);

		deleteAlarmView = AddCountDownActivity.this.getLayoutInflater()
				.inflate(R.layout.identify_cancel, null);
		dialog_center = (TextView) deleteAlarmView
				.findViewById(R.id.dialog_center);
		dialog_identify = (TextView) deleteAlarmView
				.findViewById(R.id.dialog_identify);
		dialog_cancel = (TextView) deleteAlarmView
				.findViewById(R.id.dialog_cancel);
	}

	private void initData() {
		myIntent = getIntent();
		// A missing extra gives 2, so the screen falls back to creating a new reminder.
		isnew = myIntent.getIntExtra("MY_ALARM_TYPE", 2);
		db = new MyAlarmHelper(this).getWritableDatabase();
		// 本地没有保存闹钟编号时初始化为0
		num = (Integer) SharedPreferencesUtil.get(context, "my_count", -1);
		if (num == -1) {

			SharedPreferencesUtil.put(context, "my_count", 0);
			num = 0;
		}
		// 修改标识为1，新建标识为2
		if (1 == isnew) {
			datetime = myIntent.getLongExtra("datetime", 0);
			// When editing, num is taken from the reminder being edited so that setAlarm and
			// deleteAlarm rebuild the same request code that scheduled it.
			num = myIntent.getIntExtra("num", 0);
			id = myIntent.getIntExtra("id", 0);
			count_title.setText(myIntent.getStringExtra("count_title"));
			count_note.setText(myIntent.getStringExtra("count_note"));
			count_time.setText(Date_Utils.timet(datetime + ""));

		}
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		date_selector.addView(getDatePick());
		// ok_time is assigned inside getDatePick, so the call on the line above must come first.
		ok_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// datetime is only recomputed after a wheel has been scrolled; otherwise it keeps
				// the edited value or 0.
				if (currentTime != null && !currentTime.equals("")) {
					datetime = Long.parseLong(Date_Utils
							.dataOne(currentTime));
					Log.d("TAG", datetime + "     " + currentTime);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Dispatches on the view id: title_right saves and closes, count_time opens the picker dialog,
	 * and delete_alarm asks for confirmation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			// 设置闹钟并关闭页面
			setAlarm();
			finish();
			// 提示设置的闹钟已保存
			Toast.makeText(context, "倒计时添加成功~", Toast.LENGTH_SHORT).show();
			break;

		case R.id.count_time:
			dialog.showDialog(this, dateView, false, false);
			break;
		case R.id.delete_alarm:
			dialog.showDialog(this, deleteAlarmView, true, false);
			dialog_center.setText("确定删除该倒计时吗?");
			// dialog_identify only closes the dialog; the listener on dialog_cancel is the one
			// that deletes the reminder.
			dialog_identify.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 删除闹钟
					deleteAlarm();
					dialog.dismiss();
					finish();
					// 提示设置的闹钟已取消
					Toast.makeText(context, "设置的倒计时已取消~",
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}
	// 时间获取
	private View getDatePick() {
		Calendar calendar = Calendar.getInstance();

		int curYear = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to get the range 1 to 12 that the month wheel
		// shows.
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDate = calendar.get(Calendar.DAY_OF_MONTH);
		int curhour = calendar.get(Calendar.HOUR_OF_DAY);
		int curmin = calendar.get(Calendar.MINUTE);

		timeView = inflater.inflate(R.layout.alarm_date_picker, null);

		ok_time = (TextView) timeView.findViewById(R.id.ok_time);
		
		month = (WheelView) timeView.findViewById(R.id.month);
		// The wheel lists 1 to 12, so item index = month - 1; the same offset is used when setting
		// the current item and when reading it back in the scroll listener.
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(
				this, 1, 12, "%02d");
		monthAdapter.setLabel("月");
		month.setViewAdapter(monthAdapter);
		month.setCyclic(false);
		month.addScrollingListener(scrollingListener);

		day = (WheelView) timeView.findViewById(R.id.day);
		// The day wheel starts with the current month's length, e.g. 1 to 31 for month 1.
		initDay(curYear, curMonth);
		day.setCyclic(false);
		day.addScrollingListener(scrollingListener);

		hour = (WheelView) timeView.findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(
				this, 0, 23, "%02d");
		hourAdapter.setLabel("时");
		hour.setViewAdapter(hourAdapter);
		hour.setCyclic(false);
		hour.addScrollingListener(scrollingListener);

		min = (WheelView) timeView.findViewById(R.id.min);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(
				this, 0, 59, "%02d");
		minAdapter.setLabel("分");
		min.setViewAdapter(minAdapter);
		min.setCyclic(false);
		min.addScrollingListener(scrollingListener);

		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		min.setVisibleItems(7);

		// The wheels open on the present moment, e.g. month 3 becomes index 2 and day 7 becomes
		// index 6; hour and minute indices equal their values because those wheels start at 0.
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		hour.setCurrentItem(curhour);
		min.setCurrentItem(curmin);

		return timeView;
	}

	/**
	 * 设置日期
	 * 
	 * @param year
	 * @param month
	 */
	private void initDay(int year, int month) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	// 获取该月的天数
	private int getDay(int year, int month) {
		// Month length from the month number: 1, 3, 5, 7, 8, 10 and 12 give 31; 2 gives 29 when
		// the year divides by 4 and 28 otherwise; every other month gives 30.
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * 滚动选择时间监听器
	 */
	OnWheelScrollListener scrollingListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			n_month = month.getCurrentItem() + 1;
			// The day wheel is rebuilt for the chosen month. There is no year wheel, so the
			// current year is always used. It is rebuilt before the day is read, so a day past
			// the month's end is the month's last day.
			initDay(currentYear, n_month);
			n_day = day.getCurrentItem() + 1;
			n_hour = hour.getCurrentItem();
			n_min = min.getCurrentItem();
			String text_month, text_day, text_hour, text_min;
			// Each field is zero-padded to two digits, e.g. 7 becomes "07" and 12 stays "12", so
			// currentTime reads like "<year>-03-07  09:05" with two spaces before the time.
			if (n_month < 10) {
				text_month = "0" + n_month;
			} else {
				text_month = n_month + "";
			}
			if (n_day < 10) {
				text_day = "0" + n_day;
			} else {
				text_day = n_day + "";
			}
			if (n_hour < 10) {
				text_hour = "0" + n_hour;
			} else {
				text_hour = n_hour + "";
			}
			if (n_min < 10) {
				text_min = "0" + n_min;
			} else {
				text_min = n_min + "";
			}
			currentTime = new StringBuilder().append(currentYear).append("-")
					.append(text_month).append("-").append(text_day)
					.append("  ").append(text_hour).append(":")
					.append(text_min).toString();
			count_time.setText(currentTime);
		}
	};

	/**
	 * 创建闹钟
	 */
	private void setAlarm() {

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(this, MyService.class);
		// The request code num distinguishes reminders; FLAG_CANCEL_CURRENT replaces any pending
		// intent with the same code, so saving an edited reminder reschedules it instead of adding
		// a second one.
		pIntent = PendingIntent.getService(context, num, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		String sql = null;
		// datetime is treated as seconds and multiplied by 1000 for epoch milliseconds; for a time
		// that is not in the future no alarm is set and the row is saved with isStart 0.
		if (datetime*1000 > System.currentTimeMillis()) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, datetime*1000, pIntent);

			isStart = 1;

		}
		// 新建时插入，修改时更新；标题和备注作为绑定参数传入
		if (isnew == 2) {
			// num, datetime and isStart are numbers concatenated into the SQL, while title and
			// content go through the two ? placeholders bound in execSQL below.
			sql = "insert into my_alarm_time(num,title,content,datetime,isStart) values ("
					+ num
					+ ","
					+ "?"
					+ ","
					+ "?"
					+ ","
					+ datetime
					+ "," + isStart + ") ";
		} else if (isnew == 1) {
			sql = "update my_alarm_time set datetime ="
					+ datetime
					+ ",title="
					+ "?"
					+ ",content="
					+ "?"
					+ ",isStart="
					+ "'" + isStart + "'" + " where " + "id=" + id;

		}
		db.execSQL(sql, new Object[] {
				count_title.getText().toString().trim(),
				count_note.getText().toString().trim() });
		// 数据库操作之后本地闹钟数目加一
		if (isnew == 2) {
			// The counter grows only after an insert, so the next new reminder gets a request code
			// no earlier one has used.
			num++;
			SharedPreferencesUtil.put(context, "my_count", num);
		}
	}

	/**
	 * 删除该闹钟
	 */
	private void deleteAlarm() {
		// Only edit mode has a row id; for a new, unsaved reminder this method does nothing.
		if (isnew == 1) {
			String sql = "delete from my_alarm_time where id=" + id;
			Intent intent = new Intent(this, MyService.class);
			// An equal Intent with the same request code identifies the PendingIntent passed to
			// AlarmManager.set, so cancel removes that scheduled alarm.
			PendingIntent pd = PendingIntent.getService(context, num, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(pd);
			db.execSQL(sql);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the start of this screen's session to Umeng analytics; onPause ends it.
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
