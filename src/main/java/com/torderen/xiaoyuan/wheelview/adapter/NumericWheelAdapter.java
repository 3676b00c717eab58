/*
 * Turns a wheel index into text: item i shows minValue + i through the format pattern plus the
 * label suffix. The Context argument is not stored.
 */
package com.torderen.xiaoyuan.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器：第 i 项为 String.format(format, minValue + i) 加上标签
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 设置每项后面的标签，如"月" */
	public void setLabel(String label) {
		this.label = label;
	}

	/** 项数 */
	public int getItemsCount() {
		// If maxValue is below minValue the count is zero, not negative; a range of 1 to 12 gives
		// 12 items.
		return Math.max(0, maxValue - minValue + 1);
	}

	/** 第 index 项的文字 */
	public String getItemText(int index) {
		return String.format(format, minValue + index) + label;
	}
}
