/*
 * Text helpers for article content and timestamps. parse splits an attribute string into a map;
 * replace turns the bracket markup of content ([img], [vido], [p]) into HTML, choosing a video or
 * iframe form by device brand; getDate and getTime format second-based timestamps, both padding
 * numbers through formatTime.
 */
package com.evnevia.xindong.util;

import android.os.Build;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {
	
	/**
	 * Values cannot contain spaces, quotes are stripped from them, and text left after the last
	 * pair goes under style. Example: width="300" height="200" gives width=300, height=200 and an
	 * empty style.
	 */
	public static Map<String, String> parse(String str) {
		Map<String, String> params = new HashMap<String, String>();
		int start;
		int end;
		// A space is appended so the last pair ends with one too.
		str = str.trim() + " ";
		// Drops the space before the quote in front of framebor, so that quote stays with the
		// preceding value instead of starting a new pair.
		str = str.replace(" \" framebor", "\" framebor");
		while (str.indexOf("=") != -1) {
			start = str.indexOf("=");
			// The pair ends at the first space after its '='.
			end = str.indexOf(" ", start);
			String key = str.substring(0, start);
			String value = str.substring(start + 1, end);
			value = value.trim();
			value = value.replaceAll("\"", "");
			params.put(key, value);
			str = str.substring(end + 1);
		}
		params.put("style", str.trim());
		return params;
	}
	
	public static String replace(String str){
		   // Build.BRAND picks the variant: one brand gets replace2's video tag, every other brand
		   // gets replace1's iframe.
		   if("Xiaomi".equals(Build.BRAND)){
			   return replace2(str);
		   }else{
			   return replace1(str);
		   }
	}

	public static String replace1(String str) {
		return str.replaceAll("\\\\/", "\\/").replaceAll("\\[img]", "<img src=\"").replaceAll("\\[/img]", "\">")
				.replaceAll("\\[vido]", "<iframe").replaceAll("\\[/vido]", "></iframe>").replaceAll("\\[p]", "<p>")
				.replaceAll("\\[/p]", "</p>");
	}

	public static String replace2(String str) {
		str = str.replaceAll("\\\\/", "\\/").replaceAll("\\[img]", "<img src=\"").replaceAll("\\[/img]", "\">")
				.replaceAll("\\[vido]", "<video").replaceAll("\\[/vido]", "type=\"video/mp4\"></video>")
				.replaceAll("\\[p]", "<p>").replaceAll("\\[/p]", "</p>");
		// The ten characters from the first width serve as an anchor: where src follows them
		// directly, controls and a source tag are inserted; then the text from the first
		// frameborder to just before the space ahead of the first type is deleted.
		int start = str.indexOf("width");

		if (start != -1) {
			String style = str.substring(start, start + 10);
			str = str.replaceAll(style + "src", style + "controls=\"controls\"><source src");
			int s = str.indexOf("frameborder");
			int e = str.indexOf("type") - 1;
			String stype = str.substring(s, e);
			str = str.replaceAll(stype, "");
		}
		return str;
	}
	

	/**
	 * 将秒级时间戳转换为 月-日 格式,为空时取当前时间
	 * @param createdate
	 * @return MM-dd
	 */
	public static String getDate(String createdate) {
		String date;
		if (createdate == null || createdate.equals("")) {
			createdate = new Date().getTime() / 1000 + "";
		}
		Calendar c = Calendar.getInstance();
		// Seconds become milliseconds read in the default time zone; with a UTC zone, 86400 gives
		// 01-02.
		Long l = Long.parseLong(createdate) * 1000;
		c.setTimeInMillis(l);
		date = formatTime(c.get(Calendar.MONTH) + 1) + "-" + formatTime(c.get(Calendar.DAY_OF_MONTH));
		return date;
	}

	/**
	 * 秒级时间戳转换为相对时间:一小时内为"N分钟前"或"刚刚",当天为 时:分,否则为 月-日
	 * 
	 * @param createdate
	 * @return 相对时间文本
	 */
	public static String getTime(String createdate) {
		String date;
		Calendar c = Calendar.getInstance();
		Long nowTime = c.getTimeInMillis();
		Long createTime = Long.parseLong(createdate) * 1000;
		Long time = nowTime - createTime;
		// A gap of 150000 ms gives 2分钟前; a minute or less, including a future time, gives 刚刚. Past
		// an hour, nowDate must be built before c is moved to createTime.
		if (time < 3600000) {
			if (time > 60000) {
				date = time / 60000 + "分钟前";
			} else {
				date = "刚刚";
			}
		} else {
			String nowDate = formatTime(c.get(Calendar.MONTH) + 1) + "-" + formatTime(c.get(Calendar.DAY_OF_MONTH));
			c.setTimeInMillis(createTime);
			date = formatTime(c.get(Calendar.MONTH) + 1) + "-" + formatTime(c.get(Calendar.DAY_OF_MONTH));
			if (nowDate.equals(date)) {
				date = formatTime(c.get(Calendar.HOUR_OF_DAY)) + ":" + formatTime(c.get(Calendar.MINUTE));
				System.out.println("time=" + date);
			}
		}
		return date;
	}

	/**
	 * 时间格式化
	 * 
	 * @param t
	 * @return
	 */
	private static String formatTime(int t) {
		String time;
		if (t >= 10) {
			time = t + "";
		} else {
			time = "0" + t;
		}
		return time;
	}
}
