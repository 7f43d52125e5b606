/*
 * Turns a "yyyy-MM-dd HH:mm:ss" time into a label by whole minutes elapsed: just now, minutes,
 * hours, days under 30, else the date part.
 */
package com.daldator.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** 列表中显示的发布时间: "yyyy-MM-dd HH:mm:ss" 距今多久 */
public class UpTime {

	public String getUpTime(String time) {
		long t;
		try {
			t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			// Unparsable input gives an empty label.
			return "";
		}
		// Integer division floors, so 119 minutes gives 1 hour.
		long m = (System.currentTimeMillis() - t) / 60000;
		// Times in the future show their first 10 characters, which are the date.
		if (m < 0) {
			return time.substring(0, 10);
		}
		if (m < 1) {
			return "刚刚";
		}
		if (m < 60) {
			return m + "分钟前";
		}
		if (m < 24 * 60) {
			return m / 60 + "小时前";
		}
		if (m < 30 * 24 * 60) {
			return m / (24 * 60) + "天前";
		}
		return time.substring(0, 10);
	}
}
