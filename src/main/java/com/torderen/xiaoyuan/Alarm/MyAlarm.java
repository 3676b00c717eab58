/*
 * One row of the my_alarm_time table. CountDownListActivity builds one per cursor row, shows them
 * in the list, and copies the getter values into Intent extras when a row is tapped. Only the
 * constructor sets the fields.
 */
package com.torderen.xiaoyuan.Alarm;

/**
 * 倒计时（my_alarm_time 的一行）
 */
public class MyAlarm {

	private int id;
	private String title;
	private String content;
	// 闹钟编号，PendingIntent 的请求码
	private int num;
	// 时间，秒
	private long datetime;
	// 1 已设闹钟，0 没有
	private int isStart;

	public MyAlarm(int id, String title, String content, int num, long datetime, int isStart) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.num = num;
		this.datetime = datetime;
		this.isStart = isStart;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getNum() {
		return num;
	}

	public long getDatetime() {
		return datetime;
	}
}
