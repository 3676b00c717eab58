/*
 * Converts between Unix-seconds strings and local-time text. dataOne parses the two-space alarm
 * format into seconds. timet and times format seconds back to text through the shared format
 * helper.
 */
package com.torderen.xiaoyuan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换：秒数和文字之间
 */
public class Date_Utils {

	// AddCountDownActivity 拼出的格式，时间前两个空格
	private static final String ALARM_FORMAT = "yyyy-MM-dd  HH:mm";

	/**
	 * "yyyy-MM-dd  HH:mm"（本地时间）转成秒数
	 */
	public static String dataOne(String time) {
		try {
			Date date = new SimpleDateFormat(ALARM_FORMAT).parse(time);
			return String.valueOf(date.getTime() / 1000);
		} catch (ParseException e) {
			// Text that cannot be parsed becomes an unchecked IllegalArgumentException with the
			// input as its message.
			throw new IllegalArgumentException(time, e);
		}
	}

	/**
	 * 秒数转成 "yyyy-MM-dd  HH:mm"
	 */
	public static String timet(String seconds) {
		return format(seconds, ALARM_FORMAT);
	}

	/**
	 * 秒数转成消息日期 "MM-dd HH:mm"
	 */
	public static String times(String seconds) {
		return format(seconds, "MM-dd HH:mm");
	}

	private static String format(String seconds, String pattern) {
		// Seconds are multiplied by 1000 to build the Date, and the result is shown in the
		// device's time zone. Non-numeric input throws NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000L));
	}
}
