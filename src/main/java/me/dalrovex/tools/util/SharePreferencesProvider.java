/*
 * Opens the "config" SharedPreferences through a context for the package from
 * DeviceUtil.getPackageName and caches it in a static field for the process; on
 * NameNotFoundException it returns null and tries again on the next call.
 */
package me.dalrovex.tools.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class SharePreferencesProvider {
	private static final String CONFIG_NAME = "config";
	private static SharedPreferences preferences = null;

	public static SharedPreferences getMyPreferences(Context context) {
		if (preferences != null) {
			return preferences;
		}

		try {
			final String packname = DeviceUtil.getPackageName(context);
			Context sharedContext = context.createPackageContext(packname,
					Context.CONTEXT_IGNORE_SECURITY);
			preferences = sharedContext.getSharedPreferences(CONFIG_NAME,
					Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return preferences;
	}
}
