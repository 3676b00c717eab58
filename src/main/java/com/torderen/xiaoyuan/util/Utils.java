/*
 * Splits comma-separated text into trimmed, non-empty tags. For example, " a, ,b " gives [a, b]. A
 * null input throws.
 */
package com.torderen.xiaoyuan.util;

import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * 学校名转推送标签：按逗号分开，去掉空白和空项
	 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		for (String tag : originalText.split(",")) {
			if (tag.trim().length() > 0) {
				tags.add(tag.trim());
			}
		}
		return tags;
	}
}
