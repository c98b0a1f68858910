package me.dalrovex.tools.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Unix seconds as "MM-dd HH:mm".
	 */
	public static String intToStr3(int time) {
		// 1000L makes this a long product; time * 1000 in int would overflow for any time past
		// 2147483 seconds. The device's default time zone is used.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time * 1000L));
	}
}
