/*
 * Launch screen that adds a home-screen shortcut once, posts device details to a server, then
 * fades in a logo for one second. When the fade ends it registers for XG push, unregisters again
 * if no user id is stored, and opens the guide on first launch or the main screen otherwise. Flags
 * kept through loadP/saveP make the shortcut and the guide run once.
 */
package com.evnevia.xindong.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xindong.util.LocationUtils;
import com.evnevia.xingdong.R;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.StringUtil;

import org.json.JSONObject;

public class UiSplash extends BaseActivity {
	MyApp app;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_splash;
	}

	/**
	 * Broadcasts the launcher's install-shortcut action; the shortcut reopens this activity under
	 * the app name with a launcher icon, and duplicate=false asks the launcher not to add a second
	 * copy.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));// 快捷方式的标题
		shortcut.putExtra("duplicate", false);// 不允许重复创建
		// 快捷方式的动作
		Intent shortcutintent = new Intent(this, UiSplash.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);
		// 获取当前应用的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, me.dalrovex.tools.R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		sendBroadcast(shortcut);
	}

	@Override
	public void init() {

		app = MyApp.getInstance();

		// A blank stored value means the shortcut has not been requested yet; storing "1"
		// afterwards keeps later launches from sending it again.
		if (StringUtil.isBlank(loadP("MMMMMM"))) {
			addShortcut();
			saveP("MMMMMM", "1");
		}

		// The request is queued before the animation starts, so it runs while the logo fades in,
		// and nothing waits for its reply.
		initTemp();

		View iv_flag = findViewById(R.id.iv_flag);
		AlphaAnimation start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(1000);
		iv_flag.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				XGPushConfig.setInstallChannel(UiSplash.this, "测试渠道");
				Context context = getApplicationContext();
				XGPushManager.registerPush(context);
				Intent service = new Intent(context, XGPushService.class);
				context.startService(service);
				// Push is registered first, then dropped again when no user id is saved, so only
				// users with a stored id stay registered.
				if (StringUtil.isBlank(loadP("userid"))) {
					XGPushManager.unregisterPush(UiSplash.this);
				}
				// 判断是否是第一次进入应用
				if (loadP("FIRST_APP", true)) {
					saveP("FIRST_APP", false);
					intent.setClass(UiSplash.this, UiGuidance.class);
				} else {
					intent.setClass(UiSplash.this, UiMain.class);
				}
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	private void initTemp() {
		String detail_url = "https://api.app.example/index.php?m=api&c=member&a=addMemberTmp";
		// The reply is only logged and errors are ignored, so a failed request does not change
		// what the app does next.
		JsonRequest indexRequest = new JsonRequest(Method.POST, detail_url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.i(response + "");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		indexRequest.put("imei", DeviceUtil.getImei(this));
		indexRequest.put("model", Build.MODEL);
		indexRequest.put("system", "SDK" + Build.VERSION.SDK_INT);
		indexRequest.put("dpi", MyApp.screenDensityDpi + "");
		indexRequest.put("intelType", MyApp.getCurrentNetType(this));
		indexRequest.put("province", LocationUtils.adminArea);
		indexRequest.put("city", LocationUtils.cityName);
		indexRequest.put("area", LocationUtils.subLocality);
		indexRequest.put("operators", MyApp.simOperatorName);
		MyApp.getInstance().addToRequestQueue(indexRequest);
	}

	@Override
	public void update(boolean isShowLoading) {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
