package com.evnevia.xindong.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.config.Bis;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.me.UiModifyNickName;
import com.evnevia.xingdong.R;
import com.umeng.socialize.UMSocial;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import me.dalrovex.tools.util.StringUtil;

import org.json.JSONObject;

/**
 * Sign-in through a third-party platform, started with the int extra "mode" (the screen that
 * asks); UiModifyNickName then confirms the name with the server and saves the member.
 */
public class UiLogin extends BaseActivity {
	/**
	 * The request code under which UiModifyNickName's result returns here.
	 */
	private static final int rqc_nickname = 1312;
	/**
	 * Follows the guide's picks as soon as UiModifyNickName saves the member: from the guide it goes
	 * on to the main screen, which then lies over this screen, so no result would reach it in time.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener loggedIn = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// Fires for every preference change. Only setting a non-blank userid acts; clearing it
			// on logout is ignored.
			if ("userid".equals(key) && !StringUtil.isBlank(loadP("userid"))) {
				followFirstSet();
			}
		}
	};

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_login;
	}

	@Override
	protected void init() {
		setTitle("登录");
		// SharedPreferences holds its listeners weakly, so the final field is what keeps this one
		// alive while the screen exists.
		MyApp.getInstance().getMyPreferences().registerOnSharedPreferenceChangeListener(loggedIn);
	}

	@Override
	protected void onDestroy() {
		// Unregistered so that a destroyed screen no longer follows stars when a member is saved.
		MyApp.getInstance().getMyPreferences().unregisterOnSharedPreferenceChangeListener(loggedIn);
		super.onDestroy();
	}

	public void toLoginQQ(View v) {
		// The type codes "1" and "2" are saved under Bis.type for UiModifyNickName.
		login(SHARE_MEDIA.QQ, "1");
	}

	public void toLoginSina(View v) {
		login(SHARE_MEDIA.SINA, "2");
	}

	/**
	 * Keeps the platform's identity where UiModifyNickName reads it.
	 */
	private void login(SHARE_MEDIA platform, final String type) {
		UMSocial.login(this, platform, new UMSocial.Listener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int status, Map<String, String> info) {
				if (status != UMSocial.OK) {
					toast("登录失败");
					return;
				}
				saveP(Bis.nickname, info.get("nickname"));
				saveP(Bis.face, info.get("avatar"));
				saveP(Bis.openid, info.get("openid"));
				saveP(Bis.sex, info.get("sex"));
				saveP(Bis.token, info.get("token"));
				saveP(Bis.type, type);
				// Saved as text; it is "0" when the extra is absent.
				saveP(Bis.mode, String.valueOf(getIntent().getIntExtra(Bis.mode, 0)));
				// Opened only after every value above is saved, so the next screen finds them all.
				overlayForResult(UiModifyNickName.class, rqc_nickname);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == rqc_nickname && resultCode == RESULT_OK) {
			// Screens listening for login changes refresh before this screen closes with
			// RESULT_OK.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Bis.BROADCAST_RECEIVER_LOGIN));
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Follows the stars picked in the first-run guide (FragGuidance's "FIRST_SET"), then clears the
	 * set, so they are followed once.
	 */
	private void followFirstSet() {
		MyApp app = MyApp.getInstance();
		for (String starid : app.loadPSet("FIRST_SET")) {
			// Each follow is sent without waiting for the reply, and the error listener is null.
			// The set is cleared right after queuing, so a follow that fails is not retried.
			JsonRequest request = new JsonRequest(Request.Method.POST,
					"http://api.fanhub.example/index.php?m=api&c=star&a=followStar", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
						}
					}, null);
			// The member id is read when the request is built, after UiModifyNickName has saved
			// it.
			request.put("uid", app.loadP("userid"));
			request.put("starid", starid);
			app.addToRequestQueue(request);
		}
		app.clearP("FIRST_SET");
	}

	@Override
	protected void update(boolean isShowLoading) {
	}
}
