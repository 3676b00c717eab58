/*
 * Opens my_alarm.db at schema version 1 and creates my_alarm_time on first open. Readers fetch
 * columns by index, so the column order in onCreate must stay id, num, title, content, datetime,
 * isStart.
 */
package com.torderen.xiaoyuan.Alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 倒计时数据库；MyService 按列的位置读，列的顺序不能变
 */
public class MyAlarmHelper extends SQLiteOpenHelper {

	public MyAlarmHelper(Context context) {
		super(context, "my_alarm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table my_alarm_time(id integer primary key autoincrement,"
				+ "num integer,title text,content text,datetime integer,isStart integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
