package me.dalrovex.tools.util;

import android.util.Log;

import me.dalrovex.tools.config.BaseC.Config;

/**
 * Log lines tagged with the calling class and method, written only while Config.DEBUG_LOG is on.
 */
public class DebugLog {

	public static void i(String msg) {
		if (Config.DEBUG_LOG) {
			Log.i(tag(), msg);
		}
	}

	public static void d(String msg) {
		if (Config.DEBUG_LOG) {
			Log.d(tag(), msg);
		}
	}

	private static String tag() {
		// Frame 0 is tag, frame 1 is i or d, and frame 2 is their caller, so tag must be called
		// only from those two.
		StackTraceElement e = new Throwable().getStackTrace()[2];
		return e.getFileName() + ":" + e.getMethodName();
	}
}
