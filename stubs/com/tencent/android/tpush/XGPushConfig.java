// Stand-in for Tencent XG push: the install channel is kept on the device.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void setInstallChannel(Context context, String channel) {
		XGPushManager.prefs(context).edit().putString("channel", channel).commit();
	}
}
