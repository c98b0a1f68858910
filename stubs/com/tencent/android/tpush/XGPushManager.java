// Stand-in for Tencent XG push (no server): registration, account and tags are kept on the device.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {
	/** Intent extra in which a notification carries its custom-content JSON. */
	public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("XGPush", Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context) {
		prefs(context).edit().putBoolean("registered", true).commit();
	}

	public static void registerPush(Context context, String account) {
		prefs(context).edit().putBoolean("registered", true).putString("account", account).commit();
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().putBoolean("registered", false).remove("account").commit();
	}

	public static void setTag(Context context, String tag) {
		Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		tags.add(tag);
		prefs(context).edit().putStringSet("tags", tags).commit();
	}

	public static void deleteTag(Context context, String tag) {
		Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		tags.remove(tag);
		prefs(context).edit().putStringSet("tags", tags).commit();
	}

	/**
	 * The click that started the activity, once: the notification's custom content, or null.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String content = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (content == null) {
			return null;
		}
		intent.removeExtra(EXTRA_CUSTOM_CONTENT);
		return new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
