/*
 * Splits the gap between two epoch-millisecond times into whole days, hours, minutes and seconds,
 * then turns it into a short Chinese relative-time label. initTimePeoriod must run first;
 * otherwise every field is 0 and getPeroidDescription returns an empty string.
 */
package com.sylera.verticalclient.model;

import com.sylera.verticalclient.util.Tools;

import java.text.SimpleDateFormat;

/**
 * 工具类返回的时间
 */

public class TimePeriod {
	long timeLong = 0;// 确切差值，毫秒
	long day = 0;// 整天
	long hour = 0;// 整小时
	long min = 0;// 整分钟
	long second = 0;// 整秒

	long dateday = 0;// 两时间几号的天数差

	long start = 0;// 开始时间
	long end = 0;// 结束时间

	public void initTimePeoriod(Long start, Long end) {
		timeLong = end - start;

		// Counts UTC day boundaries crossed, not elapsed time: a start at 23:00 and an end at
		// 01:00 the next day give dateday 1 though timeLong is only two hours, so the label reads
		// 昨天.
		dateday = end / (1000 * 60 * 60 * 24) - start / (1000 * 60 * 60 * 24);

		day = timeLong / (1000 * 60 * 60 * 24);// 整天
		hour = timeLong / (1000 * 60 * 60) - day * 24;// 整小时
		min = timeLong / (1000 * 60) - day * 24 * 60 - hour * 60;// 整分钟
		second = timeLong / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min
				* 60;// 整秒

		this.start = start;
		this.end = end;
	}

	// 返回描述。
	public String getPeroidDescription() {
		String result = "";
		// 3 天前
		if (dateday >= 3) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

			result = Tools.parseTime(start + "", sdf);
			
			// 2到3天前
		} else if (dateday >= 2 && dateday < 3) {
			result = "前天";

		} else if (dateday >= 1 && dateday < 2) {
			// 1到2天前
			result = "昨天";
		} else if (hour >= 1) {
			result = hour + "小时前";
		} else if (min >= 1) {
			result = min + "分钟前";

		} else if (second >= 1) {
			result = second + "秒前";
		} 
		
		return result;
	}

}
