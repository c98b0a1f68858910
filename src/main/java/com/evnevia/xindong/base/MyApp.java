/*
 * Holds process-wide state that screens reach through the static instance set in onCreate. That
 * state is one Volley queue made on first use, the screen size and carrier name read once at
 * start, and a tag-to-screen map for closing screens together. Push registration reads the member
 * keys kept through the base class's loadP, and logout clears them with clearP. Logout then sends
 * a local broadcast so listening screens can refresh.
 */
package com.evnevia.xindong.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evnevia.xindong.config.Bis;
import com.evnevia.xindong.entity.Detail;
import com.evnevia.xindong.util.LocationUtils;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.UMSocial;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import me.dalrovex.tools.base.BaseApp;
import me.dalrovex.tools.util.StringUtil;

/**
 * The application: the request queue, screen and device facts, push registration and the login
 * state.
 */
public class MyApp extends BaseApp {
	public static final String TAG = "MyApp";
	/**
	 * Filled once in onCreate and not updated afterwards, so they hold the metrics at start;
	 * UiDetail scales video height from screenWidth.
	 */
	public static int screenWidth, screenHeight, screenDensityDpi;
	public static String simOperatorName;
	private static MyApp instance;
	private RequestQueue requestQueue;
	/**
	 * Keyed by tag: a second screen set under the same tag replaces the first in the map without
	 * finishing it.
	 */
	private Map<String, Activity> activities = new HashMap<String, Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else here so getInstance and the static reg methods can reach the
		// app; both need onCreate to have run first.
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensityDpi = dm.densityDpi;
		simOperatorName = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimOperatorName();
		LocationUtils.locate(this);
	}

	public static MyApp getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		// Made on first use, so any caller, whenever it comes, gets the one shared queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A blank tag falls back to TAG, so cancelPendingRequests(TAG) also cancels requests added
		// without a tag, while UiDetail's "detail" requests need their own tag to be cancelled.
		req.setTag(StringUtil.isBlank(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, TAG);
	}

	public void cancelPendingRequests(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	/**
	 * "wifi", the mobile network's subtype name, or "none".
	 */
	public static String getCurrentNetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network other than wifi answers with the subtype name from NetworkInfo.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
	}

	/**
	 * Registers for push, under the member's account when one is logged in.
	 */
	public static void reg() {
		// A blank id, including one cleared by logout, leads to registration without an account.
		String userid = instance.loadP(Bis.userid);
		if (StringUtil.isBlank(userid)) {
			XGPushManager.registerPush(instance);
		} else {
			reg(userid);
		}
	}

	public static void reg(String userid) {
		XGPushManager.registerPush(instance, userid);
	}

	public void setActivity(String tag, Activity activity) {
		activities.put(tag, activity);
	}

	/**
	 * Closes the screens set with setActivity.
	 */
	public void exit() {
		for (Activity activity : activities.values()) {
			activity.finish();
		}
		// Cleared after finishing so a later exit does not finish the same screens again.
		activities.clear();
	}

	/**
	 * Forgets the member and tells the screens that listen for login changes.
	 */
	public void logout() {
		clearP(Bis.userid);
		clearP(Bis.username);
		clearP(Bis.userface);
		clearP(Bis.password);
		clearP(Bis.TAG);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Bis.BROADCAST_RECEIVER_LOGIN));
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void share(Activity activity, SHARE_MEDIA media, Detail detail) {
		UMSocial.share(activity, media, detail.getTitle_long(), detail.getCover(), detail.getUrl_content(),
				new UMSocial.Listener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int status, Map<String, String> info) {
						toast(status == UMSocial.OK ? "分享成功" : "分享失败");
					}
				});
	}
}
